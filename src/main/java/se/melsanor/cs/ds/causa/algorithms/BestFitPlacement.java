/*
 * Places one unplaced VM, chosen by the selector, on the hosting PM whose placement gives the
 * lowest global cost. Each PM that can host the VM is scored by enacting a one-placement plan on
 * the configuration, and the cheapest placement is returned as a plan. An empty plan comes back
 * when no VM is unplaced or no PM can host the chosen one.
 */
package se.melsanor.cs.ds.causa.algorithms;

import se.melsanor.cs.ds.causa.functions.cost.global.GlobalCostFunction;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.DataCenter.Configuration;
import se.melsanor.cs.ds.causa.models.Machine;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class BestFitPlacement implements PlacementAlgorithm {

	private final Machine.Selector	selector;
	private final GlobalCostFunction costFunction;

	public BestFitPlacement(Machine.Selector selector, GlobalCostFunction costFunction) {

		this.selector = selector;
		this.costFunction = costFunction;
	}

	@Override
	public OptimizationPlan getOptimizationPlan(DataCenter datacenter, Configuration configuration) {

		PhysicalMachine[] pms = datacenter.getPhysicalMachines();
		VirtualMachine[] vms = datacenter.getUnplacedVirtualMachines(configuration);

		if (vms.length < 1) {
			return OptimizationPlan.EMPTY;
		}

		// Only this one VM is considered per call; the other unplaced VMs wait for later calls.
		VirtualMachine vm = (VirtualMachine) selector.select(vms);

		// The bound starts at the largest double, so the first hostable PM with a lower cost
		// becomes the candidate.
		double candidateCost = Double.MAX_VALUE;
		OptimizationPlan.Placement candidateAction = null;
		for (PhysicalMachine pm : pms) {

			if (datacenter.canHost(pm.getId(), vm.getId(), configuration)) {

				// check if placement of VM on PM yields a lower cost than other placements
				OptimizationPlan.Placement action = new OptimizationPlan.Placement(vm.getId(), pm.getId());
				Configuration planConfiguration = Configuration.enact(configuration, new OptimizationPlan(action));
				double cost = costFunction.getCost(datacenter, planConfiguration);

				// Strict comparison keeps the earlier PM on ties: costs 3.0, 2.0, 2.0 select the
				// second PM.
				if (cost < candidateCost) {
					
					candidateAction = action;
					candidateCost = cost;
				}
			}
		}

		// Still null when no PM could host the VM.
		if (candidateAction == null) {
			return OptimizationPlan.EMPTY;
		}

		return new OptimizationPlan(candidateAction);
	}

}
