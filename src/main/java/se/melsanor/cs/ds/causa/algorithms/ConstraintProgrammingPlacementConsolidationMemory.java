package se.melsanor.cs.ds.causa.algorithms;

import se.melsanor.cs.ds.causa.functions.cost.global.GlobalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.LocalCostFunction;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.Machine;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;

// PLACEHOLDER: to be written
public class ConstraintProgrammingPlacementConsolidationMemory implements OptimizationAlgorithm {
	public ConstraintProgrammingPlacementConsolidationMemory(Machine.Selector s, LocalCostFunction l, GlobalCostFunction f, int n) {}
	public OptimizationPlan getOptimizationPlan(DataCenter d, DataCenter.Configuration c) { throw new UnsupportedOperationException(); }
}
