package se.melsanor.cs.ds.causa.algorithms;

import se.melsanor.cs.ds.causa.functions.cost.global.GlobalCostFunction;

/**
 * Base of the iterative algorithms: the global cost that scores configurations and the factory of
 * the terminator that bounds each call.
 */
public abstract class AbstractIterativeOptimizationAlgorithm implements IterativeOptimizationAlgorithm {

	protected final GlobalCostFunction configurationCostFunction;
	protected final Terminator.Factory terminatorFactory;

	protected AbstractIterativeOptimizationAlgorithm(GlobalCostFunction configurationCostFunction,
			Terminator.Factory terminatorFactory) {
		this.configurationCostFunction = configurationCostFunction;
		this.terminatorFactory = terminatorFactory;
	}

	/**
	 * Lets the first <code>limit</code> iterations run and stops every one after.
	 */
	public static class IterationLimitTerminator implements Terminator {

		private final int limit;
		private int iterations = 0;

		public IterationLimitTerminator(int limit) {
			this.limit = limit;
		}

		@Override
		public boolean terminate() {
			return iterations++ >= limit;
		}

		public static class Factory implements Terminator.Factory {

			private final int limit;

			public Factory(int limit) {
				this.limit = limit;
			}

			@Override
			public Terminator getInstance() {
				return new IterationLimitTerminator(limit);
			}
		}
	}
}
