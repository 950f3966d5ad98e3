/*
 * Limits one physical machine so that the CPU core utilization ratio for the virtual machines
 * placed on it stays at or below a fixed bound. isSubject picks out the machine by its id.
 * satisfied then asks PhysicalMachine for the ratio over the given virtual machines and compares
 * it with the bound. satisfied does not check the id itself. Instances come only from getInstance,
 * which passes through the range check in the constructor.
 */
package se.melsanor.cs.ds.causa.constraints.local;

import java.io.Serializable;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class MaxCPUCoreCommitRatioPhysicalMachineConstraint implements PhysicalMachineConstraint, Serializable {

	private static final long serialVersionUID = 1L;

	public static final double MIN_MAXRATIO = 0;
	public static final double MAX_MAXRATIO = 10;

	private final PhysicalMachine.Id physicalMachine;
	private final double maxRatio;

	private MaxCPUCoreCommitRatioPhysicalMachineConstraint(final PhysicalMachine.Id physicalMachine,
	        final double maxRatio) {
		// The bound must lie in the closed range MIN_MAXRATIO..MAX_MAXRATIO, so 1.5 or 10 is
		// accepted while -0.1 or 12 throws.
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
		final double ratio = physicalMachine.getCPUCoreUtilizationRatio(virtualMachines);
		// Reaching the bound still passes: a ratio of 2.0 against a maxRatio of 2.0 is satisfied.
		return ratio <= maxRatio;
	}

	@Override
	public String toString() {
		return getClass().getName() + "(" + physicalMachine + "," + maxRatio + ")";
	}

	public static MaxCPUCoreCommitRatioPhysicalMachineConstraint getInstance(final PhysicalMachine.Id physicalMachine,
	        final double maxRatio) {
		return new MaxCPUCoreCommitRatioPhysicalMachineConstraint(physicalMachine, maxRatio);
	}
}
