/*
 * Scores a physical machine by the squared gap between its CPU core utilization ratio and a
 * target. The nested factory sets that target once from a data center as total VM cores divided by
 * total PM cores, so machines above and below the average load are penalized alike.
 */
package se.melsanor.cs.ds.causa.functions.cost.local;

import se.melsanor.cs.ds.causa.models.AbstractMachine;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class LoadBalancingCPUCoreLocalCostFunction implements LocalCostFunction
{
  private final double target;
  
  private LoadBalancingCPUCoreLocalCostFunction(double target)
  {
    this.target = target;
  }
  
  @Override
  public double getCost(PhysicalMachine physicalMachine, VirtualMachine[] virtualMachines)
  {
    double value = physicalMachine.getCPUCoreUtilizationRatio(virtualMachines);
    double distance = Math.abs(target - value);
    // Squaring makes gaps of +0.2 and -0.2 both cost 0.04, and the cost grows faster than the gap.
    return distance * distance;
  }

  /* ----------------------------------------------------------------------- *
   * Factory
   * ----------------------------------------------------------------------- */
  
  public static class Factory
  {
    public static final Factory SINGLETON = new Factory();
    
    public LocalCostFunction getInstance(DataCenter datacenter)
    {
      int sumPMCPUCores = 0;
      for (PhysicalMachine pm : datacenter.getPhysicalMachines())
      {
        for (AbstractMachine.CPU cpu : pm.getCPUs())
        {
          sumPMCPUCores += cpu.getCores().length;
        }
      }
      
      int sumVMCPUCores = 0;
      for (VirtualMachine vm : datacenter.getVirtualMachines())
      {
        for (AbstractMachine.CPU cpu : vm.getCPUs())
        {
          sumVMCPUCores += cpu.getCores().length;
        }
      }
      
      // 24 VM cores over 48 PM cores give a target of 0.5; with no PM cores the double division
      // yields infinity or NaN instead of throwing.
      double target = ((double) sumVMCPUCores) / sumPMCPUCores;
      return new LoadBalancingCPUCoreLocalCostFunction(target);
    }
  }
}
