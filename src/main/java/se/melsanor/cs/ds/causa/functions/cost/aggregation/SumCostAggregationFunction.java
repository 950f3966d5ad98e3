/*
 * Adds the costs in array order; an empty array gives 0.0, so a data center without PMs costs
 * nothing.
 */
package se.melsanor.cs.ds.causa.functions.cost.aggregation;

/**
 * Aggregates local costs by summing them.
 */
public class SumCostAggregationFunction implements CostAggregationFunction
{
  /**
   * Holds no state, so the global cost functions share this one instance.
   */
  public static final SumCostAggregationFunction SINGLETON = new SumCostAggregationFunction();

  private SumCostAggregationFunction()
  {

  }

  @Override
  public double aggregate(double[] costs)
  {
    double sum = 0.0;
    for (double cost : costs)
    {
      sum += cost;
    }
    return sum;
  }
}
