package se.melsanor.cs.ds.causa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import se.melsanor.cs.ds.causa.models.DataCenter;
import se.melsanor.cs.ds.causa.models.DataCenter.Configuration;
import se.melsanor.cs.ds.causa.models.OptimizationPlan;

public class TraceLogger {

	/**
	 * An entry in a log.
	 */
	public static class LogEntry implements Serializable, Comparable<LogEntry> {
		private static final long serialVersionUID = 1L;

		private final long timestamp; /* time the entry was created */
		private final DataCenter datacenter; /* datacenter the entry belongs to */
		private final Configuration configuration; /* configuration */
		private final OptimizationPlan plan; /* optimized plan */

		public LogEntry(long timestamp, DataCenter datacenter, Configuration configuration) {
			this(timestamp, datacenter, configuration, null);
		}

		public LogEntry(long timestamp, DataCenter datacenter, Configuration configuration, OptimizationPlan plan) {
			this.timestamp = timestamp;
			this.datacenter = datacenter;
			this.configuration = configuration;
			this.plan = plan;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public DataCenter getDataCenter() {
			return datacenter;
		}

		public Configuration getConfiguration() {
			return configuration;
		}

		public boolean hasOptimizationPlan() {
			return plan != null;
		}

		public OptimizationPlan getOptimizationPlan() {
			return plan;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof LogEntry))
				return false;

			final LogEntry rhs = (LogEntry) o;

			// Ignores the plan, so entries differing only in their plan are equal. A null
			// datacenter or configuration throws here.
			return datacenter.equals(rhs.datacenter) && configuration.equals(rhs.configuration)
					&& timestamp == rhs.timestamp;
		}

		@Override
		public int hashCode() {
			// Hashes only the datacenter, a field equals also compares, so equal entries always
			// share a hash code.
			return datacenter.hashCode();
		}

		@Override
		public int compareTo(LogEntry rhs) {
			// Orders by timestamp alone, so entries with the same time compare as 0 even when
			// equals is false.
			if (timestamp == rhs.timestamp)
				return 0;

			return timestamp < rhs.timestamp ? -1 : 1;
		}
	}

	public static final String DELIMITER_FILENAME = ".";
	public static final String WORKDIR = "/tmp/causalogs";

	public static final String EXT_STATE = "cst";
	public static final String EXT_TRACE = "ctr";

	private static String formatFilename(String prefix, long timestamp, String suffix) {
		// Timestamp comes first, e.g. (prefix "dc", 1700, "cst") gives "1700.dc.cst", so names
		// sort by time.
		return timestamp + DELIMITER_FILENAME + prefix + DELIMITER_FILENAME + suffix;
	}

	/**
	 * Picks a not yet existing file to log into. Filename format is: {timestamp}.{prefix}.{suffix}
	 * 
	 * @param timestamp
	 *            timestamp
	 * @param prefix
	 *            prefix
	 * @param suffix
	 *            suffix
	 * @return free file
	 */
	private static File createFilename(long timestamp, String prefix, String suffix) throws IOException {
		final File workdir = new File(TraceLogger.WORKDIR);

		// create work dir, if needed
		workdir.mkdirs();
		// mkdirs returns false when the directory already exists, so success is judged by
		// existence instead.
		if (!workdir.exists())
			throw new IllegalStateException("unable to create work dir '" + workdir.getAbsolutePath() + "'");

		/*
		 * create filename. if such a filename exists, try again with increased timestamp.
		 */
		final int MAX_TRIES = 10000;
		// Tries consecutive timestamps, e.g. 1000, 1001, ...; after 10000 taken names it gives up.
		// The check and the later write are separate steps, so another writer may take the same
		// name in between.
		for (int i = 0; i < MAX_TRIES; ++i) {
			final String filename = formatFilename(prefix, timestamp + i, suffix);
			final File file = new File(workdir, filename);
			if (!file.exists())
				return file;
		}

		throw new IOException("unable to reserve file");
	}

	/**
	 * Saves an entry to a file. The created file is stored in the standard trace log directory. The log entry
	 * represents a configuration.
	 * 
	 * @param prefix
	 *            prefix
	 * @param datacenter
	 *            datacenter to log
	 * @param configuration
	 *            configuration to log
	 */
	public static void saveLogEntry(String prefix, DataCenter datacenter, Configuration configuration) {
		saveLogEntry(prefix, datacenter, configuration, null, EXT_STATE);
	}

	/**
	 * Saves an entry to a file. The created file is stored in the standard trace log directory. The log entry
	 * represents an optimization.
	 * 
	 * @param prefix
	 *            prefix
	 * @param datacenter
	 *            datacenter to log
	 * @param configuration
	 *            configuration to log
	 * @param plan
	 *            optimization plan to log
	 */
	public static void saveLogEntry(String prefix, DataCenter datacenter, Configuration configuration,
			OptimizationPlan plan) {
		saveLogEntry(prefix, datacenter, configuration, plan, EXT_TRACE);
	}

	private static void saveLogEntry(String prefix, DataCenter datacenter, Configuration configuration,
			OptimizationPlan plan, String suffix) {
		try {
			final long timestamp = System.currentTimeMillis();
			final LogEntry entry = new LogEntry(timestamp, datacenter, configuration, plan);
			final File file = createFilename(timestamp, prefix, suffix);
			saveLogEntry(file, entry);
		} catch (IOException e) {
			System.err.println("WARNING: unable to log trace entry");
			// Only the message survives; the IOException's stack trace is dropped.
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Saves a log entry to a file.
	 * 
	 * @param file
	 *            file to save to
	 * @param entry
	 *            entry to save
	 */
	public static void saveLogEntry(File file, LogEntry entry) throws IOException {
		FileOutputStream fs = null;
		ObjectOutputStream os = null;

		try {
			fs = new FileOutputStream(file);
			os = new ObjectOutputStream(fs);
			os.writeObject(entry);
		} finally {
			// Closing the object stream also closes the file stream, so the second close acts only
			// when the object stream could not be created.
			if (os != null)
				os.close();

			if (fs != null)
				fs.close();
		}
	}

	/**
	 * Reads a log entry from the given file.
	 * 
	 * @param file
	 *            file to read from
	 * @return read log entry
	 */
	public static LogEntry readFile(File file) throws IOException {
		FileInputStream fs = null;
		ObjectInputStream os = null;

		try {
			fs = new FileInputStream(file);
			os = new ObjectInputStream(fs) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Resolves only project, java.lang and java.util classes; any other class in
					// the stream fails with InvalidClassException, which readFile passes on as an
					// IOException.
					if (!isLogEntryClass(desc.getName()))
						throw new InvalidClassException(desc.getName(), "unexpected class in log entry");
					return super.resolveClass(desc);
				}
			};
			// The resolveClass check runs before the cast, so a stream whose top object is another
			// allowed class fails with ClassCastException, not an IOException.
			final LogEntry entry = (LogEntry) os.readObject();
			return entry;
		} catch (ClassNotFoundException e) {
			throw new IOException("class not found: " + e.getMessage());
		} finally {
			if (os != null)
				os.close();

			if (fs != null)
				fs.close();
		}
	}

	private static boolean isLogEntryClass(String name) {
		String n = name;
		while (n.startsWith("["))
			n = n.substring(1);
		if (n.length() != name.length()) {
			if (n.startsWith("L") && n.endsWith(";"))
				n = n.substring(1, n.length() - 1);
			else
				return true;
		}
		// Array names are unwrapped first: "[[Ljava.util.List;" is checked as "java.util.List".
		// Primitive arrays such as "[I" have no class prefix and are always accepted.
		return n.startsWith("se.melsanor.cs.ds.causa.") || n.startsWith("java.lang.") || n.startsWith("java.util.");
	}
}
