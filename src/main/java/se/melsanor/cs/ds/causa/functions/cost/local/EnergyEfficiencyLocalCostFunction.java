/*
 * Costs a physical machine by the power a power model reports for it and its VMs, scaled by the
 * share of its RAM left unused, so fuller machines cost less. getInstance wraps one power model
 * per instance, and getCost calls that model on every evaluation.
 */
package se.melsanor.cs.ds.causa.functions.cost.local;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.PowerModel;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class EnergyEfficiencyLocalCostFunction implements LocalCostFunction
{
  private final PowerModel powerModel;
  
  /* ----------------------------------------------------------------------- *
   * Constructors
   * ----------------------------------------------------------------------- */
  
  private EnergyEfficiencyLocalCostFunction(PowerModel powerModel)
  {
    this.powerModel = powerModel;
  }
  
  /* ----------------------------------------------------------------------- *
   * `LocalCostFunction` implementation
   * ----------------------------------------------------------------------- */
 
  @Override
  public double getCost(PhysicalMachine physicalMachine, VirtualMachine[] virtualMachines)
  {
    // A machine with no VMs costs zero, and neither the ratio nor the power model is called.
    if (virtualMachines.length < 1)
    {
      return 0.0;
    }
    
    double fillRatio /*  [0           ,  ∞]  */ = physicalMachine.getRAMUtilizationRatio(virtualMachines);
    double value = powerModel.getPowerUtilization(physicalMachine, virtualMachines);
    // A fill ratio of 0.75 and power 200 give 0.25 * 200 = 50; a ratio above 1 gives a negative
    // cost.
    return (1.0 - fillRatio) * value;
  }
  
  /* ----------------------------------------------------------------------- *
   * Functions
   * ----------------------------------------------------------------------- */
  
  public static EnergyEfficiencyLocalCostFunction getInstance(PowerModel powerModel)
  {
    return new EnergyEfficiencyLocalCostFunction(powerModel);
  }
}
