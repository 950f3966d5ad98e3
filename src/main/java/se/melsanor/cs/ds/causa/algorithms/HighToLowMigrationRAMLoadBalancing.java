package se.melsanor.cs.ds.causa.algorithms;

import java.util.Arrays;
import java.util.Comparator;

import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.DataCenter.Configuration;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;
import se.melsanor.cs.ds.causa.util.Util;

/**
 * Migrates one VM per call off the PM with the highest RAM utilization ratio, to the least loaded
 * PM that can host it, picking the VM whose move narrows the RAM ratio gap between the two most.
 */
public class HighToLowMigrationRAMLoadBalancing implements OptimizationAlgorithm {

	public static final HighToLowMigrationRAMLoadBalancing SINGLETON = new HighToLowMigrationRAMLoadBalancing();

	private HighToLowMigrationRAMLoadBalancing() {
	}

	private static double getRAMUtilizationRatio(DataCenter datacenter, Configuration configuration,
			PhysicalMachine pm) {
		return pm.getRAMUtilizationRatio(datacenter.getVirtualMachines(pm, configuration));
	}

	@Override
	public OptimizationPlan getOptimizationPlan(DataCenter datacenter, Configuration configuration) {

		PhysicalMachine[] pms = datacenter.getPhysicalMachines();
		Arrays.sort(pms, Comparator.comparingDouble(pm -> getRAMUtilizationRatio(datacenter, configuration, pm)));
		PhysicalMachine source = pms[pms.length - 1];
		double sourceRatio = getRAMUtilizationRatio(datacenter, configuration, source);

		// Only a move that narrows the gap qualifies; ties keep the earlier VM.
		double candidateNarrowing = 0;
		OptimizationPlan.Migration candidateAction = null;
		for (VirtualMachine vm : datacenter.getVirtualMachines(source, configuration)) {

			PhysicalMachine[] hosts = Util.getHosts(datacenter, configuration, vm, pms);
			if (hosts.length < 1) {
				continue;
			}

			// the hosts keep the ascending order of the ratios, so the first is the least loaded
			PhysicalMachine destination = hosts[0];
			double gap = sourceRatio - getRAMUtilizationRatio(datacenter, configuration, destination);
			double shift = (double) vm.getRAM() / source.getRAM() + (double) vm.getRAM() / destination.getRAM();
			double narrowing = gap - Math.abs(gap - shift);

			if (narrowing > candidateNarrowing) {

				candidateAction = new OptimizationPlan.Migration(vm.getId(), source.getId(), destination.getId());
				candidateNarrowing = narrowing;
			}
		}

		if (candidateAction == null) {
			return OptimizationPlan.EMPTY;
		}

		return new OptimizationPlan(candidateAction);
	}
}
