/*
 * Requires one physical machine to keep a minimum amount of storage free after its virtual
 * machines are placed. isSubject applies only to the machine with the stored id, and only when
 * that machine reports a storage capacity above zero. satisfied subtracts the storage used by the
 * given virtual machines from the capacity and compares the remainder with the reservation.
 */
package se.melsanor.cs.ds.causa.constraints.local;

import java.io.Serializable;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class StorageReservationPhysicalMachineConstraint implements PhysicalMachineConstraint, Serializable {

	private static final long serialVersionUID = 1L;

	private static final int MIN_RESERVATION = 0;
	private static final int MAX_RESERVATION = 512;

	private final PhysicalMachine.Id physicalMachine;
	private final int reservation;

	private StorageReservationPhysicalMachineConstraint(final PhysicalMachine.Id physicalMachine,
	        final int reservation) {
		// The reservation must lie in 0..512. The exception message carries the rejected value, so
		// a reservation of 600 produces the message "600".
		if (reservation < MIN_RESERVATION) throw new IllegalArgumentException(Integer.toString(reservation));
		if (reservation > MAX_RESERVATION) throw new IllegalArgumentException(Integer.toString(reservation));
		this.physicalMachine = physicalMachine;
		this.reservation = reservation;
	}

	public int getReservation() {
		return reservation;
	}

	@Override
	public boolean isSubject(final PhysicalMachine physicalMachine) {
		// machines without storage are never subject to a reservation
		if (physicalMachine.getStorageCapacity() > 0) { return physicalMachine.getId().equals(this.physicalMachine); }
		return false;
	}

	@Override
	public boolean satisfied(final PhysicalMachine physicalMachine, final VirtualMachine[] virtualMachines) {
		// Utilization is computed from the virtual machine array alone, through a static method,
		// and does not depend on the machine instance.
		final int utilized = PhysicalMachine.getStorageUtilization(virtualMachines);
		// This value is negative when usage exceeds capacity, and then it fails against any
		// reservation, because reservations are never below zero.
		final int available = physicalMachine.getStorageCapacity() - utilized;
		// Example: a capacity of 1000 with 700 used leaves 300, which meets a reservation of 256
		// but not one of 512.
		return available >= reservation;
	}

	@Override
	public String toString() {
		return getClass().getName() + "(" + physicalMachine + "," + reservation + ")";
	}

	public static StorageReservationPhysicalMachineConstraint getInstance(final PhysicalMachine.Id physicalMachine,
	        final int reservation) {
		return new StorageReservationPhysicalMachineConstraint(physicalMachine, reservation);
	}
}
