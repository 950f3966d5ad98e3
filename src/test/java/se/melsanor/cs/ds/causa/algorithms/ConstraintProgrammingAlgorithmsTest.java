package se.melsanor.cs.ds.causa.algorithms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.melsanor.cs.ds.causa.models.DataCenterTest.pm;
import static se.melsanor.cs.ds.causa.models.DataCenterTest.vm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import se.melsanor.cs.ds.causa.Causa;
import se.melsanor.cs.ds.causa.CausaTest;
import se.melsanor.cs.ds.causa.constraints.global.GlobalConstraint;
import se.melsanor.cs.ds.causa.constraints.global.NoCPUCoreOverCommitGlobalConstraint;
import se.melsanor.cs.ds.causa.constraints.global.NoRAMOverCommitGlobalConstraint;
import se.melsanor.cs.ds.causa.functions.cost.global.GlobalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.global.ServerConsolidationGlobalCostFunction;
import se.melsanor.cs.ds.causa.functions.cost.local.ServerConsolidationEmptyLocalCostFunction;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.DataCenter.Configuration;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;
import se.melsanor.cs.ds.causa.simulator.Experiment;
import se.melsanor.cs.ds.causa.simulator.Simulator;
import se.melsanor.cs.ds.causa.simulator.Trace;

/**
 * Runs the constraint-programming migrations and the consolidating placement, and the placement's
 * greedy fallback.
 */
class ConstraintProgrammingAlgorithmsTest {

	private static final GlobalCostFunction PMS_IN_USE = ServerConsolidationGlobalCostFunction
			.getInstance(ServerConsolidationEmptyLocalCostFunction.SINGLETON);

	/** The configuration the algorithm leaves the experiment in, checked against its constraints. */
	private static Configuration run(Experiment experiment, OptimizationAlgorithm algorithm) {
		return CausaTest.enactAndCheck(Simulator.runExperiment(experiment, algorithm, 20, false));
	}

	private static final GlobalConstraint[] NO_OVER_COMMIT = { NoCPUCoreOverCommitGlobalConstraint.SINGLETON,
			NoRAMOverCommitGlobalConstraint.SINGLETON };

	/**
	 * 71 balances cores on the Ulm sample, 72 balances and 75 consolidates RAM on a random data
	 * center.
	 */
	@ParameterizedTest
	@ValueSource(ints = { 71, 72, 75 })
	void migrationNeverRaisesTheCost(int index) throws IOException {
		Experiment experiment = index == 71 ? Causa.getExperiment(2) : Experiment.getRandomMigrationExperiment(10);
		DataCenter datacenter = experiment.getDataCenter();
		AbstractIterativeOptimizationAlgorithm algorithm = (AbstractIterativeOptimizationAlgorithm) Causa
				.getAlgorithm(index, datacenter);
		GlobalCostFunction cost = algorithm.configurationCostFunction;
		double before = cost.getCost(datacenter, experiment.getConfiguration());

		assertTrue(cost.getCost(datacenter, run(experiment, algorithm)) <= before);
	}

	/** PMs of 8 cores, each with as many VMs of one core as its load says. */
	private static Experiment getLoadedExperiment(int... loads) {
		PhysicalMachine[] pms = new PhysicalMachine[loads.length];
		ArrayList<VirtualMachine> vms = new ArrayList<VirtualMachine>();
		OptimizationPlan.Builder placements = new OptimizationPlan.Builder();
		for (int i = 0; i < pms.length; i++) {
			pms[i] = pm("pm" + i, 8, 32);
			for (int j = 0; j < loads[i]; j++) {
				vms.add(vm("vm" + i + j, 1, 1));
				placements.add(new OptimizationPlan.Placement(vms.get(vms.size() - 1).getId(), pms[i].getId()));
			}
		}
		DataCenter datacenter = new DataCenter(pms, vms.toArray(new VirtualMachine[0]), NO_OVER_COMMIT);
		return new Experiment(datacenter, Configuration.enact(new Configuration(), placements.constructOptimizationPlan()));
	}

	/**
	 * Cores in use 0, 1, 2, 7, 7, 7 and 7 of 8: the four PMs loaded 7 of 8 share the threshold
	 * ratio, and the VMs of the two least-utilized PMs move onto them, while no VM may be on the
	 * empty PM 0. With every core in use, no PM can take them and there is no plan.
	 */
	@Test
	void consolidationEmptiesTheLeastUtilizedPMs() {
		ConstraintProgrammingMigrationConsolidation consolidation = new ConstraintProgrammingMigrationConsolidation(PMS_IN_USE);
		Experiment spread = getLoadedExperiment(0, 1, 2, 7, 7, 7, 7);
		OptimizationPlan[] plans = consolidation.getMigrationPermutationsConsolidation(spread.getDataCenter(),
				spread.getConfiguration(), 1, null);
		assertTrue(plans.length > 0);
		DataCenter datacenter = spread.getDataCenter();
		Configuration consolidated = Configuration.enact(spread.getConfiguration(), plans[0]);
		assertEquals(0, datacenter.getVirtualMachines(new PhysicalMachine.Id("pm1"), consolidated).length
				+ datacenter.getVirtualMachines(new PhysicalMachine.Id("pm2"), consolidated).length);

		Experiment full = getLoadedExperiment(8, 8, 8);
		assertEquals(0, consolidation.getMigrationPermutationsConsolidation(full.getDataCenter(), full.getConfiguration(), 1, null).length);
	}

	@Test
	void migrationWithNothingPlacedEndsWithAnEmptyPlan() throws IOException {
		Experiment experiment = Causa.getExperiment(1);
		Trace trace = Simulator.runExperiment(experiment, Causa.getAlgorithm(74, experiment.getDataCenter()), 20, false);
		assertEquals(1, trace.getOptimizationPlans().length);
		assertTrue(trace.getOptimizationPlans()[0].isEmpty());
	}

	@Test
	void consolidatingPlacementLeavesMorePMsEmptyThanBalancing() throws IOException {
		Experiment experiment = Causa.getExperiment(1);
		DataCenter datacenter = experiment.getDataCenter();
		double[] inUse = new double[2];
		for (int i = 0; i < inUse.length; i++) {
			Configuration configuration = run(experiment, Causa.getAlgorithm(i == 0 ? 62 : 68, 5, datacenter));
			assertEquals(0, datacenter.getUnplacedVirtualMachines(configuration).length);
			inUse[i] = PMS_IN_USE.getCost(datacenter, configuration);
		}
		assertTrue(inUse[1] < inUse[0], Arrays.toString(inUse));
	}

	/**
	 * PMs of 16 and 8 GB, and a second VM that fits on neither: 12 GB in one batch with another of
	 * 12 GB, or a step after one of 14 GB, 12 GB or 18 GB, which takes the average RAM ratio past
	 * 1.25. It stays unplaced.
	 */
	@Test
	void loadBalancingPlacementKeepsEachPMWithinItsRAM() {
		for (int[] ramAndPlacementsPerStep : new int[][] { { 12, 12, 2 }, { 14, 12, 1 }, { 14, 18, 1 } }) {
			PhysicalMachine[] pms = { pm("pm0", 8, 16), pm("pm1", 8, 8) };
			VirtualMachine[] vms = new VirtualMachine[2];
			for (int i = 0; i < vms.length; i++)
				vms[i] = vm("vm" + i, 1, ramAndPlacementsPerStep[i]);
			DataCenter datacenter = new DataCenter(pms, vms, NO_OVER_COMMIT);
			Configuration configuration = run(new Experiment(datacenter, new Configuration()),
					Causa.getAlgorithm(62, ramAndPlacementsPerStep[2], datacenter));

			assertEquals(1, datacenter.getUnplacedVirtualMachines(configuration).length);
		}
	}

	/**
	 * Nine cores asked of eight leave the batch without a solution, so each VM goes where the
	 * fewest PMs are in use and the one that fits nowhere stays unplaced.
	 */
	@Test
	void placementFallsBackToGreedyWhenTheBatchCannotBePacked() {
		PhysicalMachine[] pms = new PhysicalMachine[2];
		for (int i = 0; i < pms.length; i++)
			pms[i] = pm("pm" + i, 4, 16);
		int[] cores = { 2, 2, 4, 1 };
		VirtualMachine[] vms = new VirtualMachine[cores.length];
		for (int i = 0; i < vms.length; i++)
			vms[i] = vm("vm" + i, cores[i], 4);
		DataCenter datacenter = new DataCenter(pms, vms, NO_OVER_COMMIT);
		Configuration configuration = run(new Experiment(datacenter, new Configuration()),
				Causa.getAlgorithm(68, vms.length, datacenter));

		assertArrayEquals(new VirtualMachine[] { vms[3] }, datacenter.getUnplacedVirtualMachines(configuration));
		assertArrayEquals(datacenter.getPhysicalMachines(vms[0], configuration),
				datacenter.getPhysicalMachines(vms[1], configuration));
		assertEquals(2.0, PMS_IN_USE.getCost(datacenter, configuration));
	}
}
