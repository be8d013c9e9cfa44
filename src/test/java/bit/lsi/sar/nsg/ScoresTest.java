/*
 * Checks Tanimoto similarity, potency text, SAR and SSR scores, and the network graph on tiny
 * molecules whose values can be worked out by hand. mol builds a molecule from fingerprint bits,
 * and target ties molecules to a target with potencies in nM. norms puts fixed normalisation
 * constants into SARSet and SSRSet. setUp calls norms before anything is built, so every test runs
 * with the same static constants and a cutoff of 0.6.
 */
package bit.lsi.sar.nsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bit.lsi.sar.nsg.NSG.NSGEdge;
import bit.lsi.sar.nsg.NSG.NSGVertex;

import cern.colt.bitvector.BitVector;

import edu.uci.ics.jung.graph.util.EdgeType;

import java.awt.Color;
import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

/**
 * Similarity, potency texts and the SAR, SSR and graph rules on hand-checked molecules: A, B and C
 * have the fingerprints {0,1,2,3}, {0,1,2} and {0,1}, so Tc(A,B) = 0.75, Tc(B,C) = 2/3 and
 * Tc(A,C) = 0.5; the cutoff is 0.6.
 */
public class ScoresTest {

	/**
	 * Sets each given bit in a 16-bit fingerprint; the ID is "C" plus the name. With no bits the
	 * fingerprint is empty, as for E and F below.
	 */
	public static Molecule mol(String name, int... bits) {
		BitVector fp = new BitVector(16);
		for (int b : bits) fp.set(b);
		return new Molecule("C" + name, name, name, fp);
	}

	/**
	 * nM[i] is the potency of ms[i], stored both on the molecule and on the target; nM needs at
	 * least ms.length values.
	 */
	public static Target target(String name, Molecule[] ms, double... nM) {
		Target t = new Target(name);
		for (int i = 0; i < ms.length; i++) {
			ms[i].addPotency(t, new Potency(nM[i]));
			t.addMolecule(ms[i]);
		}
		return t;
	}

	/**
	 * Every mean is 0.5 and every sd is 0.3, and both set classes get the same map, so each scaled
	 * score depends only on its raw score.
	 */
	public static void norms(double cutoff) {
		HashMap<String, Double> norms = new HashMap<String, Double>();
		for (String k : new String[] {"globalSARIContMean", "globalSARIDiscMean", "globalSSRIContMean",
				"globalSSRIDiscMean", "localSARImean", "localSSRImean"})
			norms.put(k, 0.5);
		for (String k : new String[] {"globalSARIContSd", "globalSARIDiscSd", "globalSSRIContSd",
				"globalSSRIDiscSd", "localSARIsd", "localSSRIsd"})
			norms.put(k, 0.3);
		norms.put("CUTOFF", cutoff);
		SARSet.setNorm(norms);
		SSRSet.setNorm(norms);
	}

	private Molecule a, b, c;

	@Before
	public void setUp() {
		// With 0.6, A-B (0.75) and B-C (2/3) count as neighbours, and A-C (0.5) does not.
		norms(0.6);
		a = mol("A", 0, 1, 2, 3);
		b = mol("B", 0, 1, 2);
		c = mol("C", 0, 1);
	}

	@Test(timeout = 10000)
	public void tanimotoAndTexts() {
		assertEquals(0.75, Molecule.Tc(a, b), 1e-12);
		assertEquals(2.0 / 3.0, b.Tc(c), 1e-12);
		assertEquals(1.0, a.Tc(a), 1e-12);
		// Two empty fingerprints must give 0 rather than the 0/0 of the ratio.
		assertEquals(0.0, Molecule.Tc(mol("E"), mol("F")), 1e-12);
		assertEquals(4, a.getFingerprint().cardinality());

		assertEquals("10.000 nM", new Potency(10).toString());
		assertEquals("3.000 uM", new Potency(3, Potency.Units.uM).toString());
		// 10 nM is 1e-8 M, so pKi = -log10(1e-8) = 8.
		assertEquals(8.0, new Potency(10).getpKi(), 1e-12);
		// A negative value puts the factor 10^1 on the left and a positive one puts it on the
		// right.
		assertEquals("10.00:1", Potency.pSRtext(-1));
		assertEquals("1:10.00", Potency.pSRtext(1));
		assertEquals("1:1", Potency.pSRtext(0));
		// zero stays in fM
		assertEquals("0.000 fM", new Potency(0).toString());

		// a set built empty and then filled, as getNeighbors builds one, indexes its molecules
		// when its matrix is made
		MoleculeSet set = new MoleculeSet();
		set.addAll(Arrays.asList(a, b, c));
		// 0.4 is below both 0.75 and 0.5, so B and C are both returned; A itself is not. Among the
		// neighbours, only the pair B-C gives a value, 2/3.
		MoleculeSet nbrs = set.getNeighbors(a, 0.4);
		assertEquals(new HashSet<Molecule>(Arrays.asList(b, c)), nbrs);
		assertEquals(Arrays.asList(2.0 / 3.0), nbrs.getAllTcValues());
	}

	@Test
	public void internalIdsStayUniqueAfterCollection() throws InterruptedException {
		Molecule live = mol("L");
		ReferenceQueue<Molecule> queue = new ReferenceQueue<Molecule>();
		PhantomReference<Molecule> gone = new PhantomReference<Molecule>(mol("G"), queue);
		Reference<?> collected = null;
		for (int i = 0; i < 100 && collected == null; i++) {
			System.gc();
			collected = queue.remove(50);
		}
		assertSame(gone, collected);
		// SSR pairs are ordered by internal ID, so a new molecule must not take a live one's ID
		assertTrue(mol("N").getInternalId() > live.getInternalId());
	}

	@Test
	public void sarScores() {
		// pKi 9, 8 and 6
		SARSet s = target("T", new Molecule[] {a, b, c}, 1, 10, 1000).getSARSet();
		// A weighted mean of three pair terms over the weight sum 65.5: (20.571 + 9 + 9.6) / 65.5
		// ≈ 0.598.
		double cont = (36 / 1.75 + 13.5 / 1.5 + 16 * 0.6) / (36 + 13.5 + 16);
		assertEquals(cont, s.getRawCont(), 1e-9);
		// only B-C is above the cutoff with a pKi gap over 1
		assertEquals(4.0 / 3.0, s.getRawDisc(), 1e-9);
		// Each expected value only has to appear somewhere in the local scores, so their order is
		// not assumed.
		for (double expected : new double[] {0.375, (0.75 + 4.0 / 3.0) / 3.0, 2.0 / 3.0}) {
			boolean found = false;
			for (double v : s.getRawLocalScores()) found |= Math.abs(v - expected) < 1e-9;
			assertTrue("local score " + expected, found);
		}
		// SARI is the mean of the scaled continuity and one minus the scaled discontinuity.
		assertEquals(0.5 * (s.getCont() + 1 - s.getDisc()), s.getSARI(), 1e-12);
		assertTrue(s.getLocalScore(b) > s.getLocalScore(a));
		// C's 1000 nM is printed in uM.
		assertEquals("1.000 uM", s.getCentralPropertyForTable(c));
	}

	@Test
	public void ssrScores() {
		// T1 gives pKi 9, 8 and 7, and T2 gives 9, 9 and 6.
		Target t1 = target("T1", new Molecule[] {a, b, c}, 1, 10, 100);
		Target t2 = target("T2", new Molecule[] {a, b, c}, 1, 1, 1000);
		// selectivities 0, 1 and -1: only B-C has a weight, and it is the pair with Tc 2/3
		SSRSet s = SSRSet.getSSRSet(t1, t2);
		assertEquals(0.6, s.getRawCont(), 1e-9);
		assertEquals(4.0 / 3.0, s.getRawDisc(), 1e-9);
		assertEquals("T1 vs. T2", s.toString());
		assertEquals("1:10.00", s.getCentralPropertyForTable(b));
		assertEquals(-1.0, s.getCentralPropertyMin(), 1e-9);
		// T3 holds only D, which is not in T1, so no SSR set is made.
		assertNull(SSRSet.getSSRSet(t1, target("T3", new Molecule[] {mol("D", 5)}, 1)));
	}

	@Test
	public void edgesPointToTheHigherValue() {
		Molecule d = mol("D", 0, 1, 2, 4);
		// pKi 9, 8, 6 and 8: B and D are equal
		NSG nsg = new NSG(target("T", new Molecule[] {a, b, c, d}, 1, 10, 1000, 10).getSARSet());
		NSGVertex va = nsg.getVertex(a), vb = nsg.getVertex(b), vc = nsg.getVertex(c), vd = nsg.getVertex(d);
		assertEquals(3, nsg.getGraph().getEdgeCount());
		NSGEdge ab = nsg.getGraph().findEdge(vb, va);
		assertSame(vb, nsg.getGraph().getSource(ab));
		assertSame(vc, nsg.getGraph().getSource(nsg.getGraph().findEdge(vc, vb)));
		assertEquals(EdgeType.UNDIRECTED, nsg.getGraph().getEdgeType(nsg.getGraph().findEdge(vb, vd)));
		assertTrue(nsg.getGraph().findEdge(vb, vd).hasZeroDiff());
		assertNull(nsg.getGraph().findEdge(va, vc));
		// The pair has a pKi gap of 1 and Tc 0.75, and the edge value is 1/0.75 ≈ 1.333.
		assertEquals(1.0 / 0.75, ab.getFancy(), 1e-9);
	}

	@Test
	public void additionalSetLinksAboveItsThreshold() {
		// F shares no bit with A, B or C.
		Molecule e = mol("E", 0, 1, 2, 3, 5); // Tc 0.8 to A, 0.6 to B
		Molecule f = mol("F", 6, 7);
		NSG nsg = new NSG(target("T", new Molecule[] {a, b, c}, 1, 10, 1000).getSARSet());
		Target add = new Target("Add", false);
		for (Molecule m : new Molecule[] {a, e, f}) add.addMolecule(m);

		// At 0.7 E links only to A (0.8), not to B (0.6), and F links to nothing, so F gets no
		// vertex.
		assertTrue(nsg.addSet(add, Color.blue, 0.7));
		// Adding the same set a second time returns false, and A keeps the first call's blue.
		assertFalse(nsg.addSet(add, Color.red, 0.5));
		NSGVertex ve = nsg.getVertex(e);
		assertNotNull(ve);
		assertNull(nsg.getVertex(f));
		assertEquals(new HashSet<NSGVertex>(Arrays.asList(nsg.getVertex(a))), new HashSet<NSGVertex>(nsg.getGraph().getNeighbors(ve)));
		assertTrue(nsg.getVertex(a).isInAddSet());
		assertTrue(nsg.getVertex(a).hasAddNeighbor());
		assertEquals(Color.blue, nsg.getVertex(a).getSetColor());
		// An edge to an added molecule has an infinite value.
		assertEquals(Double.POSITIVE_INFINITY, nsg.getGraph().findEdge(ve, nsg.getVertex(a)).getFancy(), 0);
		assertEquals("1 neighbors", nsg.getCentralPropertyForTable(ve));
		assertEquals(Arrays.asList("T", "Add"), Arrays.asList(nsg.getTargetNames()));
	}
}
