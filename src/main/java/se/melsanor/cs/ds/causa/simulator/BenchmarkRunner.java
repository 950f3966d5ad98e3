package se.melsanor.cs.ds.causa.simulator;

/**
 * Prints the run script of a benchmark: the experiment runs for each number of actions.
 */
public class BenchmarkRunner {

	/**
	 * For each action count, prints the lines of {@link ExperimentRunner#generateRunScript} with
	 * that count as the number of iterations.
	 */
	public static void generateRunScript(int[] experiments, int[] algorithms, int[] actions, int nrBenchmarks) {
		for (final int nrActions : actions)
			ExperimentRunner.generateRunScript(experiments, algorithms, nrActions, nrBenchmarks);
	}
}
