/*
 * Builds one shared instance that scores how evenly RAM load spreads over the physical machines,
 * by giving the balance evaluation the RAM utilization metric and the RAM size metric.
 */
package se.melsanor.cs.ds.causa.functions.evaluation.global;

import se.melsanor.cs.ds.causa.models.AbstractMachine;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;

/**
 * Standard deviation of the physical machines' RAM utilization ratios.
 */
public class RAMUtilizationBalanceGlobalEvaluationFunction extends UtilizationBalanceGlobalEvaluationFunction
{
  public static final RAMUtilizationBalanceGlobalEvaluationFunction SINGLETON = new RAMUtilizationBalanceGlobalEvaluationFunction();

  /**
   * The constructor is private, so SINGLETON is the only instance.
   */
  private RAMUtilizationBalanceGlobalEvaluationFunction()
  {
    super(PhysicalMachine.RAMUtilizationMetric.SINGLETON, AbstractMachine.RAMSizeMetric.SINGLETON);
  }
}
