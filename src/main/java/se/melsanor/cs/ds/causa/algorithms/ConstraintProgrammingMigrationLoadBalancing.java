package se.melsanor.cs.ds.causa.algorithms;

import java.util.Arrays;

import org.jacop.constraints.binpacking.Binpacking;
import org.jacop.core.IntVar;
import org.jacop.core.IntervalDomain;
import org.jacop.core.Store;

import se.melsanor.cs.ds.causa.functions.cost.global.GlobalCostFunction;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.DataCenter.Configuration;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

/**
 * Balances the load by CPU cores: in each iteration VMs on PMs loaded above the data-center
 * average may move to PMs loaded below it, and the plan that lowers the global cost most is
 * enacted.
 */
public class ConstraintProgrammingMigrationLoadBalancing extends ConstraintProgrammingMigrationConsolidation {

	public ConstraintProgrammingMigrationLoadBalancing(GlobalCostFunction configurationCostFunction) {

		super(configurationCostFunction);
	}

	/**
	 * Replaces the consolidating model: a PM above the average keeps at least 0.8 times the
	 * average load and a PM below it takes at most 1.2 times; VMs elsewhere stay.
	 */
	@Override
	public OptimizationPlan[] getMigrationPermutationsConsolidation(DataCenter datacenter,
			Configuration configuration, int maxNoMigrations, Integer timeout) {

		PhysicalMachine[] pms = datacenter.getPhysicalMachines();
		VirtualMachine[] vms = datacenter.getPlacedNonMigratingVirtualMachines(configuration);
		double avg = (double) getSize(vms) / getSize(pms);
		boolean[] source = new boolean[pms.length];

		store = new Store();
		IntVar[] pms_cpu = new IntVar[pms.length];
		IntVar[] pms_mem = new IntVar[pms.length];
		IntVar[] pms_load = new IntVar[pms.length];
		// interval domains hold any PM indices; a small dense one only 64 in a row
		IntVar targets = new IntVar(store, "targets", new IntervalDomain());
		for (int i = 0; i < pms.length; i++) {
			int load = getSize(datacenter.getVirtualMachines(pms[i].getId(), configuration));
			int capacity = getSize(pms[i]);
			int min = 0, max = capacity;
			if (load > avg * capacity) {
				source[i] = true;
				min = (int) Math.floor(0.8 * avg * capacity);
			} else if (load < avg * capacity) {
				max = Math.min(capacity, (int) Math.ceil(1.2 * avg * capacity));
				targets.addDom(i, i);
			}
			pms_load[i] = new IntVar(store, "pm_load" + i, min, max);
			pms_cpu[i] = new IntVar(store, "pms_cpu" + i, 0, pms[i].getNrCPUCores());
			pms_mem[i] = new IntVar(store, "pm_mem" + i, 0, pms[i].getRAM());
		}

		IntVar[] allocation = new IntVar[vms.length];
		int[] vms_load = new int[vms.length];
		for (int i = 0; i < vms.length; i++) {
			PhysicalMachine host = datacenter.getPhysicalMachines(vms[i], configuration)[0];
			int hostNumber = Arrays.asList(pms).indexOf(host);
			allocation[i] = new IntVar(store, "vm" + i, new IntervalDomain(hostNumber, hostNumber));
			if (source[hostNumber])
				allocation[i].addDom(targets.domain);
			vms_load[i] = getSize(vms[i]);
		}
		store.impose(new Binpacking(allocation, pms_load, vms_load));
		return getMigrationPermutations(datacenter, configuration, allocation, pms_cpu, pms_mem);
	}
}
