/*
 * Holds an experiment together with the optimization plans of a run, one plan per step, and
 * replays those plans to score each step. The constructor and the getter copy the plan array, so
 * replacing entries in a caller's array does not alter the stored sequence, though the plans
 * themselves are shared. getEvaluationScoresByStep enacts the plans in order from the experiment's
 * starting configuration. The Accessor serializes traces to a file as a single array.
 */
package se.melsanor.cs.ds.causa.simulator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import se.melsanor.cs.ds.causa.functions.evaluation.global.GlobalEvaluationFunction;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;

/**
 * The record of a run: the experiment and the plan of each step.
 */
public class Trace implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Experiment experiment;
	private final OptimizationPlan[] plans;

	public Trace(Experiment experiment, OptimizationPlan[] plans) {
		this.experiment = experiment;
		this.plans = plans.clone();
	}

	public Experiment getExperiment() {
		return experiment;
	}

	public OptimizationPlan[] getOptimizationPlans() {
		return plans.clone();
	}

	/**
	 * The score of the starting configuration, then one after each step; never empty.
	 */
	public static double[] getEvaluationScoresByStep(Trace trace, GlobalEvaluationFunction function) {
		final DataCenter datacenter = trace.experiment.getDataCenter();
		DataCenter.Configuration configuration = trace.experiment.getConfiguration();
		// One slot more than there are plans, for the starting score: three plans give four
		// scores.
		final double[] scores = new double[trace.plans.length + 1];
		scores[0] = function.evaluate(datacenter, configuration);
		for (int i = 0; i < trace.plans.length; i++) {
			// Each plan is applied to the configuration the previous one left, so the order of the
			// plans matters.
			configuration = DataCenter.Configuration.enact(configuration, trace.plans[i]);
			scores[i + 1] = function.evaluate(datacenter, configuration);
		}
		return scores;
	}

	/**
	 * Writes traces to files with Java serialization.
	 */
	public static class Accessor {

		public static void writeTrace(Trace trace, File file) throws IOException {
			// A single trace is still written as a one-element array, so a reader casts to Trace[]
			// in either case.
			writeTraces(new Trace[] { trace }, file);
		}

		public static void writeTraces(Trace[] traces, File file) throws IOException {
			// The file is overwritten, and the stream is closed even if writing fails.
			try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file))) {
				os.writeObject(traces);
			}
		}
	}
}
