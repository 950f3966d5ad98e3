/*
 * Fixes the aggregation to summation and leaves the local cost to the caller; getInstance builds a
 * new object on each call behind the private constructor.
 */
package se.melsanor.cs.ds.causa.functions.cost.global;

import se.melsanor.cs.ds.causa.functions.cost.aggregation.SumCostAggregationFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.LocalCostFunction;

/**
 * Global cost that sums a server-consolidation local cost over all machines.
 */
public class ServerConsolidationGlobalCostFunction extends AbstractGlobalCostFunction
{
  private ServerConsolidationGlobalCostFunction(LocalCostFunction localCostFunction)
  {
    super(localCostFunction, SumCostAggregationFunction.SINGLETON);
  }

  /**
   * Accepts any LocalCostFunction, so the consolidation meaning rests on the function passed in.
   */
  public static ServerConsolidationGlobalCostFunction getInstance(LocalCostFunction localCostFunction)
  {
    return new ServerConsolidationGlobalCostFunction(localCostFunction);
  }
}
