/*
 * Drives one JavaNSG window through the example archive as a user would: the File menu, a file
 * dialog, the cutoff dialog, the side panel's combo boxes, the current-set list, its buttons and
 * the graph frames they open. The window is opened once for the class and shared by every test.
 * Before each test the visible internal frames are disposed, while the current set carries over
 * from test to test. Actions that open a modal dialog are posted with Gui.later, since waiting on
 * them would block until the dialog closed; the helpers then answer the dialog from the test
 * thread.
 */
package bit.lsi.sar.nsg;

import static bit.lsi.sar.nsg.Gui.all;
import static bit.lsi.sar.nsg.Gui.button;
import static bit.lsi.sar.nsg.Gui.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bit.lsi.sar.nsg.NSG.NSGEdge;
import bit.lsi.sar.nsg.NSG.NSGVertex;
import bit.lsi.sar.nsg.mousemenus.NSGMouseMenuManager;
import bit.lsi.sar.nsg.swing.MoleculeInfoFrame;
import bit.lsi.sar.nsg.swing.NSGFrame;
import bit.lsi.sar.nsg.swing.SmilesDepictionPanel;

import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window, driven as a user does: menus, the side panel's controls and the dialogs they
 * open, on the example archive.
 */
public class MainWindowTest {

	private static JavaNSG win;
	private static JComboBox molecules, targets;
	private static JList current;

	@BeforeClass
	public static void openArchive() throws Exception {
		File zip = Gui.example();
		win = onEdt(new Callable<JavaNSG>() {
			public JavaNSG call() {
				JavaNSG w = new JavaNSG();
				w.setSize(1400, 1000);
				w.setVisible(true);
				return w;
			}
		});
		Gui.later(new Runnable() {
			public void run() {
				// Menu 0, item 0 opens the file dialog that chooseFile then answers.
				win.getJMenuBar().getMenu(0).getItem(0).doClick();
			}
		});
		Gui.chooseFile(zip);
		final JDialog cutoffs = Gui.awaitDialog();
		onEdt(new Runnable() {
			public void run() {
				// The cutoff dialog's first combo box picks the "065" settings, which give the
				// cutoff of 0.65 that later tests rely on.
				all(cutoffs, JComboBox.class).get(0).setSelectedItem("065");
				button(cutoffs, "OK").doClick();
			}
		});
		// Loading is over once the side panel's JList appears. The first two combo boxes found
		// depth first are taken as the molecules box and the targets box.
		for (int i = 0; i < 200 && all(win.getContentPane(), JList.class).isEmpty(); i++) Thread.sleep(50);
		List<JComboBox> combos = all(win.getContentPane(), JComboBox.class);
		molecules = combos.get(0);
		targets = combos.get(1);
		current = all(win.getContentPane(), JList.class).get(0);
	}

	@Before
	public void emptyDesktop() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// frames returns only visible frames, so only those are disposed.
				for (JInternalFrame f : frames(JInternalFrame.class)) f.dispose();
			}
		});
	}

	static <T> List<T> frames(Class<T> type) {
		List<T> fs = new ArrayList<T>();
		for (JInternalFrame f : all(win.getContentPane(), JInternalFrame.class)) {
			if (type.isInstance(f) && f.isVisible()) fs.add(type.cast(f));
		}
		return fs;
	}

	static List<String> graphTitles() throws Exception {
		return onEdt(new Callable<List<String>>() {
			public List<String> call() {
				List<String> titles = new ArrayList<String>();
				for (NSGFrame f : frames(NSGFrame.class)) titles.add(f.getTitle());
				// The titles are sorted so the lists compare regardless of desktop order.
				Collections.sort(titles);
				return titles;
			}
		});
	}

	static Object item(JComboBox box, String name) {
		for (int i = 0; i < box.getItemCount(); i++) {
			Object o = box.getItemAt(i);
			// A name matches an item's text or, for a molecule, its external id; no match fails
			// the test.
			if (o.toString().equals(name) || (o instanceof Molecule && ((Molecule) o).getExternalId().equals(name))) return o;
		}
		throw new AssertionError(name);
	}

	/** Chooses the target and presses "Add to current set". */
	static void add(final String name) throws Exception {
		// Posted, not waited on, since adding the additional set opens the colour and threshold
		// dialogs.
		Gui.later(new Runnable() {
			public void run() {
				targets.setSelectedItem(item(targets, name));
				button(win.getContentPane(), "Add to current set").doClick();
			}
		});
	}

	/** Answers the colour dialog with its default and the threshold dialog with the text. */
	static void answerAddSetDialogs(final String threshold) throws Exception {
		// The first dialog is the colour choice, accepted as it stands; the second takes the
		// threshold.
		Gui.click(Gui.awaitDialog(), "OK");
		final JDialog d = Gui.awaitDialog();
		onEdt(new Runnable() {
			public void run() {
				all(d, JTextField.class).get(0).setText(threshold);
				button(d, "OK").doClick();
			}
		});
		// settle lets the add finish before the caller reads the list.
		settle();
	}

	/** Selects the second entry of the current set and presses Delete. */
	static void deleteSecondEntry() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				current.setSelectedIndex(1);
				KeyEvent del = new KeyEvent(current, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
				// The key listeners are called directly with a KEY_PRESSED Delete event rather
				// than posting it, so the removal is done by the time onEdt returns.
				for (KeyListener l : current.getKeyListeners()) l.keyPressed(del);
			}
		});
	}

	/**
	 * Runs an empty task on the event thread; once it has run, every event queued before it has
	 * been handled.
	 */
	static void settle() throws Exception {
		onEdt(new Runnable() {
			public void run() {
			}
		});
	}

	static void press(final String text) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				button(win.getContentPane(), text).doClick();
			}
		});
	}

	@Test
	public void openShowsMoleculesTargetsAndAbout() throws Exception {
		assertEquals(32, molecules.getItemCount());
		assertEquals(Arrays.asList("ABL", "EGFR", "HER2", "Screening"),
				Arrays.asList(targets.getItemAt(0).toString(), targets.getItemAt(1).toString(),
						targets.getItemAt(2).toString(), targets.getItemAt(3).toString()));
		// Renders the Screening entry at index 3 to check that the additional set is drawn in red.
		assertEquals(Color.red, targets.getRenderer()
				.getListCellRendererComponent(new JList(), item(targets, "Screening"), 3, false, false).getForeground());

		Gui.later(new Runnable() {
			public void run() {
				// The second menu's first item opens the About dialog, which is closed again with
				// OK.
				win.getJMenuBar().getMenu(1).getItem(0).doClick();
			}
		});
		JDialog about = Gui.awaitDialog();
		assertEquals("About", about.getTitle());
		Gui.click(about, "OK");
	}

	@Test
	public void moleculeInfoAndItsGraphs() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				molecules.setSelectedItem(item(molecules, "CPD-02"));
				// Plain onEdt is enough here because the info frame is not modal.
				button(win.getContentPane(), "Show Molecule Info").doClick();
			}
		});
		final MoleculeInfoFrame mif = frames(MoleculeInfoFrame.class).get(0);
		assertEquals("CPD-02", all(mif, SmilesDepictionPanel.class).get(0).getDepictedMol().getExternalId());
		final List<JTable> tables = all(mif, JTable.class);
		assertEquals(3, tables.get(0).getRowCount());
		// EGFR vs. HER2 share 14 molecules, ABL shares 5 with each
		assertEquals(3, tables.get(1).getRowCount());

		onEdt(new Runnable() {
			public void run() {
				JTable sel = tables.get(1);
				// a double click with no row selected opens nothing
				sel.clearSelection();
				sel.dispatchEvent(new MouseEvent(sel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 200, 2, false, MouseEvent.BUTTON1));
				int row = 0;
				while (!sel.getValueAt(row, 0).toString().equals("EGFR")) row++;
				sel.setRowSelectionInterval(row, row);
				// A double click with a row selected opens a graph, whose title is checked below.
				sel.dispatchEvent(new MouseEvent(sel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
			}
		});
		assertEquals(Arrays.asList("EGFR vs. HER2"), graphTitles());
		final NSGFrame graph = frames(NSGFrame.class).get(0);
		assertEquals("[Q2]", graph.getPickedMolecules().toString());

		// the vertex menu's "Molecule Info"
		onEdt(new Runnable() {
			public void run() {
				VisualizationViewer<NSGVertex, NSGEdge> vv = all(graph, VisualizationViewer.class).get(0);
				NSGVertex v = vv.getGraphLayout().getGraph().getVertices().iterator().next();
				// Hands the vertex and viewer to the menu item, as happens before the popup menu
				// is shown, then clicks the item without any popup.
				NSGMouseMenuManager.sharedInstance().menuItemMI.setVertexAndView(v, vv);
				NSGMouseMenuManager.sharedInstance().menuItemMI.doClick();
			}
		});
		// Two frames: the first info frame plus the one the menu opened.
		assertEquals(2, frames(MoleculeInfoFrame.class).size());
	}

	@Test
	public void buildTheSetAndWriteCsv() throws Exception {
		add("EGFR");
		add("HER2");
		settle();
		assertEquals(2, current.getModel().getSize());
		// the Delete key takes the selected entry out of the set
		deleteSecondEntry();
		assertEquals(1, current.getModel().getSize());
		assertEquals("EGFR", current.getModel().getElementAt(0).toString());

		// a threshold outside 0 to 1 falls back to the settings' cutoff
		add("Screening");
		answerAddSetDialogs("2");
		// The Target object is held here, so the second add, after deleting it, is seen updating
		// the same object to 0.6.
		Target screening = (Target) current.getModel().getElementAt(1);
		assertEquals(0.65, screening.getThreshold(), 0);
		deleteSecondEntry();
		add("Screening");
		answerAddSetDialogs("0.6");
		assertEquals(0.6, screening.getThreshold(), 0);

		File csv = File.createTempFile("set", ".csv");
		// Posted with later because Write CSV opens a modal save dialog.
		Gui.later(new Runnable() {
			public void run() {
				button(win.getContentPane(), "Write CSV").doClick();
			}
		});
		Gui.chooseFile(csv);
		// Waits until the file has content before reading it.
		Gui.awaitFile(csv);
		List<String> lines = Files.readAllLines(csv.toPath());
		assertTrue(lines.get(0).startsWith("\"Cont.: "));
		assertEquals("\"EGFR\",\"Screening\"", lines.get(1));
		String added = null;
		for (String l : lines) if (l.contains("\"CPD-29\"")) added = l;
		// CPD-29 is only in the additional set, linked to EGFR molecules above the threshold
		assertTrue(added, added.contains("\"[Screening]\""));
		// Data rows start at index 3. Each row loses its outer quotes and is split on ",". Column
		// 5 holds a count that must equal the number of space-separated entries in columns 6 and
		// 7; for example, "2" must go with two entries such as "a b".
		for (String l : lines.subList(3, lines.size())) {
			String[] cells = l.substring(1, l.length() - 1).split("\",\"");
			assertEquals(l, Integer.parseInt(cells[5]), cells[6].trim().split(" ").length);
			assertEquals(l, Integer.parseInt(cells[5]), cells[7].trim().split(" ").length);
		}
		// Writing the CSV leaves the current set empty.
		assertEquals(0, current.getModel().getSize());
	}

	@Test
	public void graphsSynchronisedAndAllSets() throws Exception {
		add("EGFR");
		// Two graphs are shown, first from EGFR with HER2 and then from EGFR alone, as the titles
		// below confirm.
		add("HER2");
		settle();
		press("Show graph");
		add("EGFR");
		settle();
		press("Show graph");
		assertEquals(Arrays.asList("EGFR", "EGFR vs. HER2"), graphTitles());
		// Picks the frame titled EGFR from the two, whichever order the desktop lists them in.
		final NSGFrame egfr = frames(NSGFrame.class).get(0).getTitle().equals("EGFR")
				? frames(NSGFrame.class).get(0) : frames(NSGFrame.class).get(1);
		onEdt(new Runnable() {
			public void run() {
				// Two molecules picked in the EGFR graph are pushed to every open graph, each of
				// which then has two picks.
				egfr.selectBasedOnExternalIds(Arrays.asList("CPD-02", "CPD-10"));
				button(egfr, "Synchronize Selection").doClick();
			}
		});
		for (NSGFrame f : frames(NSGFrame.class)) assertEquals(2, f.getPickedMolecules().size());

		// All SAR sets leaves one graph per SAR target, and each keeps the two picks.
		press(egfr, "All SAR sets");
		assertEquals(Arrays.asList("ABL", "EGFR", "HER2"), graphTitles());
		for (NSGFrame f : frames(NSGFrame.class)) assertEquals(2, f.getPickedMolecules().size());

		// All SSR sets gives one graph for each pair of the three targets, three graphs in all.
		press(frames(NSGFrame.class).get(0), "All SSR sets");
		assertEquals(Arrays.asList("ABL vs. EGFR", "ABL vs. HER2", "EGFR vs. HER2"), graphTitles());
		for (NSGFrame f : frames(NSGFrame.class)) assertEquals(2, f.getPickedMolecules().size());
	}

	/**
	 * Searches only the given frame, since several graph frames carry buttons with the same text.
	 */
	static void press(final JInternalFrame f, final String text) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				button(f, text).doClick();
			}
		});
	}
}
