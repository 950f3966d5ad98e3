package se.melsanor.cs.ds.causa.algorithms;

/**
 * An algorithm that improves a configuration over several iterations, until its terminator says
 * to stop.
 */
public interface IterativeOptimizationAlgorithm extends OptimizationAlgorithm {

	public static interface Terminator {

		boolean terminate();

		public static interface Factory {

			Terminator getInstance();
		}
	}
}
