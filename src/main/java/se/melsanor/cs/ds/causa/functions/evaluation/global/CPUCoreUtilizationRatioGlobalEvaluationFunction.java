/*
 * Builds one shared instance that scores CPU-core consolidation, by giving the pooled ratio
 * evaluation the CPU-core utilization metric and the CPU-core size metric as the capacity.
 */
package se.melsanor.cs.ds.causa.functions.evaluation.global;

import se.melsanor.cs.ds.causa.models.AbstractMachine;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;

/**
 * CPU cores used over CPU cores of the physical machines in use.
 */
public class CPUCoreUtilizationRatioGlobalEvaluationFunction extends UtilizationRatioGlobalEvaluationFunction
{
  public static final CPUCoreUtilizationRatioGlobalEvaluationFunction SINGLETON = new CPUCoreUtilizationRatioGlobalEvaluationFunction();

  /**
   * The constructor is private, so SINGLETON is the only instance.
   */
  private CPUCoreUtilizationRatioGlobalEvaluationFunction()
  {
    super(PhysicalMachine.CPUCoreUtilizationMetric.SINGLETON, AbstractMachine.CPUCoreSizeMetric.SINGLETON);
  }
}
