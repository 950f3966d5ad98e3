/*
 * Forbids committing more RAM to one physical machine than it has. isSubject matches the machine
 * by id. satisfied compares the RAM figure that VirtualMachine reports for the placed virtual
 * machines with the machine's own RAM.
 */
package se.melsanor.cs.ds.causa.constraints.local;

import java.io.Serializable;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class NoRAMOverCommitPhysicalMachineConstraint implements PhysicalMachineConstraint, Serializable {

	private static final long serialVersionUID = 1L;

	private final PhysicalMachine.Id physicalMachine;

	private NoRAMOverCommitPhysicalMachineConstraint(final PhysicalMachine.Id physicalMachine) {
		this.physicalMachine = physicalMachine;
	}

	@Override
	public boolean isSubject(final PhysicalMachine physicalMachine) {
		return physicalMachine.getId().equals(this.physicalMachine);
	}

	@Override
	public boolean satisfied(final PhysicalMachine physicalMachine, final VirtualMachine[] virtualMachines) {
		// Equal amounts pass, so a machine filled exactly to its RAM is still satisfied.
		return VirtualMachine.getRAM(virtualMachines) <= physicalMachine.getRAM();
	}

	@Override
	public String toString() {
		return getClass().getName() + "(" + physicalMachine + ")";
	}

	public static NoRAMOverCommitPhysicalMachineConstraint getInstance(final PhysicalMachine.Id physicalMachine) {
		return new NoRAMOverCommitPhysicalMachineConstraint(physicalMachine);
	}
}
