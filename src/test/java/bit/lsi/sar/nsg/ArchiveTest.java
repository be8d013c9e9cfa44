/*
 * Checks that NSGReader reads the targets, molecules and settings of the example archive zipped by
 * Gui, and that it refuses an archive lacking SARSets. It also checks that Normalizer prints a
 * complete settings table whose mean covers every SAR set, and that molecules get 2D structures
 * from SMILES.
 */
package bit.lsi.sar.nsg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * Reading archives, the normalisation settings computed from them, and the structures of their
 * molecules.
 */
public class ArchiveTest {

	@Test
	public void readsTargetsMoleculesAndSettings() throws IOException {
		String zip = Gui.example().getPath();
		// The cutoff names are sorted before comparing, so the test does not depend on the order
		// they are returned in.
		assertEquals(Arrays.asList("065", "070"), Arrays.asList(sorted(NSGReader.getAvailableCutoffs(zip))));

		NSGReader r = new NSGReader(zip, "070");
		assertEquals(3, r.getSARTargets().size());
		assertEquals("[Screening]", r.getADDTargets().toString());
		assertEquals(32, r.getBasisSet().size());
		assertEquals(32, r.getMoleculesComboBox().getItemCount());
		// Four entries in the targets box: the three SAR targets plus the one additional set.
		assertEquals(4, r.getTargetsComboBox().getItemCount());
		// the settings file's rows win, the keys it leaves out keep their defaults
		assertEquals(0.7, r.getCutoff(), 0);
		// These compare with tolerance 0 because the values come straight from the settings file's
		// rows, not from a computation.
		assertEquals(0.6139808, r.getNormalizationConstants().get("globalSARIContMean"), 0);
		assertArrayEquals(new double[] {0.95, 0.9, 0.85, 0.8, 0.75, 0}, r.getRadials(), 0);

		Molecule q2 = null;
		// q2 stays null, and the next line throws, if no basis molecule has that id.
		for (Molecule m : r.getBasisSet()) if (m.getExternalId().equals("CPD-02")) q2 = m;
		assertEquals(3, q2.getTargets().size());
		assertEquals("quinazoline", q2.getDescriptorValue("SERIES"));
		assertNull(q2.getDescriptorValue("POT"));
		for (Target t : r.getSARTargets()) assertTrue(t.getMoleculeSet().contains(q2));
		// the additional set holds the SAR sets' CPD-08, with their potencies
		Molecule q8 = null;
		// The same id lookup, over the molecule set of the one additional target.
		for (Molecule m : r.getADDTargets().iterator().next().getMoleculeSet()) if (m.getExternalId().equals("CPD-08")) q8 = m;
		assertEquals(3, q8.getTargets().size());
	}

	@Test
	public void archiveWithoutSarSetsIsRefused() throws IOException {
		// The temporary archive gets only ADDSets and Settings. Each holds a copy, named x.csv, of
		// whichever example file listFiles returns first. The cutoff "x" below then names an
		// existing settings file, and only the missing SARSets folder is left to fail on.
		File dir = Files.createTempDirectory("nsg").toFile();
		for (String sub : new String[] {"ADDSets", "Settings"}) {
			File d = new File(dir, sub);
			d.mkdir();
			Files.copy(new File("example/" + sub).listFiles()[0].toPath(), new File(d, "x.csv").toPath());
		}
		try {
			new NSGReader(Gui.archive(dir).getPath(), "x");
			fail("read an archive without SARSets");
		} catch (IOException expected) {
		}
	}

	@Test
	public void normalizerPrintsSettingsRows() throws IOException {
		String zip = Gui.example().getPath();
		// Normalizer.main prints to System.out, so its output is captured in a buffer, and the
		// stream is restored in finally even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			Normalizer.main(new String[] {zip, "0.65"});
		} finally {
			System.setOut(out);
		}
		HashMap<String, String> rows = rows(buf.toString());
		assertEquals(14, rows.size());
		assertEquals("0.65", rows.get("CUTOFF"));
		for (String key : rows.keySet()) {
			// Every row but RADIALS must hold a positive number.
			if (!key.equals("RADIALS")) assertTrue(key, Double.parseDouble(rows.get(key)) > 0);
		}
		String[] radials = rows.get("RADIALS").split(" ");
		assertEquals(6, radials.length);
		assertEquals("0.0", radials[5]);
		// Radials must be non-increasing, each no greater than the one before, down to the final
		// 0.0.
		for (int i = 1; i < radials.length; i++)
			assertTrue(Double.parseDouble(radials[i - 1]) >= Double.parseDouble(radials[i]));

		// a second copy of EGFR scores as EGFR does, and both count in the mean
		File dir = Files.createTempDirectory("nsg").toFile();
		for (String sub : new String[] {"SARSets", "ADDSets", "Settings"}) {
			new File(dir, sub).mkdir();
			for (File f : new File("example", sub).listFiles()) Files.copy(f.toPath(), new File(dir, sub + "/" + f.getName()).toPath());
		}
		// Copying EGFR.csv to EGFR2.csv gives four SAR sets, so the expected mean is the sum of
		// their raw contributions divided by 4.
		Files.copy(new File("example/SARSets/EGFR.csv").toPath(), new File(dir, "SARSets/EGFR2.csv").toPath());
		String twice = Gui.archive(dir).getPath();
		// getNormalizationFactors yields the same comma-separated rows that main prints, so rows
		// parses it too.
		String mean = rows(new Normalizer(twice, 0.65).getNormalizationFactors()).get("globalSARIContMean");
		double sum = 0;
		for (Target t : new NSGReader(twice).getSARTargets()) sum += t.getSARSet().getRawCont();
		assertEquals(sum / 4, Double.parseDouble(mean), 1e-12);
	}

	private static HashMap<String, String> rows(String text) {
		HashMap<String, String> rows = new HashMap<String, String>();
		// Each line is keyed by its first comma field and valued by its second; later fields are
		// dropped, and a repeated key keeps the last value.
		for (String line : text.split("\n")) rows.put(line.split(",")[0], line.split(",")[1]);
		return rows;
	}

	@Test
	public void structuresGet2DCoordinates() {
		IAtomContainer mol = new Molecule("COc1cc2ncnc(Nc3cccc(Cl)c3)c2cc1OC", "1", "x", null).getCDKMol();
		assertTrue(GeometryUtil.has2DCoordinates(mol));
		int heavy = 0;
		// Only atoms that are not hydrogen are counted, so the result holds whether the hydrogens
		// are explicit or not.
		for (int i = 0; i < mol.getAtomCount(); i++) if (!mol.getAtom(i).getSymbol().equals("H")) heavy++;
		assertEquals(22, heavy);
		// An unclosed ring and parenthesis fail to parse, and getCDKMol then returns null.
		assertNull(new Molecule("C1CC(", "2", "y", null).getCDKMol());

		Molecule m = new Molecule("c1ccccc1O", "3", "z", null);
		new MoleculeSet(Arrays.asList(m)).makeAllCDKMols();
		// only a converted molecule has a structure to clear
		assertTrue(m.clearCDKMol());
		assertFalse(m.clearCDKMol());
	}

	private static String[] sorted(String[] a) {
		// Sorts in place and returns the same array, so it can be used inline.
		Arrays.sort(a);
		return a;
	}
}
