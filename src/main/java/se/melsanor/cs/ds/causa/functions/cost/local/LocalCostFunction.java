package se.melsanor.cs.ds.causa.functions.cost.local;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

/**
 * Cost of one physical machine running the given virtual machines; lower is better.
 */
public interface LocalCostFunction
{
  double getCost(PhysicalMachine physicalMachine, VirtualMachine[] virtualMachines);
}
