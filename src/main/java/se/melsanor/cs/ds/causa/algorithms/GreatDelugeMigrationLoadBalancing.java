package se.melsanor.cs.ds.causa.algorithms;

import se.melsanor.cs.ds.causa.functions.cost.global.GlobalCostFunction;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.DataCenter.Configuration;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;
import se.melsanor.cs.ds.causa.util.Util;

/**
 * Great-deluge migration search: each iteration walks through random migrations whose cost stays
 * at or below a sinking level, and migrates each VM straight to its host in the best configuration
 * seen when that beats the starting cost.
 */
public class GreatDelugeMigrationLoadBalancing extends AbstractIterativeOptimizationAlgorithm {

	/** Random migrations proposed in one iteration. */
	private static final int NR_PROPOSALS = 1000;

	/** Factor the level is multiplied by after each proposal. */
	private static final double LEVEL_FACTOR = 0.999;

	public GreatDelugeMigrationLoadBalancing(GlobalCostFunction configurationCostFunction) {

		super(configurationCostFunction, new AbstractIterativeOptimizationAlgorithm.IterationLimitTerminator.Factory(
				1));
	}

	/**
	 * Returns one migration per VM whose host differs in the best configuration, or the empty plan
	 * when nothing beat the configuration.
	 */
	private OptimizationPlan getWalk(DataCenter datacenter, Configuration configuration) {

		PhysicalMachine[] pms = datacenter.getPhysicalMachines();
		VirtualMachine[] vms = datacenter.getPlacedNonMigratingVirtualMachines(configuration);
		double level = configurationCostFunction.getCost(datacenter, configuration);
		double bestCost = level;
		Configuration bestConfiguration = configuration;
		Configuration walkConfiguration = configuration;

		for (int i = 0; i < NR_PROPOSALS && vms.length > 0; i++, level *= LEVEL_FACTOR) {

			VirtualMachine vm = Util.getRandom(vms);
			PhysicalMachine[] hosts = Util.getHosts(datacenter, walkConfiguration, vm,
					pms);
			if (hosts.length < 1) {
				continue;
			}

			PhysicalMachine source = datacenter.getPhysicalMachines(vm, walkConfiguration)[0];
			Configuration proposal = Configuration.enact(walkConfiguration, new OptimizationPlan(
					new OptimizationPlan.Migration(vm.getId(), source.getId(), Util.getRandom(hosts).getId())));
			double cost = configurationCostFunction.getCost(datacenter, proposal);

			if (cost <= level) {

				walkConfiguration = proposal;
				if (cost < bestCost) {

					bestCost = cost;
					bestConfiguration = proposal;
				}
			}
		}

		OptimizationPlan.Builder builder = new OptimizationPlan.Builder();
		for (VirtualMachine vm : vms) {

			PhysicalMachine source = datacenter.getPhysicalMachines(vm, configuration)[0];
			PhysicalMachine destination = datacenter.getPhysicalMachines(vm, bestConfiguration)[0];
			if (!source.equals(destination)) {
				builder.add(new OptimizationPlan.Migration(vm.getId(), source.getId(), destination.getId()));
			}
		}
		return builder.constructOptimizationPlan();
	}

	@Override
	public OptimizationPlan getOptimizationPlan(DataCenter datacenter, Configuration configuration) {

		return iterate(configuration, c -> getWalk(datacenter, c));
	}
}
