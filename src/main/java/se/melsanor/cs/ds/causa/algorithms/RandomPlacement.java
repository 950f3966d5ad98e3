package se.melsanor.cs.ds.causa.algorithms;

import java.util.ArrayList;

import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;
import se.melsanor.cs.ds.causa.util.Util;

/**
 * Places one random unplaced VM per call, on a random PM that can host it.
 */
public class RandomPlacement implements PlacementAlgorithm {

	public static final RandomPlacement SINGLETON = new RandomPlacement();

	private RandomPlacement() {
	}

	@Override
	public OptimizationPlan getOptimizationPlan(DataCenter datacenter, DataCenter.Configuration configuration) {

		VirtualMachine[] vms = datacenter.getUnplacedVirtualMachines(configuration);
		if (vms.length < 1) {
			return OptimizationPlan.EMPTY;
		}

		VirtualMachine vm = Util.getRandom(vms);

		ArrayList<PhysicalMachine> hosts = new ArrayList<PhysicalMachine>();
		for (PhysicalMachine pm : datacenter.getPhysicalMachines()) {
			if (datacenter.canHost(pm.getId(), vm.getId(), configuration)) {
				hosts.add(pm);
			}
		}

		if (hosts.isEmpty()) {
			return OptimizationPlan.EMPTY;
		}

		PhysicalMachine pm = Util.getRandom(hosts.toArray(new PhysicalMachine[hosts.size()]));
		return new OptimizationPlan(new OptimizationPlan.Placement(vm.getId(), pm.getId()));
	}
}
