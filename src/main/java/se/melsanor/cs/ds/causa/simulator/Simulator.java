package se.melsanor.cs.ds.causa.simulator;

import java.util.ArrayList;
import java.util.Arrays;

import se.melsanor.cs.ds.causa.algorithms.OptimizationAlgorithm;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

/**
 * Runs an algorithm on an experiment step by step and records each step's plan in a trace.
 */
public class Simulator {

	/**
	 * From the experiment's configuration, each step asks the algorithm for a plan, enacts and
	 * records it. The run stops after nrIterations steps or after a step whose plan is empty.
	 */
	public static Trace runExperiment(Experiment experiment, OptimizationAlgorithm algorithm, int nrIterations,
			boolean verbose) {
		final DataCenter datacenter = experiment.getDataCenter();
		DataCenter.Configuration configuration = experiment.getConfiguration();
		final ArrayList<OptimizationPlan> plans = new ArrayList<OptimizationPlan>();

		for (int i = 0; i < nrIterations; i++) {
			final OptimizationPlan plan = algorithm.getOptimizationPlan(datacenter, configuration);
			configuration = DataCenter.Configuration.enact(configuration, plan);
			plans.add(plan);
			if (verbose) {
				System.out.println("step " + (i + 1));
				plan.print();
			}
			if (plan.isEmpty())
				break;
		}

		return new Trace(experiment, plans.toArray(new OptimizationPlan[plans.size()]));
	}

	/**
	 * Prints each PM with its VMs and the cores and RAM they use of it.
	 */
	public static void print(DataCenter datacenter, DataCenter.Configuration configuration) {
		for (PhysicalMachine pm : datacenter.getPhysicalMachines()) {
			final VirtualMachine[] vms = datacenter.getVirtualMachines(pm, configuration);
			System.out.println(pm + " cores " + PhysicalMachine.getCPUCoreUtilization(vms) + "/" + pm.getNrCPUCores()
					+ " RAM " + PhysicalMachine.getRAMUtilization(vms) + "/" + pm.getRAM() + " " + Arrays.toString(vms));
		}
	}

	/**
	 * Prints each VM with its cores and RAM.
	 */
	public static void print(VirtualMachine[] virtualMachines) {
		for (VirtualMachine vm : virtualMachines)
			System.out.println(vm + " cores " + vm.getNrCPUCores() + " RAM " + vm.getRAM());
	}
}
