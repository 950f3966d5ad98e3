/*
 * Requires every physical machine that has storage to keep at least a fixed amount of storage free
 * after its virtual machines are counted. getInstance validates and fixes that reservation.
 * satisfied checks it across the data center under a configuration, and deriveLocalConstraints
 * gives the same reservation to a local constraint for each machine that has storage. Machines
 * reporting no storage capacity are ignored in both paths, so the two views agree on which
 * machines the rule covers.
 */
package se.melsanor.cs.ds.causa.constraints.global;

import java.io.Serializable;
import java.util.ArrayList;

import se.melsanor.cs.ds.causa.constraints.local.PhysicalMachineConstraint;
import se.melsanor.cs.ds.causa.constraints.local.StorageReservationPhysicalMachineConstraint;
import se.melsanor.cs.ds.causa.constraints.local.VirtualMachineConstraint;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class StorageReservationGlobalConstraint
implements GlobalConstraint, Serializable {

	private static final long serialVersionUID = 1L;

	private static final int MIN_RESERVATION = 0;
	private static final int MAX_RESERVATION = 512;

	private final int reservation;

	/**
	 * Allows reservations from 0 to 512 inclusive; the exception message carries the rejected
	 * value, for example 600.
	 */
	private StorageReservationGlobalConstraint(int reservation) {

		if (reservation < MIN_RESERVATION) {
			throw new IllegalArgumentException(Integer.toString(reservation));
		}

		if (reservation > MAX_RESERVATION) {
			throw new IllegalArgumentException(Integer.toString(reservation));
		}

		this.reservation = reservation;
	}

	public int getReservation() {
		return reservation;
	}

	@Override
	public boolean satisfied(DataCenter datacenter,
			DataCenter.Configuration configuration) {

		for (PhysicalMachine physicalMachine : datacenter.getPhysicalMachines()) {

			// A machine with capacity of zero or less is skipped and can never make the check
			// fail.
			if (physicalMachine.getStorageCapacity() > 0) {

				VirtualMachine[] virtualMachines =
						datacenter.getVirtualMachines(physicalMachine, configuration);

				int utilized = PhysicalMachine.getStorageUtilization(virtualMachines);

				// Example: capacity 1000 with 600 used leaves 400, which fails a reservation of
				// 512 but passes one of 400, since only a strictly smaller amount fails.
				int available = physicalMachine.getStorageCapacity() - utilized;

				if (available < reservation) {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	public PhysicalMachineConstraint[] deriveLocalConstraints(
			PhysicalMachine[] physicalMachines) {

		ArrayList<PhysicalMachineConstraint> list =
				new ArrayList<PhysicalMachineConstraint>();

		for (PhysicalMachine pm : physicalMachines) {

			// Because of this filter the result can be shorter than the input, so its indexes need
			// not match the input's.
			if (pm.getStorageCapacity() > 0) {

				list.add(StorageReservationPhysicalMachineConstraint.getInstance(pm.getId(), reservation));
			}
		}

		return list.toArray(new PhysicalMachineConstraint[list.size()]);
	}

	@Override
	public VirtualMachineConstraint[] deriveLocalConstraints(
			VirtualMachine[] virtualMachines) {

		return new VirtualMachineConstraint[0];
	}

	@Override
	public String toString() {
		return this.getClass().getName() + "(" + reservation + ")";
	}

	public static StorageReservationGlobalConstraint getInstance(int reservation) {
		return new StorageReservationGlobalConstraint(reservation);
	}
}
