package se.melsanor.cs.ds.causa.functions.cost.global;

import se.melsanor.cs.ds.causa.models.DataCenter;

/**
 * Cost of a whole configuration of a data center; lower is better.
 */
public interface GlobalCostFunction
{
  double getCost(DataCenter datacenter, DataCenter.Configuration configuration);
}
