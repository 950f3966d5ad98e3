/*
 * Builds one shared instance that scores how evenly CPU-core load spreads over the physical
 * machines, by giving the balance evaluation the CPU-core utilization metric and the CPU-core size
 * metric.
 */
package se.melsanor.cs.ds.causa.functions.evaluation.global;

import se.melsanor.cs.ds.causa.models.AbstractMachine;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;

/**
 * Standard deviation of the physical machines' CPU-core utilization ratios.
 */
public class CPUCoreUtilizationBalanceGlobalEvaluationFunction extends UtilizationBalanceGlobalEvaluationFunction
{
  public static final CPUCoreUtilizationBalanceGlobalEvaluationFunction SINGLETON = new CPUCoreUtilizationBalanceGlobalEvaluationFunction();

  /**
   * The constructor is private, so SINGLETON is the only instance.
   */
  private CPUCoreUtilizationBalanceGlobalEvaluationFunction()
  {
    super(PhysicalMachine.CPUCoreUtilizationMetric.SINGLETON, AbstractMachine.CPUCoreSizeMetric.SINGLETON);
  }
}
