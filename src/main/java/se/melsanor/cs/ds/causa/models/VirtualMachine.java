/*
 * Models a virtual machine whose resources are held by the abstract machine parent. This class
 * adds an id, which serves as both of its string forms, and a fixed set of labels that can be
 * queried.
 */
package se.melsanor.cs.ds.causa.models;

/**
 * Virtual machine with an id and labels on top of the shared machine resources.
 */
public class VirtualMachine extends AbstractMachine {
	private static final long serialVersionUID = 1L;

	private final Id id;
	private final Label[] labels;

	public VirtualMachine(Id id, AbstractMachine.CPU[] cpus, int ram, int storageCapacity, int storagePerformance,
			int networkCapacity, int networkPerformance) {
		// Delegates with an empty label array, so hasLabel is false for every label.
		this(id, new Label[] {}, cpus, ram, storageCapacity, storagePerformance, networkCapacity, networkPerformance);
	}

	public VirtualMachine(Id id, Label[] labels, AbstractMachine.CPU[] cpus, int ram, int storageCapacity,
			int storagePerformance, int networkCapacity, int networkPerformance) {

		super(cpus, ram, storageCapacity, storagePerformance, networkCapacity, networkPerformance);

		this.id = id;
		// Cloning means a caller that later changes its own array cannot change this machine's
		// labels.
		this.labels = labels.clone();
	}

	public Id getId() {
		return id;
	}

	@Override
	public String getIdAsString() {
		return id.toString();
	}

	/**
	 * Scans the labels in order using equals and stops at the first match. Duplicates are
	 * harmless, and an empty set always gives false.
	 */
	public boolean hasLabel(Label label) {
		for (Label l : labels) {
			if (l.equals(label))
				return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return id.toString();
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
}
