/*
 * Computes the population standard deviation of each physical machine's used-over-capacity ratio,
 * with every machine counted, idle or not. Subclasses pick the resource by passing a utilization
 * metric and a size metric.
 */
package se.melsanor.cs.ds.causa.functions.evaluation.global;

import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.Machine;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;

/**
 * Standard deviation of the physical machines' utilization ratios, used over capacity; lower is
 * better balanced.
 */
public abstract class UtilizationBalanceGlobalEvaluationFunction implements GlobalEvaluationFunction
{
  private final PhysicalMachine.UtilizationMetric utilizationMetric;
  private final Machine.SizeMetric capacityMetric;

  protected UtilizationBalanceGlobalEvaluationFunction(PhysicalMachine.UtilizationMetric utilizationMetric, Machine.SizeMetric capacityMetric)
  {
    this.utilizationMetric = utilizationMetric;
    this.capacityMetric = capacityMetric;
  }

  @Override
  public double evaluate(DataCenter datacenter, DataCenter.Configuration configuration)
  {
    PhysicalMachine[] pms = datacenter.getPhysicalMachines();
    double[] ratios = new double[pms.length];
    double mean = 0.0;
    for (int i = 0; i < pms.length; i++)
    {
      ratios[i] = utilizationMetric.getUtilization(pms[i], datacenter.getVirtualMachines(pms[i], configuration)) / capacityMetric.getSize(pms[i]);
      // The mean is built by adding each ratio already divided by the machine count. With no
      // machines both loops do nothing and the result is 0.
      mean += ratios[i] / pms.length;
    }

    double variance = 0.0;
    for (double ratio : ratios)
    {
      // Dividing by the count, not the count minus one, gives the population variance; ratios 0.2
      // and 0.6 give mean 0.4, variance 0.04 and result 0.2.
      variance += (ratio - mean) * (ratio - mean) / pms.length;
    }
    return Math.sqrt(variance);
  }
}
