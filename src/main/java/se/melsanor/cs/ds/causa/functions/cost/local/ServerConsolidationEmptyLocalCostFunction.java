package se.melsanor.cs.ds.causa.functions.cost.local;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

/**
 * Local cost of 1 for a machine in use and 0 for an empty one, so the global sum counts the
 * machines in use.
 */
public class ServerConsolidationEmptyLocalCostFunction implements LocalCostFunction
{
  public static final ServerConsolidationEmptyLocalCostFunction SINGLETON = new ServerConsolidationEmptyLocalCostFunction();

  private ServerConsolidationEmptyLocalCostFunction()
  {

  }

  @Override
  public double getCost(PhysicalMachine physicalMachine, VirtualMachine[] virtualMachines)
  {
    return virtualMachines.length < 1 ? 0.0 : 1.0;
  }
}
