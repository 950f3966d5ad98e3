/*
 * Supplies the machine factories other tests import statically, and checks DataCenter.canHost and
 * Configuration.enact. cores builds one CPU of n cores at 2000 each. pm and vm fix every other
 * constructor value, so test machines differ only in id, cores and RAM. The enact test shows that
 * configurations act as values. Each enact returns a new configuration and leaves its input as it
 * was, so earlier configurations can still be queried after later steps.
 */
package se.melsanor.cs.ds.causa.models;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import se.melsanor.cs.ds.causa.constraints.global.GlobalConstraint;
import se.melsanor.cs.ds.causa.constraints.global.NoCPUCoreOverCommitGlobalConstraint;
import se.melsanor.cs.ds.causa.constraints.global.NoRAMOverCommitGlobalConstraint;
import se.melsanor.cs.ds.causa.constraints.local.VMAntiAffinityVirtualMachineConstraint;
import se.melsanor.cs.ds.causa.constraints.local.VirtualMachineConstraint;
import se.melsanor.cs.ds.causa.models.DataCenter.Configuration;
import se.melsanor.cs.ds.causa.models.OptimizationPlan.Action;

public class DataCenterTest {

	/**
	 * Always a single CPU; n is its core count.
	 */
	public static AbstractMachine.CPU[] cores(int n) {
		AbstractMachine.CPU.Core[] cores = new AbstractMachine.CPU.Core[n];
		for (int i = 0; i < n; i++)
			cores[i] = new AbstractMachine.CPU.Core(2000);
		return new AbstractMachine.CPU[] { new AbstractMachine.CPU(cores) };
	}

	public static PhysicalMachine pm(String id, int cores, int ram) {
		return new PhysicalMachine(new PhysicalMachine.Id(id), cores(cores), ram, 64, 1, 1, 1);
	}

	public static VirtualMachine vm(String id, int cores, int ram) {
		return new VirtualMachine(new VirtualMachine.Id(id), cores(cores), ram, 1, 1, 1, 1);
	}

	/**
	 * Both PMs have 4 cores and 8 GB. a and b take 2 cores and 4 GB each, and c takes 1 core and 6
	 * GB.
	 */
	final PhysicalMachine pm1 = pm("pm1", 4, 8), pm2 = pm("pm2", 4, 8);
	final VirtualMachine a = vm("a", 2, 4), b = vm("b", 2, 4), c = vm("c", 1, 6);
	final GlobalConstraint[] noOverCommit = { NoCPUCoreOverCommitGlobalConstraint.SINGLETON,
			NoRAMOverCommitGlobalConstraint.SINGLETON };

	/**
	 * All actions go into one plan and are enacted together.
	 */
	static Configuration enact(Configuration configuration, Action... actions) {
		return Configuration.enact(configuration, new OptimizationPlan(actions));
	}

	@Test
	void canHostRefusesOverCommitAndBrokenVirtualMachineConstraints() {
		VirtualMachineConstraint apart = VMAntiAffinityVirtualMachineConstraint.getInstance(a.getId(), b.getId());
		DataCenter datacenter = new DataCenter(new PhysicalMachine[] { pm1, pm2 }, new VirtualMachine[] { a, b, c },
				noOverCommit, new VirtualMachineConstraint[] { apart });
		Configuration configuration = enact(new Configuration(), new OptimizationPlan.Placement(a.getId(), pm1.getId()));

		// b fits pm1's cores and RAM but not beside a; c is subject to nothing but RAM would go past 8
		assertFalse(datacenter.canHost(pm1.getId(), b.getId(), configuration));
		// c would bring pm1 to 4 + 6 = 10 GB, over its 8 GB.
		assertFalse(datacenter.canHost(pm1.getId(), c.getId(), configuration));
		assertTrue(datacenter.canHost(pm2.getId(), b.getId(), configuration));
		// a moving onto the PM it is on counts once
		assertTrue(datacenter.canHost(pm1.getId(), a.getId(), configuration));

		DataCenter unconstrained = new DataCenter(new PhysicalMachine[] { pm1, pm2 }, new VirtualMachine[] { a, b, c },
				new GlobalConstraint[0]);
		// With no global constraints, the RAM over-commit refused above is allowed.
		assertTrue(unconstrained.canHost(pm1.getId(), c.getId(), configuration));
	}

	@Test
	void enactAppliesEachActionKindToANewConfiguration() {
		DataCenter datacenter = new DataCenter(new PhysicalMachine[] { pm1, pm2 }, new VirtualMachine[] { a, b, c },
				noOverCommit);
		Configuration empty = new Configuration();
		// a and b together fill pm1 exactly: 4 cores and 8 GB.
		Configuration placed = enact(empty, new OptimizationPlan.Placement(a.getId(), pm1.getId()),
				new OptimizationPlan.Placement(b.getId(), pm1.getId()));
		assertArrayEquals(new VirtualMachine[] { c }, datacenter.getUnplacedVirtualMachines(placed));
		assertEquals(3, datacenter.getUnplacedVirtualMachines(empty).length);

		// The migration names both the source and the target PM.
		Configuration migrated = enact(placed, new OptimizationPlan.Migration(b.getId(), pm1.getId(), pm2.getId()));
		assertArrayEquals(new PhysicalMachine[] { pm2 }, datacenter.getPhysicalMachines(b, migrated));
		assertArrayEquals(new VirtualMachine[] { a }, datacenter.getVirtualMachines(pm1, migrated));

		// Terminating a removes it from its host as well.
		Configuration terminated = enact(migrated, new OptimizationPlan.Termination(a.getId()));
		assertEquals(0, datacenter.getPhysicalMachines(a, terminated).length);
		assertEquals(0, datacenter.getVirtualMachines(pm1, terminated).length);

		Configuration powered = enact(terminated, new OptimizationPlan.PowerDown(pm1.getId()),
				new OptimizationPlan.PowerUp(pm1.getId()));
		// Powering pm1 down and back up leaves a configuration equal to the one before.
		assertEquals(terminated, powered);
		// placed still shows both VMs on pm1 after the later enacts, so enact never changed it.
		assertEquals(2, datacenter.getVirtualMachines(pm1, placed).length);
	}
}
