/*
 * Builds the main window that loads a zip data file, lets the user gather a current set of
 * targets, and either shows graphs for that set as internal frames on a scrolling desktop or
 * writes one graph to a CSV file. Opening a file asks for a cutoff in a modal dialog, builds an
 * NSGReader and then rebuilds the left panel from the reader's combo boxes. The fields
 * numSARTargetsInSet, curT1 and curT2 are shared state: the Add button, the Delete key and the
 * graph actions set them, and getNSG reads them to choose between a SAR set from one target and an
 * SSR set from two. Graph frames call back here through three button listeners to select the same
 * molecules in other frames or to open related graphs.
 */
package bit.lsi.sar.nsg;

import au.com.bytecode.opencsv.CSVWriter;

import bit.lsi.sar.nsg.mousemenus.NSGMouseMenuManager;
import bit.lsi.sar.nsg.pathbuilder.transformers.LayoutConstants;
import bit.lsi.sar.nsg.swing.MolInfo;
import bit.lsi.sar.nsg.swing.MoleculeInfoFrame;
import bit.lsi.sar.nsg.swing.NSGFrame;
import bit.lsi.sar.nsg.swing.SwingConsole;

import edu.uci.ics.jung.graph.Graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.ToolTipManager;
import javax.swing.filechooser.FileFilter;

public class JavaNSG extends JFrame {

	private static final long serialVersionUID = 7402768442171683800L;
	/**
	 * Holds every graph frame and molecule-info frame; it is emptied before the all-SAR and
	 * all-SSR runs and when a file is loaded.
	 */
	private JDesktopPane desktop = new JDesktopPane();
	private JMenuBar menuBar;
	private JMenu menuFile;
	private JMenu menuHelp;
	private JPanel leftPanel;
	private JComboBox cbMolecules;
	private JButton btShowMolInfo = new JButton("Show Molecule Info");
	private JComboBox cbTarget;
	private JList curSetList;
	/**
	 * Targets of the current set in the order they were added; Show graph and Write CSV copy them
	 * into an array in that order.
	 */
	private DefaultListModel<Target> curSetListModel;
	/**
	 * First target with potency annotation in the current set, and curT2 the second or null;
	 * getNSG builds from these two, not from the array it is given.
	 */
	private Target curT1;
	private Target curT2;
	private Runtime rtime = Runtime.getRuntime();
	private JScrollPane desktopscroll;
	private JButton bAdd = new JButton("Add to current set");
	private JButton bMakeNSG = new JButton("Show graph");
	private JButton bMakeCSV = new JButton("Write CSV");
	private short numSARTargetsInSet = 0;	// 0, 1 or 2, depending on how many of the SAR-targets are in the set
	private NSGReader nsgReader;
	private JFileChooser fileChooser = new JFileChooser();
	/**
	 * Created by CutoffSelector and read by openFile after the dialog closes, so the choice
	 * outlives the disposed dialog.
	 */
	private JComboBox cbCutoffs;
	
	/**
	 * Modal dialog offering the available cutoffs; OK only disposes it, and the selection stays
	 * readable through cbCutoffs.
	 */
	class CutoffSelector extends JDialog {
		private static final long serialVersionUID = 6655296562563239682L;

		CutoffSelector(String[] cutoffs) {
			super();
			setTitle("Select Cutoff");
			JPanel p = new JPanel(new GridLayout(3,1));
			p.setPreferredSize(new Dimension(100,100));
			p.add(new JLabel("Cutoff:"));
			cbCutoffs = new JComboBox(cutoffs);
			p.add(cbCutoffs);
			JButton btCutOK = new JButton("OK");
			p.add(btCutOK);
			add(p);
			
			final JDialog me = this;
			btCutOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					me.dispose();
				}
			});
			this.pack();
			// Application-modal, so the setVisible call in openFile blocks until OK or close.
			this.setModalityType(ModalityType.APPLICATION_MODAL);
		}
	}
	
	/**
	 * Clears the desktop and opens one graph for each SAR target whose molecule set contains all
	 * molecules picked in the caller, then selects those molecules in every graph frame. The count
	 * is set to 1 so that getNSG builds each graph from curT1, and reset to 0 at the end; with
	 * nothing picked it returns false before the desktop is touched.
	 */
	private boolean allSARsets(final NSGFrame caller) {
		numSARTargetsInSet = 1;
		Collection<Molecule> ms = caller.getPickedMolecules(); 
		if (ms.size() == 0) return false;
		// ok, we try to get the sar target sets one by one
		Target[] tsa = new Target[1];
		
		desktop.removeAll();
		desktop.repaint();
		for (Target t : nsgReader.getSARTargets()) {
			if (t.getMoleculeSet().containsAll(ms)) {
				tsa[0] = t;
				curT1 = t;
				makeNSG(tsa);
			}
		}
		// now, we synchronize with the other frames
		for (JInternalFrame curF : desktop.getAllFrames()) {
			// Only graph frames are selected; molecule-info frames on the same desktop are
			// skipped.
			if (curF.getClass().getSimpleName().equals("NSGFrame")) 
				((NSGFrame) curF).selectBasedOnMoleculeSet(ms);
		}
		
		numSARTargetsInSet=0;
		
		return true;
	}
	
	/**
	 * If the user clicks this button, *one* csv file will be written for these sets.
	 * THis is why we do NOT iterate over all possible target pais.
	 * This would not yiel *one* csv file.
	 * Also, at least one of the targets in "ts" needs to have SAR information
	 */
	private boolean makeCSV(Target[] ts) {
		JFileChooser csvChooser = new JFileChooser();
		csvChooser.addChoosableFileFilter(new CsvFileFilter());
		int result = csvChooser.showSaveDialog(JavaNSG.this);
		// Cancelling the save dialog returns before any graph is built, so the current set list is
		// kept by the caller.
		if (result != JFileChooser.APPROVE_OPTION) return false;
		
		NSG nsg = getNSG(ts);
		if (nsg == null) {
			this.setCursor(Cursor.getDefaultCursor());
			return false;
		}
		
		// Additional sets are linked before export so that allAddTargets below returns them for
		// the Sets column.
		addAdditionalSets(nsg, ts);
		
		File file = csvChooser.getSelectedFile();
		List<String []> tablelist = new ArrayList<String[]>();

		String [] header = new String [] {"SMILES", "ID",nsg.getCentralPropName(),"Local Score","Sets" ,"Number of Neighbors", "Neighbor IDs","Neighbor Tc Values"};

				
		// The file starts with a row of the global scores, the first three labelled, then a row of
		// target names, then the header, then one row per vertex.
		String [] gS = nsg.getGlobalScores();
		gS[0] = "Cont.: "+gS[0];	// add more information...
		gS[1] = "Disc.: "+gS[1];
		gS[2] = "SARI.: "+gS[2];
		tablelist.add(gS);
		tablelist.add(nsg.getTargetNames());
		tablelist.add(header);
		Graph<NSG.NSGVertex,NSG.NSGEdge> g = nsg.getGraph();
		
		Collection<Target> nsgadd = nsg.allAddTargets();
		for (NSG.NSGVertex v1: g.getVertices()) {
			String nbrids = "";
			String nbrtcs = "";
			Collection<Target> mtargets = v1.getMol().getTargets();
			// Keeps only this graph's additional sets, so the Sets column lists no target that has
			// potency data.
			mtargets.retainAll(nsgadd); // as there are also targets with SAR information...
			String sets = mtargets.toString();
			for (NSG.NSGVertex v2: g.getNeighbors(v1)) {
				nbrids = nbrids+v2.getMol().getExternalId()+" ";
				NSG.NSGEdge curEdge = g.findEdge(v1,v2);
				// A directed edge is only found from its source.
				if (curEdge == null) curEdge = g.findEdge(v2,v1);
				// Ids and similarities are space-separated with a trailing space; a similarity of
				// 0.8567 is written as "0.857".
				nbrtcs = nbrtcs+String.format("%.3f",curEdge.getSim())+" ";
			}

			String [] curLine = new String [] {v1.getMol().getSmiles(),
					v1.getMol().getExternalId(),
					String.valueOf(nsg.getCentralProperty(v1)),
					String.valueOf(nsg.getLocalScore(v1)),
					sets,
					String.valueOf(g.getNeighborCount(v1)),
					nbrids,
					nbrtcs};
			tablelist.add(curLine);
		}
		
		try {
			// Comma as separator and double quote as quote character.
			CSVWriter csvWriter = new CSVWriter(new FileWriter(file), ',' ,'"');

			csvWriter.writeAll(tablelist);

			csvWriter.close();
		} catch (IOException e) {
			System.err.println("Error writing csv file.");
			return false;
		} finally {
			// Runs on success and on IOException alike, resetting the wait cursor that getNSG set.
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		System.err.println("CSV File successfully written.");

		// Both buttons stay disabled until the next Add; the caller clears the set only when true
		// is returned.
		bMakeNSG.setEnabled(false);
		bMakeCSV.setEnabled(false);
		return true;

	}
	
	/**
	 * Like allSARsets, but opens one graph per pair of SAR targets that both contain all picked
	 * molecules and share at least five molecules, with the count set to 2 so getNSG builds an SSR
	 * set from curT1 and curT2.
	 */
	private boolean allSSRsets(final NSGFrame caller) {
		numSARTargetsInSet = 2;
		Collection<Molecule> ms = caller.getPickedMolecules(); 
		if (ms.size() == 0) return false;
		
		// ok, we try to get the sar target sets one by one
		Target[] tsa = new Target[2];
		
		desktop.removeAll();
		desktop.repaint();
		for (Target t1 : nsgReader.getSARTargets()) {
			for (Target t2: nsgReader.getSARTargets()) {
				// Keeps each unordered pair once with t1 before t2 and never pairs a target with
				// itself.
				if (t1.compareTo(t2) >=0) continue;
				if (t1.getMoleculeSet().containsAll(ms) && t2.getMoleculeSet().containsAll(ms)) {
					MoleculeSet curMs = t1.getMoleculeSet();
					curMs.retainAll(t2.getMoleculeSet());
					// A pair sharing only 4 molecules gets no frame; 5 or more do.
					if (curMs.size() < 5) continue;
					tsa[0]=t1;
					tsa[1]=t2;
					curT1 = t1;
					curT2 = t2;
					makeNSG(tsa);
				}
			}
		}
		
		for (JInternalFrame curF : desktop.getAllFrames()) {
			if (curF.getClass().getSimpleName().equals("NSGFrame")) 
				((NSGFrame) curF).selectBasedOnMoleculeSet(ms);
		}

		numSARTargetsInSet=0;
		return true;

	}
	
	/**
	 * Synchronize shown graphs. 
	 */
	private void synchro(NSGFrame caller) {
		
		JInternalFrame[] allFrames = desktop.getAllFrames();
		Collection<Molecule> ms = caller.getPickedMolecules();
		
		for (JInternalFrame curFrame : allFrames) {
			if (!curFrame.equals(caller) && curFrame.getClass().equals(caller.getClass())) {
				((NSGFrame)curFrame).selectBasedOnMoleculeSet(ms);
			}
		}
	}
	
	/**
	 * Picks the data source from numSARTargetsInSet: 1 gives curT1's SAR set, 2 gives the SSR set
	 * of curT1 and curT2, any other count prints a message and returns null. The wait cursor set
	 * here is left on; each caller resets it, including when null is returned.
	 */
	private NSG getNSG (Target[] targets) {
		
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		int nummols = 0;
		SARSet sarset;
		
		rtime.gc();
		
		if (numSARTargetsInSet == 1) {
			nummols = curT1.getNumMols();
			System.err.println("Target "+curT1+" has got "+ nummols + " molecules");
			System.err.println("Making SARset... please hold on.");
			sarset = curT1.getSARSet();
		} else if (numSARTargetsInSet == 2) {
			sarset = SSRSet.getSSRSet(curT1, curT2);
			// An empty or missing SSR set yields null, so no graph is built for that pair.
			if (sarset == null || sarset.size() == 0) return null;
			nummols = sarset.size();
		} else {
			System.err.println("There must be at least one Target with SAR information!");
			return null;
		}
		
		System.err.println("The Graph contains "+nummols+" Molecules.");
		// More than 500 molecules prints the long warning, 201 to 500 the shorter one, 200 or
		// fewer none.
		if (nummols > 500) 
			System.err.println("This may take long...");
		else if (nummols > 200) 
			System.err.println("This might take a while...");
		
		return new NSG(sarset);
		
	}
	
	/**
	 * Links the additional sets among the targets into the graph, each with its colour and
	 * threshold; only those sets that have no SAR information are added.
	 */
	private void addAdditionalSets(NSG nsg, Target[] targets) {
		for (final Target t : targets) {
			if (!t.hasPotencyAnnotation()) {
				nsg.addSet(t, t.getColor(), t.getThreshold());
			}
		}
	}
	
	/**
	 * Builds the graph, prepares CDK molecules for the whole SAR set, links additional sets and
	 * opens it in a 900 by 900 frame whose three buttons call back into synchro, allSARsets and
	 * allSSRsets. Returns null, with the cursor reset, when getNSG finds no data.
	 */
	private NSGFrame makeNSG(Target[] targets) {
		
		NSG nsg = getNSG(targets);
		if (nsg == null) {
			this.setCursor(Cursor.getDefaultCursor());
			return null;
		}
		
		nsg.getSarSet().makeAllCDKMols();
		
		// now, we've got the NSG's sarset. Lets add the data...
		int nummols = nsg.getNumberMolecules();
		
		addAdditionalSets(nsg, targets);
		// The third argument is true for fewer than 100 molecules; 99 gives true, 100 gives false.
		final NSGFrame curFrame = new NSGFrame(nsg, desktop, nummols < 100);
		curFrame.setPreferredSize(new Dimension(900,900));
		curFrame.setSize(new Dimension(900,900));
		
		curFrame.addSynchroButtonListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { synchro(curFrame); }
		});
		curFrame.addAllSARButtonListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { allSARsets(curFrame); }
		});
		curFrame.addAllSSRButtonListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { allSSRsets(curFrame); }
		});

		curFrame.pack();
		curFrame.setVisible(true);

		desktop.add(curFrame);
		
		this.setCursor(Cursor.getDefaultCursor());

		bMakeNSG.setEnabled(false);
		bMakeCSV.setEnabled(false);

		return curFrame;
	}

	/**
	 * Refills the target combo for the current count: with none, all targets; with one, the
	 * additional targets plus the co-targets of curT1 from SSRSet; with two, only additional
	 * targets. The list is sorted by Target's natural order, and targets already in the set are
	 * then removed.
	 */
	private void updateCombo() {

		if (numSARTargetsInSet == 1) {
			Collection<Target> cotargets = SSRSet.allSSRSetCoTargets(5,curT1,nsgReader.getAllTargets());
			ArrayList<Target> ts = new ArrayList<Target>(nsgReader.getADDTargets());
			for (Target t : cotargets) ts.add(t);
			Collections.sort(ts);
			cbTarget.removeAllItems();
			for (Target t : ts) cbTarget.addItem(t);
		} else if (numSARTargetsInSet == 0) {
			ArrayList<Target> ts = new ArrayList<Target>(nsgReader.getAllTargets());
			Collections.sort(ts);
			cbTarget.removeAllItems();
			for (Target t : ts) cbTarget.addItem(t);
		} else if (numSARTargetsInSet == 2) {
			ArrayList<Target> ts = new ArrayList<Target>(nsgReader.getADDTargets());
			Collections.sort(ts);
			cbTarget.removeAllItems();
			for (Target t : ts) cbTarget.addItem(t);
		}
		
		for (int i=0 ; i<curSetListModel.getSize() ; i++) {
			cbTarget.removeItem(curSetListModel.get(i));
		}
	}
	
	/**
	 * Renders the entries of the current set list. Additional sets are shown in their color
	 * together with their threshold.
	 */
	class CurSetListRenderer extends JLabel implements ListCellRenderer {
		
		private static final long serialVersionUID = 1L;
		
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			
			String s = value.toString();
			setText(s);
			
			if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
			
			// now, we set the color depending on whether it is an additional set or not
			if (value.getClass().getSimpleName().equals("Target")) {
				if (((Target)value).hasPotencyAnnotation()) 
					setForeground(Color.black);
				else {
					setForeground(((Target)value).getColor());
					setText(s + " (" +((Target)value).getThreshold()+")");
				}
			}
			
			setEnabled(list.isEnabled());
		    setFont(list.getFont());
		    // Opaque so that the background colours set above are painted.
		    setOpaque(true);
			
			return this;

		}
		
	}


	/**
	 * Needs nsgReader from a successful openFile: it pushes the reader's normalization constants
	 * and radials to static holders, then replaces the left panel with a four-row panel built from
	 * the reader's combo boxes. The list model is reused and emptied rather than replaced.
	 */
	private void initLeftPanel() {
		
		// lets start with initializing the normalization constants
		SARSet.setNorm(nsgReader.getNormalizationConstants());
		SSRSet.setNorm(nsgReader.getNormalizationConstants());
		
		// and now lets propagate the radial values to the layout
		LayoutConstants.setShellThresholds(nsgReader.getRadials());
		
		desktop.removeAll();
		getContentPane().remove(leftPanel);
		leftPanel = new JPanel(new GridLayout(4,1));
		cbMolecules = nsgReader.getMoleculesComboBox();
		JPanel molPanel = new JPanel(new GridLayout(2,1));
		molPanel.add(cbMolecules);
		molPanel.add(btShowMolInfo);
		leftPanel.add(molPanel);
		JPanel comboPanel = new JPanel(new GridLayout(2,1));
		cbTarget = nsgReader.getTargetsComboBox();
		comboPanel.add(cbTarget);
		comboPanel.add(bAdd);
		curSetListModel.removeAllElements();
		curSetList = new JList(curSetListModel) {
			private static final long serialVersionUID = 1L;
			// Shows the full text of the entry under the pointer, since cells are cut to the
			// prototype width; with no entry there the index is negative and the tooltip is empty.
			public String getToolTipText(MouseEvent evt) {
	            // Get item index
	            int index = locationToIndex(evt.getPoint());
	
	            // Get item
	            if (index >= 0) {
	                Object item = getModel().getElementAt(index);
	                return item.toString();
	            } else {
	                return "";
	            }
	        }
	    };
	    
		// Sizes list cells like the target combo's entries.
		curSetList.setPrototypeCellValue(cbTarget.getPrototypeDisplayValue());
		curSetList.setCellRenderer( new CurSetListRenderer() );
		curSetList.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// whenever delete something from the list, also delete the corresponding targets
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					int i = curSetList.getSelectedIndex();
					if (i < 0) return;
					Object curT = curSetList.getModel().getElementAt(i);
					// Deleting curT1 moves curT2 into its slot, because getNSG with a count of 1
					// reads only curT1; for a set of A and B, deleting A leaves curT1 B, curT2
					// null and a count of 1.
					if (curT.equals(curT1) || curT.equals(curT2)) {
						if (curT.equals(curT1)) {
							curT1 = curT2;
							curT2 = null;
						}
						numSARTargetsInSet--;
					}
					curSetListModel.remove(i);
					// Refills the combo so the removed target can be chosen again.
					updateCombo();
				}
			}
			public void keyReleased(KeyEvent event) {}
			public void keyTyped(KeyEvent e) {}
		});
		leftPanel.add(comboPanel);
		JScrollPane spList = new JScrollPane(curSetList);
		leftPanel.add(spList);
		JPanel pLowerP = new JPanel(new GridLayout(2,1));
		bMakeNSG.setEnabled(false);
		bMakeCSV.setEnabled(false);
		pLowerP.add(bMakeNSG);
		pLowerP.add(bMakeCSV);
		leftPanel.add(pLowerP);
		leftPanel.setPreferredSize(new Dimension(150,600));
		leftPanel.setSize(leftPanel.getPreferredSize());
		getContentPane().add(leftPanel);
		this.pack();
	}
	
	/**
	 * Returns the lower-case text after the last dot, or null when there is no dot or it is first
	 * or last; "data.ZIP" gives "zip", ".zip" and "data." give null.
	 */
	private String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');
		
		if (i > 0 &&  i < s.length() - 1) {
			ext = s.substring(i+1).toLowerCase();
		}
		return ext;
	}
	
	/**
	 * Accepts directories so the chooser can navigate, and files ending in .zip in any case;
	 * CsvFileFilter below does the same for .csv.
	 */
	class ZipFileFilter extends FileFilter {
		public boolean accept(File f) {
			if (f.isDirectory()) return true;
			
			String extension = getExtension(f);
			if (extension != null && extension.equals("zip")) return true;

			return false;
		}
		public String getDescription() {
			return "*.zip: Zip files"; 
		}
	}

	class CsvFileFilter extends FileFilter {
		public boolean accept(File f) {
			if (f.isDirectory()) return true;
			
			String extension = getExtension(f);
			if (extension != null && extension.equals("csv")) return true;

			return false;
		}
		public String getDescription() {
			return "*.csv: Comma Separated Files"; 
		}
	}

	/**
	 * Asks for a zip file and then for a cutoff, and builds the reader from both; returns false
	 * when the open dialog is cancelled or reading fails.
	 */
	private boolean openFile() {
		
		// disable the 'leftPanel'
		leftPanel.setEnabled(false);
		
		fileChooser.addChoosableFileFilter(new ZipFileFilter());
		int returnVal = fileChooser.showOpenDialog(JavaNSG.this);
		
		if (returnVal != JFileChooser.APPROVE_OPTION) return false;
		File file = fileChooser.getSelectedFile();
		try {
			// let the user select the cutoff
			CutoffSelector cs = new CutoffSelector(NSGReader.getAvailableCutoffs(file.getAbsolutePath()));
			cs.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
			cs.setVisible(true);
			
			// Reached only after the modal cutoff dialog has closed, so cbCutoffs holds the user's
			// choice.
			nsgReader = new NSGReader(file.getAbsolutePath(),cbCutoffs.getSelectedItem().toString());
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// re-enable the 'leftPanel'
		leftPanel.setEnabled(true);
		
		return true;
	}
	
	private void showAboutDialogue() {
		JOptionPane.showMessageDialog(this,
			"SARANEA v1.0, Copyright (C) 2009 Jane Doe\n"+
			"SARANEA comes with ABSOLUTELY NO WARRANTY;\n"+
			"for details, refer to the GNU Public License provided with the software or under\n"+
			"http://www.gnu.org/licenses/gpl-2.0.txt.",
			"About",
			JOptionPane.INFORMATION_MESSAGE);
	}
	
	private void initMenu() {
		// create main MenuBar
		menuBar = new JMenuBar();
	
		// file menu
		menuFile = new JMenu("File");
		menuFile.setMnemonic(KeyEvent.VK_F);
		menuFile.getAccessibleContext().setAccessibleDescription("File Menu");
	
		// Open
		JMenuItem menuFileOpen = new JMenuItem();
		menuFileOpen.setText("Open");

		menuFile.add(menuFileOpen);

		menuHelp = new JMenu("Help");
		JMenuItem menuHelpAbout = new JMenuItem();
		menuHelpAbout.setText("About");
		
		menuHelp.add(menuHelpAbout);
		
		// register 
		menuFileOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The left panel is rebuilt only after a file loaded successfully; the cursor is
				// reset either way.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				boolean success = openFile();
				if (success) 
					initLeftPanel();
				setCursor(Cursor.getDefaultCursor());
			}
		});
		
		menuHelpAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				showAboutDialogue();
			}
		});
		
		menuBar.add(menuFile);
		menuBar.add(menuHelp);
		setJMenuBar(menuBar);
		
	}

	/**
	 * Opens an info frame for one molecule. A double click on its table builds a graph for the
	 * targets of the chosen row and selects the molecule in it; curT1, curT2 and the count are
	 * swapped in for that build and restored afterwards, so the user's current set is left as it
	 * was.
	 */
	private MoleculeInfoFrame showMoleculeInfo(Molecule m) {
		final MoleculeInfoFrame mif = new MoleculeInfoFrame(m);
		desktop.add(mif);
		mif.addTableMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					MolInfo mi = mif.getMolInfo();
					if (mi == null) return;
					// we need to create and show a new graph
					Target[] ts = mi.getTargets();
					// Only the row's first target is checked for potency data.
					if (!ts[0].hasPotencyAnnotation()) {
						System.err.println("Cannot make NSG from Additional Set.");
					} else {
						Target oldt1 = curT1;
						Target oldt2 = curT2;
						curT1 = ts[0];
						if (ts.length == 2)
							curT2 = ts[1];
						else
							curT2 = null;
						short oldTSAR = numSARTargetsInSet;
						// The row's target count, 1 or 2, selects the matching branch in getNSG;
						// two targets give an SSR set.
						numSARTargetsInSet = (short)ts.length;
						
						Collection<Molecule> ms = new ArrayList<Molecule>(1);
						ms.add(m);
						
						NSGFrame nsgf = makeNSG(ts);
						if (nsgf != null) nsgf.selectBasedOnMoleculeSet(ms);
						
						numSARTargetsInSet = oldTSAR;
						curT1 = oldt1;
						curT2 = oldt2;
						
					}
				}
			}

		});
		mif.toFront();
		desktop.repaint();
		return mif;
	}

	private void addListeners() {
		
		final JFrame me = this;
		getContentPane().addHierarchyBoundsListener(new HierarchyBoundsListener() {
			public void ancestorMoved(HierarchyEvent e) {}
			// Keeps the desktop's scroll pane 50 pixels narrower and 10 lower than the content
			// pane; content of 1000 by 800 gives 950 by 790.
			public void ancestorResized(HierarchyEvent e) {
				desktopscroll.setPreferredSize(new Dimension(
						me.getContentPane().getWidth()-50,
						me.getContentPane().getHeight()-10));
				desktopscroll.revalidate();
			}
		});

		btShowMolInfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Molecule m = (Molecule)cbMolecules.getSelectedItem();
				MoleculeInfoFrame mif = showMoleculeInfo(m);
				mif.toFront();
			}
		});

		// A target with potency data joins the set while fewer than two are present, filling curT1
		// first and then curT2. Any other target is first given a colour and a threshold, and the
		// threshold falls back to the reader's cutoff when the input is cancelled, not a number or
		// outside 0 to 1; "0.85" is kept, "1.5" replaced.
		bAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				bMakeNSG.setEnabled(true);
				bMakeCSV.setEnabled(true);
				Target t = (Target)cbTarget.getSelectedItem();

				if (t.hasPotencyAnnotation()) {
					if (numSARTargetsInSet < 2) {
						numSARTargetsInSet++;
						curSetListModel.addElement(t);
						if (numSARTargetsInSet == 1)
							curT1 = t;
						else
							curT2 = t;
						updateCombo();
					} else
						System.err.println("Maximally two Targets with SAR Information allowed!");
				} else {
					// it is an add set, so lets show a color dialog for setting the
					// color for this set
					
					Color col = JColorChooser.showDialog(me, 
							"Select Color for additional Set " + t.toString(), 
							Color.red);
					t.setColor(col);
					
					// and a dialog for the 'Threshold'
					double threshold = nsgReader.getCutoff();	// default
					
					String response = JOptionPane.showInputDialog(
							me,
							"Which Threshold?",
							"Threshold selection",
							JOptionPane.QUESTION_MESSAGE);
					try {
						threshold = Double.parseDouble(response);
					} catch (NumberFormatException | NullPointerException e) {
						threshold = nsgReader.getCutoff();
					}
					if (threshold < 0 || threshold > 1) {
						System.err.println("Using default");
						threshold = nsgReader.getCutoff();
					}
					t.setThreshold(threshold);
					
					curSetListModel.addElement(t);
					// Additional targets leave the combo here; targets with potency data leave it
					// through updateCombo.
					cbTarget.removeItem(t);
				}
			}
		});
		
		// On success the set is cleared and the count reset so the next set starts empty; when no
		// graph could be built the set is kept.
		bMakeNSG.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Target[] ts = new Target[curSetListModel.size()];
				for (int i = 0 ; i < curSetListModel.size() ; i++) {
					ts[i] = curSetListModel.getElementAt(i);
				}
				NSGFrame curFrame = makeNSG(ts);
				if (curFrame == null) return;
				curFrame.toFront();
				curSetListModel.clear();
				numSARTargetsInSet=0;
				updateCombo();
			}
		});
		
		bMakeCSV.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Target[] ts = new Target[curSetListModel.size()];
				for (int i = 0 ; i < curSetListModel.size() ; i++) {
					ts[i] = curSetListModel.getElementAt(i);
				}
				if (makeCSV(ts)) {
					// success!
					curSetListModel.clear();
					numSARTargetsInSet = 0;
					updateCombo();
				}
			}
		});
		
		// The shared popup menu's info item opens the molecule of the vertex it was raised on.
		NSGMouseMenuManager.sharedInstance().menuItemMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showMoleculeInfo(NSGMouseMenuManager.sharedInstance().menuItemMI.getVertex().getMol());
			}
		});
		
	}
	
	/**
	 * Created once; initLeftPanel empties it instead of replacing it, so listeners that use the
	 * field see the same model.
	 */
	private void initListModel() {
		curSetListModel = new DefaultListModel<Target>();
	}
	
	/**
	 * The desktop is 2000 by 1800 inside a smaller scroll pane so frames can be placed beyond the
	 * visible area; the empty left panel is replaced by initLeftPanel once a file is loaded.
	 */
	public JavaNSG() {
		Container content = getContentPane();
		content.setLayout(new BoxLayout(content,BoxLayout.X_AXIS));
		
		desktop.setDragMode(JDesktopPane.LIVE_DRAG_MODE);
		desktopscroll = new JScrollPane();
		JViewport viewport = new JViewport();
		viewport.setView(desktop);
		desktopscroll.setViewport(viewport);
		desktopscroll.setPreferredSize(new Dimension(950,950));
		desktop.setPreferredSize(new Dimension(2000,1800));
		content.add(desktopscroll);
		leftPanel = new JPanel(new GridLayout(3,1));
		content.add(leftPanel);
		
		initMenu();
		initListModel();
		addListeners();
		
		// Tooltips appear after 10 ms and, with the largest delay, are not dismissed by a timer.
		ToolTipManager.sharedInstance().setInitialDelay(10);
		ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
		setTitle("SARANEA");
		pack();
		setDefaultCloseOperation(EXIT_ON_CLOSE);
	}

	public static void main(String[] args) {
		
		SwingConsole.run(new JavaNSG(), 600, 600);
		
	}

}
