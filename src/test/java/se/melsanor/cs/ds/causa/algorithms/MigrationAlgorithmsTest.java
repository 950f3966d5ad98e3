/*
 * Runs three migration algorithm indices for 20 steps on the Ulm migration sample. Each must end
 * within CPU and RAM capacity and with a lower RAM load-balancing cost than it started with. It
 * also checks that IterationLimitTerminator allows exactly its limit of calls before it starts
 * terminating.
 */
package se.melsanor.cs.ds.causa.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import se.melsanor.cs.ds.causa.Causa;
import se.melsanor.cs.ds.causa.CausaTest;
import se.melsanor.cs.ds.causa.functions.cost.global.GlobalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.global.LoadBalancingGlobalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.LoadBalancingRAMLocalCostFunction;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.DataCenter.Configuration;
import se.melsanor.cs.ds.causa.simulator.Experiment;
import se.melsanor.cs.ds.causa.simulator.Simulator;
import se.melsanor.cs.ds.causa.simulator.Trace;

/**
 * Runs the RAM load-balancing migration algorithms on the Ulm migration sample, and the iteration
 * limit that bounds the iterative ones.
 */
class MigrationAlgorithmsTest {

	@ParameterizedTest
	@ValueSource(ints = { 41, 52, 82 })
	void runKeepsCostAndCapacity(int index) throws IOException {

		Experiment experiment = Causa.getExperiment(2);
		DataCenter datacenter = experiment.getDataCenter();
		// The cost is built here, apart from the algorithm, so all three indices are measured
		// against one fixed function.
		GlobalCostFunction cost = LoadBalancingGlobalCostFunction
				.getInstance(LoadBalancingRAMLocalCostFunction.Factory.SINGLETON.getInstance(datacenter));

		Trace trace = Simulator.runExperiment(experiment, Causa.getAlgorithm(index, datacenter), 20, false);
		// enactAndCheck asserts that neither cores nor RAM are over-committed after the run.
		Configuration configuration = CausaTest.enactAndCheck(trace);

		// the sample's RAM is unbalanced, so every one of them finds a better configuration
		assertTrue(cost.getCost(datacenter, configuration) < cost.getCost(datacenter, experiment.getConfiguration()));
	}

	@Test
	void iterationLimitTerminatorStopsAfterLimit() {

		IterativeOptimizationAlgorithm.Terminator terminator =
				new AbstractIterativeOptimizationAlgorithm.IterationLimitTerminator(2);
		// With a limit of 2, the first two calls return false and every call after that returns
		// true. Once it terminates, it stays terminated rather than resetting.
		assertEquals(false, terminator.terminate());
		assertEquals(false, terminator.terminate());
		assertEquals(true, terminator.terminate());
		assertEquals(true, terminator.terminate());
	}
}
