/*
 * Each call draws one unplaced VM at random, then picks one PM at random among those Util.getHosts
 * returns for it, and answers with a single placement. If either draw has nothing to pick from,
 * the plan is empty.
 */
package se.melsanor.cs.ds.causa.algorithms;

import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;
import se.melsanor.cs.ds.causa.util.Util;

/**
 * Places one random unplaced VM per call, on a random PM that can host it.
 */
public class RandomPlacement implements PlacementAlgorithm {

	/**
	 * Holds no state, so one shared instance serves every caller.
	 */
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

		PhysicalMachine[] hosts = Util.getHosts(datacenter, configuration, vm, datacenter.getPhysicalMachines());
		// A drawn VM with no host ends the call with the empty plan, even if another unplaced VM
		// could be placed; a later call may draw a different VM.
		if (hosts.length < 1) {
			return OptimizationPlan.EMPTY;
		}

		PhysicalMachine pm = Util.getRandom(hosts);
		return new OptimizationPlan(new OptimizationPlan.Placement(vm.getId(), pm.getId()));
	}
}
