package se.melsanor.cs.ds.causa.algorithms;

import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;

// PLACEHOLDER: to be written
public class HighToLowMigrationRAMLoadBalancing implements OptimizationAlgorithm {
	public static final HighToLowMigrationRAMLoadBalancing SINGLETON = new HighToLowMigrationRAMLoadBalancing();
	public OptimizationPlan getOptimizationPlan(DataCenter d, DataCenter.Configuration c) { throw new UnsupportedOperationException(); }
}
