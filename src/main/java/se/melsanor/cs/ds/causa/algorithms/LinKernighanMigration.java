/*
 * getChain builds a chain of up to MAX_DEPTH migrations on a working configuration. Each step
 * takes the single migration of lowest global cost among the VMs not yet moved, and the chain
 * length at which the cost was lowest is remembered. The base class's iterate enacts that prefix
 * and calls getChain again from the result while the terminator allows, stopping on an empty
 * prefix.
 */
package se.melsanor.cs.ds.causa.algorithms;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.melsanor.cs.ds.causa.algorithms.IterativeOptimizationAlgorithm.Terminator;
import se.melsanor.cs.ds.causa.functions.cost.global.GlobalCostFunction;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.DataCenter.Configuration;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.OptimizationPlan.Migration;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;
import se.melsanor.cs.ds.causa.util.Util;

/**
 * Variable-depth migration search: each iteration chains best single migrations, even uphill, and
 * enacts the chain prefix of lowest global cost when it beats the starting cost.
 */
public class LinKernighanMigration extends AbstractIterativeOptimizationAlgorithm {

	/** Longest chain of migrations one iteration explores. */
	private static final int MAX_DEPTH = 5;

	/**
	 * The default terminator allows exactly one iteration, so a call returns at most one chain
	 * prefix.
	 */
	public LinKernighanMigration(GlobalCostFunction configurationCostFunction) {

		super(configurationCostFunction, new AbstractIterativeOptimizationAlgorithm.IterationLimitTerminator.Factory(
				1));
	}

	public LinKernighanMigration(GlobalCostFunction configurationCostFunction, Terminator.Factory terminatorFactory) {

		super(configurationCostFunction, terminatorFactory);
	}

	/**
	 * Returns the chain prefix of lowest cost, or the empty plan when no prefix costs less than the
	 * configuration.
	 */
	private OptimizationPlan getChain(DataCenter datacenter, Configuration configuration) {

		PhysicalMachine[] pms = datacenter.getPhysicalMachines();
		List<OptimizationPlan.Action> chain = new ArrayList<OptimizationPlan.Action>();
		// Lets each VM move at most once per chain, so a later step cannot simply move the same VM
		// back.
		Set<VirtualMachine> moved = new HashSet<VirtualMachine>();
		Configuration chainConfiguration = configuration;
		double bestCost = configurationCostFunction.getCost(datacenter, configuration);
		// A length of 0 stands for the starting configuration; a prefix replaces it only when its
		// cost is strictly lower, so on a tie the shorter prefix wins.
		int bestLength = 0;

		for (int depth = 0; depth < MAX_DEPTH; depth++) {

			// the best next migration, taken even when it raises the cost
			double stepCost = Double.MAX_VALUE;
			Migration step = null;
			VirtualMachine stepVM = null;
			Configuration stepConfiguration = null;
			// Candidates and their hosts are recomputed from the chain configuration at each
			// depth, so they reflect the migrations already in the chain.
			for (VirtualMachine vm : datacenter.getPlacedNonMigratingVirtualMachines(chainConfiguration)) {

				if (moved.contains(vm)) {
					continue;
				}

				PhysicalMachine source = datacenter.getPhysicalMachines(vm, chainConfiguration)[0];
				for (PhysicalMachine pm : Util.getHosts(datacenter, chainConfiguration,
						vm, pms)) {

					Migration migration = new Migration(vm.getId(), source.getId(), pm.getId());
					Configuration migrationConfiguration = Configuration.enact(chainConfiguration,
							new OptimizationPlan(migration));
					double cost = configurationCostFunction.getCost(datacenter, migrationConfiguration);

					// The strict comparison keeps the first of several equal-cost migrations, in
					// the order of VMs and then hosts.
					if (cost < stepCost) {

						stepCost = cost;
						step = migration;
						stepVM = vm;
						stepConfiguration = migrationConfiguration;
					}
				}
			}

			// No unmoved VM has a host left, so the chain ends before MAX_DEPTH.
			if (step == null) {
				break;
			}

			chain.add(step);
			moved.add(stepVM);
			chainConfiguration = stepConfiguration;
			// Example: from a start cost of 10, steps costing 11, 8 and 9 give bestCost 8 and
			// bestLength 2, so the uphill first step is kept because it led to the drop.
			if (stepCost < bestCost) {

				bestCost = stepCost;
				bestLength = chain.size();
			}
		}

		// subList takes only the best prefix; with bestLength 0 no action is carried into the
		// plan.
		return new OptimizationPlan(chain.subList(0, bestLength).toArray(new OptimizationPlan.Action[bestLength]));
	}

	@Override
	public OptimizationPlan getOptimizationPlan(DataCenter datacenter, Configuration configuration) {

		// Each iteration starts a fresh chain from the configuration the previous prefix produced,
		// so the moved set does not carry over.
		return iterate(configuration, c -> getChain(datacenter, c));
	}
}
