package se.melsanor.cs.ds.causa.functions.cost.aggregation;

/**
 * Combines the local costs of the physical machines into one global cost.
 */
public interface CostAggregationFunction
{
  double aggregate(double[] costs);
}
