package se.melsanor.cs.ds.causa.models;

/**
 * Tells how much power a physical machine draws while running the given virtual machines.
 */
public interface PowerModel {

	double getPowerUtilization(PhysicalMachine physicalMachine, VirtualMachine[] virtualMachines);
}
