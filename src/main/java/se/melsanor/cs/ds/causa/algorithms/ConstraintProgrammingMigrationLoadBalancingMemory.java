package se.melsanor.cs.ds.causa.algorithms;

import se.melsanor.cs.ds.causa.functions.cost.global.GlobalCostFunction;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;

// PLACEHOLDER: to be written
public class ConstraintProgrammingMigrationLoadBalancingMemory implements OptimizationAlgorithm {
	public ConstraintProgrammingMigrationLoadBalancingMemory(GlobalCostFunction f) {}
	public OptimizationPlan getOptimizationPlan(DataCenter d, DataCenter.Configuration c) { throw new UnsupportedOperationException(); }
}
