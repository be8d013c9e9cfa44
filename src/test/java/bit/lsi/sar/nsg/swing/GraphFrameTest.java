/*
 * Drives the graph frame for the EGFR SAR set of the bundled example through its Swing controls
 * and the frames they open: search field, table, check boxes, buttons, typed keys and vertex
 * pop-up menus. openFrame loads the example, installs its constants, and opens one frame that all
 * tests share through static fields. Every Swing read or write goes through Gui.onEdt, so each
 * assertion sees the state left after the event has run. Before each test, Escape clears the
 * picks. Frames opened by earlier tests stay on the desktop, so tests that open frames compare
 * counts before and after.
 */
package bit.lsi.sar.nsg.swing;

import static bit.lsi.sar.nsg.Gui.all;
import static bit.lsi.sar.nsg.Gui.button;
import static bit.lsi.sar.nsg.Gui.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bit.lsi.sar.nsg.Gui;
import bit.lsi.sar.nsg.Molecule;
import bit.lsi.sar.nsg.NSG;
import bit.lsi.sar.nsg.NSG.NSGEdge;
import bit.lsi.sar.nsg.NSG.NSGVertex;
import bit.lsi.sar.nsg.NSGReader;
import bit.lsi.sar.nsg.SARSet;
import bit.lsi.sar.nsg.SARTree;
import bit.lsi.sar.nsg.SSRSet;
import bit.lsi.sar.nsg.Target;
import bit.lsi.sar.nsg.mousemenus.NSGMouseMenuManager;
import bit.lsi.sar.nsg.mousemenus.NSGMouseMenus.VertexMenuItem;
import bit.lsi.sar.nsg.pathbuilder.transformers.LayoutConstants;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.util.Context;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.SatelliteVisualizationViewer;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The graph frame of the example's EGFR set and the frames it opens, driven through their controls.
 */
public class GraphFrameTest {

	/**
	 * Set once in openFrame and shared by every test, so what one test picks or opens can still be
	 * there in the next.
	 */
	private static JDesktopPane desktop;
	private static NSG nsg;
	private static NSGFrame frame;
	private static VisualizationViewer<NSGVertex, NSGEdge> vv;
	private static JTable table;

	@BeforeClass
	public static void openFrame() throws Exception {
		final NSGReader reader = new NSGReader(Gui.example().getPath(), "065");
		// setNorm and setShellThresholds are static, so they replace whatever an earlier test
		// class installed.
		SARSet.setNorm(reader.getNormalizationConstants());
		SSRSet.setNorm(reader.getNormalizationConstants());
		LayoutConstants.setShellThresholds(reader.getRadials());
		// If no target is named EGFR, nsg stays null.
		for (Target t : reader.getSARTargets()) if (t.toString().equals("EGFR")) nsg = new NSG(t.getSARSet());
		// Built on the EDT. The Callable form lets setSelected's checked exception escape; the
		// 1400 by 1000 window gives the internal frame room.
		frame = onEdt(new Callable<NSGFrame>() {
			public NSGFrame call() throws Exception {
				JFrame main = new JFrame();
				desktop = new JDesktopPane();
				main.add(desktop);
				main.setSize(1400, 1000);
				main.setVisible(true);
				NSGFrame f = new NSGFrame(nsg, desktop, true);
				f.setVisible(true);
				desktop.add(f);
				f.setIcon(false);
				f.setSelected(true);
				return f;
			}
		});
		vv = viewer(frame);
		// The first table in the frame is the pick table that the tests read.
		table = all(frame, JTable.class).get(0);
		typeKey(vv, '\u001b'); // stops the layout
		Thread.sleep(300);
	}

	@Before
	public void clearPicks() throws Exception {
		// Escape empties the pick and the table (see pickSearchTableAndDisplayOptions), so no
		// picks carry over from another test.
		typeKey(vv, '\u001b');
	}

	@SuppressWarnings("unchecked")
	static VisualizationViewer<NSGVertex, NSGEdge> viewer(JInternalFrame f) {
		for (VisualizationViewer<?, ?> v : all(f, VisualizationViewer.class)) {
			if (!(v instanceof SatelliteVisualizationViewer)) return (VisualizationViewer<NSGVertex, NSGEdge>) v;
		}
		throw new AssertionError("no viewer");
	}

	/**
	 * The event goes straight to each key listener instead of through the event queue, so its
	 * effect is complete when onEdt returns.
	 */
	static void typeKey(final VisualizationViewer<?, ?> v, final char c) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				KeyEvent e = new KeyEvent(v, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c);
				for (KeyListener l : v.getKeyListeners()) l.keyTyped(e);
			}
		});
	}

	/**
	 * A linear search by external ID that fails the test if the ID is not there.
	 */
	static NSGVertex vertex(String id) {
		for (NSGVertex v : nsg.getGraph().getVertices()) if (v.getMol().getExternalId().equals(id)) return v;
		throw new AssertionError(id);
	}

	/**
	 * Adds to the current pick and never clears it.
	 */
	static void pick(final VisualizationViewer<NSGVertex, NSGEdge> v, final NSGVertex... vs) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				for (NSGVertex x : vs) v.getPickedVertexState().pick(x, true);
			}
		});
	}

	/**
	 * Maps layout coordinates through the multi-layer transform to view pixels, where the mouse
	 * events are aimed.
	 */
	static Point2D onScreen(VisualizationViewer<NSGVertex, NSGEdge> v, NSGVertex x) {
		return v.getRenderContext().getMultiLayerTransformer().transform(v.getGraphLayout().transform(x));
	}

	/**
	 * The desktop is read on the EDT, and only frames of the given class are kept.
	 */
	static List<JInternalFrame> frames(final Class<?> type) throws Exception {
		return onEdt(new Callable<List<JInternalFrame>>() {
			public List<JInternalFrame> call() {
				List<JInternalFrame> fs = new ArrayList<JInternalFrame>();
				for (JInternalFrame f : desktop.getAllFrames()) if (type.isInstance(f)) fs.add(f);
				return fs;
			}
		});
	}

	/** The right mouse button on the vertex, then the named item of the menu it opens. */
	static void menu(final VisualizationViewer<NSGVertex, NSGEdge> v, NSGVertex x, final VertexMenuItem item) throws Exception {
		// Taken before the EDT task, because the press must land on the vertex's pixel.
		final Point2D p = onScreen(v, x);
		onEdt(new Runnable() {
			public void run() {
				v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
						(int) p.getX(), (int) p.getY(), 1, true, MouseEvent.BUTTON3));
				// The press is marked as a pop-up trigger, so the menu must be showing before the
				// item is clicked; the menu is then hidden so it does not stay open for later
				// steps.
				assertTrue(item.isShowing());
				item.doClick();
				((JPopupMenu) item.getParent()).setVisible(false);
			}
		});
	}

	@Test
	public void pickSearchTableAndDisplayOptions() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				JTextField search = all(frame, JTextField.class).get(0);
				search.setText("CPD-02");
				search.postActionEvent();
			}
		});
		pick(vv, vertex("CPD-10"));
		assertEquals(2, table.getRowCount());
		assertEquals("CPD-02", table.getModel().getValueAt(0, 0).toString());
		assertEquals("Central", table.getModel().getValueAt(0, 3).toString());
		assertEquals(String.format("%.2f", nsg.getTc(vertex("CPD-02"), vertex("CPD-10"))), table.getModel().getValueAt(1, 3).toString());
		assertEquals("20.000 nM", table.getModel().getValueAt(0, 1).toString());

		typeKey(vv, '\u001b');
		assertEquals(0, table.getRowCount());

		// Arrows start off. Clicking every check box turns them on and swaps the edge renderer,
		// and clicking them all again restores the very same renderer object.
		final NSGEdge e = nsg.getGraph().findEdge(vertex("CPD-02"), vertex("CPD-03"));
		assertFalse(arrow(e));
		final Object drawing = vv.getRenderer().getEdgeRenderer();
		onEdt(new Runnable() {
			public void run() {
				for (JCheckBox b : all(frame, JCheckBox.class)) b.doClick();
			}
		});
		assertTrue(arrow(e));
		assertNotSame(drawing, vv.getRenderer().getEdgeRenderer());
		onEdt(new Runnable() {
			public void run() {
				for (JCheckBox b : all(frame, JCheckBox.class)) b.doClick();
			}
		});
		assertSame(drawing, vv.getRenderer().getEdgeRenderer());
	}

	@Test
	public void dropBelowSelectedAndSelectNeighbors() throws Exception {
		// Three picks; selecting table row 1 and dropping below it leaves two.
		pick(vv, vertex("CPD-01"), vertex("CPD-05"), vertex("CPD-08"));
		onEdt(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(1, 1);
				button(frame, "Drop below selected").doClick();
			}
		});
		assertEquals(2, vv.getPickedVertexState().getPicked().size());

		// Select neighbours picks exactly the vertex and its graph neighbours, replacing the two
		// picks left from above.
		NSGVertex v = vertex("CPD-16");
		menu(vv, v, NSGMouseMenuManager.sharedInstance().menuItemSelectNeighbors);
		Collection<NSGVertex> expected = new HashSet<NSGVertex>(nsg.getGraph().getNeighbors(v));
		expected.add(v);
		assertEquals(expected, vv.getPickedVertexState().getPicked());
	}

	@Test
	public void structuresTooltipsExportAndPng() throws Exception {
		// Showing the structures opens a molecule table with one depiction for each of the three
		// picked molecules.
		pick(vv, vertex("CPD-01"), vertex("CPD-05"), vertex("CPD-08"));
		onEdt(new Runnable() {
			public void run() {
				button(frame, "Show selected structures").doClick();
			}
		});
		JInternalFrame structures = frames(MoleculeTableFrame.class).get(0);
		assertTrue(structures.isVisible());
		assertEquals(3, all(structures, SmilesDepictionPanel.class).size());

		// The tooltip text is the vertex's own text. Painted, the tooltip is at least 300 px high
		// and has over 100 pixels with a red value below 128.
		final Point2D p = onScreen(vv, vertex("CPD-05"));
		BufferedImage tip = onEdt(new Callable<BufferedImage>() {
			public BufferedImage call() {
				MouseEvent over = new MouseEvent(vv, MouseEvent.MOUSE_MOVED, 0, 0, (int) p.getX(), (int) p.getY(), 0, false);
				assertEquals(vertex("CPD-05").toString(), vv.getToolTipText(over));
				JToolTip t = vv.createToolTip();
				t.setSize(t.getPreferredSize());
				BufferedImage im = new BufferedImage(t.getWidth(), t.getHeight(), BufferedImage.TYPE_INT_RGB);
				t.paint(im.getGraphics());
				return im;
			}
		});
		assertTrue(tip.getHeight() >= 300);
		assertTrue(darkPixels(tip) > 100);

		// The click is queued with Gui.later rather than waited for; then chooseFile supplies the
		// file and awaitFile waits until the file exists.
		File csv = File.createTempFile("table", ".csv");
		Gui.later(new Runnable() {
			public void run() {
				button(frame, "Export CSV").doClick();
			}
		});
		Gui.chooseFile(csv);
		Gui.awaitFile(csv);
		List<String> lines = Files.readAllLines(csv.toPath());
		// A header line plus one line for each of the three picked molecules; a row starts with
		// the SMILES, then the ID.
		assertEquals(4, lines.size());
		assertTrue(lines.get(0).startsWith("SMILES,Id,Potency,Discontinuity,Tc,Cliff Index,Marker Sets"));
		assertTrue(lines.get(1).startsWith(vertex("CPD-01").getMol().getSmiles() + ",CPD-01,"));

		File png = File.createTempFile("graph", ".png");
		Gui.later(new Runnable() {
			public void run() {
				button(frame, "Save graph to PNG").doClick();
			}
		});
		Gui.chooseFile(png);
		Gui.awaitFile(png);
		// The saved image is as wide as the viewer.
		assertEquals(vv.getWidth(), ImageIO.read(png).getWidth());
	}

	/**
	 * setSelected can throw a checked exception, hence the Callable. The frame is made active
	 * before a menu is opened on its viewer.
	 */
	static void select(final JInternalFrame f) throws Exception {
		onEdt(new Callable<Void>() {
			public Void call() throws Exception {
				f.setSelected(true);
				return null;
			}
		});
	}

	/**
	 * Asks the render context's arrow predicate about e in the full graph.
	 */
	static boolean arrow(final NSGEdge e) throws Exception {
		return onEdt(new Callable<Boolean>() {
			public Boolean call() {
				return vv.getRenderContext().getEdgeArrowPredicate()
						.evaluate(Context.<Graph<NSGVertex, NSGEdge>, NSGEdge>getInstance(nsg.getGraph(), e));
			}
		});
	}

	/**
	 * Counts every pixel whose red channel is below 128.
	 */
	static int darkPixels(BufferedImage im) {
		int n = 0;
		for (int x = 0; x < im.getWidth(); x++)
			for (int y = 0; y < im.getHeight(); y++)
				if (new Color(im.getRGB(x, y)).getRed() < 128) n++;
		return n;
	}

	@Test
	public void findPathThenEditItInThePathBuilder() throws Exception {
		// the most and the least potent molecule are joined over several steps
		NSGVertex low = vertex("CPD-18"), high = vertex("CPD-09");
		pick(vv, low, high);
		// P replaces the two picks with a path that joins them, and the path has more than three
		// vertices. B then opens one more path builder.
		typeKey(vv, 'P');
		Collection<NSGVertex> path = new ArrayList<NSGVertex>(vv.getPickedVertexState().getPicked());
		assertTrue(path.size() > 3);
		assertTrue(path.contains(low) && path.contains(high));

		int before = frames(PathBuilderFrame.class).size();
		typeKey(vv, 'B');
		assertEquals(before + 1, frames(PathBuilderFrame.class).size());
	}

	@Test
	public void pathBuilderShortcutListAndNeighbourhood() throws Exception {
		// a triangle a -> b -> c with the edge a -> c
		NSGVertex a = null, b = null, c = null;
		Graph<NSGVertex, NSGEdge> g = nsg.getGraph();
		// Looks for x -> y -> z with rising central property where x and z are also adjacent. The
		// a == null guard keeps the first such triple, although the loops still visit every
		// vertex.
		for (NSGVertex x : g.getVertices())
			for (NSGVertex y : g.getSuccessors(x))
				for (NSGVertex z : g.getSuccessors(y))
					if (a == null && nsg.getCentralProperty(x) < nsg.getCentralProperty(y)
							&& nsg.getCentralProperty(y) < nsg.getCentralProperty(z) && g.isNeighbor(x, z)) {
						a = x;
						b = y;
						c = z;
					}
		assertNotNull(a);
		final List<NSGVertex> abc = Arrays.asList(a, b, c);
		assertTrue(onEdt(new Callable<Boolean>() {
			public Boolean call() {
				return frame.makePB(abc);
			}
		}));
		List<JInternalFrame> pbs = frames(PathBuilderFrame.class);
		final PathBuilderFrame pbf = (PathBuilderFrame) pbs.get(0);
		VisualizationViewer<NSGVertex, NSGEdge> pv = viewer(pbf);
		Graph<NSGVertex, NSGEdge> shown = pv.getGraphLayout().getGraph();
		assertEquals(3, shown.getVertexCount());

		// Picking the two ends enables both buttons, and the label beside List shows their Tc.
		// Shortcut drops b, leaving two vertices.
		pick(pv, a, c);
		assertTrue(button(pbf, "Shortcut").isEnabled());
		assertTrue(button(pbf, "List").isEnabled());
		assertEquals(String.format("Tc: %.2f", nsg.getTc(a, c)), ((JLabel) button(pbf, "List").getParent().getComponent(0)).getText());
		onEdt(new Runnable() {
			public void run() {
				button(pbf, "Shortcut").doClick();
			}
		});
		assertEquals(2, shown.getVertexCount());
		onEdt(new Runnable() {
			public void run() {
				// List brings b back and disables itself. Escape then returns to two vertices, so
				// the listed state lasts only until picks are cleared.
				button(pbf, "List").doClick();
			}
		});
		assertTrue(shown.containsVertex(b));
		assertFalse(button(pbf, "List").isEnabled());
		typeKey(pv, '\u001b');
		assertEquals(2, shown.getVertexCount());

		select(pbf);
		// The radial menu adds the vertex's neighbourhood and disables its own item while that is
		// shown; Escape removes it again.
		menu(pv, a, NSGMouseMenuManager.sharedInstance().menuItemRadial);
		assertTrue(shown.getVertexCount() > 2);
		assertFalse(NSGMouseMenuManager.sharedInstance().menuItemRadial.isEnabled());
		typeKey(pv, '\u001b');
		assertEquals(2, shown.getVertexCount());
	}

	@Test
	public void sarTreeAndItsPathInThePathBuilder() throws Exception {
		NSGVertex root = vertex("CPD-05");
		pick(vv, root);
		// T opens a tree frame whose vertices match a SARTree built directly from the same root.
		typeKey(vv, 'T');
		final SARTreeFrame stf = (SARTreeFrame) frames(SARTreeFrame.class).get(0);
		VisualizationViewer<NSGVertex, NSGEdge> tv = viewer(stf);
		SARTree tree = new SARTree(nsg, root);
		assertEquals(new HashSet<NSGVertex>(tree.getGraph().getVertices()),
				new HashSet<NSGVertex>(tv.getGraphLayout().getGraph().getVertices()));

		NSGVertex end = null;
		// Takes the first leaf for which getPathVertices returns without a NullPointerException.
		// The menu on that leaf then opens one more path builder.
		for (NSGVertex v : tree.getGraph().getVertices()) if (tree.getGraph().degree(v) == 1 && end == null) {
			try {
				tree.getPathVertices(v);
				end = v;
			} catch (NullPointerException onlyZeroScores) {
			}
		}
		select(stf);
		int before = frames(PathBuilderFrame.class).size();
		menu(tv, end, NSGMouseMenuManager.sharedInstance().menuItemShowPathInPB);
		assertEquals(before + 1, frames(PathBuilderFrame.class).size());
	}
}
