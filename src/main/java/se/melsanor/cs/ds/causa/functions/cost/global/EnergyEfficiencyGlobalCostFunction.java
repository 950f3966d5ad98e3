package se.melsanor.cs.ds.causa.functions.cost.global;

import se.melsanor.cs.ds.causa.functions.cost.aggregation.SumCostAggregationFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.EnergyEfficiencyLocalCostFunction;
import se.melsanor.cs.ds.causa.models.PowerModel;

/**
 * Global cost that sums the energy-efficiency local cost of all machines under one power model.
 */
public class EnergyEfficiencyGlobalCostFunction extends AbstractGlobalCostFunction
{
  private EnergyEfficiencyGlobalCostFunction(PowerModel powerModel)
  {
    super(EnergyEfficiencyLocalCostFunction.getInstance(powerModel), SumCostAggregationFunction.SINGLETON);
  }

  public static EnergyEfficiencyGlobalCostFunction getInstance(PowerModel powerModel)
  {
    return new EnergyEfficiencyGlobalCostFunction(powerModel);
  }
}
