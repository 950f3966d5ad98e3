package se.melsanor.cs.ds.causa.simulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import se.melsanor.cs.ds.causa.Causa;
import se.melsanor.cs.ds.causa.constraints.global.GlobalConstraint;
import se.melsanor.cs.ds.causa.constraints.global.NoCPUCoreOverCommitGlobalConstraint;
import se.melsanor.cs.ds.causa.constraints.global.NoRAMOverCommitGlobalConstraint;
import se.melsanor.cs.ds.causa.models.AbstractMachine;
import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.Machine;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;
import se.melsanor.cs.ds.causa.models.PhysicalMachine;
import se.melsanor.cs.ds.causa.models.VirtualMachine;
import se.melsanor.cs.ds.causa.util.Util;

/**
 * A data center and the configuration an algorithm starts from.
 */
public class Experiment implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Plain-text description of the Ulm sample cluster. */
	public static final String ULM_DATA = Causa.DIR_DATA + "ulm.txt";

	/** Random experiments add VMs until they ask for this share of the cores or the RAM. */
	public static final double RANDOM_LOAD = 0.7;

	private static final Random RANDOM = new Random();

	private final DataCenter datacenter;
	private final DataCenter.Configuration configuration;

	public Experiment(DataCenter datacenter, DataCenter.Configuration configuration) {
		this.datacenter = datacenter;
		this.configuration = configuration;
	}

	public DataCenter getDataCenter() {
		return datacenter;
	}

	public DataCenter.Configuration getConfiguration() {
		return configuration;
	}

	private static GlobalConstraint[] getConstraints() {
		return new GlobalConstraint[] { NoCPUCoreOverCommitGlobalConstraint.SINGLETON,
				NoRAMOverCommitGlobalConstraint.SINGLETON };
	}

	private static AbstractMachine.CPU[] getCPUs(int nrCPUs, int nrCores, int frequency) {
		AbstractMachine.CPU.Core[] cores = new AbstractMachine.CPU.Core[nrCores];
		for (int i = 0; i < nrCores; i++)
			cores[i] = new AbstractMachine.CPU.Core(frequency);
		AbstractMachine.CPU[] cpus = new AbstractMachine.CPU[nrCPUs];
		for (int i = 0; i < nrCPUs; i++)
			cpus[i] = new AbstractMachine.CPU(cores);
		return cpus;
	}

	public static Experiment getUlmPlacementExperiment() throws IOException {
		return getUlmExperiment(false);
	}

	public static Experiment getUlmMigrationExperiment() throws IOException {
		return getUlmExperiment(true);
	}

	/**
	 * Reads the Ulm sample cluster. Each line is a '#' comment or one machine:
	 * <code>pm id cpus coresPerCPU frequency ram storageCapacity storagePerformance networkCapacity networkPerformance</code>
	 * or <code>vm id cores frequency ram storageCapacity storagePerformance networkCapacity networkPerformance host</code>.
	 * The placement experiment leaves every VM unplaced; the migration one puts each on its host.
	 */
	private static Experiment getUlmExperiment(boolean placed) throws IOException {
		List<PhysicalMachine> pms = new ArrayList<PhysicalMachine>();
		List<VirtualMachine> vms = new ArrayList<VirtualMachine>();
		OptimizationPlan.Builder placements = new OptimizationPlan.Builder();

		for (String line : Files.readAllLines(new File(ULM_DATA).toPath())) {
			String[] f = line.trim().split("\\s+");
			if (f[0].isEmpty() || f[0].startsWith("#"))
				continue;
			// the numbers between the id and, on a vm line, the host
			int[] v = new int[f.length - (f[0].equals("vm") ? 3 : 2)];
			for (int i = 0; i < v.length; i++)
				v[i] = Integer.parseInt(f[i + 2]);
			if (f[0].equals("pm")) {
				pms.add(new PhysicalMachine(new PhysicalMachine.Id(f[1]), getCPUs(v[0], v[1], v[2]), v[3], v[4], v[5],
						v[6], v[7]));
			} else if (f[0].equals("vm")) {
				VirtualMachine.Id id = new VirtualMachine.Id(f[1]);
				vms.add(new VirtualMachine(id, getCPUs(1, v[0], v[1]), v[2], v[3], v[4], v[5], v[6]));
				placements.add(new OptimizationPlan.Placement(id, new PhysicalMachine.Id(f[f.length - 1])));
			} else {
				throw new IOException("unknown line in " + ULM_DATA + ": " + line);
			}
		}

		DataCenter datacenter = new DataCenter(pms.toArray(new PhysicalMachine[pms.size()]),
				vms.toArray(new VirtualMachine[vms.size()]), getConstraints());
		DataCenter.Configuration configuration = new DataCenter.Configuration();
		if (placed)
			configuration = DataCenter.Configuration.enact(configuration, placements.constructOptimizationPlan());
		return new Experiment(datacenter, configuration);
	}

	private static PhysicalMachine[] getRandomPhysicalMachines(int nrPMs) {
		PhysicalMachine[] pms = new PhysicalMachine[nrPMs];
		for (int i = 0; i < nrPMs; i++) {
			int nrCPUs = 1 + RANDOM.nextInt(2);
			int nrCores = 4 << RANDOM.nextInt(2);
			int frequency = 2000 + 100 * RANDOM.nextInt(11);
			int ram = 16 << RANDOM.nextInt(3);
			int storage = 32 + RANDOM.nextInt(AbstractMachine.MAX_STORAGECAPACITY - 31);
			pms[i] = new PhysicalMachine(new PhysicalMachine.Id("pm" + (i + 1)), getCPUs(nrCPUs, nrCores, frequency),
					ram, storage, 1 + RANDOM.nextInt(5), 10, 1 + RANDOM.nextInt(5));
		}
		return pms;
	}

	/**
	 * New random VMs, added until they ask for RANDOM_LOAD of the cores or of the RAM.
	 */
	private static VirtualMachine[] getRandomVirtualMachines(PhysicalMachine[] pms) {
		List<VirtualMachine> vms = new ArrayList<VirtualMachine>();
		int cores = 0;
		int ram = 0;
		while (cores < RANDOM_LOAD * PhysicalMachine.getNrCPUCores(pms) && ram < RANDOM_LOAD * PhysicalMachine.getRAM(pms)) {
			VirtualMachine vm = new VirtualMachine(new VirtualMachine.Id("vm" + (vms.size() + 1)),
					getCPUs(1, 1 + RANDOM.nextInt(4), 2000), 1 << RANDOM.nextInt(4), 1 + RANDOM.nextInt(8),
					1 + RANDOM.nextInt(5), 1, 1 + RANDOM.nextInt(5));
			cores += vm.getNrCPUCores();
			ram += vm.getRAM();
			vms.add(vm);
		}
		return vms.toArray(new VirtualMachine[vms.size()]);
	}

	/**
	 * A new random data center with nothing placed.
	 */
	public static Experiment getRandomPlacementExperiment(int nrPMs) {
		PhysicalMachine[] pms = getRandomPhysicalMachines(nrPMs);
		DataCenter datacenter = new DataCenter(pms, getRandomVirtualMachines(pms), getConstraints());
		return new Experiment(datacenter, new DataCenter.Configuration());
	}

	/**
	 * A new random data center with each VM on a random PM that can host it; a VM that no PM can
	 * host is left out.
	 */
	public static Experiment getRandomMigrationExperiment(int nrPMs) {
		Experiment experiment = getRandomPlacementExperiment(nrPMs);
		DataCenter datacenter = experiment.getDataCenter();
		DataCenter.Configuration configuration = experiment.getConfiguration();
		List<VirtualMachine> placed = new ArrayList<VirtualMachine>();

		for (VirtualMachine vm : datacenter.getVirtualMachines()) {
			PhysicalMachine[] hosts = Util.getHosts(datacenter, configuration, vm, datacenter.getPhysicalMachines());
			if (hosts.length < 1)
				continue;
			PhysicalMachine pm = Util.getRandom(hosts);
			configuration = DataCenter.Configuration.enact(configuration,
					new OptimizationPlan(new OptimizationPlan.Placement(vm.getId(), pm.getId())));
			placed.add(vm);
		}

		datacenter = new DataCenter(datacenter.getPhysicalMachines(), placed.toArray(new VirtualMachine[placed.size()]),
				getConstraints());
		return new Experiment(datacenter, configuration);
	}

	/**
	 * Total order over experiments: the physical machines, then the virtual machines, by the
	 * machine comparator, then each virtual machine's host. It is 0 only for the same machines and
	 * placements.
	 */
	public static class _Comparator implements Comparator<Experiment> {
		public static final _Comparator SINGLETON = new _Comparator();

		private _Comparator() {
		}

		private static int compare(Machine[] lhs, Machine[] rhs) {
			if (lhs.length != rhs.length)
				return lhs.length < rhs.length ? -1 : 1;
			for (int i = 0; i < lhs.length; i++) {
				int c = AbstractMachine._Comparator.SINGLETON.compare(lhs[i], rhs[i]);
				if (c != 0)
					return c;
			}
			return 0;
		}

		private static String getHost(Experiment experiment, VirtualMachine vm) {
			PhysicalMachine[] hosts = experiment.datacenter.getPhysicalMachines(vm, experiment.configuration);
			return hosts.length > 0 ? hosts[0].getIdAsString() : "";
		}

		@Override
		public int compare(Experiment lhs, Experiment rhs) {
			int c = compare(lhs.datacenter.getPhysicalMachines(), rhs.datacenter.getPhysicalMachines());
			if (c != 0)
				return c;
			VirtualMachine[] vms = lhs.datacenter.getVirtualMachines();
			c = compare(vms, rhs.datacenter.getVirtualMachines());
			if (c != 0)
				return c;
			for (VirtualMachine vm : vms) {
				c = getHost(lhs, vm).compareTo(getHost(rhs, vm));
				if (c != 0)
					return c;
			}
			return 0;
		}
	}

	/**
	 * Reads and writes experiments with Java serialization; a file always holds an array.
	 */
	public static class Accessor {

		public static Experiment[] readExperiments(File file) throws IOException {
			try (ObjectInputStream is = new ObjectInputStream(new FileInputStream(file))) {
				return (Experiment[]) is.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
		}

		public static void writeExperiment(Experiment experiment, File file) throws IOException {
			writeExperiments(new Experiment[] { experiment }, file);
		}

		public static void writeExperiments(Experiment[] experiments, File file) throws IOException {
			try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file))) {
				os.writeObject(experiments);
			}
		}
	}
}
