/*
 * Computes one pooled ratio, total used over total capacity, counting only physical machines that
 * host a virtual machine, so idle machines do not lower it. Subclasses pick the resource through
 * two metrics.
 */
package se.melsanor.cs.ds.causa.functions.evaluation.global;

import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.Machine;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

/**
 * Used over capacity, summed over the physical machines that host at least one virtual machine;
 * higher is better consolidated, and 0 when none hosts any.
 */
public abstract class UtilizationRatioGlobalEvaluationFunction implements GlobalEvaluationFunction
{
  private final PhysicalMachine.UtilizationMetric utilizationMetric;
  private final Machine.SizeMetric capacityMetric;

  protected UtilizationRatioGlobalEvaluationFunction(PhysicalMachine.UtilizationMetric utilizationMetric, Machine.SizeMetric capacityMetric)
  {
    this.utilizationMetric = utilizationMetric;
    this.capacityMetric = capacityMetric;
  }

  @Override
  public double evaluate(DataCenter datacenter, DataCenter.Configuration configuration)
  {
    double used = 0.0;
    double capacity = 0.0;
    for (PhysicalMachine pm : datacenter.getPhysicalMachines())
    {
      VirtualMachine[] vms = datacenter.getVirtualMachines(pm, configuration);
      // Keeping empty machines out of the denominator matters: used 6 of capacity 8 on one host,
      // plus an empty host of capacity 8, gives 0.75 rather than 0.375.
      if (vms.length > 0)
      {
        used += utilizationMetric.getUtilization(pm, vms);
        capacity += capacityMetric.getSize(pm);
      }
    }
    return capacity > 0 ? used / capacity : 0.0;
  }
}
