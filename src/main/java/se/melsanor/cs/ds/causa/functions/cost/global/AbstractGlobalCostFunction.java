/*
 * getCost takes every PM of the data center, scores each PM with the VMs the configuration puts on
 * it, and hands the array to the aggregation function. costs[i] belongs to pms[i], so an
 * order-sensitive aggregation sees the PMs in the data center's order. Subclasses only choose the
 * two functions.
 */
package se.melsanor.cs.ds.causa.functions.cost.global;

import se.melsanor.cs.ds.causa.functions.cost.aggregation.CostAggregationFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.LocalCostFunction;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;

/**
 * Global cost as the aggregate of the local cost of every physical machine with the virtual
 * machines the configuration puts on it.
 */
public abstract class AbstractGlobalCostFunction implements GlobalCostFunction
{
  private final LocalCostFunction localCostFunction;
  private final CostAggregationFunction aggregationFunction;

  protected AbstractGlobalCostFunction(LocalCostFunction localCostFunction, CostAggregationFunction aggregationFunction)
  {
    this.localCostFunction = localCostFunction;
    this.aggregationFunction = aggregationFunction;
  }

  @Override
  public double getCost(DataCenter datacenter, DataCenter.Configuration configuration)
  {
    PhysicalMachine[] pms = datacenter.getPhysicalMachines();
    double[] costs = new double[pms.length];
    for (int i = 0; i < pms.length; i++)
    {
      // PMs that host no VMs are scored too, so idle machines count in the total as the local
      // function rates them.
      costs[i] = localCostFunction.getCost(pms[i], datacenter.getVirtualMachines(pms[i], configuration));
    }
    return aggregationFunction.aggregate(costs);
  }
}
