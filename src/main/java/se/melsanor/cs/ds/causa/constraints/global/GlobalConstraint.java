package se.melsanor.cs.ds.causa.constraints.global;

import se.melsanor.cs.ds.causa.constraints.local.PhysicalMachineConstraint;
import se.melsanor.cs.ds.causa.constraints.local.VirtualMachineConstraint;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

/**
 * A rule over a whole configuration, which can be broken down into local constraints on single
 * machines.
 */
public interface GlobalConstraint {

	boolean satisfied(DataCenter datacenter, DataCenter.Configuration configuration);

	PhysicalMachineConstraint[] deriveLocalConstraints(PhysicalMachine[] physicalMachines);

	VirtualMachineConstraint[] deriveLocalConstraints(VirtualMachine[] virtualMachines);
}
