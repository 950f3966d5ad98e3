package se.melsanor.cs.ds.causa.algorithms;

import java.util.ArrayList;

import org.jacop.constraints.binpacking.Binpacking;
import org.jacop.core.IntVar;
import org.jacop.core.Store;
import org.jacop.search.CreditCalculator;
import org.jacop.search.DepthFirstSearch;
import org.jacop.search.IndomainMin;
import org.jacop.search.Search;
import org.jacop.search.SimpleSelect;

import se.melsanor.cs.ds.causa.functions.cost.global.GlobalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.LocalCostFunction;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.Machine;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;
import se.melsanor.cs.ds.causa.util.Util;

/**
 * Places VMs in batches as {@link ConstraintProgrammingPlacementLoadBalancingMemory}, but a batch's
 * new VMs may go to any PM with cores and RAM left, and the solution of the lowest global cost is
 * chosen.
 */
public class ConstraintProgrammingPlacementConsolidationMemory extends ConstraintProgrammingPlacementLoadBalancingMemory {

	public ConstraintProgrammingPlacementConsolidationMemory(Machine.Selector selector, LocalCostFunction costFunction,
			GlobalCostFunction configurationCostFunction, int nrPlacementPerStep) {
		super(selector, costFunction, configurationCostFunction, nrPlacementPerStep);
	}

	/**
	 * Plans one batch: hosted VMs stay, and the new VMs are packed into the cores and RAM left on
	 * the PMs. If the solver finds no solution, each VM goes in turn where the global cost is
	 * lowest, and a VM no PM can host stays unplaced.
	 */
	@Override
	public OptimizationPlan getPartialOptimizationPlan(DataCenter datacenter, DataCenter.Configuration configuration, VirtualMachine[] vms_to_place) {
		PhysicalMachine[] pms = datacenter.getPhysicalMachines();
		Store store = new Store();
		IntVar[] pms_cpu = new IntVar[pms.length];
		IntVar[] pms_mem = new IntVar[pms.length];
		for (int i = 0; i < pms.length; i++) {
			VirtualMachine[] vmsOnPm = datacenter.getVirtualMachines(pms[i].getId(), configuration);
			pms_cpu[i] = new IntVar(store, "pms_cpu" + i, 0, pms[i].getNrCPUCores() - PhysicalMachine.getCPUCoreUtilization(vmsOnPm));
			pms_mem[i] = new IntVar(store, "pm_mem" + i, 0, pms[i].getRAM() - PhysicalMachine.getRAMUtilization(vmsOnPm));
		}
		IntVar[] allocation = new IntVar[vms_to_place.length];
		int[] vms_cpu = new int[vms_to_place.length];
		int[] vms_mem = new int[vms_to_place.length];
		for (int j = 0; j < vms_to_place.length; j++) {
			allocation[j] = new IntVar(store, "vm" + j, 0, pms.length - 1);
			vms_cpu[j] = vms_to_place[j].getNrCPUCores();
			vms_mem[j] = vms_to_place[j].getRAM();
		}
		store.impose(new Binpacking(allocation, pms_cpu, vms_cpu));
		store.impose(new Binpacking(allocation, pms_mem, vms_mem));

		// Credit search bounds the effort as in the load-balancing placement.
		CreditCalculator<IntVar> credit = new CreditCalculator<IntVar>(2048, 1000, 100);
		Search<IntVar> label = new DepthFirstSearch<IntVar>();
		label.setConsistencyListener(credit);
		label.setExitChildListener(credit);
		label.setTimeOutListener(credit);
		label.getSolutionListener().searchAll(true);
		label.getSolutionListener().recordSolutions(true);

		ArrayList<OptimizationPlan> list = new ArrayList<OptimizationPlan>();
		if (label.labeling(store, new SimpleSelect<IntVar>(allocation, null, new IndomainMin<IntVar>()))) {
			for (int i = 1; i <= label.getSolutionListener().solutionsNo(); i++) {
				OptimizationPlan.Builder builder = new OptimizationPlan.Builder();
				for (int j = 0; j < vms_to_place.length; j++) {
					int pmNo = label.getSolution(i)[j].valueEnumeration().nextElement();
					builder.add(new OptimizationPlan.Placement(vms_to_place[j].getId(), pms[pmNo].getId()));
				}
				list.add(builder.constructOptimizationPlan());
			}
			return selectPlan(datacenter, configuration, list.toArray(new OptimizationPlan[list.size()]));
		}

		OptimizationPlan.Builder builder = new OptimizationPlan.Builder();
		for (VirtualMachine vm : vms_to_place) {
			list.clear();
			for (PhysicalMachine pm : Util.getHosts(datacenter, configuration, vm, pms))
				list.add(new OptimizationPlan(new OptimizationPlan.Placement(vm.getId(), pm.getId())));
			OptimizationPlan plan = selectPlan(datacenter, configuration, list.toArray(new OptimizationPlan[list.size()]));
			if (plan != null) {
				builder.addAll(plan.getActions());
				configuration = DataCenter.Configuration.enact(configuration, plan);
			}
		}
		return builder.constructOptimizationPlan();
	}
}
