package se.melsanor.cs.ds.causa.algorithms;

import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

/**
 * Places the first unplaced VM per call, trying the PMs in turn. The turn is taken from the
 * number of placed VMs, so the shared instance keeps no state.
 */
public class RoundRobinPlacement implements PlacementAlgorithm {

	public static final RoundRobinPlacement SINGLETON = new RoundRobinPlacement();

	private RoundRobinPlacement() {
	}

	@Override
	public OptimizationPlan getOptimizationPlan(DataCenter datacenter, DataCenter.Configuration configuration) {

		VirtualMachine[] vms = datacenter.getUnplacedVirtualMachines(configuration);
		PhysicalMachine[] pms = datacenter.getPhysicalMachines();
		if (vms.length < 1 || pms.length < 1) {
			return OptimizationPlan.EMPTY;
		}

		int start = datacenter.getPlacedNonMigratingVirtualMachines(configuration).length;
		for (int i = 0; i < pms.length; i++) {
			PhysicalMachine pm = pms[(start + i) % pms.length];
			if (datacenter.canHost(pm.getId(), vms[0].getId(), configuration)) {
				return new OptimizationPlan(new OptimizationPlan.Placement(vms[0].getId(), pm.getId()));
			}
		}

		return OptimizationPlan.EMPTY;
	}
}
