/*
 * Runs one simulator experiment chosen by numeric indices and stores its trace under data/, in a
 * file named from the run parameters. main parses the arguments and passes them to runExperiment.
 * runExperiment returns early if that trace file already exists. Otherwise it gets the experiment
 * and algorithm from Causa, runs the Simulator, writes the trace, and for some algorithm indices
 * prints the first and last evaluation scores. generateRunScript prints shell lines whose argument
 * order matches main's.
 */
package se.melsanor.cs.ds.causa.simulator;

import java.io.File;

import se.melsanor.cs.ds.causa.Causa;
import se.melsanor.cs.ds.causa.algorithms.OptimizationAlgorithm;
import se.melsanor.cs.ds.causa.functions.evaluation.global.CPUCoreUtilizationBalanceGlobalEvaluationFunction;
import se.melsanor.cs.ds.causa.functions.evaluation.global.CPUCoreUtilizationRatioGlobalEvaluationFunction;
import se.melsanor.cs.ds.causa.functions.evaluation.global.RAMUtilizationBalanceGlobalEvaluationFunction;
import se.melsanor.cs.ds.causa.models.DataCenter;

public class ExperimentRunner {

	/**
	 * Prints one line per combination, experiments × algorithms × nrExperiments in total; for
	 * example, two experiments, three algorithms and five runs give 30 lines, with the loop
	 * counter used as the run id.
	 */
	public static void generateRunScript(int[] experiments, int[] algorithms, int nrIterations, int nrExperiments) {
		for (final int e : experiments)
			for (final int a : algorithms)
				for (int i = 0; i < nrExperiments; ++i)
					System.out.println("./runexperiment.sh " + e + " " + a + " " + nrIterations + " " + i);

	}

	/**
	 * For example, (3, 51, 1000, 7) gives "data/3_51_1000_7.trc".
	 */
	public static String getFilename(int experimentIndex, int algorithmIndex, int nrIterations, int id) {
		return "data/" + experimentIndex + "_" + algorithmIndex + "_" + nrIterations + "_" + id + ".trc";
	}

	/**
	 * The placements count goes after the id, so (3, 51, 1000, 1, 7) gives
	 * "data/3_51_1000_7_1.trc".
	 */
	public static String getFilename(int experimentIndex, int algorithmIndex, int nrIterations, int nrPlacementPerStep,
			int id) {
		return "data/" + experimentIndex + "_" + algorithmIndex + "_" + nrIterations + "_" + id + "_"
				+ nrPlacementPerStep + ".trc";
	}

	public static File getFile(int experimentIndex, int algorithmIndex, int nrIterations, int id) {
		return new File(getFilename(experimentIndex, algorithmIndex, nrIterations, id));
	}

	public static File getFile(int experimentIndex, int algorithmIndex, int nrIterations, int nrPlacementPerStep,
			int id) {
		return new File(getFilename(experimentIndex, algorithmIndex, nrIterations, nrPlacementPerStep, id));
	}

	public static boolean fileExists(int experimentIndex, int algorithmIndex, int nrIterations, int id) {
		return getFile(experimentIndex, algorithmIndex, nrIterations, id).exists();
	}

	public static boolean fileExists(int experimentIndex, int algorithmIndex, int nrIterations, int nrPlacementPerStep,
			int id) {
		return getFile(experimentIndex, algorithmIndex, nrIterations, nrPlacementPerStep, id).exists();
	}

	public static void runExperiment(int experimentIndex, int algorithmIndex, int nrIterations, int id) {
		// Delegates with one placement per step, so the file checked and written is the five-part
		// name ending "_1", not the name from the four-argument getFilename.
		runExperiment(experimentIndex, algorithmIndex, nrIterations, 1, id);
	}

	public static void runExperiment(int experimentIndex, int algorithmIndex, int nrIterations, int nrPlacementPerStep,
			int id) {
		try {
			System.out.println("experiment:  " + experimentIndex);
			System.out.println("algorithm:   " + algorithmIndex);
			System.out.println("#iterations: " + nrIterations);
			System.out.println("#placementsPerStep: " + nrPlacementPerStep);
			System.out.println("id:          " + id);

			// skip runs whose output already exists
			if (fileExists(experimentIndex, algorithmIndex, nrIterations, nrPlacementPerStep, id))
				return;

			final String filename = getFilename(experimentIndex, algorithmIndex, nrIterations, nrPlacementPerStep, id);

			final Experiment experiment = Causa.getExperiment(experimentIndex);
			final DataCenter datacenter = experiment.getDataCenter();
			// The algorithm is built against the same DataCenter instance the experiment supplies,
			// so it works on the simulated state.
			final OptimizationAlgorithm algorithm = Causa.getAlgorithm(algorithmIndex, nrPlacementPerStep, datacenter);
			final Trace trace = Simulator.runExperiment(experiment, algorithm, nrIterations, false);

			final File file = getFile(experimentIndex, algorithmIndex, nrIterations, nrPlacementPerStep, id);
			Trace.Accessor.writeTrace(trace, file);

			// Each pair of algorithm indices maps to one global evaluation function; any other
			// index leaves eval null and prints no scores.
			double[] eval = null;
			if (algorithmIndex == 51 || algorithmIndex == 71)
				eval = Trace.getEvaluationScoresByStep(trace,
						CPUCoreUtilizationBalanceGlobalEvaluationFunction.SINGLETON);
			else if (algorithmIndex == 52 || algorithmIndex == 72)
				eval = Trace.getEvaluationScoresByStep(trace,
						RAMUtilizationBalanceGlobalEvaluationFunction.SINGLETON);
			else if (algorithmIndex == 54 || algorithmIndex == 74)
				eval = Trace.getEvaluationScoresByStep(trace,
						CPUCoreUtilizationRatioGlobalEvaluationFunction.SINGLETON);

			if (eval != null) {
				// An empty score array would make these lookups throw, and the catch below would
				// then print the stack trace.
				System.out.println("first eval: " + eval[0]);
				System.out.println("last eval: " + eval[eval.length - 1]);
			}
			System.out.println("experiment run, trace stored in '" + filename + "'");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		try {
			// Fewer than four arguments prints usage and exits without running anything.
			if (args.length < 4) {
				System.out.println("Usage:");
				System.out.println("  java ExperimentRunner <experiment> <algorithm> <#iterations> <id> [placementsPerStep]");
				System.out.println();
				return;
			}

			// Every index below is guarded by the length check above, so only the fifth argument's
			// fallback of 1 can apply; the others are never used. The fourth argument is the id the
			// usage line names, and the optional fifth the placements per step.
			final int experiment = args.length > 0 ? Integer.parseInt(args[0]) : 1;
			final int algorithm = args.length > 1 ? Integer.parseInt(args[1]) : 1;
			final int nrIterations = args.length > 2 ? Integer.parseInt(args[2]) : 1000;
			final int id = args.length > 3 ? Integer.parseInt(args[3]) : 1;
			final int nrPlacementPerStep = args.length > 4 ? Integer.parseInt(args[4]) : 1;

			runExperiment(experiment, algorithm, nrIterations, nrPlacementPerStep, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
