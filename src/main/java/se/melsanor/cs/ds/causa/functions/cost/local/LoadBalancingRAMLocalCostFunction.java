/*
 * Scores a physical machine by the squared gap between its RAM utilization ratio and a target,
 * which the factory derives once from a data center as total VM RAM over total PM RAM.
 */
package se.melsanor.cs.ds.causa.functions.cost.local;

import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class LoadBalancingRAMLocalCostFunction implements LocalCostFunction
{
  private final double target;
  
  private LoadBalancingRAMLocalCostFunction(double target)
  {
    this.target = target;
  }
  
  @Override
  public double getCost(PhysicalMachine physicalMachine, VirtualMachine[] virtualMachines)
  {
    double value = physicalMachine.getRAMUtilizationRatio(virtualMachines);
    double distance = Math.abs(target - value);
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
      int sumPMRAM = 0;
      for (PhysicalMachine pm : datacenter.getPhysicalMachines())
      {
        sumPMRAM += pm.getRAM();
      }
      
      int sumVMRAM = 0;
      for (VirtualMachine vm : datacenter.getVirtualMachines())
      {
        sumVMRAM += vm.getRAM();
      }
      
      // Casting to double first keeps the fraction: VM RAM 96 over PM RAM 128 gives 0.75, where
      // int division would give 0.
      double target = ((double) sumVMRAM) / sumPMRAM;
      return new LoadBalancingRAMLocalCostFunction(target);
    }
  }
}
