/*
 * Rewards filling a physical machine's RAM: cost is the square root of its unused RAM share, and
 * zero when it hosts no VMs.
 */
package se.melsanor.cs.ds.causa.functions.cost.local;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class ServerConsolidationRAMLocalCostFunction implements LocalCostFunction
{
  public static final ServerConsolidationRAMLocalCostFunction SINGLETON = new ServerConsolidationRAMLocalCostFunction();
  
  private ServerConsolidationRAMLocalCostFunction()
  {
    
  }
  
  @Override
  public double getCost(PhysicalMachine physicalMachine, VirtualMachine[] virtualMachines)
  {
    if (virtualMachines.length < 1)
    {
      return 0.0;
    }
    
    double value /* [0.0, ∞] */ = physicalMachine.getRAMUtilizationRatio(virtualMachines);
    // At 0.36 utilization the cost is sqrt(0.64) = 0.8; at 1.0 or more it is 0, which keeps sqrt's
    // argument non-negative.
    return value < 1.0 ? Math.sqrt(1.0 - value) : 0.0;
  }
}
