package se.melsanor.cs.ds.causa.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.melsanor.cs.ds.causa.constraints.global.GlobalConstraint;
import se.melsanor.cs.ds.causa.constraints.local.PhysicalMachineConstraint;
import se.melsanor.cs.ds.causa.constraints.local.VirtualMachineConstraint;

/**
 * The powered-on physical machines, the virtual machines, and the constraints they run under.
 * Which virtual machine runs where is kept apart, in a {@link Configuration}.
 */
public class DataCenter implements Serializable {
	private static final long serialVersionUID = 1L;

	private final PhysicalMachine[] physicalMachines;
	private final VirtualMachine[] virtualMachines;
	private final GlobalConstraint[] globalConstraints;
	private final VirtualMachineConstraint[] virtualMachineConstraints;

	/* lookup tables, rebuilt on first use after deserialization */
	private transient Map<PhysicalMachine.Id, PhysicalMachine> physicalMachinesById;
	private transient Map<VirtualMachine.Id, VirtualMachine> virtualMachinesById;

	public DataCenter(PhysicalMachine[] physicalMachines, VirtualMachine[] virtualMachines,
			GlobalConstraint[] globalConstraints) {
		this(physicalMachines, virtualMachines, globalConstraints, new VirtualMachineConstraint[0]);
	}

	public DataCenter(PhysicalMachine[] physicalMachines, VirtualMachine[] virtualMachines,
			GlobalConstraint[] globalConstraints, VirtualMachineConstraint[] virtualMachineConstraints) {
		this.physicalMachines = physicalMachines.clone();
		this.virtualMachines = virtualMachines.clone();
		this.globalConstraints = globalConstraints.clone();
		this.virtualMachineConstraints = virtualMachineConstraints.clone();
	}

	public PhysicalMachine[] getPhysicalMachines() {
		return physicalMachines.clone();
	}

	public VirtualMachine[] getVirtualMachines() {
		return virtualMachines.clone();
	}

	private PhysicalMachine getPhysicalMachine(PhysicalMachine.Id id) {
		if (physicalMachinesById == null) {
			Map<PhysicalMachine.Id, PhysicalMachine> map = new HashMap<PhysicalMachine.Id, PhysicalMachine>();
			for (PhysicalMachine pm : physicalMachines)
				map.put(pm.getId(), pm);
			physicalMachinesById = map;
		}
		return physicalMachinesById.get(id);
	}

	private VirtualMachine getVirtualMachine(VirtualMachine.Id id) {
		if (virtualMachinesById == null) {
			Map<VirtualMachine.Id, VirtualMachine> map = new HashMap<VirtualMachine.Id, VirtualMachine>();
			for (VirtualMachine vm : virtualMachines)
				map.put(vm.getId(), vm);
			virtualMachinesById = map;
		}
		return virtualMachinesById.get(id);
	}

	public VirtualMachine[] getVirtualMachines(PhysicalMachine physicalMachine, Configuration configuration) {
		return getVirtualMachines(physicalMachine.getId(), configuration);
	}

	/**
	 * The virtual machines of this data center that the configuration puts on the physical machine.
	 */
	public VirtualMachine[] getVirtualMachines(PhysicalMachine.Id physicalMachine, Configuration configuration) {
		List<VirtualMachine> list = new ArrayList<VirtualMachine>();
		for (VirtualMachine.Id id : configuration.getVirtualMachines(physicalMachine)) {
			VirtualMachine vm = getVirtualMachine(id);
			if (vm != null)
				list.add(vm);
		}
		return list.toArray(new VirtualMachine[list.size()]);
	}

	/**
	 * The physical machine hosting the virtual machine, or an empty array when it is unplaced.
	 */
	public PhysicalMachine[] getPhysicalMachines(VirtualMachine virtualMachine, Configuration configuration) {
		PhysicalMachine.Id id = configuration.getPhysicalMachine(virtualMachine.getId());
		PhysicalMachine pm = (id == null) ? null : getPhysicalMachine(id);
		return (pm == null) ? new PhysicalMachine[0] : new PhysicalMachine[] { pm };
	}

	public VirtualMachine[] getUnplacedVirtualMachines(Configuration configuration) {
		return getVirtualMachines(configuration, false);
	}

	/**
	 * The placed virtual machines. A plan's migrations are enacted at once, so none is mid-way.
	 */
	public VirtualMachine[] getPlacedNonMigratingVirtualMachines(Configuration configuration) {
		return getVirtualMachines(configuration, true);
	}

	private VirtualMachine[] getVirtualMachines(Configuration configuration, boolean placed) {
		List<VirtualMachine> list = new ArrayList<VirtualMachine>();
		for (VirtualMachine vm : virtualMachines)
			if ((getPhysicalMachines(vm, configuration).length > 0) == placed)
				list.add(vm);
		return list.toArray(new VirtualMachine[list.size()]);
	}

	/**
	 * Tells whether the physical machine, with its virtual machines plus this one (moved there if it
	 * is placed elsewhere), satisfies every physical machine constraint derived for it and every
	 * virtual machine constraint whose subject is this virtual machine or one already there.
	 */
	public boolean canHost(PhysicalMachine.Id physicalMachine, VirtualMachine.Id virtualMachine,
			Configuration configuration) {
		PhysicalMachine pm = getPhysicalMachine(physicalMachine);
		VirtualMachine vm = getVirtualMachine(virtualMachine);
		if (pm == null || vm == null)
			return false;

		List<VirtualMachine> list = new ArrayList<VirtualMachine>(Arrays.asList(getVirtualMachines(physicalMachine, configuration)));
		if (!list.contains(vm))
			list.add(vm);
		VirtualMachine[] vms = list.toArray(new VirtualMachine[list.size()]);

		List<VirtualMachineConstraint> vmConstraints = new ArrayList<VirtualMachineConstraint>(Arrays.asList(virtualMachineConstraints));
		for (GlobalConstraint constraint : globalConstraints) {
			for (PhysicalMachineConstraint local : constraint.deriveLocalConstraints(new PhysicalMachine[] { pm }))
				if (local.isSubject(pm) && !local.satisfied(pm, vms))
					return false;
			vmConstraints.addAll(Arrays.asList(constraint.deriveLocalConstraints(virtualMachines)));
		}

		for (VirtualMachineConstraint local : vmConstraints) {
			boolean subject = false;
			for (VirtualMachine v : vms)
				subject |= local.isSubject(v);
			if (subject && !local.satisfied(pm, vms))
				return false;
		}
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DataCenter))
			return false;
		DataCenter rhs = (DataCenter) o;
		// constraints have no equals of their own; their text names their class and parameters
		return Arrays.equals(physicalMachines, rhs.physicalMachines)
				&& Arrays.equals(virtualMachines, rhs.virtualMachines)
				&& Arrays.toString(globalConstraints).equals(Arrays.toString(rhs.globalConstraints))
				&& Arrays.toString(virtualMachineConstraints).equals(Arrays.toString(rhs.virtualMachineConstraints));
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(physicalMachines) + Arrays.hashCode(virtualMachines);
	}

	/**
	 * Which physical machine each virtual machine is on. Configurations are never changed; enacting
	 * a plan gives a new one.
	 */
	public static class Configuration implements Serializable {
		private static final long serialVersionUID = 1L;

		private final HashMap<VirtualMachine.Id, PhysicalMachine.Id> placements;

		/* hosted virtual machines per physical machine, built on first use */
		private transient Map<PhysicalMachine.Id, List<VirtualMachine.Id>> hosted;

		/**
		 * A configuration with nothing placed.
		 */
		public Configuration() {
			this(new HashMap<VirtualMachine.Id, PhysicalMachine.Id>());
		}

		private Configuration(HashMap<VirtualMachine.Id, PhysicalMachine.Id> placements) {
			this.placements = placements;
		}

		PhysicalMachine.Id getPhysicalMachine(VirtualMachine.Id virtualMachine) {
			return placements.get(virtualMachine);
		}

		List<VirtualMachine.Id> getVirtualMachines(PhysicalMachine.Id physicalMachine) {
			if (hosted == null) {
				Map<PhysicalMachine.Id, List<VirtualMachine.Id>> map = new HashMap<PhysicalMachine.Id, List<VirtualMachine.Id>>();
				for (Map.Entry<VirtualMachine.Id, PhysicalMachine.Id> entry : placements.entrySet())
					map.computeIfAbsent(entry.getValue(), k -> new ArrayList<VirtualMachine.Id>()).add(entry.getKey());
				hosted = map;
			}
			List<VirtualMachine.Id> list = hosted.get(physicalMachine);
			return (list == null) ? new ArrayList<VirtualMachine.Id>() : list;
		}

		/**
		 * Returns the configuration after the plan, leaving this one as it was: a placement puts the
		 * VM on the PM, a migration moves it to the destination and a termination removes it; power
		 * actions leave the placements as they are.
		 */
		public static Configuration enact(Configuration configuration, OptimizationPlan plan) {
			HashMap<VirtualMachine.Id, PhysicalMachine.Id> placements = new HashMap<VirtualMachine.Id, PhysicalMachine.Id>(configuration.placements);
			for (OptimizationPlan.Action action : plan.getActions()) {
				if (action instanceof OptimizationPlan.Placement) {
					OptimizationPlan.Placement placement = (OptimizationPlan.Placement) action;
					placements.put(placement.getVirtualMachine(), placement.getPhysicalMachine());
				} else if (action instanceof OptimizationPlan.Migration) {
					OptimizationPlan.Migration migration = (OptimizationPlan.Migration) action;
					placements.put(migration.getVirtualMachine(), migration.getDestinationPhysicalMachine());
				} else if (action instanceof OptimizationPlan.Termination) {
					placements.remove(((OptimizationPlan.Termination) action).getVirtualMachine());
				}
			}
			return new Configuration(placements);
		}

		@Override
		public boolean equals(Object o) {
			return (o instanceof Configuration) && placements.equals(((Configuration) o).placements);
		}

		@Override
		public int hashCode() {
			return placements.hashCode();
		}
	}
}
