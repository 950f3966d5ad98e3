package se.melsanor.cs.ds.causa.constraints.local;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

/**
 * A rule on where a virtual machine may run, checked on a host with the virtual machines it
 * would run beside.
 */
public interface VirtualMachineConstraint {

	boolean isSubject(VirtualMachine virtualMachine);

	boolean satisfied(PhysicalMachine physicalMachine, VirtualMachine[] virtualMachines);
}
