/*
 * Keeps one virtual machine off one physical machine. isSubject matches the virtual machine by id.
 * satisfied rejects only the one physical machine whose id is stored and accepts every other.
 */
package se.melsanor.cs.ds.causa.constraints.local;

import java.io.Serializable;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class PMAntiAffinityVirtualMachineConstraint implements VirtualMachineConstraint, Serializable {

	private static final long serialVersionUID = 1L;

	private final VirtualMachine.Id virtualMachine;
	private final PhysicalMachine.Id physicalMachine;

	private PMAntiAffinityVirtualMachineConstraint(final VirtualMachine.Id virtualMachine,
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
		// Negates the affinity test, so any physical machine except the named one passes, whatever
		// virtual machines share it.
		return !physicalMachine.getId().equals(this.physicalMachine);
	}

	@Override
	public String toString() {
		return getClass().getName() + "(" + virtualMachine + "," + physicalMachine + ")";
	}

	public static PMAntiAffinityVirtualMachineConstraint getInstance(final VirtualMachine.Id virtualMachine,
	        final PhysicalMachine.Id physicalMachine) {
		return new PMAntiAffinityVirtualMachineConstraint(virtualMachine, physicalMachine);
	}
}
