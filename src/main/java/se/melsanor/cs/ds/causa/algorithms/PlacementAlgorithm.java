package se.melsanor.cs.ds.causa.algorithms;

/**
 * An algorithm that places unplaced virtual machines.
 */
public interface PlacementAlgorithm extends OptimizationAlgorithm {
}
