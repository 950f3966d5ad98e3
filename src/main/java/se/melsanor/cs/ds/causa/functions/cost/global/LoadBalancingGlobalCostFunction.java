/*
 * Builds a global cost function from any local cost function and fixes its aggregation to the
 * summing singleton; the constructor is private, so each getInstance call returns a new wrapper.
 */
package se.melsanor.cs.ds.causa.functions.cost.global;

import se.melsanor.cs.ds.causa.functions.cost.aggregation.SumCostAggregationFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.LocalCostFunction;

public class LoadBalancingGlobalCostFunction extends AbstractGlobalCostFunction
{
  private LoadBalancingGlobalCostFunction(LocalCostFunction localCostFunction)
  {
    super(localCostFunction, SumCostAggregationFunction.SINGLETON);
  }
  
  public static LoadBalancingGlobalCostFunction getInstance(LocalCostFunction localCostFunction)
  {
    return new LoadBalancingGlobalCostFunction(localCostFunction);
  }
}
