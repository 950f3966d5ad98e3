package se.melsanor.cs.ds.causa.constraints.local;

import java.io.Serializable;
import java.util.Arrays;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;
import se.melsanor.cs.ds.causa.util.Util;

/**
 * Keeps the members of a group of virtual machines apart. isSubject holds for any virtual machine
 * whose id is in the group. satisfied counts the group members among the virtual machines placed
 * on a physical machine. The group is copied on construction.
 */
public class VMAntiAffinityVirtualMachineConstraint implements VirtualMachineConstraint, Serializable {

	private static final long serialVersionUID = 1L;

	private final VirtualMachine.Id[] virtualMachines;

	private VMAntiAffinityVirtualMachineConstraint(final VirtualMachine.Id[] virtualMachines) {
		// Cloning keeps the group fixed even if the caller later changes its array.
		this.virtualMachines = virtualMachines.clone();
	}

	@Override
	public boolean isSubject(final VirtualMachine virtualMachine) {
		// Every member of the group is a subject, so the rule is checked whichever member is being
		// placed.
		return Util.contains(virtualMachines, virtualMachine.getId());
	}

	@Override
	public boolean satisfied(final PhysicalMachine physicalMachine, final VirtualMachine[] virtualMachines) {
		// at most one member of the group may be placed on the machine
		return Util.countMembers(virtualMachines, this.virtualMachines) < 2;
	}

	@Override
	public String toString() {
		return getClass().getName() + "(" + Arrays.asList(virtualMachines) + ")";
	}

	public static VMAntiAffinityVirtualMachineConstraint getInstance(final VirtualMachine.Id vmA,
	        final VirtualMachine.Id vmB) {
		// A two-element group, the common case of keeping exactly two virtual machines apart.
		final VirtualMachine.Id[] virtualMachines = { vmA, vmB };
		return new VMAntiAffinityVirtualMachineConstraint(virtualMachines);
	}

	public static VMAntiAffinityVirtualMachineConstraint getInstance(final VirtualMachine.Id[] virtualMachines) {
		return new VMAntiAffinityVirtualMachineConstraint(virtualMachines);
	}
}
