/*
 * Swaps the size measure of the parent's consolidation model for RAM, so the loads and capacities
 * the parent reads through getSize are counted in RAM; both constructors pass their arguments
 * straight up.
 */
package se.melsanor.cs.ds.causa.algorithms;

import se.melsanor.cs.ds.causa.functions.cost.global.GlobalCostFunction;
import se.melsanor.cs.ds.causa.models.Machine;

/**
 * Consolidates as {@link ConstraintProgrammingMigrationConsolidation}, measuring RAM utilization
 * in place of CPU cores.
 */
public class ConstraintProgrammingMigrationConsolidationMemory extends ConstraintProgrammingMigrationConsolidation {

	public ConstraintProgrammingMigrationConsolidationMemory(GlobalCostFunction configurationCostFunction) {

		super(configurationCostFunction);
	}

	public ConstraintProgrammingMigrationConsolidationMemory(GlobalCostFunction configurationCostFunction,
			Terminator.Factory terminatorFactory) {

		super(configurationCostFunction, terminatorFactory);
	}

	/**
	 * Serves PMs and VMs alike, so a PM's size is its RAM capacity and a VM's size the RAM it
	 * uses, in one unit.
	 */
	@Override
	protected int getSize(Machine machine) {
		return machine.getRAM();
	}
}
