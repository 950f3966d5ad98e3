/*
 * Plans where not-yet-placed VMs go, in fixed-size batches, each solved against a configuration
 * that already includes the earlier batches' placements. For a batch, PMs are sorted by how their
 * RAM use compares with thresholds derived from the datacenter-wide average RAM ratio, and each PM
 * gets a memory-load range. A greedy largest-first pass then builds a fallback plan, widening PM
 * ranges that block a VM. The ranges, CPU capacities and VM sizes feed two JaCoP bin-packing
 * constraints, searched with random value choice under credit limits. Every recorded solution
 * becomes a plan, and the one whose enacted configuration costs least under the global cost
 * function is returned; the greedy plan is used only when the search finds no solution.
 */
package se.melsanor.cs.ds.causa.algorithms;

import com.google.common.collect.Ordering;
import com.google.common.collect.TreeMultimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jacop.constraints.Constraint;
import org.jacop.constraints.binpacking.Binpacking;
import org.jacop.core.Domain;
import org.jacop.core.IntVar;
import org.jacop.core.Store;
import org.jacop.search.CreditCalculator;
import org.jacop.search.DepthFirstSearch;
import org.jacop.search.IndomainRandom;
import org.jacop.search.Search;
import org.jacop.search.SelectChoicePoint;
import org.jacop.search.SimpleSelect;

import se.melsanor.cs.ds.causa.functions.cost.global.GlobalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.LocalCostFunction;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.Machine;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;
import se.melsanor.cs.ds.causa.simulator.Simulator;

// The algorithm proposes configurations considering all VMs that have already been placed, and those to be placed. 
// The selection of the placement seeks to balance the load (in terms of memory) extracted from <code>configurationCostFunction</code>

public class ConstraintProgrammingPlacementLoadBalancingMemory implements OptimizationAlgorithm {

	private final Machine.Selector selector;
	private final LocalCostFunction costFunction;
	private final GlobalCostFunction configurationCostFunction;
	
	/**
	 * Constraint store rebuilt at the start of each getPartialOptimizationPlan call; its variables
	 * and constraints belong to the batch being solved at that moment.
	 */
	private Store store;

	/**
	 * Maximum number of VMs handed to one batch; the last batch takes whatever remains.
	 */
	private final int NUMBER_OF_PLACEMENTS_IN_ITERATION;	
	
	/**
	 * The batch size is stored as given and is used by getOptimizationPlan both as a divisor and
	 * as a stride.
	 */
	public ConstraintProgrammingPlacementLoadBalancingMemory(
			Machine.Selector selector,
			LocalCostFunction costFunction,
			GlobalCostFunction configurationCostFunction,
			int nrPlacementPerStep) {
		this.selector = selector;
		this.costFunction = costFunction;
		this.configurationCostFunction = configurationCostFunction;
		this.NUMBER_OF_PLACEMENTS_IN_ITERATION = nrPlacementPerStep;
	
	}

	/**
	 * Gets the unplaced VMs once, then solves them batch by batch. After each batch the local
	 * configuration reference is replaced by the enacted result, so the next batch sees earlier
	 * placements as hosted VMs. The returned plan concatenates the actions of all partial plans in
	 * batch order.
	 */
	@Override
	public OptimizationPlan getOptimizationPlan(DataCenter datacenter, DataCenter.Configuration configuration) {	
		VirtualMachine[] all_vms_to_place = datacenter.getUnplacedVirtualMachines(configuration);
			
		OptimizationPlan.Builder builder = new OptimizationPlan.Builder();
		
		// Ceiling division: 10 VMs in batches of 4 give ceil(2.5) = 3 iterations, covering [0,4),
		// [4,8) and [8,10).
		int noIterations = (int)Math.ceil(
				(double)all_vms_to_place.length / NUMBER_OF_PLACEMENTS_IN_ITERATION); 
		
		for (int i=0; i < noIterations; i++) {
			
			int firstVM = i*NUMBER_OF_PLACEMENTS_IN_ITERATION;
			int lastVM;
			// A batch takes the full size only while more than that many VMs remain; otherwise it
			// ends at the array end, so only the final batch can be shorter.
			if (all_vms_to_place.length - firstVM > NUMBER_OF_PLACEMENTS_IN_ITERATION) 
				lastVM = firstVM + NUMBER_OF_PLACEMENTS_IN_ITERATION;
			else
				lastVM = all_vms_to_place.length;
			
			VirtualMachine[] vms_to_place = Arrays.copyOfRange(all_vms_to_place, firstVM, lastVM); //[from,to)
		
			OptimizationPlan partialPlan = getPartialOptimizationPlan(datacenter, configuration, vms_to_place);
			
			builder.addAll(partialPlan.getActions());
			
			// simulate virtual migrations from the current configuration
			configuration = DataCenter.Configuration.enact(configuration, partialPlan);
			
			Simulator.print(datacenter, configuration);
		}
		OptimizationPlan plan = builder.constructOptimizationPlan();
		
		return plan;
		
	}
	
	/**
	 * Builds and solves one batch. Placed, non-migrating VMs stay on their hosts, and only the VMs
	 * in vms_to_place receive placements in the returned plan. Returns EMPTY for an empty batch,
	 * the greedy plan when the constraint search finds no solution, and otherwise the cheapest
	 * search solution.
	 */
	public OptimizationPlan getPartialOptimizationPlan(DataCenter datacenter, DataCenter.Configuration configuration, VirtualMachine[] vms_to_place) {
		PhysicalMachine[] pms = datacenter.getPhysicalMachines();
		VirtualMachine[] hosted_vms = datacenter.getPlacedNonMigratingVirtualMachines(configuration);
		
		if (vms_to_place.length < 1)
			return OptimizationPlan.EMPTY;
		
		int assignedCPUCores = VirtualMachine.getNrCPUCores(hosted_vms);
		int neededCPUCores = VirtualMachine.getNrCPUCores(vms_to_place);
		int totalCPUCores = PhysicalMachine.getNrCPUCores(pms);
		int assignedRAM = VirtualMachine.getRAM(hosted_vms);
		int neededRAM = VirtualMachine.getRAM(vms_to_place);
		int totalRAM = PhysicalMachine.getRAM(pms);
		
		//change when we need to place already placed VMs
		int no_pms = pms.length;
		// VM index space: hosted VMs take indices [0, hosted.length) and the batch VMs follow,
		// matching the arrays built further down.
		int no_vms = hosted_vms.length + vms_to_place.length;

		// compute some heuristic values
		double avgCPUCoresAllocationRatio = (double)(assignedCPUCores + neededCPUCores)/totalCPUCores;
		// Datacenter-wide RAM ratio once the batch is placed; for example, 300 assigned plus 100
		// needed over 800 total gives 0.5.
		double avgRAMAllocationRatio = (double)(assignedRAM + neededRAM)/totalRAM;
		
		Simulator.print(vms_to_place);
		System.out.println("avgRAMAllocation = " + String.format("%2.2f",avgRAMAllocationRatio));
	
		// With an average of 0.5 the thresholds become 0.6 and 0.4, so on a 100-unit PM the memory
		// cap is 60 and the floor is 40.
		double overutilizedThreshold = 1.2 * avgRAMAllocationRatio; 
		double underutilizedThreshold = 0.8 * avgRAMAllocationRatio; 
		
		
		Set<PhysicalMachine.Id> overutilizedPMs = new HashSet<PhysicalMachine.Id>(); //heavily allocated ids
		Set<PhysicalMachine.Id> cpuBoundedPMs = new HashSet<PhysicalMachine.Id>(); //heavily allocated ids
		Set<PhysicalMachine.Id> targetPMs = new HashSet<PhysicalMachine.Id>();
		
		// toCompensate sums the RAM by which overutilized PMs exceed their cap; target PMs below
		// their floor absorb it later. The map is keyed by the excess amount and is only printed.
		int toCompensate = 0;
		HashMap<Integer, Boolean> overutilizedPMsCompensation = new HashMap<Integer, Boolean>();
		for (int i=0; i < no_pms; i++) {
			VirtualMachine[] vmsOnPm = datacenter.getVirtualMachines(pms[i].getId(), configuration);
			int pmRAMUtilization = PhysicalMachine.getRAMUtilization(vmsOnPm);
			
			double cpuUtilRatio = pms[i].getCPUCoreUtilizationRatio(vmsOnPm);
			double ramUtilRatio = pms[i].getRAMUtilizationRatio(vmsOnPm);
			
			int totalMemory = pms[i].getRAM();
			
			int maxRAM = (int)Math.ceil(totalMemory * overutilizedThreshold);
			
			// The classification is exclusive and checked in order: RAM ratio over the threshold,
			// then CPU ratio above 0.95, otherwise the PM is a target. A 100-unit PM using 70 with
			// a ratio of 0.7 is overutilized and adds 70 - 60 = 10 to toCompensate.
			if (ramUtilRatio > overutilizedThreshold) {
				overutilizedPMs.add(pms[i].getId());
				overutilizedPMsCompensation.put(pmRAMUtilization - maxRAM, false);
				toCompensate += (pmRAMUtilization - maxRAM);
			} else if (cpuUtilRatio > 0.95) {
				cpuBoundedPMs.add(pms[i].getId());
			} else { 
				targetPMs.add(pms[i].getId());
			}
		}
		
		System.out.println("Overutilized PMs (>" + String.format("%2.2f",overutilizedThreshold) + "): " + overutilizedPMs.toString());
		System.out.println("CPU bounded PMs: " + cpuBoundedPMs.toString());
		System.out.println(overutilizedPMsCompensation.toString());
		System.out.println("toCompensates=" + toCompensate);
		
		// Each call replaces the store, so no IntVar from an earlier batch takes part in this
		// search.
		store = new Store();	// new model/space(store) for the problem
	
		IntVar[] pms_cpu = new IntVar[no_pms]; // total cpu cores of each pm
		IntVar[] pms_mem = new IntVar[no_pms]; // total memory of each pm
		HashMap<PhysicalMachine.Id, Integer> pmsMap = new HashMap<PhysicalMachine.Id, Integer>();
		PhysicalMachine.Id[] pmIds = new PhysicalMachine.Id[no_pms];
		// Collects the indices of target PMs only. It later becomes the domain of every batch VM's
		// allocation, so batch VMs are never assigned to overutilized or CPU-bounded PMs.
		IntVar underutilizedPMsDomain = new IntVar(store,"underutilizedPMsDomain");
		
		int sumMin = 0;
		int sumMax = 0;
		
		// VM sizes keyed in descending order, with VM ids as strings sorted ascending under equal
		// sizes, so the greedy pass tries the largest VMs first.
		TreeMultimap<Integer, String> neededRAMperVM = TreeMultimap.create(Ordering.natural().reverse(), Ordering.natural());
		HashMap<VirtualMachine.Id,Integer> neededCPUCoresPerVM = new HashMap<VirtualMachine.Id,Integer>();
		
		for (VirtualMachine vm_to_place : vms_to_place) {
			neededRAMperVM.put(vm_to_place.getRAM(), vm_to_place.getId().toString());
			neededCPUCoresPerVM.put(vm_to_place.getId(), vm_to_place.getNrCPUCores());
		}
		
		// Free memory per PM, also largest first; a PM whose range is pinned enters with a hole of
		// 0.
		TreeMultimap<Integer, String> availableRAMperPM = TreeMultimap.create(Ordering.natural().reverse(), Ordering.natural());
		HashMap<PhysicalMachine.Id,Integer> availableCPUCoresPerPM = new HashMap<PhysicalMachine.Id,Integer>();
		
		for (int i=0; i < no_pms; i++) {
			int noCPUCores = pms[i].getNrCPUCores();
			int totalMemory = pms[i].getRAM();
			
			VirtualMachine[] vmsOnPm = datacenter.getVirtualMachines(pms[i].getId(), configuration);
			int allocatedMemory = PhysicalMachine.getRAMUtilization(vmsOnPm);
			int allocatedCPUCores = PhysicalMachine.getCPUCoreUtilization(vmsOnPm);
			 
			pmsMap.put(pms[i].getId(), i);
			pmIds[i] = pms[i].getId();
			
			// Free cores are tracked separately so the greedy pass can reject a PM for CPU even
			// when its memory hole is large enough.
			availableCPUCoresPerPM.put(pms[i].getId(), noCPUCores-allocatedCPUCores);
			
			int maxRAM = (int)Math.ceil(totalMemory * overutilizedThreshold);	
			int minRAM = (int)Math.floor(totalMemory * underutilizedThreshold);	
			
			// Bounds are clamped to [0, totalMemory] because the 1.2 factor can push the cap, and
			// an average ratio above 1.25 the floor, past physical RAM.
			if (minRAM < 0) minRAM=0;
			if (minRAM > totalMemory) minRAM = totalMemory;
			if (maxRAM > totalMemory) maxRAM = totalMemory;
			
			// A PM's CPU load may not fall below the cores it already has allocated, nor exceed
			// its core count.
			pms_cpu[i] = new IntVar(store, "pms_cpu" + i, allocatedCPUCores, noCPUCores);
			// Overutilized and CPU-bounded PMs have their memory load pinned to its current value
			// and get a hole of 0.
			if (overutilizedPMs.contains(pms[i].getId())) {	
				int min = allocatedMemory;
				int max = allocatedMemory;
				int holeSize = (allocatedMemory - allocatedMemory);
				
				pms_mem[i] = new IntVar(store, "pm_mem"+i, min, max);
				System.out.println("pm_mem" + (i+1) + " [" + min + "-" + max + "]" + " (OVERUTILIZED)" + " max VM=" + holeSize);
				sumMin += min;
				sumMax += max;
				availableRAMperPM.put(holeSize, pms[i].getId().toString());
			} else if (cpuBoundedPMs.contains(pms[i].getId())) {
				int min = allocatedMemory;
				int max = allocatedMemory;
				int holeSize = (allocatedMemory - allocatedMemory);
				
				pms_mem[i] = new IntVar(store, "pm_mem"+i, min, max);
				System.out.println("pm_mem" + (i+1) + " [" + min + "-" + max + "]" + " (CPU BOUNDED)" + " max VM=" + holeSize);
				sumMin += min;
				sumMax += max;
				availableRAMperPM.put(holeSize, pms[i].getId().toString());
			} else if (targetPMs.contains(pms[i].getId())) {
				// A target PM below its floor can absorb compensation. If the remaining
				// toCompensate covers its deficit, the PM is pinned at its current use and the
				// deficit is subtracted; otherwise its floor drops by toCompensate.
				if (allocatedMemory < minRAM) {
					if (toCompensate > 0) {
						if (toCompensate >= (minRAM - allocatedMemory)) {
							int min = allocatedMemory;
							int max = allocatedMemory;
							int holeSize = (allocatedMemory - allocatedMemory);
							
							pms_mem[i] = new IntVar(store, "pm_mem"+i, min, max);
							System.out.println("pm_mem" + (i+1) + " [" + min + "-" + max + "]" + " (COMPENSATION " + (minRAM - allocatedMemory) + ")" + " max VM=" + holeSize);
							toCompensate -= (minRAM - allocatedMemory);
							sumMin += min;
							sumMax += max;
							availableRAMperPM.put(holeSize, pms[i].getId().toString());
						} else {
							// Example: minRAM 40, allocated 20 and toCompensate 5 give the range
							// [35, maxRAM]. The full deficit of 20 is then subtracted, leaving
							// toCompensate at -15, so no later PM takes a compensation branch.
							int min = minRAM-toCompensate;
							int max = maxRAM;
							int holeSize = (maxRAM - allocatedMemory);
							
							pms_mem[i] = new IntVar(store, "pm_mem"+i, min, max);
							System.out.println("pm_mem" + (i+1) + " [" + min + "-" + max + "]" + " (COMPENSATION " + (toCompensate) + ")" + " max VM=" + holeSize);
							toCompensate -= (minRAM - allocatedMemory);
							sumMin += min;
							sumMax += max;
							availableRAMperPM.put(holeSize, pms[i].getId().toString());
						}
					} else {
						int min = minRAM;
						int max = maxRAM;
						int holeSize = (maxRAM - allocatedMemory);
						
						pms_mem[i] = new IntVar(store, "pm_mem"+i, min, max);
						System.out.println("pm_mem" + (i+1) + " [" + min + "-" + max + "]" + " max VM=" + holeSize );
						sumMin += min;
						sumMax += max;
						availableRAMperPM.put(holeSize, pms[i].getId().toString());
					}
				} else {
					int min = minRAM;
					int max = maxRAM;
					int holeSize = (maxRAM - allocatedMemory);
					
					pms_mem[i] = new IntVar(store, "pm_mem"+i, min, max);
					System.out.println("pm_mem" + (i+1) + " [" + min + "-" + max + "]" + " max VM=" + holeSize);
					sumMin += min;
					sumMax += max;
					availableRAMperPM.put(holeSize, pms[i].getId().toString());
				} 	
				// Every target PM becomes a candidate host for batch VMs, whatever range it
				// received.
				underutilizedPMsDomain.addDom(i, i);
			}
		}
		
		System.out.println("sumMin=" + sumMin);
		System.out.println("sumMax=" + sumMax);
		System.out.println("assigned to already hosted=" + assignedRAM);
		System.out.println("needed for new=" + neededRAM);
		System.out.println("total needed=" + (assignedRAM + neededRAM));
				
		OptimizationPlan.Builder naivePlanbuilder = new OptimizationPlan.Builder();
		
		// Greedy pass: holes are scanned largest first, so each VM goes to the largest hole that
		// is at least its size and whose PM has enough free cores. Passes repeat only while the
		// previous pass widened some PM's range.
		int fitted = 0;
		boolean changes;
		do {
			changes = false;
			System.out.println("neededRAMperVM=" + neededRAMperVM);
			System.out.println("availableRAMperPM=" + availableRAMperPM);
			
			System.out.println(neededRAMperVM.keys());
			System.out.println(availableRAMperPM.keys());
			HashMap<String,Integer> fittedVMs =  new HashMap<String,Integer>();
			HashMap<String, Integer> changedPMs =  new HashMap<String,Integer>();
			
			
			// neededRAMperVM is not changed inside this loop; fitted VMs are removed after the
			// pass, by size and id.
			for (Map.Entry<Integer, String> vm : neededRAMperVM.entries()) {
				Integer vmSize = vm.getKey();
				String vmId = vm.getValue();
				boolean quit = false;
				// Every branch that edits availableRAMperPM sets quit and breaks at once, so the
				// multimap view is never iterated after a change.
				for (Map.Entry<Integer, Collection<String>> entry : availableRAMperPM.asMap().entrySet()) {
					Integer holeSize = entry.getKey();
					for (String pmId : entry.getValue()) {
						OptimizationPlan.Placement placement = new OptimizationPlan.Placement(new VirtualMachine.Id(vmId), new PhysicalMachine.Id(pmId));

						int neededCPUCoresForVM = neededCPUCoresPerVM.get(new VirtualMachine.Id(vmId)); 
						int availableCPUCoresOnPM = availableCPUCoresPerPM.get(new PhysicalMachine.Id(pmId)); 
						
						// An exact fit consumes the whole hole, so the PM leaves availableRAMperPM
						// for the rest of this call.
						if (holeSize.intValue() == vmSize.intValue() && availableCPUCoresOnPM >= neededCPUCoresForVM) {
							System.out.println(vmId + "[" + vmSize + "] fits in " + pmId + "[" + holeSize + "]");
							availableRAMperPM.remove(holeSize, pmId);
								
							fittedVMs.put(vmId, vmSize);
							
							naivePlanbuilder.add(placement);
							
							// The PM's free cores shrink by the VM's cores, so later VMs in this
							// call see the reduced count.
							availableCPUCoresPerPM.remove(new PhysicalMachine.Id(pmId));
							availableCPUCoresPerPM.put(new PhysicalMachine.Id(pmId), availableCPUCoresOnPM - neededCPUCoresForVM);
							
							fitted++;
							quit = true;
							break;
						} 
						else if (holeSize > vmSize && availableCPUCoresPerPM.get(new PhysicalMachine.Id(pmId)) >= neededCPUCoresForVM ) {
							System.out.println(vmId + "[" + vmSize + "] fits in " + pmId + "[" + holeSize + "]" + " and leaves " + (holeSize-vmSize));
							// A larger hole re-enters with the leftover; a hole of 50 and a VM of
							// 30 leave 20.
							availableRAMperPM.remove(holeSize, pmId);
							availableRAMperPM.put(holeSize-vmSize, pmId);
							
							fittedVMs.put(vmId, vmSize);
							
							naivePlanbuilder.add(placement);
							
							//free CPU cores per pm
							availableCPUCoresPerPM.remove(new PhysicalMachine.Id(pmId));
							availableCPUCoresPerPM.put(new PhysicalMachine.Id(pmId), availableCPUCoresOnPM - neededCPUCoresForVM);
							
							fitted++;
							quit = true;
							break;
						} else {
							// A PM short on cores is skipped, and the scan moves on to the next PM
							// with the same hole size, then to smaller holes.
							if (availableCPUCoresPerPM.get(new PhysicalMachine.Id(pmId)) < neededCPUCoresForVM) {
								System.out.println(vmId + "[" + vmSize + "] DOESN'T fit in " + pmId + " CPU BOUNDED!");
								continue;
							} else {
								System.out.println(vmId + "[" + vmSize + "] DOESN'T fit in " + pmId + "[" + holeSize + "]");
							
							// widen the memory range of this PM so that the VM can fit in the next pass
							int i = pmsMap.get(new PhysicalMachine.Id(pmId));
							// Reached only when the PM has enough cores but its hole is smaller
							// than the VM.
							int totalMemory = pms[i].getRAM();
							
							pmsMap.put(pms[i].getId(), i);
							pmIds[i] = pms[i].getId();
							
							int maxRAM = (int)Math.ceil(totalMemory * overutilizedThreshold);	
							int minRAM = (int)Math.floor(totalMemory * underutilizedThreshold);	
							if (minRAM > totalMemory) minRAM = totalMemory;
							
							
							int min = minRAM;
							// The cap is raised by the shortfall, up to the PM's RAM. With maxRAM
							// 100, a VM of 30 and a hole of 20, the new max is 110.
							int max = maxRAM + vmSize - holeSize;
							if (max > totalMemory) max = totalMemory;
							// the memory in use is the current cap less the hole, this pass's
							// placements included
							int newHoleSize = max - (pms_mem[i].max() - holeSize);
							// A cap that does not grow the hole cannot make the VM fit, and
							// widening it anyway undoes the last widening, pass after pass.
							if (newHoleSize <= holeSize)
								continue;
							// The new IntVar takes over the PM's slot in pms_mem, which the memory
							// bin packing reads later. The old variable stays in the store, but no
							// constraint is built on it.
							pms_mem[i] = new IntVar(store, "pm_mem"+i, min, max);
							
							System.out.println("pm_mem" + (i+1) + " [" + min + "-" + max + "]" + " max VM=" + newHoleSize );
								
							// The hole stays out of availableRAMperPM for the rest of this pass
							// and returns with newHoleSize afterwards, so the blocked VM meets the
							// wider hole in the next pass.
							availableRAMperPM.remove(holeSize, pmId);
							
							
							changedPMs.put(pmId, newHoleSize);	
							changes = true;
							quit = true;
							break;
							}
						}
					}
					if (quit) break;
				}
			}
			
			// Fitted VMs are removed only after the pass.
			for (Map.Entry<String, Integer> fittedVM : fittedVMs.entrySet()) {
				neededRAMperVM.remove(fittedVM.getValue(), fittedVM.getKey());
			}
			
			for (Map.Entry<String, Integer> changedPM : changedPMs.entrySet()) {
				availableRAMperPM.put(changedPM.getValue(),changedPM.getKey());
			}
		} while (changes);
		
		System.out.println("fitted="+fitted);
		
		// Holds only the VMs that fitted greedily; it is returned only when the constraint search
		// finds no solution.
		OptimizationPlan naivePlan = naivePlanbuilder.constructOptimizationPlan();
	
		
		System.out.println("naivePlan no actions=" + naivePlan.getActions().length);
		
		// size<vms_cpu>=no_vms
		// size<vms_mem>=no_vms
		int[] vms_cpu = new int[no_vms];
		// Sizes and ids in the same index layout as allocation: hosted VMs first, then the batch.
		int[] vms_mem = new int[no_vms];
		VirtualMachine.Id[] vmIds = new VirtualMachine.Id[no_vms];
		for (int i=0; i < hosted_vms.length; i++) {
			vms_cpu[i] = hosted_vms[i].getNrCPUCores();
			vms_mem[i] = hosted_vms[i].getRAM();
			vmIds[i] = hosted_vms[i].getId();
		}
		for (int i=0; i < vms_to_place.length; i++) {
			vms_cpu[hosted_vms.length+i] = vms_to_place[i].getNrCPUCores();
			vms_mem[hosted_vms.length+i] = vms_to_place[i].getRAM();
			vmIds[hosted_vms.length+i] = vms_to_place[i].getId();
		}
		
		int freezed = 0;
		IntVar[] allocation = new IntVar[no_vms];	// result  (machine index where the VM is to be placed)
		// Each hosted VM is pinned to the index of the first PM returned for it, so the search
		// treats its load as fixed; freezed counts these VMs.
		for (int i=0; i < hosted_vms.length; i++) {
			PhysicalMachine[] potentialHosts = datacenter.getPhysicalMachines(hosted_vms[i], configuration);
			// TODO: policy for selection
			PhysicalMachine host = potentialHosts[0];
			int hostNumber = pmsMap.get(host.getId());
			allocation[i] = new IntVar(store, "vm" + i, hostNumber, hostNumber);
			freezed++;
		}
		// Batch VMs start with an empty domain and receive the target PM indices only.
		for (int i=hosted_vms.length; i < no_vms; i++) {
			allocation[i] = new IntVar(store, "vm" + i);
			allocation[i].addDom(underutilizedPMsDomain.domain);
		}
		
		System.out.println(freezed + " vms freezed");
		
		// Both constraints share allocation. Each PM's CPU load is the sum of vms_cpu over the VMs
		// assigned to it and must lie in its pms_cpu domain; memory works the same way with
		// vms_mem and pms_mem.
		Constraint binPackingCpu = new Binpacking(allocation, pms_cpu, vms_cpu);
		Constraint binPackingMem = new Binpacking(allocation, pms_mem, vms_mem);

		store.impose(binPackingCpu);
		store.impose(binPackingMem);
		
		// Search for solutions
		SelectChoicePoint<IntVar> select = new SimpleSelect<IntVar> (
				 allocation, null, 
				 new IndomainRandom<IntVar>());
		
		int credits = 2048; // TODO: define hyper-parameters as attributes
		
		int backtracks = 1000;
		int maxDepth = 100;
		
		// The credit calculator limits the search to 2048 credits, 1000 backtracks and a depth of
		// 100, so labeling can stop before every assignment has been tried.
		CreditCalculator<IntVar> credit = new CreditCalculator<IntVar>(credits, backtracks, maxDepth);

		Search<IntVar> label= new DepthFirstSearch<IntVar>();

		label.setConsistencyListener(credit);
		label.setExitChildListener(credit);
		label.setTimeOutListener(credit);

		// Every solution found within these limits is recorded so that each can be scored. Because
		// values are chosen by IndomainRandom, the set of solutions can differ between runs.
		label.getSolutionListener().searchAll(true);
		label.getSolutionListener().recordSolutions(true);
		
			
		boolean result = label.labeling(store, select);

       	// With no solution, the greedy plan is returned, which may leave some batch VMs unplaced.
       	if (!result) 
       		return naivePlan;
       	
       	ArrayList<OptimizationPlan> list = new ArrayList<OptimizationPlan>();
       	
       	// JaCoP numbers recorded solutions from 1.
       	for (int i=1; i<=label.getSolutionListener().solutionsNo(); i++) {
       	
        OptimizationPlan.Builder builder = new OptimizationPlan.Builder();
        
		for (int j=hosted_vms.length; j < no_vms; j++) {

			// Only batch VMs become placements. Each recorded domain holds a single value, so
			// nextElement yields the PM index, which is mapped back to an id through pmIds.
			Domain domain = label.getSolution(i)[j];
			int pmNo = domain.valueEnumeration().nextElement();
			PhysicalMachine.Id destination = pmIds[pmNo];
			VirtualMachine.Id vm = vmIds[j];
			
			OptimizationPlan.Placement placement = new OptimizationPlan.Placement(vm,destination);
			builder.add(placement);
		}
		OptimizationPlan plan = builder.constructOptimizationPlan();
		list.add(plan);
		
			
       	}
		
		// All solution plans compete on the global cost of the configuration they produce.
		return selectPlan(datacenter, configuration, list.toArray(new OptimizationPlan[list.size()]));
	}
	
	/**
	 * Enacts each candidate on the same starting configuration and scores the result with
	 * configurationCostFunction, keeping the lowest score. On a tie the earlier plan is kept, and
	 * an empty array returns null.
	 */
	protected OptimizationPlan selectPlan(DataCenter datacenter, DataCenter.Configuration configuration, OptimizationPlan[] plans) {
		OptimizationPlan candidatePlan = null;
		double minScore = Double.MAX_VALUE;
		
		for (OptimizationPlan plan : plans) {
			DataCenter.Configuration planConfiguration = DataCenter.Configuration.enact(configuration, plan);
			double candidateScore = configurationCostFunction.getCost(datacenter, planConfiguration);
			
			if (candidateScore < minScore) {
				candidatePlan = plan;
				minScore = candidateScore;
			}
		}
		
		return candidatePlan;
	}
}
