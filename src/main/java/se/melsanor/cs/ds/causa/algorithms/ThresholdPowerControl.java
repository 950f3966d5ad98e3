package se.melsanor.cs.ds.causa.algorithms;

import java.util.ArrayList;
import java.util.HashSet;

import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

/**
 * Decides one power action per call from RAM utilization ratios compared against a threshold.
 */
public class ThresholdPowerControl implements PowerControlAlgorithm {

	/**
	 * The default threshold limit, which is 25%. <br>
	 * The threshold limit is the load limit at which PMs will be
	 * powered up or down.
	 */
	public static final double DEFAULT_THRESHOLDLIMIT = 0.25;

	/** The complete set of possible PM ids. */
	private final PhysicalMachine.Id[] pmIds;
	private double threshold;

	public ThresholdPowerControl(PhysicalMachine.Id[] pmIds) {
		this(pmIds, DEFAULT_THRESHOLDLIMIT);
	}

	public ThresholdPowerControl(PhysicalMachine.Id[] pmIds,
			double ramLoadLimit) {

		// Cloned so later changes to the caller's array do not alter the set of known PM ids.
		this.pmIds = pmIds.clone();
		this.threshold = ramLoadLimit;
	}

	/**
	 * Returns the total number of {@link PhysicalMachine}s.
	 */
	public int getTotalNrPhysicalMachines() {
		return pmIds.length;
	}

	public double getThreshold() {
		return threshold;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	/**
	 * Returns the least loaded {@link PhysicalMachine}, which is the
	 * PM with the lowest RAM utilization ratio.
	 */
	private static PhysicalMachine getLeastLoadedPM(DataCenter datacenter,
			DataCenter.Configuration configuration) {

		PhysicalMachine candidate = null;
		double minRAMUtil = Double.MAX_VALUE;
		for (PhysicalMachine pm : datacenter.getPhysicalMachines()) {

			VirtualMachine[] vms =
					datacenter.getVirtualMachines(pm, configuration);

			double ramUtil = pm.getRAMUtilizationRatio(vms);

			if (ramUtil < minRAMUtil) {
				candidate = pm;
				minRAMUtil = ramUtil;
			}
		}

		return candidate;
	}

	private static PhysicalMachine[] getEmptyPMs(DataCenter datacenter,
			DataCenter.Configuration configuration) {

		ArrayList<PhysicalMachine> list = new ArrayList<PhysicalMachine>();

		for (PhysicalMachine pm : datacenter.getPhysicalMachines()) {
			if (datacenter.getVirtualMachines(pm, configuration).length < 1) {
				list.add(pm);
			}
		}

		return list.toArray(new PhysicalMachine[list.size()]);
	}

	private static PhysicalMachine[] getNonEmptyPMs(DataCenter datacenter,
			DataCenter.Configuration configuration) {

		ArrayList<PhysicalMachine> list = new ArrayList<PhysicalMachine>();

		for (PhysicalMachine pm : datacenter.getPhysicalMachines()) {
			if (datacenter.getVirtualMachines(pm, configuration).length > 0) {
				list.add(pm);
			}
		}

		return list.toArray(new PhysicalMachine[list.size()]);
	}

	private static double getLoadOfLeastLoadedPM(DataCenter datacenter,
			DataCenter.Configuration configuration, PhysicalMachine[] pms) {

		double minRAMUtil = Double.MAX_VALUE;
		for (PhysicalMachine pm : pms) {

			VirtualMachine[] vms =
					datacenter.getVirtualMachines(pm, configuration);

			double ramUtil = pm.getRAMUtilizationRatio(vms);

			if (ramUtil < minRAMUtil) {
				minRAMUtil = ramUtil;
			}
		}

		return minRAMUtil;
	}

	/**
	 * Returns the first id in the known list that is absent from the datacenter, or null when
	 * every known PM is present.
	 */
	private PhysicalMachine.Id getFirstPoweredDownPM(DataCenter datacenter) {

		HashSet<PhysicalMachine.Id> set = new HashSet<PhysicalMachine.Id>();

		for (PhysicalMachine pm : datacenter.getPhysicalMachines()) {
			set.add(pm.getId());
		}

		// First known PM id that is not present in the datacenter
		for (PhysicalMachine.Id pmId : pmIds) {
			if (!set.contains(pmId)) {
				return pmId;
			}
		}

		return null;
	}

	/**
	 * Returns the load of the {@link PhysicalMachine} with lowest RAM
	 * utilization ratio.
	 *
	 * <p>The load of a {@link PhysicalMachine} is its RAM utilization
	 * ratio.</p>
	 */
	public static double getLoadOfLeastLoadedPM(DataCenter datacenter,
			DataCenter.Configuration configuration) {

		PhysicalMachine llpm = getLeastLoadedPM(datacenter, configuration);
		// Only reached when the datacenter lists no PMs.
		if (llpm == null) {
			throw new IllegalStateException("unable to find least loaded PM");
		}

		return llpm.getRAMUtilizationRatio(datacenter.getVirtualMachines(llpm, configuration));
	}

	/**
	 * Returns the load of the {@link PhysicalMachine} with highest
	 * RAM utilization ratio.
	 *
	 * <p>The load of a {@link PhysicalMachine} is its RAM utilization
	 * ratio.</p>
	 */
	public static double getLoadOfMostLoadedPM(DataCenter datacenter,
			DataCenter.Configuration configuration) {

		// Double.MIN_VALUE is the smallest positive double, not a negative one, so with no PMs, or
		// every ratio at zero, this returns that tiny positive value.
		double maxRAMUtil = Double.MIN_VALUE;
		for (PhysicalMachine pm : datacenter.getPhysicalMachines()) {

			VirtualMachine[] vms =
					datacenter.getVirtualMachines(pm, configuration);

			double ramUtil = pm.getRAMUtilizationRatio(vms);

			if (ramUtil > maxRAMUtil) {
				maxRAMUtil = ramUtil;
			}
		}

		return maxRAMUtil;
	}

	/**
	 * Powering up is checked first, so an up decision wins over any power-down that would also
	 * apply.
	 */
	@Override
	public OptimizationPlan getOptimizationPlan(DataCenter datacenter,
			DataCenter.Configuration configuration) {

		int nrPMs = datacenter.getPhysicalMachines().length;

		int minNrPMs = 1;
		int maxNrPMs = pmIds.length;

		// Encountering capacity limit -> Power up PM
		if (nrPMs < maxNrPMs) {

			PhysicalMachine llpm = getLeastLoadedPM(datacenter, configuration);
			if (llpm == null) {
				throw new IllegalStateException("unable to find least loaded PM");
			}

			double ramUtil = llpm.getRAMUtilizationRatio(datacenter.getVirtualMachines(llpm, configuration));

			if (ramUtil > threshold) {
				PhysicalMachine.Id pmId = getFirstPoweredDownPM(datacenter);
				return new OptimizationPlan(new OptimizationPlan.PowerUp(pmId));
			}
		}

		// Power down an empty PM if possible
		if (nrPMs > minNrPMs) {

			PhysicalMachine[] emptyPMs =
					getEmptyPMs(datacenter, configuration);

			if (emptyPMs.length < 1) {
				return OptimizationPlan.EMPTY;
			}

			// With two or more empty PMs one can go without checking load, leaving at least one
			// empty PM for spare capacity.
			if (emptyPMs.length > 1) {
				// Power down the LAST empty PM
				return new OptimizationPlan(new OptimizationPlan.PowerDown(emptyPMs[emptyPMs.length - 1].getId()));
			}

			PhysicalMachine[] nonEmptyPMs =
					getNonEmptyPMs(datacenter, configuration);

			// With exactly one empty PM it is only shut down when some loaded PM is below the
			// threshold, suggesting the remaining PMs have room.
			double load = getLoadOfLeastLoadedPM(datacenter, configuration, nonEmptyPMs);

			if (load < threshold) {
				// Power down the only empty PM
				return new OptimizationPlan(new OptimizationPlan.PowerDown(emptyPMs[0].getId()));
			}
		}

		return OptimizationPlan.EMPTY;
	}
}
