/*
 * Tests placement, power control and machine selection on small hand-built data centers.
 * MolproBestFitPlacement must skip a PM whose RAM cannot fit the VM. ThresholdPowerControl must
 * propose powering up a spare PM when every PM holds a VM, and powering one down when none does.
 * The size selector and utilization metric are checked against values worked out from the
 * machines' cores and RAM.
 */
package se.melsanor.cs.ds.causa.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static se.melsanor.cs.ds.causa.models.DataCenterTest.cores;
import static se.melsanor.cs.ds.causa.models.DataCenterTest.pm;
import static se.melsanor.cs.ds.causa.models.DataCenterTest.vm;

import org.junit.jupiter.api.Test;

import se.melsanor.cs.ds.causa.constraints.global.GlobalConstraint;
import se.melsanor.cs.ds.causa.constraints.global.NoRAMOverCommitGlobalConstraint;
import se.melsanor.cs.ds.causa.functions.cost.local.MolproPlacementLocalCostFunction;
import se.melsanor.cs.ds.causa.models.AbstractMachine;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.Machine;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

class PlacementAndPowerControlTest {

	final GlobalConstraint[] noRAMOverCommit = { NoRAMOverCommitGlobalConstraint.SINGLETON };

	@Test
	void molproBestFitChoosesTheFasterStorageThatCanHost() {
		// The three PMs differ only in RAM and the fifth constructor argument. full has the
		// highest value of that argument but only 2 GB of RAM, below the VM's 4, so the RAM
		// constraint rules it out.
		PhysicalMachine slow = new PhysicalMachine(new PhysicalMachine.Id("slow"), cores(4), 8, 64, 2, 1, 1);
		PhysicalMachine fast = new PhysicalMachine(new PhysicalMachine.Id("fast"), cores(4), 8, 64, 5, 1, 1);
		PhysicalMachine full = new PhysicalMachine(new PhysicalMachine.Id("full"), cores(4), 2, 64, 9, 1, 1);
		VirtualMachine vm = new VirtualMachine(new VirtualMachine.Id("vm"), cores(1), 4, 16, 2, 1, 1);
		DataCenter datacenter = new DataCenter(new PhysicalMachine[] { slow, full, fast }, new VirtualMachine[] { vm },
				noRAMOverCommit);

		OptimizationPlan plan = new MolproBestFitPlacement(AbstractMachine.FirstComeFirstServeSelector.SINGLETON,
				MolproPlacementLocalCostFunction.SINGLETON).getOptimizationPlan(datacenter, new DataCenter.Configuration());
		// fast is chosen although it is listed last, so array order does not decide here.
		assertEquals("[PLACE vm @ fast]", java.util.Arrays.toString(plan.getActions()));
	}

	@Test
	void thresholdPowerControlPowersUpWhenLoadedAndDownWhenEmpty() {
		PhysicalMachine pm1 = pm("pm1", 4, 8), pm2 = pm("pm2", 4, 8);
		VirtualMachine a = vm("a", 1, 4), b = vm("b", 1, 4);
		// The control knows pm3, which is not among the data center's machines, and can propose it
		// for power-up.
		ThresholdPowerControl control = new ThresholdPowerControl(
				new PhysicalMachine.Id[] { pm1.getId(), pm2.getId(), new PhysicalMachine.Id("pm3") });
		DataCenter datacenter = new DataCenter(new PhysicalMachine[] { pm1, pm2 }, new VirtualMachine[] { a, b },
				noRAMOverCommit);
		DataCenter.Configuration loaded = DataCenter.Configuration.enact(new DataCenter.Configuration(),
				new OptimizationPlan(new OptimizationPlan.Action[] { new OptimizationPlan.Placement(a.getId(), pm1.getId()),
						new OptimizationPlan.Placement(b.getId(), pm2.getId()) }));

		// With a on pm1 and b on pm2, every PM in the data center is loaded.
		assertEquals("[POWER UP pm3]", java.util.Arrays.toString(control.getOptimizationPlan(datacenter, loaded).getActions()));
		// With nothing placed, the plan holds one action, powering down pm2, not pm1 as well.
		assertEquals("[POWER DOWN pm2]", java.util.Arrays.toString(
				control.getOptimizationPlan(datacenter, new DataCenter.Configuration()).getActions()));
	}

	@Test
	void sizeSelectorPicksTheLargestByItsMetricAndTheFirstOnTies() {
		VirtualMachine small = vm("small", 4, 2), large = vm("large", 1, 8), twin = vm("twin", 1, 8);
		Machine[] vms = { small, large, twin };
		// large and twin tie on RAM at 8, and the earlier one, large, is selected.
		assertEquals(large, new AbstractMachine.SizeSelector(AbstractMachine.RAMSizeMetric.SINGLETON).select(vms));
		assertEquals(small, new AbstractMachine.SizeSelector(AbstractMachine.WeightedCPUCoreRAMSizeMetric.getInstance(1.0)).select(vms));
		// 7.5 matches 0.5 × 5 cores + 0.5 × 10 GB, the two VMs' totals, not ratios of the PM's 8
		// cores and 16 GB.
		assertEquals(7.5, PhysicalMachine.WeightedCPUCoreRAMUtilizationMetric.getInstance(0.5)
				.getUtilization(pm("pm", 8, 16), new VirtualMachine[] { small, large }), 1e-9);
	}
}
