/*
 * Forbids giving the virtual machines on a physical machine more CPU cores than the machine has.
 * It is checked across the whole data center by satisfied and split into one local constraint per
 * machine by deriveLocalConstraints. The rule takes no parameter, so the private constructor
 * leaves SINGLETON as the only instance this class creates.
 */
package se.melsanor.cs.ds.causa.constraints.global;

import java.io.Serializable;

import se.melsanor.cs.ds.causa.constraints.local.NoCPUCoreOverCommitPhysicalMachineConstraint;
import se.melsanor.cs.ds.causa.constraints.local.PhysicalMachineConstraint;
import se.melsanor.cs.ds.causa.constraints.local.VirtualMachineConstraint;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

public class NoCPUCoreOverCommitGlobalConstraint
implements GlobalConstraint, Serializable {

	private static final long serialVersionUID = 1L;

	public static final NoCPUCoreOverCommitGlobalConstraint SINGLETON =
			new NoCPUCoreOverCommitGlobalConstraint();

	private NoCPUCoreOverCommitGlobalConstraint() {}

	@Override
	public boolean satisfied(DataCenter datacenter,
			DataCenter.Configuration configuration) {

		for (PhysicalMachine physicalMachine : datacenter.getPhysicalMachines()) {

			VirtualMachine[] virtualMachines = datacenter.getVirtualMachines(physicalMachine, configuration);

			// Equal counts pass: 8 VM cores on an 8-core machine is accepted, while 9 returns
			// false at once.
			if (VirtualMachine.getNrCPUCores(virtualMachines) > physicalMachine.getNrCPUCores()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public PhysicalMachineConstraint[] deriveLocalConstraints(
			PhysicalMachine[] physicalMachines) {

		PhysicalMachineConstraint[] localconstraints =
				new PhysicalMachineConstraint[physicalMachines.length];

		for (int i = 0; i < localconstraints.length; i++) {

			// Element i of the result belongs to machine i, so input and output lengths always
			// match.
			localconstraints[i] =
					NoCPUCoreOverCommitPhysicalMachineConstraint.getInstance(physicalMachines[i].getId());
		}

		return localconstraints;
	}

	@Override
	public VirtualMachineConstraint[] deriveLocalConstraints(
			VirtualMachine[] virtualMachines) {

		return new VirtualMachineConstraint[0];
	}

	@Override
	public String toString() {
		// The constraint has no parameter, so the class name alone identifies it.
		return this.getClass().getName();
	}
}
