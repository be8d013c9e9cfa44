package bit.lsi.sar.nsg;

import static bit.lsi.sar.nsg.ScoresTest.mol;
import static bit.lsi.sar.nsg.ScoresTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bit.lsi.sar.nsg.NSG.NSGVertex;
import bit.lsi.sar.nsg.pathbuilder.PathBuilder;
import bit.lsi.sar.nsg.pathbuilder.transformers.LayoutInitializer;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

/**
 * Path builder and SAR tree rules on P1..P4 (pKi 6 to 9) and Q (pKi 7.5): every pair shares four
 * of six fingerprint bits, so all are joined, each edge pointing to the more potent molecule.
 */
public class PathRulesTest {

	private NSG nsg;
	private NSGVertex p1, p2, p3, p4, q;

	private void build(boolean withQ) {
		ScoresTest.norms(0.6);
		Molecule[] ms = {mol("P1", 0, 1, 2, 3, 4), mol("P2", 0, 1, 2, 3, 5), mol("P3", 0, 1, 2, 3, 6),
				mol("P4", 0, 1, 2, 3, 7), mol("Q", 0, 1, 2, 3, 8)};
		// Potencies in nM: 1000, 100, 10 and 1 are pKi 6, 7, 8 and 9, and 31.6227766 nM is pKi
		// 7.5.
		double[] nM = {1000, 100, 10, 1, 31.6227766};
		if (!withQ) {
			// Without Q only the first four molecules and their potencies are kept.
			ms = Arrays.copyOf(ms, 4);
			nM = Arrays.copyOf(nM, 4);
		}
		nsg = new NSG(target("T", ms, nM).getSARSet());
		p1 = nsg.getVertex(ms[0]);
		p2 = nsg.getVertex(ms[1]);
		p3 = nsg.getVertex(ms[2]);
		p4 = nsg.getVertex(ms[3]);
		q = withQ ? nsg.getVertex(ms[4]) : null;
	}

	@Before
	public void setUp() {
		build(true);
	}

	@Test
	public void listNeedsACandidateStrictlyBetween() {
		PathBuilder pb = new PathBuilder(nsg, Arrays.asList(p3, p1, p2));
		// The path is ordered by rising potency, whatever order the vertices were given in.
		assertEquals(Arrays.asList(p1, p2, p3), pb.getPath());
		assertTrue(pb.listPossible(p2, p3));
		// P1 and P2 (pKi 6 and 7) have nothing strictly between them; P2 and P3 (7 and 8) have Q
		// at 7.5.
		assertFalse(pb.listPossible(p1, p2));

		assertTrue(pb.showList(p2, p3));
		assertTrue(pb.isList(q));
		pb.addVertexToPath(q);
		assertEquals(Arrays.asList(p1, p2, q, p3), pb.getPath());
		assertEquals(4, pb.getGraph().getVertexCount());
		assertEquals(3, pb.getGraph().getEdgeCount());
	}

	@Test
	public void shortcutDropsTheVerticesBetween() {
		PathBuilder pb = new PathBuilder(nsg, Arrays.asList(p1, p2, q, p3));
		// P2 and Q are neighbours on the path, so there is nothing to drop; for P3 and P1 the
		// order of the ends does not matter.
		assertFalse(pb.shortcut(p2, q));
		assertTrue(pb.shortcut(p3, p1));
		assertEquals(Arrays.asList(p1, p3), pb.getPath());
		assertEquals(2, pb.getGraph().getVertexCount());
		assertTrue(pb.getGraph().findEdge(p1, p3) != null);
		// pKi 6 to 8: two steps of 150 above the 5 pixel margin
		assertEquals(306, new LayoutInitializer(pb).getSize().height);
	}

	@Test
	public void radialNeighboursLeaveOutEqualValues() {
		PathBuilder pb = new PathBuilder(nsg, Arrays.asList(p1, p2, p3));
		pb.showRadialNeighbors(p2);
		assertTrue(pb.isCentral(p2));
		for (NSGVertex v : Arrays.asList(p1, p3, p4, q)) assertTrue(pb.isRadial(v));
		pb.addRadialVertexToPath(p4);
		assertEquals(Arrays.asList(p1, p2, p4), pb.getPath());
	}

	@Test
	public void sarTreeKeepsTheCheapestPaths() {
		build(false);
		SARTree tree = new SARTree(nsg, p2);
		// P2 to P4 runs over P3 (cost 1.5 + 1.5 against 4 / (2/3) = 6 directly); P1 to P2 is one
		// edge
		assertEquals(4, tree.getGraph().getVertexCount());
		assertEquals(3, tree.getGraph().getEdgeCount());
		assertEquals(null, tree.getGraph().findEdge(p2, p4));
		assertEquals(new HashSet<NSGVertex>(Arrays.asList(p2, p3, p4)), new HashSet<NSGVertex>(tree.getPathVertices(p4)));
		// P1 lies only on the one-edge path, whose score is 0
		assertEquals(new HashSet<NSGVertex>(Arrays.asList(p1, p2)), new HashSet<NSGVertex>(tree.getPathVertices(p1)));
		assertEquals("Score: 2.000", tree.getEdgePathWeightString(tree.getGraph().findEdge(p3, p4)));
		assertEquals("Score: 0.000", tree.getEdgePathWeightString(tree.getGraph().findEdge(p1, p2)));
		// Every vertex hangs from the one root.
		assertEquals(1, tree.getTree().getTrees().size());
	}
}
