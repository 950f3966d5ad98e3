package se.melsanor.cs.ds.causa.algorithms;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import se.melsanor.cs.ds.causa.functions.cost.global.GlobalCostFunction;
import se.melsanor.cs.ds.causa.models.DataCenter.Configuration;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;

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
	 * Enacts the plan of each iteration and reoptimizes from the result, until the terminator stops
	 * or an iteration returns an empty plan; the plans are merged in the order they were enacted.
	 */
	protected OptimizationPlan iterate(Configuration configuration, Function<Configuration, OptimizationPlan> iteration) {

		Terminator terminator = terminatorFactory.getInstance();
		List<OptimizationPlan> planList = new ArrayList<OptimizationPlan>();
		Configuration iterationConfiguration = configuration;

		while (!terminator.terminate()) {
			OptimizationPlan plan = iteration.apply(iterationConfiguration);

			if (plan.isEmpty()) {

				// no further optimization opportunities were found
				break;
			}

			planList.add(plan);
			iterationConfiguration = Configuration.enact(iterationConfiguration, plan);
		}

		return OptimizationPlan.merge(planList.toArray(new OptimizationPlan[planList.size()]));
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
