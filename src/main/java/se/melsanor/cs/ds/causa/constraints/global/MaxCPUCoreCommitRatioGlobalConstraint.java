/*
 * Checks that no physical machine in a data center exceeds a CPU core commit ratio bound, and
 * splits that bound into per-machine constraints. The bound is validated and fixed at construction
 * through getInstance. satisfied tests every physical machine under a given configuration. The
 * physical-machine form of deriveLocalConstraints passes the same bound to the per-machine
 * constraint type, while the virtual-machine form yields nothing.
 */
package se.melsanor.cs.ds.causa.constraints.global;

import java.io.Serializable;

import se.melsanor.cs.ds.causa.constraints.local.MaxCPUCoreCommitRatioPhysicalMachineConstraint;
import se.melsanor.cs.ds.causa.constraints.local.PhysicalMachineConstraint;
import se.melsanor.cs.ds.causa.constraints.local.VirtualMachineConstraint;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class MaxCPUCoreCommitRatioGlobalConstraint
implements GlobalConstraint, Serializable {

	private static final long serialVersionUID = 1L;
	private static final double MIN_MAXRATIO = 0.0;
	private static final double MAX_MAXRATIO = 10.0;

	private final double maxRatio;

	/**
	 * Accepts bounds from 0.0 to 10.0 inclusive, so both ends are allowed while 10.5 or -1.0
	 * throws IllegalArgumentException with no message.
	 */
	private MaxCPUCoreCommitRatioGlobalConstraint(double maxRatio) {

		if (maxRatio < MIN_MAXRATIO) {
			throw new IllegalArgumentException();
		}

		if (maxRatio > MAX_MAXRATIO) {
			throw new IllegalArgumentException();
		}

		this.maxRatio = maxRatio;
	}

	@Override
	public boolean satisfied(DataCenter datacenter,
			DataCenter.Configuration configuration) {

		for (PhysicalMachine physicalMachine :
			datacenter.getPhysicalMachines()) {

			VirtualMachine[] virtualMachines =
					datacenter.getVirtualMachines(physicalMachine, configuration);

			double ratio =
					physicalMachine.getCPUCoreUtilizationRatio(virtualMachines);

			// The comparison is strict, so a machine whose ratio equals maxRatio still passes. The
			// first machine above it ends the scan with false.
			if (ratio > maxRatio) {
				return false;
			}
		}

		return true;
	}

	@Override
	public PhysicalMachineConstraint[] deriveLocalConstraints(
			PhysicalMachine[] physicalMachines) {

		PhysicalMachineConstraint[] localconstraints =
				new PhysicalMachineConstraint[physicalMachines.length];

		for (int i = 0; i < localconstraints.length; i++) {

			// Element i of the result belongs to input machine i, so the result is always as long
			// as the input.
			localconstraints[i] =
					MaxCPUCoreCommitRatioPhysicalMachineConstraint.getInstance(physicalMachines[i].getId(), maxRatio);
		}

		return localconstraints;
	}

	@Override
	public VirtualMachineConstraint[] deriveLocalConstraints(
			VirtualMachine[] virtualMachines) {

		return new VirtualMachineConstraint[0];
	}

	@Override
	public String toString() {
		return this.getClass().getName() + "(" + maxRatio + ")";
	}

	public static MaxCPUCoreCommitRatioGlobalConstraint getInstance(
			double maxRatio) {
		return new MaxCPUCoreCommitRatioGlobalConstraint(maxRatio);
	}
}
