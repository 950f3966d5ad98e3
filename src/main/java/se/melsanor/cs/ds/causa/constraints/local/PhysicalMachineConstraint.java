package se.melsanor.cs.ds.causa.constraints.local;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

/**
 * A rule on one physical machine and the virtual machines it hosts.
 */
public interface PhysicalMachineConstraint {

	boolean isSubject(PhysicalMachine physicalMachine);

	boolean satisfied(PhysicalMachine physicalMachine, VirtualMachine[] virtualMachines);
}
