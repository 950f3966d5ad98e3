/*
 * Builds one shared instance that scores RAM consolidation, by giving the pooled ratio evaluation
 * the RAM utilization metric and the RAM size metric as the capacity.
 */
package se.melsanor.cs.ds.causa.functions.evaluation.global;

import se.melsanor.cs.ds.causa.models.AbstractMachine;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;

/**
 * RAM used over RAM of the physical machines in use.
 */
public class RAMUtilizationRatioGlobalEvaluationFunction extends UtilizationRatioGlobalEvaluationFunction
{
  public static final RAMUtilizationRatioGlobalEvaluationFunction SINGLETON = new RAMUtilizationRatioGlobalEvaluationFunction();

  /**
   * The constructor is private, so SINGLETON is the only instance.
   */
  private RAMUtilizationRatioGlobalEvaluationFunction()
  {
    super(PhysicalMachine.RAMUtilizationMetric.SINGLETON, AbstractMachine.RAMSizeMetric.SINGLETON);
  }
}
