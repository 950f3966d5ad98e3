/*
 * Forbids committing more CPU cores to one physical machine than it has. isSubject selects the
 * machine by id. satisfied compares the core count that VirtualMachine reports for the placed
 * virtual machines with the machine's own core count.
 */
package se.melsanor.cs.ds.causa.constraints.local;

import java.io.Serializable;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class NoCPUCoreOverCommitPhysicalMachineConstraint implements PhysicalMachineConstraint, Serializable {

	private static final long serialVersionUID = 1L;

	private final PhysicalMachine.Id physicalMachine;

	private NoCPUCoreOverCommitPhysicalMachineConstraint(final PhysicalMachine.Id physicalMachine) {
		this.physicalMachine = physicalMachine;
	}

	@Override
	public boolean isSubject(final PhysicalMachine physicalMachine) {
		return physicalMachine.getId().equals(this.physicalMachine);
	}

	@Override
	public boolean satisfied(final PhysicalMachine physicalMachine, final VirtualMachine[] virtualMachines) {
		// Using every core is allowed: a count of 8 on an 8-core machine passes, while 9 fails.
		return VirtualMachine.getNrCPUCores(virtualMachines) <= physicalMachine.getNrCPUCores();
	}

	@Override
	public String toString() {
		return getClass().getName() + "(" + physicalMachine + ")";
	}

	public static NoCPUCoreOverCommitPhysicalMachineConstraint getInstance(final PhysicalMachine.Id physicalMachine) {
		return new NoCPUCoreOverCommitPhysicalMachineConstraint(physicalMachine);
	}
}
