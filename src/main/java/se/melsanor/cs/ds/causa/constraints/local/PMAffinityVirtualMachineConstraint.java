/*
 * Pins one virtual machine to one physical machine. isSubject matches the virtual machine by its
 * id. satisfied then accepts a candidate physical machine only when the candidate's id equals the
 * stored one.
 */
package se.melsanor.cs.ds.causa.constraints.local;

import java.io.Serializable;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class PMAffinityVirtualMachineConstraint implements VirtualMachineConstraint, Serializable {

	private static final long serialVersionUID = 1L;

	private final VirtualMachine.Id virtualMachine;
	private final PhysicalMachine.Id physicalMachine;

	private PMAffinityVirtualMachineConstraint(final VirtualMachine.Id virtualMachine,
	        final PhysicalMachine.Id physicalMachine) {
		this.virtualMachine = virtualMachine;
		this.physicalMachine = physicalMachine;
	}

	@Override
	public boolean isSubject(final VirtualMachine virtualMachine) {
		return virtualMachine.getId().equals(this.virtualMachine);
	}

	@Override
	public boolean satisfied(final PhysicalMachine physicalMachine, final VirtualMachine[] virtualMachines) {
		// The co-located virtual machines play no part in the result. Only the identity of the
		// candidate physical machine decides it.
		return physicalMachine.getId().equals(this.physicalMachine);
	}

	@Override
	public String toString() {
		return getClass().getName() + "(" + virtualMachine + "," + physicalMachine + ")";
	}

	public static PMAffinityVirtualMachineConstraint getInstance(final VirtualMachine.Id virtualMachine,
	        final PhysicalMachine.Id physicalMachine) {
		return new PMAffinityVirtualMachineConstraint(virtualMachine, physicalMachine);
	}
}
