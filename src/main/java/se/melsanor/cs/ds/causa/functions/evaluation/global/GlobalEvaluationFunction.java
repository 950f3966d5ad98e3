package se.melsanor.cs.ds.causa.functions.evaluation.global;

import se.melsanor.cs.ds.causa.models.DataCenter;

/**
 * Scores a whole configuration of a data center, for comparing the steps of a trace.
 */
public interface GlobalEvaluationFunction
{
  double evaluate(DataCenter datacenter, DataCenter.Configuration configuration);
}
