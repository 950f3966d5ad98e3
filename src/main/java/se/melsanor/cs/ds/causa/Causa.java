/*
 * Command-line driver that turns integer indices into experiments and optimization algorithms,
 * runs them in the simulator, writes the traces, and prints evaluation scores. main either
 * generates run scripts, runs fixed batches of experiment/algorithm pairs, or runs one pair given
 * as numeric arguments. A single run goes through runExperiment, which builds one experiment with
 * getExperiment and builds the algorithm with getAlgorithm from that experiment's data center. It
 * then runs them through runExperiments, which writes a trace file named after the indices, and
 * merges every step's plan from the first trace into one OptimizationPlan. The file helpers load
 * and save experiments and reject duplicates with assertUniqueness.
 */
package se.melsanor.cs.ds.causa;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import se.melsanor.cs.ds.causa.algorithms.BestFitPlacement;
import se.melsanor.cs.ds.causa.algorithms.ConstraintProgrammingMigrationConsolidation;
import se.melsanor.cs.ds.causa.algorithms.ConstraintProgrammingMigrationConsolidationMemory;
import se.melsanor.cs.ds.causa.algorithms.ConstraintProgrammingMigrationLoadBalancing;
import se.melsanor.cs.ds.causa.algorithms.ConstraintProgrammingMigrationLoadBalancingMemory;
import se.melsanor.cs.ds.causa.algorithms.ConstraintProgrammingPlacementConsolidationMemory;
import se.melsanor.cs.ds.causa.algorithms.ConstraintProgrammingPlacementLoadBalancingMemory;
import se.melsanor.cs.ds.causa.algorithms.FirstFitPlacement;
import se.melsanor.cs.ds.causa.algorithms.GreatDelugeMigrationLoadBalancing;
import se.melsanor.cs.ds.causa.algorithms.HighToLowMigrationRAMLoadBalancing;
import se.melsanor.cs.ds.causa.algorithms.LinKernighanMigration;
import se.melsanor.cs.ds.causa.algorithms.OptimizationAlgorithm;
import se.melsanor.cs.ds.causa.algorithms.RandomPlacement;
import se.melsanor.cs.ds.causa.algorithms.RoundRobinPlacement;
import se.melsanor.cs.ds.causa.functions.cost.global.EnergyEfficiencyGlobalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.global.LoadBalancingGlobalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.global.ResourceFragmentationGlobalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.global.ServerConsolidationGlobalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.EnergyEfficiencyLocalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.LoadBalancingCPUCoreLocalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.LoadBalancingRAMLocalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.LocalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.ResourceFragmentationCPUCoreRAMLocalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.ServerConsolidationCPUCoreLocalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.ServerConsolidationEmptyLocalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.ServerConsolidationRAMLocalCostFunction;
import se.melsanor.cs.ds.causa.functions.evaluation.global.CPUCoreUtilizationBalanceGlobalEvaluationFunction;
import se.melsanor.cs.ds.causa.functions.evaluation.global.CPUCoreUtilizationRatioGlobalEvaluationFunction;
import se.melsanor.cs.ds.causa.functions.evaluation.global.RAMUtilizationBalanceGlobalEvaluationFunction;
import se.melsanor.cs.ds.causa.functions.evaluation.global.RAMUtilizationRatioGlobalEvaluationFunction;
import se.melsanor.cs.ds.causa.models.AbstractMachine;
import se.melsanor.cs.ds.causa.models.CoarseGrainedPowerModel;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.Machine;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.PowerModel;
import se.melsanor.cs.ds.causa.simulator.BenchmarkRunner;
import se.melsanor.cs.ds.causa.simulator.Experiment;
import se.melsanor.cs.ds.causa.simulator.ExperimentRunner;
import se.melsanor.cs.ds.causa.simulator.Simulator;
import se.melsanor.cs.ds.causa.simulator.Trace;

public class Causa {

   
	/**
	 * Relative to the working directory; every file name built in this class starts with this
	 * prefix.
	 */
	public static final String DIR_DATA = "data/";


	/**
	 * Suffixes appended to base file names; runExperiments appends SUFFIX_TRC to name the trace
	 * file it writes.
	 */
	public static final String SUFFIX_EXP = ".exp";
	public static final String SUFFIX_TRC = ".trc";
	public static final String SUFFIX_TRA = ".tra";


	public static final String SUFFIX_BMK = ".bmk";
	public static final String SUFFIX_BMA = ".bma";
	public static final String SUFFIX_CSV = ".csv";
	

	
	/**
	 * Each path joins DIR_DATA, a base name and SUFFIX_EXP, so this one is
	 * "data/ulm_placement.exp".
	 */
	private static final String EXPERIMENT_ULMPLACEMENT = DIR_DATA + "ulm_placement" + SUFFIX_EXP;
	private static final String EXPERIMENT_ULMMIGRATION = DIR_DATA + "ulm_migration" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM25PMPLACEMENT = DIR_DATA + "random_25pm_placement" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM25PMMIGRATION = DIR_DATA + "random_25pm_migration" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM50PMPLACEMENT = DIR_DATA + "random_50pm_placement" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM50PMMIGRATION = DIR_DATA + "random_50pm_migration" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM100PMPLACEMENT = DIR_DATA + "random_100pm_placement" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM100PMMIGRATION = DIR_DATA + "random_100pm_migration" + SUFFIX_EXP;
	private static final String EXPERIMENT_ULMPLACEMENT10 = DIR_DATA + "ulm_placement_10" + SUFFIX_EXP;
	private static final String EXPERIMENT_ULMMIGRATION10 = DIR_DATA + "ulm_migration_10" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM25PMPLACEMENT10 = DIR_DATA + "random_25pm_placement_10" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM25PMMIGRATION10 = DIR_DATA + "random_25pm_migration_10" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM50PMPLACEMENT10 = DIR_DATA + "random_50pm_placement_10" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM50PMMIGRATION10 = DIR_DATA + "random_50pm_migration_10" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM100PMPLACEMENT10 = DIR_DATA + "random_100pm_placement_10" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM100PMMIGRATION10 = DIR_DATA + "random_100pm_migration_10" + SUFFIX_EXP;
	private static final String EXPERIMENT_ULMPLACEMENT100 = DIR_DATA + "ulm_placement_100" + SUFFIX_EXP;
	private static final String EXPERIMENT_ULMMIGRATION100 = DIR_DATA + "ulm_migration_100" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM25PMPLACEMENT100 = DIR_DATA + "random_25pm_placement_100" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM25PMMIGRATION100 = DIR_DATA + "random_25pm_migration_100" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM50PMPLACEMENT100 = DIR_DATA + "random_50pm_placement_100" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM50PMMIGRATION100 = DIR_DATA + "random_50pm_migration_100" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM100PMPLACEMENT100 = DIR_DATA + "random_100pm_placement_100" + SUFFIX_EXP;
	private static final String EXPERIMENT_RANDOM100PMMIGRATION100 = DIR_DATA + "random_100pm_migration_100" + SUFFIX_EXP;

	
	/**
	 * Sorts the caller's array in place, so its order changes even when the check passes. After
	 * sorting, any two experiments the comparator treats as equal sit next to each other, so one
	 * pass over neighbours finds them. For A, B, A the sorted order is A, A, B, and comparing
	 * positions 0 and 1 gives 0, which throws IllegalStateException. Empty and one-element arrays
	 * pass.
	 */
	public static void assertUniqueness(Experiment[] experiments) {
		Comparator<Experiment> comparator = Experiment._Comparator.SINGLETON;
		Arrays.sort(experiments,comparator);
		for(int i=1;i<experiments.length;i++)
			if (comparator.compare(experiments[i-1], experiments[i])==0)
				throw new IllegalStateException();
	}
	
	
	/**
	 * The returned array is in comparator order rather than file order, because assertUniqueness
	 * sorts it before it is returned.
	 */
	private static Experiment[] loadExperiments(String filename) throws IOException {
		File file = new File(filename);
		Experiment[] experiments = Experiment.Accessor.readExperiments(file);
		assertUniqueness(experiments);
		return experiments;
	}

	
	/**
	 * Writes one experiment with no duplicate check, unlike saveExperiments.
	 */
	private static void saveExperiment(Experiment experiment, String filename) throws IOException {
		File file = new File(filename);
		Experiment.Accessor.writeExperiment(experiment, file);
	}

	
	private static void saveExperiments(Experiment[] experiments, String filename) throws IOException {
		// An empty array is refused with IllegalArgumentException before any file is touched. A
		// non-empty one is sorted by assertUniqueness, so the file holds the experiments in
		// comparator order.
		if (experiments.length<1)
			throw new IllegalArgumentException();
		assertUniqueness(experiments);
		File file = new File(filename);
		Experiment.Accessor.writeExperiments(experiments,file);
	}

	
	/**
	 * Runs every experiment in turn with the same algorithm instance, so traces[i] belongs to
	 * experiments[i]. The printed counter is 1-based.
	 */
	private static Trace[] runExperiments(Experiment[] experiments, OptimizationAlgorithm algorithm, int nrIterations) {
		Trace[] traces = new Trace[experiments.length];
		for(int i=0;i<experiments.length;i++) {
			System.out.println("experiment "+(i+1));
			System.out.println("-----------------");
			traces[i] = Simulator.runExperiment(experiments[i], algorithm, nrIterations, true);
		}
		return traces;
	}
	
	
	private static Trace[] runExperiments(Experiment[] experiments, OptimizationAlgorithm algorithm, int nrIterations, String filename) throws IOException {
		Trace[] traces = runExperiments(experiments, algorithm, nrIterations);
		// The trace file is written only after all experiments have run, so an exception during
		// any run leaves no file. The base "data/2_72_1000_1" becomes "data/2_72_1000_1.trc".
		Trace.Accessor.writeTraces(traces, new File(filename+SUFFIX_TRC));
		return traces;
	}

	
	public static OptimizationAlgorithm getAlgorithm(int index, DataCenter datacenter) {
		// Uses one placement per step, which matters only for the algorithms that take that
		// parameter.
		return getAlgorithm(index,1,datacenter);
	}
	
	
	/**
	 * Indices are grouped by tens: 1–3 are simple placement, 1x best fit with
	 * first-come-first-serve selection, 2x best fit with random selection, 3x best fit with
	 * RAM-size selection, 41 RAM high-to-low migration, 5x Lin-Kernighan, 6x and 7x constraint
	 * programming, and 82 great deluge. In the 1x to 5x groups the units digit picks the
	 * objective: 1 CPU-core load balancing, 2 RAM load balancing, 4 CPU-core consolidation, 5 RAM
	 * consolidation, 7 fragmentation, 9 energy efficiency. Index 18 alone uses empty-machine
	 * consolidation. Any index without a case throws IllegalArgumentException.
	 */
	public static OptimizationAlgorithm getAlgorithm(int index, int nrPlacementPerStep, DataCenter datacenter) {
		PowerModel powerModel = CoarseGrainedPowerModel.SINGLETON;
		
		Machine.Selector selectorFCFS = AbstractMachine.FirstComeFirstServeSelector.SINGLETON;
		Machine.Selector selectorSizeRAM = new AbstractMachine.SizeSelector(AbstractMachine.RAMSizeMetric.SINGLETON);
		Machine.Selector selectorRandom = AbstractMachine.RandomSelector.SINGLETON;
		
		// The two load-balancing local costs come from factories given the data center.
		// runExperiment passes the data center of the experiment being run. The other local costs
		// are shared singletons.
		LocalCostFunction costLBCPUCores = LoadBalancingCPUCoreLocalCostFunction.Factory.SINGLETON.getInstance(datacenter);
		LocalCostFunction costLBRAM = LoadBalancingRAMLocalCostFunction.Factory.SINGLETON.getInstance(datacenter);
		LocalCostFunction costSCCPUCores = ServerConsolidationCPUCoreLocalCostFunction.SINGLETON;
		LocalCostFunction costSCRAM = ServerConsolidationRAMLocalCostFunction.SINGLETON;
		LocalCostFunction costSCEmpty = ServerConsolidationEmptyLocalCostFunction.SINGLETON;
		LocalCostFunction costRFCPUCoresRAM = ResourceFragmentationCPUCoreRAMLocalCostFunction.SINGLETON;
		EnergyEfficiencyLocalCostFunction.getInstance(powerModel);
		
		switch(index) {
		
			// simple placement
			case  1: return RandomPlacement.SINGLETON;
			case  2: return FirstFitPlacement.SINGLETON;
			case  3: return RoundRobinPlacement.SINGLETON;
	
			// best-fit w/ fcfs selection
			case 11: return new BestFitPlacement(selectorFCFS, LoadBalancingGlobalCostFunction.getInstance(costLBCPUCores));
			case 12: return new BestFitPlacement(selectorFCFS, LoadBalancingGlobalCostFunction.getInstance(costLBRAM));
			case 14: return new BestFitPlacement(selectorFCFS, ServerConsolidationGlobalCostFunction.getInstance(costSCCPUCores));
			case 15: return new BestFitPlacement(selectorFCFS, ServerConsolidationGlobalCostFunction.getInstance(costSCRAM));
			case 17: return new BestFitPlacement(selectorFCFS, ResourceFragmentationGlobalCostFunction.getInstance(costRFCPUCoresRAM));
			case 18: return new BestFitPlacement(selectorFCFS, ServerConsolidationGlobalCostFunction.getInstance(costSCEmpty));
			case 19: return new BestFitPlacement(selectorFCFS, EnergyEfficiencyGlobalCostFunction.getInstance(powerModel));
			
			// best-fit w/ random selection
			case 21: return new BestFitPlacement(selectorRandom, LoadBalancingGlobalCostFunction.getInstance(costLBCPUCores));
			case 22: return new BestFitPlacement(selectorRandom, LoadBalancingGlobalCostFunction.getInstance(costLBRAM));
			case 24: return new BestFitPlacement(selectorRandom, ServerConsolidationGlobalCostFunction.getInstance(costSCCPUCores));
			case 25: return new BestFitPlacement(selectorRandom, ServerConsolidationGlobalCostFunction.getInstance(costSCRAM));
			case 27: return new BestFitPlacement(selectorRandom, ResourceFragmentationGlobalCostFunction.getInstance(costRFCPUCoresRAM));
			case 29: return new BestFitPlacement(selectorRandom, EnergyEfficiencyGlobalCostFunction.getInstance(powerModel));
			
			// best-fit w/ size-ram selection
			case 31: return new BestFitPlacement(selectorSizeRAM, LoadBalancingGlobalCostFunction.getInstance(costLBCPUCores));
			case 32: return new BestFitPlacement(selectorSizeRAM, LoadBalancingGlobalCostFunction.getInstance(costLBRAM));
			case 34: return new BestFitPlacement(selectorSizeRAM, ServerConsolidationGlobalCostFunction.getInstance(costSCCPUCores));
			case 35: return new BestFitPlacement(selectorSizeRAM, ServerConsolidationGlobalCostFunction.getInstance(costSCRAM));
			case 37: return new BestFitPlacement(selectorSizeRAM, ResourceFragmentationGlobalCostFunction.getInstance(costRFCPUCoresRAM));
			case 39: return new BestFitPlacement(selectorSizeRAM, EnergyEfficiencyGlobalCostFunction.getInstance(powerModel));
			
			// migration load balancing
			case 41: return HighToLowMigrationRAMLoadBalancing.SINGLETON;
				
			// Lin-Kernighan migration
			case 51: return new LinKernighanMigration(LoadBalancingGlobalCostFunction.getInstance(costLBCPUCores));
			case 52: return new LinKernighanMigration(LoadBalancingGlobalCostFunction.getInstance(costLBRAM));
			case 54: return new LinKernighanMigration(ServerConsolidationGlobalCostFunction.getInstance(costSCCPUCores));
			case 55: return new LinKernighanMigration(ServerConsolidationGlobalCostFunction.getInstance(costSCRAM));
			case 57: return new LinKernighanMigration(ResourceFragmentationGlobalCostFunction.getInstance(costRFCPUCoresRAM));
			case 59: return new LinKernighanMigration(EnergyEfficiencyGlobalCostFunction.getInstance(powerModel));
			
			// constraint programming
			case 62: return new ConstraintProgrammingPlacementLoadBalancingMemory(selectorFCFS, costLBRAM, LoadBalancingGlobalCostFunction.getInstance(costLBRAM),nrPlacementPerStep);
			case 68: return new ConstraintProgrammingPlacementConsolidationMemory(selectorFCFS, costLBRAM, ServerConsolidationGlobalCostFunction.getInstance(costSCEmpty),nrPlacementPerStep);
			// In the 7x group the units digit does not always follow the pattern above. Index 76
			// uses empty-machine consolidation. Index 77 uses fragmentation through the
			// consolidation memory variant, and 78 uses it through the load-balancing memory
			// variant.
			case 71: return new ConstraintProgrammingMigrationLoadBalancing(LoadBalancingGlobalCostFunction.getInstance(costLBCPUCores));
			case 72: return new ConstraintProgrammingMigrationLoadBalancingMemory(LoadBalancingGlobalCostFunction.getInstance(costLBRAM));
			case 74: return new ConstraintProgrammingMigrationConsolidation(ServerConsolidationGlobalCostFunction.getInstance(costSCCPUCores));
			case 75: return new ConstraintProgrammingMigrationConsolidationMemory(ServerConsolidationGlobalCostFunction.getInstance(costSCRAM));
			case 76: return new ConstraintProgrammingMigrationConsolidationMemory(ServerConsolidationGlobalCostFunction.getInstance(costSCEmpty));
			case 77: return new ConstraintProgrammingMigrationConsolidationMemory(ResourceFragmentationGlobalCostFunction.getInstance(costRFCPUCoresRAM));
			case 78: return new ConstraintProgrammingMigrationLoadBalancingMemory(ResourceFragmentationGlobalCostFunction.getInstance(costRFCPUCoresRAM));
			case 79: return new ConstraintProgrammingMigrationConsolidationMemory(EnergyEfficiencyGlobalCostFunction.getInstance(powerModel));
			
			// great deluge migration
			case 82: return new GreatDelugeMigrationLoadBalancing(LoadBalancingGlobalCostFunction.getInstance(costLBRAM));
			
			// error statement
			default: throw new IllegalArgumentException();
		
		}
	}
	
	/**
	 * Odd indices give placement experiments and even ones give migration experiments. Indices 1
	 * and 2 use the Ulm setup, and 3–8 use random setups with size argument 25, 50 or 100. Other
	 * indices throw IllegalArgumentException.
	 */
	public static Experiment getExperiment(int index) throws IOException {
		switch(index) {

			case  1: return Experiment.getUlmPlacementExperiment(); 
			case  2: return Experiment.getUlmMigrationExperiment();
			case  3: return Experiment.getRandomPlacementExperiment(25);
			case  4: return Experiment.getRandomMigrationExperiment(25);
			case  5: return Experiment.getRandomPlacementExperiment(50);
			case  6: return Experiment.getRandomMigrationExperiment(50);
			case  7: return Experiment.getRandomPlacementExperiment(100);
			case  8: return Experiment.getRandomMigrationExperiment(100);			
			
			// error statement
			default: throw new IllegalArgumentException();
		}
	}

	
	public static Experiment[] getExperiments(int index) throws IOException {
		// Calls getExperiment once per slot, so each of the 100 entries is its own result. Whether
		// they differ depends on the experiment factory, and saveExperiments would reject any that
		// its comparator treats as equal.
		int nrExperiments = 100;
		Experiment[] experiments = new Experiment[nrExperiments];
		for(int i=0;i<experiments.length;i++)
			experiments[i] = getExperiment(index);
		return experiments;
	}
	
	
 	private static OptimizationPlan runExperiment(int experimentIndex, int algorithmIndex, int nrIterations) {
 		// Delegates with one placement per step.
 		return runExperiment(experimentIndex, algorithmIndex, nrIterations, 1);
 	}
 	
 	
 	private static OptimizationPlan runExperiment(int experimentIndex, int algorithmIndex, int nrIterations, int nrPlacementPerStep) {
 		// Any exception, including a bad index or a failed write, is printed and the method
 		// returns null. The batch loops in main rely on this to continue past pairs that fail.
 		try {
 			
			System.out.println("experiment:  "+experimentIndex);
			System.out.println("algorithm:   "+algorithmIndex);
			System.out.println("#iterations: "+nrIterations);
			System.out.println("#placementPerStep: "+nrPlacementPerStep);
			
			// get experiments & algorithms
			Experiment[] experiments = new Experiment[1];
			// Only one experiment is run. The algorithm is built against that experiment's own
			// data center, so data-center-dependent cost functions match what the simulator runs
			// on.
			experiments[0] = getExperiment(experimentIndex);
			OptimizationAlgorithm algorithm = getAlgorithm(algorithmIndex, nrPlacementPerStep, experiments[0].getDataCenter());
			
			// run
			String filename = DIR_DATA+experimentIndex+"_"+algorithmIndex+"_"+nrIterations+"_"+nrPlacementPerStep;
			Trace[] traces = runExperiments(experiments, algorithm, nrIterations, filename);
			
			// evaluate
			double[] eval;
			// Scores are computed only for the Lin-Kernighan and constraint-programming pairs
			// whose objective has a matching measure: CPU balance for 51/71, CPU ratio for 54/74,
			// RAM balance for 52/72 and RAM ratio for 55/75. Every other index leaves eval null
			// and prints nothing.
			if (algorithmIndex==51 || algorithmIndex==71)
				eval = Trace.getEvaluationScoresByStep(traces[0], CPUCoreUtilizationBalanceGlobalEvaluationFunction.SINGLETON);
			else if (algorithmIndex==54 || algorithmIndex==74)
				eval = Trace.getEvaluationScoresByStep(traces[0], CPUCoreUtilizationRatioGlobalEvaluationFunction.SINGLETON);
			else if (algorithmIndex==52 || algorithmIndex==72)
				eval = Trace.getEvaluationScoresByStep(traces[0], RAMUtilizationBalanceGlobalEvaluationFunction.SINGLETON);
			else if (algorithmIndex==55 || algorithmIndex==75)
				eval = Trace.getEvaluationScoresByStep(traces[0], RAMUtilizationRatioGlobalEvaluationFunction.SINGLETON);
			else
				eval = null;
			if (eval!=null) {
				// The first and last per-step scores show how far the run moved the measure. An
				// empty score array would throw here and be caught below, so no plan would be
				// returned.
				System.out.println("first eval: "+eval[0]);
				System.out.println("last eval: "+eval[eval.length-1]);
			}
			
			// The message shows the base name, not the name with the .trc suffix.
			System.out.println(experiments.length+" experiments run, "+traces.length+" traces stored in '"+filename+"'");
			
			// merge optimization plan 
			OptimizationPlan.Builder builder = new OptimizationPlan.Builder();
			// Appends the actions of every step's plan in trace order, so the merged plan replays
			// the whole run as one sequence. Only traces[0] exists, because just one experiment
			// was run.
			for(OptimizationPlan optimizationPlan:traces[0].getOptimizationPlans())
				builder.addAll(optimizationPlan.getActions());
			OptimizationPlan mergedOptimizationPlan = builder.constructOptimizationPlan();
			
			// result
			return mergedOptimizationPlan;
			
 		} catch(Exception e) {
 			e.printStackTrace();
 		}
 		return null;
 	}
 	
	/**
	 * Keyword commands in the first argument are checked before any numeric parsing, and each
	 * returns as soon as it finishes. Otherwise at least three numeric arguments are needed, with
	 * an optional fourth giving placements per step.
	 */
	public static void main(String[] args) {
		try {
			// run script generator
			String args0 = args.length>0?args[0]:"";
			if (args0.equals("genexpscript")) {
				
				// Migration experiments 2, 4, 6 and 8 are paired with constraint-programming
				// algorithms 72, 75, 77 and 79. That covers the RAM load-balancing, RAM
				// consolidation, fragmentation and energy objectives, with 5 runs each passed to
				// the script generator.
				int[] paperExperiments = {2,4,6,8};
				int[] paperAlgorithms = {72,75,77,79};
				int paperIterations = 1000;
				int nrExperiments = 5;
				
				ExperimentRunner.generateRunScript(paperExperiments, paperAlgorithms, paperIterations, nrExperiments);
				
				return;
			}
			
			// benchmark generator
			if (args0.equals("genbenscript")) {
				
				// Uses the same four migration experiments with the Lin-Kernighan algorithms for
				// the RAM load-balancing, RAM consolidation, fragmentation and energy objectives.
				// The action values and the benchmark count of 100 are passed through unchanged.
				int[] experiments = {2,4,6,8};
				int[] algorithms = {52,55,57,59};
				int[] actions = {1,2,3,4};
				int nrBenchmarks = 100;
						
				BenchmarkRunner.generateRunScript(experiments,algorithms,actions,nrBenchmarks);
						
				return;
			}
			
			// run all experiments with all algorithms
			if (args0.equals("runallexp")) {
				// 8 × 60 = 480 pairs are attempted. Each pair that runs writes its own trace file
				// named from its indices.
				int nrIterations = 1000;
				
				// Algorithm indices 1..60 include many values with no case in getAlgorithm. Each
				// such pair throws IllegalArgumentException inside runExperiment, which prints it
				// and moves on.
				for (int i = 1; i <= 8; i++) {
					for (int j = 1; j <= 60; j++) {
						runExperiment(i, j, nrIterations);
					}
				}
				return;
			}
			
			if (args0.equals("runpaper1migexp")) {
				
				// the migration experiments: Ulm and random 25 PMs
				int[] paperExperiments = {2,4};
				// Lin-Kernighan with RAM load balancing, RAM consolidation, fragmentation and
				// energy objectives. Only 52 and 55 get scores printed by runExperiment.
				int[] paperAlgorithms = {52,55,57,59};
				int paperIterations = 1000;

				for (int experiment:paperExperiments)
					for (int algorithm:paperAlgorithms)
						runExperiment(experiment,algorithm,paperIterations);
				return;
				
			}
			
			if (args0.equals("runpaper1placexp")) {
				
				// the placement experiments: Ulm and random 25, 50 and 100 PMs
				int[] paperExperiments = {1, 3, 5, 7};
				// Best fit with first-come-first-serve selection on the same four objectives.
				// runExperiment prints no evaluation scores for these indices.
				int[] paperAlgorithms = {12, 15, 17, 19};
				int paperIterations = 1000;

				for (int experiment:paperExperiments)
					for (int algorithm:paperAlgorithms)
						runExperiment(experiment,algorithm,paperIterations);
				return;
				
			}
				
			// Reached only when the first argument matched no keyword.
			if (args.length<3) {
				System.out.println("Usage:");
				System.out.println("  java Causa <experiment> <algorithm> <iterations>");
				System.out.println();
				return;
			}

			// get experiment & algorithm
			int experimentIndex = args.length>0?Integer.parseInt(args[0]):1;
			int algorithmIndex = args.length>1?Integer.parseInt(args[1]):1;
			int nrIterations = args.length>2?Integer.parseInt(args[2]):1000;
			int nrPlacementPerStep = args.length>3?Integer.parseInt(args[3]):1;

			// run
			runExperiment(experimentIndex,algorithmIndex,nrIterations,nrPlacementPerStep);

		}
		catch(Exception e) {
			// Failures are printed and main returns normally instead of passing the exception on.
			e.printStackTrace();
		}
	}


}
