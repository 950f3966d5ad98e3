/*
 * Ignores the hosted VMs and scores a physical machine as the negative of its storage performance,
 * so performance 5 costs -5 and faster storage lowers the cost; one shared instance exists.
 */
package se.melsanor.cs.ds.causa.functions.cost.local;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class MolproPlacementLocalCostFunction implements LocalCostFunction
{
  public static final MolproPlacementLocalCostFunction SINGLETON = new MolproPlacementLocalCostFunction();
  
  private MolproPlacementLocalCostFunction()
  {
    
  }
  
  @Override
  public double getCost(PhysicalMachine physicalMachine, VirtualMachine[] virtualMachines)
  {
    return -1 * physicalMachine.getStoragePerformance();
  }
}
