package se.melsanor.cs.ds.causa.algorithms;

/**
 * An algorithm that powers physical machines up and down.
 */
public interface PowerControlAlgorithm extends OptimizationAlgorithm {
}
