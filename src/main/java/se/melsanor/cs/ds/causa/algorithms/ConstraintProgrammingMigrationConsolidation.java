package se.melsanor.cs.ds.causa.algorithms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jacop.constraints.Constraint;
import org.jacop.constraints.binpacking.Binpacking;
import org.jacop.core.Domain;
import org.jacop.core.IntVar;
import org.jacop.core.Store;
import org.jacop.search.CreditCalculator;
import org.jacop.search.DepthFirstSearch;
import org.jacop.search.IndomainMin;
import org.jacop.search.Search;
import org.jacop.search.SelectChoicePoint;
import org.jacop.search.SimpleSelect;

import se.melsanor.cs.ds.causa.algorithms.IterativeOptimizationAlgorithm.Terminator;
import se.melsanor.cs.ds.causa.functions.cost.global.GlobalCostFunction;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.DataCenter.Configuration;
import se.melsanor.cs.ds.causa.models.Machine;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.OptimizationPlan.Migration;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class ConstraintProgrammingMigrationConsolidation extends AbstractIterativeOptimizationAlgorithm {

	protected Store	store;

	public ConstraintProgrammingMigrationConsolidation(GlobalCostFunction configurationCostFunction) {

		super(configurationCostFunction, new AbstractIterativeOptimizationAlgorithm.IterationLimitTerminator.Factory(
				1));
	}

	public ConstraintProgrammingMigrationConsolidation(GlobalCostFunction configurationCostFunction,
			Terminator.Factory terminatorFactory) {

		super(configurationCostFunction, terminatorFactory);
	}
	
	public OptimizationPlan[] getMigrationPermutationsConsolidation(DataCenter datacenter,
			Configuration configuration, int maxNoMigrations, Integer timeout) {

		PhysicalMachine[] pms = datacenter.getPhysicalMachines();
		VirtualMachine[] vms = datacenter.getPlacedNonMigratingVirtualMachines(configuration);
		int no_pms = pms.length;
		int no_vms = vms.length;
		Set <PhysicalMachine.Id> mostUtilizedPMs = new HashSet<PhysicalMachine.Id>();
		Set <PhysicalMachine.Id> leastUtilizedPMs = new HashSet<PhysicalMachine.Id>();
		Set <PhysicalMachine.Id> emptyPMs = new HashSet<PhysicalMachine.Id>();
		Set <PhysicalMachine.Id> fullPMs = new HashSet<PhysicalMachine.Id>();
		double CPUUtil[] = new double[no_pms];
		for (int i = 0; i < no_pms; i++) {
			VirtualMachine[] vmsOnPm = datacenter.getVirtualMachines(pms[i].getId(), configuration);
			CPUUtil[i] = (double) getSize(vmsOnPm) / getSize(pms[i]);
		}
		
		// Sorting loses the link between utilization and PM index; the per-PM values are
		// recomputed below for that reason.
		Arrays.sort(CPUUtil);
		// Threshold is the second-lowest non-zero utilization. With sorted values {0, 0.25, 0.5,
		// 0.75} it is 0.5. If fewer than two PMs are non-empty it stays at the smallest positive
		// double, so only nearly empty hosts qualify.
		double leastUtilizedThreshold = Double.MIN_VALUE;
		for (int i = 0, leastUtilizedCounter = 0; i < no_pms; i++){
			if (CPUUtil[i] > 0) {
				leastUtilizedCounter++;
				if (leastUtilizedCounter == 2){
					leastUtilizedThreshold = CPUUtil[i];
				}
			}
		}
		
		double mostUtilizedThreshold = Double.MAX_VALUE;
		// Threshold is the fourth-highest utilization below 1, scanning down; index 0 is never
		// visited. If fewer than four such PMs exist it stays at MAX_VALUE and no PM counts as
		// most utilized.
		for (int i = no_pms-1, mostUtilizedCounter = 0; i > 0; i--){
			if (CPUUtil[i] < 1) {
				mostUtilizedCounter++;
				if (mostUtilizedCounter == 4){
					mostUtilizedThreshold = CPUUtil[i];
				}
			}
		}
		
		for (int i = 0; i < no_pms; i++) {
			VirtualMachine[] vmsOnPm = datacenter.getVirtualMachines(pms[i].getId(), configuration);
			double cpuUtil = (double) getSize(vmsOnPm) / getSize(pms[i]);
			// The most-utilized test runs first, so a PM meeting both thresholds is classed as
			// most utilized only.
			if (cpuUtil >= mostUtilizedThreshold && cpuUtil < 1) {
				mostUtilizedPMs.add(pms[i].getId());
			}  else if (cpuUtil <= leastUtilizedThreshold && cpuUtil > 0) {
				leastUtilizedPMs.add(pms[i].getId());
			} 
		}
		
		System.out.println("Empty PMs: " + emptyPMs.toString());
		System.out.println("Full PMs: " + fullPMs.toString());
		System.out.println("Most utilized PMs (>" + mostUtilizedThreshold + "): " + mostUtilizedPMs.toString());
		System.out.println("Least utilized PMs(<" + leastUtilizedThreshold + "): " + leastUtilizedPMs.toString());
		
		store = new Store();
		IntVar[] pms_cpu = new IntVar[no_pms];
		IntVar[] pms_mem = new IntVar[no_pms];
		HashMap<PhysicalMachine.Id,Integer> pmsMap = new HashMap<PhysicalMachine.Id,Integer>();

		IntVar mostUtilizedPMsDomain = new IntVar(store,"mostUtilizedPMsDomain");
		IntVar normallyUtilizedPMsDomain = new IntVar(store,"normallyUtilizedPMsDomain");
		for (int i = 0; i < no_pms; i++) {
			int noCPUCores = pms[i].getNrCPUCores();
			int memory = pms[i].getRAM();
			pmsMap.put(pms[i].getId(),i);
			VirtualMachine[] vmsOnPm = datacenter.getVirtualMachines(pms[i].getId(), configuration);
			int pmCpuCoresUtilization = PhysicalMachine.getCPUCoreUtilization(vmsOnPm);
			int load = getSize(vmsOnPm);
			// Least-utilized PMs get zero capacity, so the bin packing must move every VM off
			// them.
			if (emptyPMs.contains(pms[i].getId())) {
				pms_cpu[i] = new IntVar(store, "pms_cpu" + i, 0, 0);
				pms_mem[i] = new IntVar(store, "pm_mem" + i, 0, 0);

			} else if (leastUtilizedPMs.contains(pms[i].getId())) {
				pms_cpu[i] = new IntVar(store, "pms_cpu" + i, 0, 0);
				pms_mem[i] = new IntVar(store, "pm_mem" + i, 0, 0);

			} else {
				// CPU load lower bound is the current core usage, so a kept PM cannot lose load
				// below what it hosts now.
				pms_cpu[i] = new IntVar(store, "pms_cpu" + i, pmCpuCoresUtilization, noCPUCores);
				pms_mem[i] = new IntVar(store, "pm_mem" + i, 0, memory);
			}
			// This compares the load, not its ratio, with the threshold; both domains receive
			// the same indices.
			if (load > mostUtilizedThreshold && load < getSize(pms[i])){
				mostUtilizedPMsDomain.addDom(i, i);
			} 
			
			if (load > mostUtilizedThreshold && load < getSize(pms[i])) {
				normallyUtilizedPMsDomain.addDom(i, i);
			}

		}
		
		// With no PM in the domain, the VMs of the least-utilized PMs have nowhere to go.
		if (mostUtilizedPMsDomain.domain.isEmpty())
			return new OptimizationPlan[0];

		int freezed = 0;
		IntVar[] allocation = new IntVar[no_vms];
		for (int i = 0; i < no_vms; i++) {
			PhysicalMachine[] potentialHosts = datacenter.getPhysicalMachines(vms[i], configuration);
			// Only the first reported host is used; an empty array throws here.
			PhysicalMachine host = potentialHosts[0]; //there is always one as per the input
			int hostNumber = pmsMap.get(host.getId());
			allocation[i] = new IntVar(store, "vm" + i);
			// VMs on most-utilized or ordinary PMs are pinned to their current host; VMs on
			// least-utilized PMs may go to any PM in mostUtilizedPMsDomain.
			if (mostUtilizedPMs.contains(host.getId())) {
				allocation[i].addDom(hostNumber,hostNumber);
			} else if (leastUtilizedPMs.contains(host.getId())){
				allocation[i].addDom(mostUtilizedPMsDomain.domain);
				freezed++;
			} else {
				allocation[i].addDom(hostNumber,hostNumber);
				freezed++;
			}
		}
		System.out.println(freezed + " vms freezed");
		return getMigrationPermutations(datacenter, configuration, allocation, pms_cpu, pms_mem);
	}

	/**
	 * Packs the placed VMs, each on a PM of its domain in <code>allocation</code>, into the core
	 * and RAM bins of the PMs, and turns each solution the credit search finds into a plan of the
	 * migrations it implies. The variables belong to <code>store</code>.
	 */
	protected OptimizationPlan[] getMigrationPermutations(DataCenter datacenter, Configuration configuration,
			IntVar[] allocation, IntVar[] pms_cpu, IntVar[] pms_mem) {

		PhysicalMachine[] pms = datacenter.getPhysicalMachines();
		VirtualMachine[] vms = datacenter.getPlacedNonMigratingVirtualMachines(configuration);
		int no_vms = vms.length;
		HashMap<PhysicalMachine.Id,Integer> pmsMap = new HashMap<PhysicalMachine.Id,Integer>();
		PhysicalMachine.Id[] pmIds = new PhysicalMachine.Id[pms.length];
		for (int i = 0; i < pms.length; i++) {
			pmsMap.put(pms[i].getId(), i);
			pmIds[i] = pms[i].getId();
		}
		int[] vms_cpu = new int[no_vms];
		int[] vms_mem = new int[no_vms];
		VirtualMachine.Id[] vmIds = new VirtualMachine.Id[no_vms];
		for (int i = 0; i < no_vms; i++) {
			vms_cpu[i] = vms[i].getNrCPUCores();
			vms_mem[i] = vms[i].getRAM();
			vmIds[i] = vms[i].getId();
		}
		// Bins are numbered from PM index 0, also when no VM may stay on or go to PM 0.
		Constraint binPackingCpu = new Binpacking(allocation, pms_cpu, vms_cpu, 0);
		Constraint binPackingMem = new Binpacking(allocation, pms_mem, vms_mem, 0);
		store.impose(binPackingCpu);
		store.impose(binPackingMem);
		IntVar[] vms_initmap = new IntVar[no_vms];
		for (int i = 0; i < no_vms; i++) {
			// index of the current host of each VM
			PhysicalMachine[] potentialHosts = datacenter.getPhysicalMachines(vms[i], configuration);
			PhysicalMachine host = null;
			// A VM with more or fewer than one host gets no initial mapping, and its entry stays
			// null, failing when solutions are read.
			if (potentialHosts.length == 1) {
				host = potentialHosts[0]; //there is always one as per the input
				int hostNumber = pmsMap.get(host.getId());
				vms_initmap[i] = new IntVar(store, "init_vm" + i, hostNumber, hostNumber);

			}

		}

		SelectChoicePoint<IntVar> select = new SimpleSelect<IntVar>(allocation, null, new IndomainMin());
		// Credit search caps the exploration: 2048 credits, 1000 backtracks, depth 1000, so not
		// every solution may be found.
		int credits = 2048, backtracks = 1000, maxDepth = 1000;
		CreditCalculator<IntVar> credit = new CreditCalculator<IntVar>(credits, backtracks, maxDepth);
		Search<IntVar> label = new DepthFirstSearch<IntVar>();
		label.setConsistencyListener(credit);
		label.setExitChildListener(credit);
		label.setTimeOutListener(credit);

		// All solutions are recorded so each becomes a candidate plan; solution indices start at
		// 1.
		label.getSolutionListener().searchAll(true);
		label.getSolutionListener().recordSolutions(true);
		label.labeling(store, select);
		// retrieve all the solutions for optimization plan
		ArrayList<OptimizationPlan> list = new ArrayList<OptimizationPlan>();
		for (int i = 1; i <= label.getSolutionListener().solutionsNo(); i++) {
			OptimizationPlan.Builder builder = new OptimizationPlan.Builder();
			for (int j = 0; j < no_vms; j++) {

				//Localizing correct PM ids from ID array elements using initial and target PM no
				//in initial map, value of initial map elements are the PM no
				PhysicalMachine.Id source = pmIds[vms_initmap[j].value()];
				Domain domain = label.getSolution(i)[j];
				int pmNo = domain.valueEnumeration().nextElement();
				//target PM no is from solution list above and gives the index of PM id, note: here we assume domain can have multiple elements and because we are interesting in the first one
				PhysicalMachine.Id destination = pmIds[pmNo]; 
				VirtualMachine.Id vm = vmIds[j];
				// VMs whose solution keeps them on the same PM produce no migration.
				if (!source.getValue().equals(destination.getValue())) {
					Migration migration = new Migration(vm, source, destination);
					builder.add(migration);
				}
			}
			OptimizationPlan plan = builder.constructOptimizationPlan();
			list.add(plan);
		}
		return list.toArray(new OptimizationPlan[list.size()]);
	}

	/**
	 * The size of a machine in the resource this algorithm measures: its CPU cores.
	 */
	protected int getSize(Machine machine) {
		return machine.getNrCPUCores();
	}

	/**
	 * The summed size of the machines: the load of VMs, the capacity of PMs.
	 */
	protected int getSize(Machine[] machines) {
		int size = 0;
		for (Machine machine : machines)
			size += getSize(machine);
		return size;
	}

	/**
	 * Returns null unless some plan strictly lowers the cost below the unchanged configuration.
	 */
	private OptimizationPlan selectPlan(DataCenter datacenter, Configuration configuration, OptimizationPlan[] plans) {

		OptimizationPlan candidatePlan = null;
		double minScore = configurationCostFunction.getCost(datacenter, configuration);

		for (OptimizationPlan plan : plans) {

			Configuration planConfiguration = Configuration.enact(configuration, plan);
			double candidateScore = configurationCostFunction.getCost(datacenter, planConfiguration);
			if (candidateScore < minScore) {

				candidatePlan = plan;
				minScore = candidateScore;
			}
		}

		return candidatePlan;
	}
		
	@Override
	public OptimizationPlan getOptimizationPlan(DataCenter datacenter, Configuration configuration) {

		// with no placed VM there is nothing to migrate, and the solver takes no empty bin packing
		if (datacenter.getPlacedNonMigratingVirtualMachines(configuration).length < 1)
			return OptimizationPlan.EMPTY;

		Terminator terminator = terminatorFactory.getInstance();
		ArrayList<OptimizationPlan> planList = new ArrayList<OptimizationPlan>();
		Configuration iterationConfiguration = configuration;

		// Each iteration enacts the best plan and reoptimizes from the result; maxNoMigrations and
		// timeout are passed but not read by the plan generator.
		while (!terminator.terminate()) {
			int maxNoMigrations = 1;
			
			Integer timeout = null;
			OptimizationPlan[] plans = getMigrationPermutationsConsolidation(datacenter, iterationConfiguration, maxNoMigrations, timeout);
			OptimizationPlan plan = selectPlan(datacenter, iterationConfiguration, plans);

			if (plan == null) {

				// no further optimization opportunities were found
				break;
			}

			planList.add(plan);

			iterationConfiguration = Configuration.enact(iterationConfiguration, plan);
		}

		OptimizationPlan[] plans = planList.toArray(new OptimizationPlan[planList.size()]);
		// The per-iteration plans are merged in the order they were enacted.
		return OptimizationPlan.merge(plans);
	}

}
