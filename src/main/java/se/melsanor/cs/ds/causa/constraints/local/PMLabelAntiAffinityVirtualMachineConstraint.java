/*
 * Keeps one virtual machine off any physical machine that carries a given label. isSubject matches
 * the virtual machine by id. satisfied rejects a candidate physical machine that has the label.
 */
package se.melsanor.cs.ds.causa.constraints.local;

import java.io.Serializable;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class PMLabelAntiAffinityVirtualMachineConstraint implements VirtualMachineConstraint, Serializable {

	private static final long serialVersionUID = 1L;

	private final VirtualMachine.Id virtualMachine;
	private final PhysicalMachine.Label label;

	private PMLabelAntiAffinityVirtualMachineConstraint(final VirtualMachine.Id virtualMachine,
	        final PhysicalMachine.Label label) {
		this.virtualMachine = virtualMachine;
		this.label = label;
	}

	@Override
	public boolean isSubject(final VirtualMachine virtualMachine) {
		return virtualMachine.getId().equals(this.virtualMachine);
	}

	@Override
	public boolean satisfied(final PhysicalMachine physicalMachine, final VirtualMachine[] virtualMachines) {
		// The placed virtual machines are ignored. Only the candidate's labels decide the result.
		return !physicalMachine.hasLabel(label);
	}

	@Override
	public String toString() {
		return getClass().getName() + "(" + virtualMachine + "," + label + ")";
	}

	public static PMLabelAntiAffinityVirtualMachineConstraint getInstance(final VirtualMachine.Id virtualMachine,
	        final PhysicalMachine.Label label) {
		return new PMLabelAntiAffinityVirtualMachineConstraint(virtualMachine, label);
	}
}
