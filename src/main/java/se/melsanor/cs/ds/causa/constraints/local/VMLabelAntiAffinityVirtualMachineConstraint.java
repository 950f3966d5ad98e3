/*
 * Keeps one virtual machine away from other virtual machines that carry a given label. isSubject
 * matches the subject by id. satisfied scans the virtual machines placed on the candidate machine
 * and fails on the first one, other than the subject, that has the label. The getters expose the
 * subject id and the label.
 */
package se.melsanor.cs.ds.causa.constraints.local;

import java.io.Serializable;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class VMLabelAntiAffinityVirtualMachineConstraint implements VirtualMachineConstraint, Serializable {

	private static final long serialVersionUID = 1L;

	private final VirtualMachine.Id virtualMachine;
	private final VirtualMachine.Label label;

	private VMLabelAntiAffinityVirtualMachineConstraint(final VirtualMachine.Id virtualMachine,
	        final VirtualMachine.Label label) {
		this.virtualMachine = virtualMachine;
		this.label = label;
	}

	public VirtualMachine.Id getVirtualMachine() {
		return virtualMachine;
	}

	public VirtualMachine.Label getVirtualMachineLabel() {
		return label;
	}

	@Override
	public boolean isSubject(final VirtualMachine virtualMachine) {
		return virtualMachine.getId().equals(this.virtualMachine);
	}

	@Override
	public boolean satisfied(final PhysicalMachine physicalMachine, final VirtualMachine[] virtualMachines) {
		// no other co-located machine may carry the label
		for (final VirtualMachine vm : virtualMachines)
			if (!virtualMachine.equals(vm.getId())) {
				if (vm.hasLabel(label)) return false;
			}
		// An empty array, or one holding only the subject, always passes.
		return true;
	}

	@Override
	public String toString() {
		return getClass().getName() + "(" + virtualMachine + "," + label + ")";
	}

	public static VMLabelAntiAffinityVirtualMachineConstraint getInstance(final VirtualMachine.Id virtualMachine,
	        final VirtualMachine.Label label) {
		return new VMLabelAntiAffinityVirtualMachineConstraint(virtualMachine, label);
	}
}
