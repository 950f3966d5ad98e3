package se.melsanor.cs.ds.causa.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.Machine;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

/**
 * Array helpers shared by the selectors, algorithms and constraints.
 */
public class Util {

	private static final Random RANDOM = new Random();

	private Util() {
	}

	/**
	 * A uniformly random element; an empty array throws IllegalArgumentException.
	 */
	public static <T> T getRandom(T[] array) {
		if (array.length < 1)
			throw new IllegalArgumentException();
		return array[RANDOM.nextInt(array.length)];
	}

	/**
	 * The machine the metric rates largest; on a tie the earlier one. An empty array throws
	 * IllegalArgumentException.
	 */
	public static <T extends Machine> T getLargest(T[] machines, Machine.SizeMetric sizeMetric) {
		if (machines.length < 1)
			throw new IllegalArgumentException();
		T largest = machines[0];
		for (T machine : machines)
			if (sizeMetric.getSize(machine) > sizeMetric.getSize(largest))
				largest = machine;
		return largest;
	}

	/**
	 * A new array holding the elements followed by the given one.
	 */
	public static <T> T[] merge(T[] array, T element) {
		T[] merged = Arrays.copyOf(array, array.length + 1);
		merged[array.length] = element;
		return merged;
	}

	public static <T> boolean contains(T[] array, T element) {
		for (T t : array)
			if (t.equals(element))
				return true;
		return false;
	}

	/**
	 * Tells whether every id belongs to one of the virtual machines.
	 */
	public static boolean containsAll(VirtualMachine[] virtualMachines, VirtualMachine.Id[] ids) {
		for (VirtualMachine.Id id : ids)
			if (countMembers(virtualMachines, new VirtualMachine.Id[] { id }) < 1)
				return false;
		return true;
	}

	/**
	 * How many of the virtual machines have an id in the group.
	 */
	public static int countMembers(VirtualMachine[] virtualMachines, VirtualMachine.Id[] group) {
		int count = 0;
		for (VirtualMachine vm : virtualMachines)
			if (contains(group, vm.getId()))
				count++;
		return count;
	}

	/**
	 * The PMs, in the given order, other than the VM's host that can host the VM.
	 */
	public static PhysicalMachine[] getHosts(DataCenter datacenter, DataCenter.Configuration configuration,
			VirtualMachine vm, PhysicalMachine[] pms) {
		List<PhysicalMachine> hosts = new ArrayList<PhysicalMachine>();
		PhysicalMachine[] source = datacenter.getPhysicalMachines(vm, configuration);
		for (PhysicalMachine pm : pms)
			if (!contains(source, pm) && datacenter.canHost(pm.getId(), vm.getId(), configuration))
				hosts.add(pm);
		return hosts.toArray(new PhysicalMachine[hosts.size()]);
	}
}
