package se.melsanor.cs.ds.causa.algorithms;

import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;

/**
 * Proposes the next plan for a data center in the given configuration.
 */
public interface OptimizationAlgorithm {

	OptimizationPlan getOptimizationPlan(DataCenter datacenter, DataCenter.Configuration configuration);
}
