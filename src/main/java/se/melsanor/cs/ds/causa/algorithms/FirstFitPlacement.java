/*
 * Each call looks only at the first VM the data center reports as unplaced and scans the PMs in
 * their given order, returning a one-placement plan or the empty plan.
 */
package se.melsanor.cs.ds.causa.algorithms;

import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

/**
 * Places the first unplaced VM per call, on the first PM that can host it.
 */
public class FirstFitPlacement implements PlacementAlgorithm {

	/**
	 * Holds no state, so one shared instance serves every caller, and the private constructor
	 * keeps it the only one.
	 */
	public static final FirstFitPlacement SINGLETON = new FirstFitPlacement();

	private FirstFitPlacement() {
	}

	@Override
	public OptimizationPlan getOptimizationPlan(DataCenter datacenter, DataCenter.Configuration configuration) {

		VirtualMachine[] vms = datacenter.getUnplacedVirtualMachines(configuration);
		if (vms.length < 1) {
			return OptimizationPlan.EMPTY;
		}

		for (PhysicalMachine pm : datacenter.getPhysicalMachines()) {
			if (datacenter.canHost(pm.getId(), vms[0].getId(), configuration)) {
				return new OptimizationPlan(new OptimizationPlan.Placement(vms[0].getId(), pm.getId()));
			}
		}

		// When no PM can host the first VM the empty plan is returned, even if later unplaced VMs
		// might fit, so a VM that fits nowhere blocks the VMs behind it.
		return OptimizationPlan.EMPTY;
	}
}
