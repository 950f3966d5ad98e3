/*
 * Saves a trace log entry built from experiment 2 to a temporary file, reads it back, and checks
 * that the result is equal and keeps its virtual machine count.
 */
package se.melsanor.cs.ds.causa.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.melsanor.cs.ds.causa.Causa;
import se.melsanor.cs.ds.causa.simulator.Experiment;

class TraceLoggerTest {

	@Test
	void entryOfAnExperimentReadsBackEqual(@TempDir File dir) throws Exception {
		Experiment experiment = Causa.getExperiment(2);
		TraceLogger.LogEntry entry = new TraceLogger.LogEntry(42L, experiment.getDataCenter(),
				experiment.getConfiguration());
		File file = new File(dir, "entry.cst");

		TraceLogger.saveLogEntry(file, entry);
		TraceLogger.LogEntry read = TraceLogger.readFile(file);
		assertEquals(entry, read);
		// Indexing [0] needs at least one physical machine, and each side is queried with its own
		// configuration.
		assertEquals(experiment.getDataCenter().getVirtualMachines(experiment.getDataCenter().getPhysicalMachines()[0],
				experiment.getConfiguration()).length,
				read.getDataCenter().getVirtualMachines(read.getDataCenter().getPhysicalMachines()[0],
						read.getConfiguration()).length);
	}
}
