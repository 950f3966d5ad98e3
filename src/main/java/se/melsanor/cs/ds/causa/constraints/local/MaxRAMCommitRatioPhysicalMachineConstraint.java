/*
 * Limits one physical machine so that the RAM utilization ratio for the virtual machines placed on
 * it stays at or below a fixed bound. isSubject matches the machine by id. satisfied takes the
 * ratio from PhysicalMachine for the given virtual machines and compares it with the bound. The
 * bound is checked once, when getInstance calls the private constructor.
 */
package se.melsanor.cs.ds.causa.constraints.local;

import java.io.Serializable;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class MaxRAMCommitRatioPhysicalMachineConstraint implements PhysicalMachineConstraint, Serializable {

	private static final long serialVersionUID = 1L;

	public static final double MIN_MAXRATIO = 0;
	public static final double MAX_MAXRATIO = 1;

	private final PhysicalMachine.Id physicalMachine;
	private final double maxRatio;

	private MaxRAMCommitRatioPhysicalMachineConstraint(final PhysicalMachine.Id physicalMachine,
	        final double maxRatio) {
		// Unlike the CPU variant, the bound is capped at 1, so 0.8 is accepted and 1.2 throws.
		if (maxRatio < MIN_MAXRATIO) throw new IllegalArgumentException();
		if (maxRatio > MAX_MAXRATIO) throw new IllegalArgumentException();
		this.physicalMachine = physicalMachine;
		this.maxRatio = maxRatio;
	}

	@Override
	public boolean isSubject(final PhysicalMachine physicalMachine) {
		return physicalMachine.getId().equals(this.physicalMachine);
	}

	@Override
	public boolean satisfied(final PhysicalMachine physicalMachine, final VirtualMachine[] virtualMachines) {
		final double ratio = physicalMachine.getRAMUtilizationRatio(virtualMachines);
		// The comparison is inclusive, so a ratio of exactly maxRatio, such as 0.75 against 0.75,
		// is satisfied.
		return ratio <= maxRatio;
	}

	@Override
	public String toString() {
		return getClass().getName() + "(" + physicalMachine + "," + maxRatio + ")";
	}

	public static MaxRAMCommitRatioPhysicalMachineConstraint getInstance(final PhysicalMachine.Id physicalMachine,
	        final double maxRatio) {
		return new MaxRAMCommitRatioPhysicalMachineConstraint(physicalMachine, maxRatio);
	}
}
