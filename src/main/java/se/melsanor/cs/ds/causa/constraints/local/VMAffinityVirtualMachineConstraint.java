/*
 * Requires a group of virtual machines to be placed together. isSubject holds for any virtual
 * machine whose id is in the group. satisfied hands the placed machines and the group ids to
 * Util.containsAll. The group is copied on construction. Two factories exist: one builds a pair,
 * the other takes an arbitrary array.
 */
package se.melsanor.cs.ds.causa.constraints.local;

import java.io.Serializable;
import java.util.Arrays;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;
import se.melsanor.cs.ds.causa.util.Util;

public class VMAffinityVirtualMachineConstraint implements VirtualMachineConstraint, Serializable {

	private static final long serialVersionUID = 1L;

	private final VirtualMachine.Id[] virtualMachines;

	private VMAffinityVirtualMachineConstraint(final VirtualMachine.Id[] virtualMachines) {
		// The clone means that later changes to the caller's array do not alter the group.
		this.virtualMachines = virtualMachines.clone();
	}

	@Override
	public boolean isSubject(final VirtualMachine virtualMachine) {
		return Util.contains(virtualMachines, virtualMachine.getId());
	}

	@Override
	public boolean satisfied(final PhysicalMachine physicalMachine, final VirtualMachine[] virtualMachines) {
		// The candidate physical machine itself is not consulted. The result depends only on which
		// virtual machines are placed on it.
		return Util.containsAll(virtualMachines, this.virtualMachines);
	}

	@Override
	public String toString() {
		return getClass().getName() + "(" + Arrays.asList(virtualMachines) + ")";
	}

	public static VMAffinityVirtualMachineConstraint getInstance(final VirtualMachine.Id vmA,
	        final VirtualMachine.Id vmB) {
		// A two-element group, so each of vmA and vmB is a subject.
		final VirtualMachine.Id[] virtualMachines = { vmA, vmB };
		return new VMAffinityVirtualMachineConstraint(virtualMachines);
	}

	public static VMAffinityVirtualMachineConstraint getInstance(final VirtualMachine.Id[] virtualMachines) {
		return new VMAffinityVirtualMachineConstraint(virtualMachines);
	}
}
