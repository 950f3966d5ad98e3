/*
 * Models an optimization plan as a copied array of actions on physical and virtual machines:
 * placing, migrating or terminating a virtual machine, and powering a physical machine up or down.
 * Each action reports the machine ids it touches through two set-returning methods, and the plan
 * unions those sets across all its actions. A plan is built directly from an array, built step by
 * step through Builder, or made by concatenating existing plans with merge. Once built, its action
 * array is only handed out as a copy.
 */
package se.melsanor.cs.ds.causa.models;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class OptimizationPlan implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared plan with zero actions, so isEmpty returns true and both machine-id sets come back
	 * empty.
	 */
	public static final OptimizationPlan EMPTY = new OptimizationPlan(new Action[] {});

	/**
	 * A single step of a plan. Every concrete action here builds a new set on each getter call, so
	 * callers may modify the returned set without affecting the action.
	 */
	public interface Action {
		/**
		 * Returns the set of references to {@link PhysicalMachine}s involved in this
		 * action.
		 * 
		 * @return the set of relevant physical machine references
		 */
		public Set<PhysicalMachine.Id> getPhysicalMachines();

		/**
		 * Returns the set of references to {@link VirtualMachine}s involved in this
		 * action.
		 * 
		 * @return the set of relevant virtual machine references
		 */
		public Set<VirtualMachine.Id> getVirtualMachines();
	}

	/**
	 * Common base that makes every concrete action serializable, so a whole plan can be serialized
	 * with its actions.
	 */
	public static abstract class SerializableAction implements Action, Serializable {
		private static final long serialVersionUID = 1L;

		protected SerializableAction() {
		}
	}

	/**
	 * Base for actions on exactly one virtual machine: the virtual-machine set always holds just
	 * that id, while subclasses decide which physical machines are involved.
	 */
	public static abstract class VirtualMachineAction extends SerializableAction {
		private static final long serialVersionUID = 1L;

		protected final VirtualMachine.Id virtualMachine;

		public VirtualMachineAction(VirtualMachine.Id virtualMachine) {
			this.virtualMachine = virtualMachine;
		}

		public VirtualMachine.Id getVirtualMachine() {
			return virtualMachine;
		}

		@Override
		public Set<VirtualMachine.Id> getVirtualMachines() {
			Set<VirtualMachine.Id> set = new HashSet<VirtualMachine.Id>();
			set.add(virtualMachine);
			return set;
		}
	}

	/**
	 * Puts a virtual machine on one physical machine, which is the only physical machine this
	 * action reports.
	 */
	public static class Placement extends VirtualMachineAction {
		private static final long serialVersionUID = 1L;

		private final PhysicalMachine.Id physicalMachine;

		public Placement(VirtualMachine.Id virtualMachine, PhysicalMachine.Id physicalMachine) {
			super(virtualMachine);
			// The check runs after super has already stored the id, so a null virtual machine
			// still aborts construction, with IllegalStateException.
			if (virtualMachine == null)
				throw new IllegalStateException();

			this.physicalMachine = physicalMachine;
		}

		public PhysicalMachine.Id getPhysicalMachine() {
			return physicalMachine;
		}

		@Override
		public Set<PhysicalMachine.Id> getPhysicalMachines() {
			Set<PhysicalMachine.Id> set = new HashSet<PhysicalMachine.Id>();
			set.add(physicalMachine);
			return set;
		}

		@Override
		public String toString() {
			return "PLACE " + virtualMachine + " @ " + physicalMachine;
		}
	}

	/**
	 * Moves a virtual machine between two physical machines, and both of them are reported as
	 * involved.
	 */
	public static class Migration extends VirtualMachineAction {
		private static final long serialVersionUID = 1L;

		private final PhysicalMachine.Id sourcePhysicalMachine;
		private final PhysicalMachine.Id desinationPhysicalMachine;

		public Migration(VirtualMachine.Id virtualMachine, PhysicalMachine.Id sourcePhysicalMachine,
				PhysicalMachine.Id destinationPhysicalMachine) {
			super(virtualMachine);
			this.sourcePhysicalMachine = sourcePhysicalMachine;
			this.desinationPhysicalMachine = destinationPhysicalMachine;
		}

		public PhysicalMachine.Id getSourcePhysicalMachine() {
			return sourcePhysicalMachine;
		}

		public PhysicalMachine.Id getDestinationPhysicalMachine() {
			return desinationPhysicalMachine;
		}

		@Override
		public Set<PhysicalMachine.Id> getPhysicalMachines() {
			// If source and destination are equal by equals, the set collapses to one element, so
			// callers should not assume it has size two.
			Set<PhysicalMachine.Id> set = new HashSet<PhysicalMachine.Id>();
			set.add(sourcePhysicalMachine);
			set.add(desinationPhysicalMachine);
			return set;
		}

		@Override
		public String toString() {
			return "MIGRATE " + virtualMachine + " from " + sourcePhysicalMachine + " to "
					+ desinationPhysicalMachine;
		}
	}

	/**
	 * Removes a virtual machine without naming any host, so it adds nothing to the plan's
	 * physical-machine set.
	 */
	public static class Termination extends VirtualMachineAction {
		private static final long serialVersionUID = 1L;

		public Termination(VirtualMachine.Id virtualMachine) {
			super(virtualMachine);
		}

		@Override
		public Set<PhysicalMachine.Id> getPhysicalMachines() {
			return new HashSet<PhysicalMachine.Id>();
		}

		@Override
		public String toString() {
			return "TERMINATE " + virtualMachine;
		}
	}

	/**
	 * Base for actions on one physical machine. PowerUp and PowerDown involve no virtual machines
	 * and return empty sets for them.
	 */
	public static abstract class PhysicalMachineAction extends SerializableAction {
		private static final long serialVersionUID = 1L;

		protected final PhysicalMachine.Id physicalMachine;

		public PhysicalMachineAction(PhysicalMachine.Id physicalMachine) {
			this.physicalMachine = physicalMachine;
		}

		public PhysicalMachine.Id getPhysicalMachine() {
			return physicalMachine;
		}

		@Override
		public Set<PhysicalMachine.Id> getPhysicalMachines() {
			Set<PhysicalMachine.Id> set = new HashSet<PhysicalMachine.Id>();
			set.add(physicalMachine);
			return set;
		}
	}

	public static class PowerUp extends PhysicalMachineAction {
		private static final long serialVersionUID = 1L;

		public PowerUp(PhysicalMachine.Id physicalMachine) {
			super(physicalMachine);
		}

		@Override
		public Set<VirtualMachine.Id> getVirtualMachines() {
			return new HashSet<VirtualMachine.Id>();
		}

		@Override
		public String toString() {
			return "POWER UP " + physicalMachine;
		}
	}

	public static class PowerDown extends PhysicalMachineAction {
		private static final long serialVersionUID = 1L;

		public PowerDown(PhysicalMachine.Id physicalMachine) {
			super(physicalMachine);
		}

		@Override
		public Set<VirtualMachine.Id> getVirtualMachines() {
			return new HashSet<VirtualMachine.Id>();
		}

		@Override
		public String toString() {
			return "POWER DOWN " + physicalMachine;
		}
	}

	/**
	 * Holds the actions in the order they were given. It is private and copied on the way in and
	 * out, so a plan cannot change after it is constructed.
	 */
	private final Action[] actions;

	public OptimizationPlan(Action action) {
		this(new Action[] { action });
	}

	public OptimizationPlan(Action[] actions) {
		// Cloning copies the array but not the actions, so later writes to the caller's array do
		// not alter the plan.
		this.actions = actions.clone();
	}

	public boolean isEmpty() {
		return actions.length < 1;
	}

	public int getNrActions() {
		return actions.length;
	}

	public Action[] getActions() {
		return actions.clone();
	}

	/**
	 * Takes the union over all actions, so a machine touched by several actions appears once. For
	 * example, PowerUp pm1 followed by Migration vm1 pm1→pm2 yields {pm1, pm2}.
	 */
	public Set<PhysicalMachine.Id> getPhysicalMachines() {
		Set<PhysicalMachine.Id> set = new HashSet<PhysicalMachine.Id>();
		for (Action action : actions)
			set.addAll(action.getPhysicalMachines());
		return set;
	}

	public Set<VirtualMachine.Id> getVirtualMachines() {
		Set<VirtualMachine.Id> set = new HashSet<VirtualMachine.Id>();
		for (Action action : actions)
			set.addAll(action.getVirtualMachines());
		return set;
	}

	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		// Writes a header with the action count, then one indented line per action using that
		// action's toString.
		pw.println("OPT PLAN (" + actions.length + " action(s))");
		for (Action action : actions)
			pw.println("  " + action);
		pw.flush();

		return sw.toString();
	}

	public void print() {
		System.out.print(this.toString());
	}

	/**
	 * Collects actions in insertion order. Each constructOptimizationPlan call snapshots the
	 * current list into a new plan, so the builder can keep growing afterwards.
	 */
	public static class Builder {
		private final ArrayList<Action> list;

		public Builder() {
			this.list = new ArrayList<Action>();
		}

		public void add(Action action) {
			list.add(action);
		}

		public void addAll(Action[] actions) {
			Collections.addAll(list, actions);
		}

		public OptimizationPlan constructOptimizationPlan() {
			Action[] actions = list.toArray(new Action[list.size()]);
			return new OptimizationPlan(actions);
		}
	}

	/**
	 * Concatenates the actions plan by plan in array order, keeping duplicates. For example, plans
	 * of 2 and 3 actions give one plan of 5.
	 */
	public static OptimizationPlan merge(OptimizationPlan[] plans) {
		ArrayList<Action> list = new ArrayList<Action>();

		for (OptimizationPlan plan : plans)
			for (Action action : plan.actions)
				list.add(action);

		return new OptimizationPlan(list.toArray(new Action[list.size()]));
	}
}
