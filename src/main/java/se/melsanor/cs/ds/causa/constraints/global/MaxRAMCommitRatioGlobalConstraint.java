/*
 * Checks that no physical machine in a data center exceeds a RAM commit ratio bound, and turns
 * that bound into one per-machine constraint for each physical machine. The bound is validated and
 * fixed when getInstance builds the object. satisfied checks the bound against every machine under
 * a given configuration. deriveLocalConstraints passes the same bound to each local constraint and
 * creates no per-VM constraints.
 */
package se.melsanor.cs.ds.causa.constraints.global;

import java.io.Serializable;

import se.melsanor.cs.ds.causa.constraints.local.MaxRAMCommitRatioPhysicalMachineConstraint;
import se.melsanor.cs.ds.causa.constraints.local.PhysicalMachineConstraint;
import se.melsanor.cs.ds.causa.constraints.local.VirtualMachineConstraint;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class MaxRAMCommitRatioGlobalConstraint
implements GlobalConstraint, Serializable {

	private static final long serialVersionUID = 1L;
	private static final double MIN_MAXRATIO = 0.0;
	private static final double MAX_MAXRATIO = 1.0;

	private final double maxRatio;

	/**
	 * Accepts bounds from 0.0 to 1.0 inclusive; for example 0.8 is stored, while 1.2 or -0.1
	 * throws IllegalArgumentException with no message.
	 */
	private MaxRAMCommitRatioGlobalConstraint(double maxRatio) {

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

		for (PhysicalMachine physicalMachine : datacenter.getPhysicalMachines()) {

			VirtualMachine[] virtualMachines =
					datacenter.getVirtualMachines(physicalMachine, configuration);

			double ratio =
					physicalMachine.getRAMUtilizationRatio(virtualMachines);

			// The comparison is strict, so a ratio exactly at maxRatio passes, and the scan stops
			// at the first machine above it.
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

			// The result keeps the input order and length, one local constraint per machine.
			localconstraints[i] =
					MaxRAMCommitRatioPhysicalMachineConstraint.getInstance(physicalMachines[i].getId(), maxRatio);
		}

		return localconstraints;
	}

	@Override
	public VirtualMachineConstraint[] deriveLocalConstraints(
			VirtualMachine[] virtualMachines) {

		// Returns a new empty array, because this constraint puts no limits on individual virtual
		// machines.
		return new VirtualMachineConstraint[0];
	}

	@Override
	public String toString() {
		return this.getClass().getName() + "(" + maxRatio + ")";
	}

	public static MaxRAMCommitRatioGlobalConstraint getInstance(
			double maxRatio) {
		return new MaxRAMCommitRatioGlobalConstraint(maxRatio);
	}
}
