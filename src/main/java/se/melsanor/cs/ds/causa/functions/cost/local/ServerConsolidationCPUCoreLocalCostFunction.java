/*
 * Rewards filling a physical machine's CPU cores: cost is the square root of its unused core
 * share, and zero when it hosts no VMs.
 */
package se.melsanor.cs.ds.causa.functions.cost.local;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class ServerConsolidationCPUCoreLocalCostFunction implements LocalCostFunction
{
  public static final ServerConsolidationCPUCoreLocalCostFunction SINGLETON = new ServerConsolidationCPUCoreLocalCostFunction();
  
  private ServerConsolidationCPUCoreLocalCostFunction()
  {
    
  }
  
  @Override
  public double getCost(PhysicalMachine physicalMachine, VirtualMachine[] virtualMachines)
  {
    if (virtualMachines.length < 1)
    {
      return 0.0;
    }
    
    double value /* [0.0, ∞] */ = physicalMachine.getCPUCoreUtilizationRatio(virtualMachines);
    // At 0.75 utilization the cost is sqrt(0.25) = 0.5; at 1.0 or more it is 0, which keeps sqrt's
    // argument non-negative.
    return value < 1.0 ? Math.sqrt(1.0 - value) : 0.0;
  }
}
