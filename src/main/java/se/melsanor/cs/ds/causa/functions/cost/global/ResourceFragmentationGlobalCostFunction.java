/*
 * Pairs the given local cost function with summation; the private constructor routes creation
 * through getInstance, which returns a new object on each call.
 */
package se.melsanor.cs.ds.causa.functions.cost.global;

import se.melsanor.cs.ds.causa.functions.cost.aggregation.SumCostAggregationFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.LocalCostFunction;

/**
 * Global cost that sums a resource-fragmentation local cost over all machines.
 */
public class ResourceFragmentationGlobalCostFunction extends AbstractGlobalCostFunction
{
  private ResourceFragmentationGlobalCostFunction(LocalCostFunction localCostFunction)
  {
    super(localCostFunction, SumCostAggregationFunction.SINGLETON);
  }

  /**
   * Accepts any LocalCostFunction, so the fragmentation meaning rests on the function passed in.
   */
  public static ResourceFragmentationGlobalCostFunction getInstance(LocalCostFunction localCostFunction)
  {
    return new ResourceFragmentationGlobalCostFunction(localCostFunction);
  }
}
