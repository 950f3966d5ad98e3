/*
 * Requires one virtual machine to run on a physical machine that carries a given label. isSubject
 * matches the virtual machine by id. satisfied asks the candidate physical machine whether it has
 * the label. The getters expose both stored values to outside code.
 */
package se.melsanor.cs.ds.causa.constraints.local;

import java.io.Serializable;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class PMLabelAffinityVirtualMachineConstraint implements VirtualMachineConstraint, Serializable {

	private static final long serialVersionUID = 1L;

	private final VirtualMachine.Id virtualMachine;
	private final PhysicalMachine.Label label;

	private PMLabelAffinityVirtualMachineConstraint(final VirtualMachine.Id virtualMachine,
	        final PhysicalMachine.Label label) {
		this.virtualMachine = virtualMachine;
		this.label = label;
	}

	public VirtualMachine.Id getVirtualMachine() {
		return virtualMachine;
	}

	public PhysicalMachine.Label getPhysicalMachineLabel() {
		return label;
	}

	@Override
	public boolean isSubject(final VirtualMachine virtualMachine) {
		// Here equals is called on the stored id rather than on the argument's id, the reverse of
		// the order used by the sibling constraints.
		return this.virtualMachine.equals(virtualMachine.getId());
	}

	@Override
	public boolean satisfied(final PhysicalMachine physicalMachine, final VirtualMachine[] virtualMachines) {
		// Any machine that carries the label passes, no matter which virtual machines are placed
		// with it.
		return physicalMachine.hasLabel(label);
	}

	@Override
	public String toString() {
		return getClass().getName() + "(" + virtualMachine + "," + label + ")";
	}

	public static PMLabelAffinityVirtualMachineConstraint getInstance(final VirtualMachine.Id virtualMachine,
	        final PhysicalMachine.Label label) {
		return new PMLabelAffinityVirtualMachineConstraint(virtualMachine, label);
	}
}
