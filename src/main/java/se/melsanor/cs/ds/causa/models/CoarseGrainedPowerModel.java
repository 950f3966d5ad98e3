package se.melsanor.cs.ds.causa.models;

/**
 * Linear power model: idle power plus the span up to peak power times the CPU-core utilization
 * ratio, which is capped at 1.
 */
public class CoarseGrainedPowerModel implements PowerModel {

	public static final double IDLE_POWER = 150.0;
	public static final double PEAK_POWER = 250.0;

	public static final CoarseGrainedPowerModel SINGLETON = new CoarseGrainedPowerModel();

	private CoarseGrainedPowerModel() {
	}

	@Override
	public double getPowerUtilization(PhysicalMachine physicalMachine, VirtualMachine[] virtualMachines) {
		double ratio = Math.min(1.0, physicalMachine.getCPUCoreUtilizationRatio(virtualMachines));
		return IDLE_POWER + (PEAK_POWER - IDLE_POWER) * ratio;
	}
}
