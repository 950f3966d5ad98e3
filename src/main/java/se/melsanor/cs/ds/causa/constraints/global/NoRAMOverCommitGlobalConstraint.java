/*
 * Enforces across a data center that the RAM of the virtual machines on each physical machine does
 * not exceed that machine's RAM. It also derives one local no-over-commit constraint per physical
 * machine and none for virtual machines. satisfied and the derived constraints state the same rule
 * at two levels: the whole data center under a configuration, and single machines.
 */
package se.melsanor.cs.ds.causa.constraints.global;

import java.io.Serializable;

import se.melsanor.cs.ds.causa.constraints.local.NoRAMOverCommitPhysicalMachineConstraint;
import se.melsanor.cs.ds.causa.constraints.local.PhysicalMachineConstraint;
import se.melsanor.cs.ds.causa.constraints.local.VirtualMachineConstraint;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;

/**
 * <p>A {@link GlobalConstraint} that disallows over-committing of
 * memory.</p>
 */
public class NoRAMOverCommitGlobalConstraint
implements GlobalConstraint, Serializable {

	private static final long serialVersionUID = 1L;

	/** The singleton instance of NoRAMOverCommitGlobalConstraint. */
	public static final NoRAMOverCommitGlobalConstraint SINGLETON =
			new NoRAMOverCommitGlobalConstraint();

	/**
	 * The private constructor keeps SINGLETON as the only instance built by this class.
	 */
	private NoRAMOverCommitGlobalConstraint() {}

	@Override
	public boolean satisfied(DataCenter datacenter,
			DataCenter.Configuration configuration) {

		for (PhysicalMachine physicalMachine : datacenter.getPhysicalMachines()) {

			VirtualMachine[] virtualMachines = datacenter.getVirtualMachines(physicalMachine, configuration);

			// Strict comparison: VMs totalling exactly the machine's RAM are accepted, and one
			// unit more fails the whole data center.
			if (VirtualMachine.getRAM(virtualMachines) > physicalMachine.getRAM()) {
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

			// The result keeps the input's order and length.
			localconstraints[i] =
					NoRAMOverCommitPhysicalMachineConstraint.getInstance(physicalMachines[i].getId());
		}

		return localconstraints;
	}

	@Override
	public VirtualMachineConstraint[] deriveLocalConstraints(
			VirtualMachine[] virtualMachines) {

		// Returns a new empty array; the rule is about physical machines only.
		return new VirtualMachineConstraint[0];
	}

	@Override
	public String toString() {
		return this.getClass().getName();
	}
}
