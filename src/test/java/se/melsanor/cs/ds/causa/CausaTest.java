/*
 * Tests the Causa entry points end to end: command-line runs that write trace files under data/,
 * algorithm indices run through the Simulator, experiment uniqueness, the benchmark script and
 * ExperimentRunner. Two helpers support them. One captures console output. The other replays a
 * trace's plans and checks the final configuration against the no-over-commit constraints. Tests
 * that produce files in data/ delete them afterwards, and asserting on the delete also proves the
 * file was written.
 */
package se.melsanor.cs.ds.causa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import se.melsanor.cs.ds.causa.algorithms.OptimizationAlgorithm;
import se.melsanor.cs.ds.causa.constraints.global.NoCPUCoreOverCommitGlobalConstraint;
import se.melsanor.cs.ds.causa.constraints.global.NoRAMOverCommitGlobalConstraint;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.VirtualMachine;
import se.melsanor.cs.ds.causa.simulator.Experiment;
import se.melsanor.cs.ds.causa.simulator.ExperimentRunner;
import se.melsanor.cs.ds.causa.simulator.Simulator;
import se.melsanor.cs.ds.causa.simulator.Trace;
import se.melsanor.cs.ds.causa.util.Util;

public class CausaTest {

	/** Runs the command and returns what it printed on standard output and standard error. */
	static String run(Runnable command) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream out = System.out, err = System.err;
		// Both streams go to one buffer, so an exception printed on standard error is visible to
		// the assertions too.
		System.setOut(new PrintStream(buffer, true));
		System.setErr(new PrintStream(buffer, true));
		try {
			command.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buffer.toString();
	}

	/** The configuration after the trace's plans, checked against the experiments' constraints. */
	public static DataCenter.Configuration enactAndCheck(Trace trace) {
		DataCenter datacenter = trace.getExperiment().getDataCenter();
		DataCenter.Configuration configuration = trace.getExperiment().getConfiguration();
		// Plans are enacted in order, each on the configuration the previous one produced.
		for (OptimizationPlan plan : trace.getOptimizationPlans())
			configuration = DataCenter.Configuration.enact(configuration, plan);
		assertTrue(NoCPUCoreOverCommitGlobalConstraint.SINGLETON.satisfied(datacenter, configuration));
		assertTrue(NoRAMOverCommitGlobalConstraint.SINGLETON.satisfied(datacenter, configuration));
		return configuration;
	}

	/**
	 * Each step places the first VM left, so the run places 50 VMs, or stops early once the random
	 * data center has no VM left or at a VM that fits on no PM.
	 */
	@Test
	void runPlacesRandomExperimentAndWritesTrace() throws Exception {
		File file = new File("data/3_12_50_1.trc");
		// Deleting any earlier file first keeps a stale trace from passing the test.
		file.delete();
		String out = run(() -> Causa.main(new String[] { "3", "12", "50" }));
		Trace trace;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// The file holds a Trace[] even for one run, because writeTrace wraps the trace in an
			// array.
			trace = ((Trace[]) in.readObject())[0];
		}
		assertTrue(file.delete());
		DataCenter datacenter = trace.getExperiment().getDataCenter();
		DataCenter.Configuration configuration = enactAndCheck(trace);
		VirtualMachine[] unplaced = datacenter.getUnplacedVirtualMachines(configuration);
		// Passes if the 50th VM was placed, if every VM got placed, or if the first unplaced VM
		// has no PM able to host it.
		assertTrue(out.contains("PLACE vm50 @ ") || unplaced.length == 0 || Util.getHosts(datacenter, configuration, unplaced[0],
				datacenter.getPhysicalMachines()).length == 0, out);
	}

	@Test
	void simplePlacementsAndEnergyBestFitPlaceEveryUlmVM() throws Exception {
		for (int algorithm : new int[] { 1, 2, 3, 19 }) {
			Experiment experiment = Causa.getExperiment(1);
			OptimizationAlgorithm placement = Causa.getAlgorithm(algorithm, experiment.getDataCenter());
			Trace trace = Simulator.runExperiment(experiment, placement, 100, false);
			DataCenter.Configuration configuration = enactAndCheck(trace);
			assertEquals(0, experiment.getDataCenter().getUnplacedVirtualMachines(configuration).length);
		}
	}

	@Test
	void roundRobinTakesThePhysicalMachinesInTurn() throws Exception {
		Experiment experiment = Causa.getExperiment(1);
		Trace trace = Simulator.runExperiment(experiment, Causa.getAlgorithm(3, experiment.getDataCenter()), 3, false);
		String hosts = "";
		for (OptimizationPlan plan : trace.getOptimizationPlans())
			hosts += ((OptimizationPlan.Placement) plan.getActions()[0]).getPhysicalMachine() + " ";
		assertEquals("pm01 pm02 pm03 ", hosts);
	}

	@Test
	void randomExperimentsDifferFromRunToRun() throws Exception {
		// Two calls with the same index build two random experiments, and assertUniqueness throws
		// if they are duplicates.
		Experiment[] experiments = { Causa.getExperiment(4), Causa.getExperiment(4) };
		Causa.assertUniqueness(experiments);
	}

	@Test
	void scriptsUsageAndUnknownIndices() {
		String script = run(() -> Causa.main(new String[] { "genbenscript" }));
		// 4 × 4 × 4 × 100 gives 6400 script lines.
		assertEquals(4 * 4 * 4 * 100, script.split("\n").length);
		assertTrue(script.startsWith("./runexperiment.sh 2 52 1 0\n"), script.substring(0, 40));

		assertTrue(run(() -> Causa.main(new String[] { "1", "2" })).startsWith("Usage:"));

		// An out-of-range experiment index, then an out-of-range algorithm index. Each must report
		// IllegalArgumentException and leave no trace file.
		for (String[] args : new String[][] { { "9", "12", "5" }, { "1", "13", "5" } }) {
			String out = run(() -> Causa.main(args));
			assertTrue(out.contains("IllegalArgumentException"), out);
			assertFalse(new File("data/" + String.join("_", args) + "_1.trc").exists());
		}
	}

	@Test
	void paperBatchesRunTheirAlgorithmsOnTheirExperiments() {
		String out = run(() -> {
			Causa.main(new String[] { "runpaper1migexp" });
			Causa.main(new String[] { "runpaper1placexp" });
		});
		assertFalse(out.contains("Exception"), out);
		assertFalse(out.contains("Usage:"), out);
		// Each batch pairs its experiment indices with its algorithm indices. The first expects 2
		// × 4 files and the second 4 × 4, named experiment_algorithm_1000_1.trc.
		for (int[][] batch : new int[][][] { { { 2, 4 }, { 52, 55, 57, 59 } }, { { 1, 3, 5, 7 }, { 12, 15, 17, 19 } } })
			for (int experiment : batch[0])
				for (int algorithm : batch[1])
					assertTrue(new File("data/" + experiment + "_" + algorithm + "_1000_1.trc").delete());
	}

	@Test
	void experimentRunnerReadsTheIdFourthAndSkipsAnExistingTrace() {
		// The runner's fourth argument, 3, is the last getFile parameter, so this is the file the
		// runner will write.
		File trace = ExperimentRunner.getFile(1, 2, 5, 1, 3);
		trace.delete();
		run(() -> ExperimentRunner.main(new String[] { "1", "2", "5", "3" }));
		assertTrue(trace.exists());
		long written = trace.lastModified();
		// The second run must neither report storing a trace nor touch the file's modification
		// time.
		String out = run(() -> ExperimentRunner.main(new String[] { "1", "2", "5", "3" }));
		assertFalse(out.contains("trace stored"), out);
		assertEquals(written, trace.lastModified());
		assertTrue(trace.delete());
	}
}
