package se.melsanor.cs.ds.causa.algorithms;

import se.melsanor.cs.ds.causa.functions.cost.local.LocalCostFunction;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.Machine;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;
import se.melsanor.cs.ds.causa.util.Util;

/**
 * Places at most one unplaced VM per call, on the feasible PM whose local cost with that VM added
 * is lowest.
 */
public class MolproBestFitPlacement implements PlacementAlgorithm {

	private final Machine.Selector selector;

	private final LocalCostFunction costFunction;

	/**
	 * <p>Constructs a new MolproBestFitPlacement, which uses the
	 * supplied selector to select a {@link VirtualMachine} to place
	 * and the supplied costfunction to find a suitable target
	 * {@link PhysicalMachine}.</p>
	 * @param selector the {@link Machine.Selector} to select a
	 * {@link VirtualMachine} to place
	 * @param costFunction the {@link LocalCostFunction} used to find
	 * a suitable target {@link PhysicalMachine}
	 */
	public MolproBestFitPlacement(Machine.Selector selector,
			LocalCostFunction costFunction) {

		this.selector = selector;
		this.costFunction = costFunction;
	}

	@Override
	public OptimizationPlan getOptimizationPlan(DataCenter datacenter,
			DataCenter.Configuration configuration) {

		PhysicalMachine[] pms = datacenter.getPhysicalMachines();
		VirtualMachine[] vms =
				datacenter.getUnplacedVirtualMachines(configuration);
		if (vms.length < 1) {
			return OptimizationPlan.EMPTY;
		}

		VirtualMachine vm = (VirtualMachine) selector.select(vms);

		int vmStorageCapacity = vm.getStorageCapacity();
		int vmStoragePerformance = vm.getStoragePerformance();

		PhysicalMachine candidatePM = null;
		double min = Double.MAX_VALUE;

		// Ties keep the earlier PM, since only a strictly lower cost replaces the candidate.
		for (PhysicalMachine pm : pms) {
			// check if PM can host VM storage
			int aggregateVMStorageCapacity = 0;
			for (VirtualMachine vmOnPm : datacenter.getVirtualMachines(pm, configuration)) {
				aggregateVMStorageCapacity += vmOnPm.getStorageCapacity();
			}
			// Free storage is capacity minus what VMs already on this PM claim; a VM needing 40
			// fits a PM of 100 holding 70 only if 100 - 70 = 30 >= 40, which fails.
			int pmStorageCapacityLeft = pm.getStorageCapacity() - aggregateVMStorageCapacity;
			int pmStoragePerformance = pm.getStoragePerformance();

			if (datacenter.canHost(pm.getId(), vm.getId(), configuration) &&
					// need check if VM storage space can be honored
					pmStorageCapacityLeft >= vmStorageCapacity &&
					// need check if VM storage performance can be honored
					pmStoragePerformance >= vmStoragePerformance) {

				VirtualMachine[] pmVMs =
						datacenter.getVirtualMachines(pm.getId(), configuration);

				// Cost of VMs running on PM plus to-be-placed VM
				VirtualMachine[] vmc = Util.merge(pmVMs, vm);

				double cost = costFunction.getCost(pm, vmc);

				if (cost < min) {
					candidatePM = pm;
					min = cost;
				}
			}
		}

		// No PM passed the host, capacity and performance checks, so nothing is placed this round.
		if (candidatePM == null) {
			return OptimizationPlan.EMPTY;
		}

		OptimizationPlan.Placement placement =
				new OptimizationPlan.Placement(vm.getId(), candidatePM.getId());

		return new OptimizationPlan(placement);
	}
}
