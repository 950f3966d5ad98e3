package se.melsanor.cs.ds.causa.functions.cost.local;

import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

/**
 * Local cost that penalises a machine whose CPU cores and RAM are used unevenly, which leaves one
 * of them stranded.
 */
public class ResourceFragmentationCPUCoreRAMLocalCostFunction implements LocalCostFunction
{
  public static final ResourceFragmentationCPUCoreRAMLocalCostFunction SINGLETON = new ResourceFragmentationCPUCoreRAMLocalCostFunction();

  private ResourceFragmentationCPUCoreRAMLocalCostFunction()
  {

  }

  @Override
  public double getCost(PhysicalMachine physicalMachine, VirtualMachine[] virtualMachines)
  {
    if (virtualMachines.length < 1)
    {
      return 0.0;
    }

    double cpu = physicalMachine.getCPUCoreUtilizationRatio(virtualMachines);
    double ram = physicalMachine.getRAMUtilizationRatio(virtualMachines);
    return Math.abs(cpu - ram);
  }
}
