/*
 * Changes only the size measure of the load-balancing model, so the average load and each PM's 0.8
 * and 1.2 bounds are computed from RAM.
 */
package se.melsanor.cs.ds.causa.algorithms;

import se.melsanor.cs.ds.causa.functions.cost.global.GlobalCostFunction;
import se.melsanor.cs.ds.causa.models.Machine;

/**
 * Balances as {@link ConstraintProgrammingMigrationLoadBalancing}, by RAM in place of CPU cores.
 */
public class ConstraintProgrammingMigrationLoadBalancingMemory extends ConstraintProgrammingMigrationLoadBalancing {

	public ConstraintProgrammingMigrationLoadBalancingMemory(GlobalCostFunction configurationCostFunction) {

		super(configurationCostFunction);
	}

	/**
	 * Called for PMs and VMs alike, so capacity and load share one unit.
	 */
	@Override
	protected int getSize(Machine machine) {
		return machine.getRAM();
	}
}
