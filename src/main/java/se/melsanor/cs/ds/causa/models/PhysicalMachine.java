/*
 * Describes a physical host by id, labels and an optional network address, on top of the capacity
 * data inherited from AbstractMachine. It also measures how much of that capacity a given set of
 * virtual machines would use. Static helpers sum the virtual machines' cores, RAM or storage, and
 * instance methods divide those sums by the host's own capacity. UtilizationMetric implementations
 * turn the raw sums into a single score and can blend two metrics with a weight.
 */
package se.melsanor.cs.ds.causa.models;

public class PhysicalMachine extends AbstractMachine {
	private static final long serialVersionUID = 1L;

	/**
	 * Scores a host for a given set of virtual machines. The core and RAM metrics below ignore the
	 * host argument and return raw sums, not ratios.
	 */
	public static interface UtilizationMetric {
		double getUtilization(PhysicalMachine physicalMachine, VirtualMachine[] virtualMachines);
	}

	public static final int MIN_NRCPUS = 1;
	public static final int MAX_NRCPUS = 8;

	private final Id id;
	private final Label[] labels;

	private final String networkAddress;

	/**
	 * The shorter constructors delegate to the full one, supplying an empty label array and/or an
	 * empty network address.
	 */
	public PhysicalMachine(Id id, AbstractMachine.CPU[] cpus, int ram, int storageCapacity, int storagePerformance,
			int networkCapacity, int networkPerformance) {
		this(id, new Label[] {}, cpus, ram, storageCapacity, storagePerformance, networkCapacity,
				networkPerformance);
	}

	public PhysicalMachine(Id id, Label[] labels, AbstractMachine.CPU[] cpus, int ram, int storageCapacity,
			int storagePerformance, int networkCapacity, int networkPerformance) {
		this(id, labels, cpus, ram, storageCapacity, storagePerformance, networkCapacity, networkPerformance, "");
	}

	public PhysicalMachine(Id id, AbstractMachine.CPU[] cpus, int ram, int storageCapacity, int storagePerformance,
			int networkCapacity, int networkPerformance, String networkAddress) {
		this(id, new Label[] {}, cpus, ram, storageCapacity, storagePerformance, networkCapacity,
				networkPerformance, networkAddress);
	}

	public PhysicalMachine(Id id, Label[] labels, AbstractMachine.CPU[] cpus, int ram, int storageCapacity,
			int storagePerformance, int networkCapacity, int networkPerformance, String networkAddress) {

		super(cpus, ram, storageCapacity, storagePerformance, networkCapacity, networkPerformance);

		this.id = id;
		// Copies the label array so that neither the caller's array nor the results of getLabels
		// can change this machine's labels.
		this.labels = labels.clone();
		this.networkAddress = networkAddress;
	}

	public Id getId() {
		return id;
	}

	@Override
	public String getIdAsString() {
		return id.toString();
	}

	public Label[] getLabels() {
		return labels.clone();
	}

	/**
	 * Linear scan using equals, so its cost grows with the number of labels.
	 */
	public boolean hasLabel(Label label) {
		for (Label l : labels) {
			if (l.equals(label))
				return true;
		}
		return false;
	}

	public boolean hasNetworkAddress() {
		// The address counts as absent only when it is the empty string, which is what the
		// constructors without an address pass.
		return !networkAddress.isEmpty();
	}

	public String getNetworkAddress() {
		return networkAddress;
	}

	@Override
	public String toString() {
		return id.toString();
	}

	/**
	 * Sums the requested cores over the virtual machines. An empty array gives 0.
	 */
	public static int getCPUCoreUtilization(VirtualMachine[] vms) {
		int sum = 0;
		for (VirtualMachine vm : vms)
			sum += vm.getNrCPUCores();
		return sum;
	}

	public static int getRAMUtilization(VirtualMachine[] vms) {
		int sum = 0;
		for (VirtualMachine vm : vms)
			sum += vm.getRAM();
		return sum;
	}

	public static int getStorageUtilization(VirtualMachine[] vms) {
		int sum = 0;
		for (VirtualMachine vm : vms)
			sum += vm.getStorageCapacity();
		return sum;
	}

	/**
	 * Requested cores divided by host cores. For example, virtual machines of 2, 2 and 4 cores on
	 * an 8-core host give 8 / 8 = 1.0, and anything above 1.0 requests more cores than the host
	 * has.
	 */
	public double getCPUCoreUtilizationRatio(VirtualMachine[] vms) {
		return ((double) getCPUCoreUtilization(vms) / getNrCPUCores());
	}

	public double getRAMUtilizationRatio(VirtualMachine[] vms) {
		return ((double) getRAMUtilization(vms) / getRAM());
	}

	public double getStorageUtilizationRatio(VirtualMachine[] vms) {
		// A host reporting zero or negative storage capacity yields 0 instead of being divided by.
		int storage = getStorageCapacity();
		if (storage > 0)
			return ((double) getStorageUtilization(vms) / storage);
		else
			return 0;
	}

	public static class Id extends AbstractMachine.AbstractId {
		private static final long serialVersionUID = 1L;

		public Id(String value) {
			super(value);
		}
	}

	public static class Label extends AbstractMachine.AbstractLabel {
		private static final long serialVersionUID = 1L;

		public Label(String value) {
			super(value);
		}
	}

	/**
	 * Stateless, so one shared instance serves everyone, and the private constructor stops others
	 * from being created.
	 */
	public static class CPUCoreUtilizationMetric implements UtilizationMetric {
		public static UtilizationMetric SINGLETON = new CPUCoreUtilizationMetric();

		private CPUCoreUtilizationMetric() {
		}

		public double getUtilization(PhysicalMachine physicalMachine, VirtualMachine[] virtualMachines) {
			return PhysicalMachine.getCPUCoreUtilization(virtualMachines);
		}
	}

	public static class RAMUtilizationMetric implements UtilizationMetric {
		public static UtilizationMetric SINGLETON = new RAMUtilizationMetric();

		private RAMUtilizationMetric() {
		}

		public double getUtilization(PhysicalMachine physicalMachine, VirtualMachine[] virtualMachines) {
			return PhysicalMachine.getRAMUtilization(virtualMachines);
		}
	}

	/**
	 * Blends two metrics linearly, giving weight to metric1 and the rest to metric2. For example,
	 * weight 0.75 with 6 cores and 4096 RAM gives 0.75*6 + 0.25*4096 = 1028.5. This shows that raw
	 * sums on different scales dominate the result unless the weight compensates.
	 */
	public static class WeightedUtilizationMetric implements UtilizationMetric {
		public static final double MIN_WEIGHT = 0.0;
		public static final double MAX_WEIGHT = 1.0;

		private final UtilizationMetric metric1;
		private final UtilizationMetric metric2;
		private final double weight;

		private WeightedUtilizationMetric(UtilizationMetric metric1, UtilizationMetric metric2, double weight) {
			// The weight must lie in [0, 1] inclusive, which keeps both coefficients non-negative.
			if (weight < MIN_WEIGHT)
				throw new IllegalArgumentException();
			if (weight > MAX_WEIGHT)
				throw new IllegalArgumentException();

			this.metric1 = metric1;
			this.metric2 = metric2;
			this.weight = weight;
		}

		@Override
		public double getUtilization(PhysicalMachine physicalMachine, VirtualMachine[] virtualMachines) {
			double value1 = metric1.getUtilization(physicalMachine, virtualMachines);
			double value2 = metric2.getUtilization(physicalMachine, virtualMachines);
			return weight * value1 + (1 - weight) * value2;
		}

		public static UtilizationMetric getInstance(UtilizationMetric metric1, UtilizationMetric metric2,
				double weight) {
			return new WeightedUtilizationMetric(metric1, metric2, weight);
		}
	}

	/**
	 * Fixes the pair to core count (given the weight) and RAM (given the remainder), and is
	 * created only through getInstance.
	 */
	public static class WeightedCPUCoreRAMUtilizationMetric extends WeightedUtilizationMetric {
		private WeightedCPUCoreRAMUtilizationMetric(double weight) {
			super(CPUCoreUtilizationMetric.SINGLETON, RAMUtilizationMetric.SINGLETON, weight);
		}

		public static UtilizationMetric getInstance(double weight) {
			return new WeightedCPUCoreRAMUtilizationMetric(weight);
		}
	}
}
