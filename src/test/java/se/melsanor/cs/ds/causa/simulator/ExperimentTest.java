/*
 * Checks that experiments written to a file read back in order, equal by _Comparator and
 * configuration. It also checks that assertUniqueness tells distinct experiments from the same one
 * read back.
 */
package se.melsanor.cs.ds.causa.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.melsanor.cs.ds.causa.Causa;

class ExperimentTest {

	@Test
	void experimentFilesReadBackAndDuplicatesAreRejected(@TempDir File dir) throws Exception {
		Experiment ulm = Causa.getExperiment(2);
		Experiment random = Causa.getExperiment(3);
		// JUnit's temporary directory keeps the file out of data/ and removes it afterwards.
		File file = new File(dir, "ulm" + Causa.SUFFIX_EXP);

		Experiment.Accessor.writeExperiments(new Experiment[] { ulm, random }, file);
		Experiment[] read = Experiment.Accessor.readExperiments(file);
		assertEquals(2, read.length);
		assertEquals(0, Experiment._Comparator.SINGLETON.compare(ulm, read[0]));
		assertEquals(0, Experiment._Comparator.SINGLETON.compare(random, read[1]));
		assertEquals(ulm.getConfiguration(), read[0].getConfiguration());

		// the same machines placed and unplaced are two experiments; the same placement twice is one
		Causa.assertUniqueness(new Experiment[] { ulm, Causa.getExperiment(1) });
		// Rewrites the file with ulm alone, replacing the two-experiment array.
		Experiment.Accessor.writeExperiment(ulm, file);
		Experiment[] twice = { Experiment.Accessor.readExperiments(file)[0], Causa.getExperiment(2) };
		// The read-back copy and a fresh index-2 experiment count as duplicates, so an
		// IllegalStateException is expected.
		assertThrows(IllegalStateException.class, () -> Causa.assertUniqueness(twice));
	}
}
