/*
 * Loads a ZIP archive of CSV tables into molecules, targets and normalization settings, and hands
 * them to other classes and to Swing combo boxes. The constructor does all the reading in a fixed
 * order. First it scans every SARSets and ADDSets table to build a map from fingerprint feature to
 * bit index. Then it reads the settings table over built-in defaults, then the SAR tables and the
 * optional additional tables, turning each row into a Molecule whose fingerprint is a BitVector
 * over that map. Equal molecules from different tables are merged into one instance held in the
 * shared basis set, and each target collects the merged instances.
 */
package bit.lsi.sar.nsg;

import au.com.bytecode.opencsv.CSVReader;

import bit.lsi.sar.nsg.swing.NSGFrame;
import bit.lsi.sar.nsg.swing.SwingConsole;

import cern.colt.bitvector.BitVector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.apache.commons.collections15.Transformer;

public class NSGReader {
	
	/**
	 * Open only while the constructor runs and closed in its finally block, so the getZIPReader
	 * helpers work only during construction.
	 */
	private ZipFile zfin;
	
	/**
	 * Keyed constants filled by loadDefaults, then overridden key by key from the settings table.
	 */
	private HashMap<String, Double> normsettings;
	/**
	 * Replaced as a whole when the settings table has a RADIALS row.
	 */
	private double[] radials;
	/**
	 * Holds every distinct molecule read; addMol keeps one instance per group of equal molecules.
	 */
	private MoleculeSet basisset;
	
	private Set<Target> targets;
	
	/**
	 * Indices run from 0 to size minus one, so they address bits of a BitVector sized to the map.
	 */
	private HashMap<String, Integer> fpFeatureMap; // key=fingerprint feature, value=index of this feature in the fingerprint
	
	/**
	 * Name of the settings table without folder or extension, e.g. "065" selects entry
	 * "Settings/065.csv".
	 */
	private String settingsfn;
	
	private Reader getZIPReader(String zipentry) throws IOException {
		ZipEntry ze = zfin.getEntry(zipentry);
		return new InputStreamReader(zfin.getInputStream(ze));
	}
	
	private Reader getZIPReader(ZipEntry ze) throws IOException {
		return new InputStreamReader(zfin.getInputStream(ze));
	}
	
	// Initialize the fpFeatureMap
	private void collectFPfeatures() {
		// Collecting into a set first drops repeated features, so each feature gets exactly one
		// index.
		Set<String> fpFeatures = new HashSet<String>();
		
		Enumeration<?> zipEntries = zfin.entries();
		ZipEntry curZipEntry;
		String curName, targetName;
		String[] curFP;
		HashMap<String, String> curEntry;
		NSGTableReader tr;
		int i;
		
		while (zipEntries.hasMoreElements()) {
			curZipEntry = (ZipEntry)zipEntries.nextElement();
			curName = curZipEntry.getName();
			
			// Matches both "SARSets/" and "ADDSets/" entries, the same tables read later, so every
			// feature a later row carries gets an index; the length test skips the 8-character
			// folder entry itself.
			if (curName.contains("Sets") && (curName.length() > 8)) {
				// read curTarget name
				targetName = curName.substring(8);
				// Strips the 8-character folder prefix and a 4-character extension, e.g.
				// "SARSets/T1.csv" gives "T1".
				targetName = targetName.substring(0, targetName.length() - 4);
				
				try {
					tr = new NSGTableReader(getZIPReader(curZipEntry));
					while ((curEntry = tr.nextEntry()) != null) {
						// the column containing the fingerprint string of the molecule is named "FP"
						curFP = curEntry.get("FP").split(" ");
						for (String s : curFP) {
							fpFeatures.add(s);
						}
					}
				} catch (IOException e) {
					// A table that fails to read is skipped, and its features stay unindexed.
					e.printStackTrace();
				}
			}
		}
		// Indices follow the set's iteration order, so a feature's bit position holds only within
		// one reader instance.
		i = 0;
		for (String curKey : fpFeatures)
			fpFeatureMap.put(curKey, i++);
	}
	
	// transform the preprocessed fingerprint string into a BitVector
	private BitVector featureStringToBitVector(String fpString) {
		// Each feature in fpString must already be indexed; collectFPfeatures ensures this by
		// scanning the same tables first.
		BitVector bt = new BitVector(fpFeatureMap.size());
		for (String curKey : fpString.split(" "))
			bt.set(fpFeatureMap.get(curKey));
		
		return bt;
	}
	
	// load default settings
	private void loadDefaults() {
		// Provides every mean and SD key plus CUTOFF, so these values exist even when the settings
		// table is absent.
		normsettings.put("globalSARIContMean", 0.6139808);
		normsettings.put("globalSARIContSd", 0.05266367);
		normsettings.put("globalSARIDiscMean", 1.070078);
		normsettings.put("globalSARIDiscSd", 0.5064047);
		normsettings.put("globalSSRIContMean", 0.6114327);
		normsettings.put("globalSSRIContSd", 0.05559916);
		normsettings.put("globalSSRIDiscMean", 1.052148);
		normsettings.put("globalSSRIDiscSd", 0.55098);
		
		normsettings.put("localSARImean", 0.6081146);
		normsettings.put("localSARIsd", 0.3583711);
		normsettings.put("localSSRImean", 0.6065776);
		normsettings.put("localSSRIsd", 0.4159975);
		
		normsettings.put("CUTOFF", 0.65);
	}
	
	// read settings files
	private void readSettings() {
		// Defaults go in first, so a table row replaces only its own key and absent keys keep the
		// default.
		loadDefaults();
		
		System.err.println("Reading settings...");
		
		Transformer<String, double[]> doublesplitter = new Transformer<String, double[]> () {	
			// Splits on single spaces, e.g. "0.9 0.8 0.0" gives {0.9, 0.8, 0.0}.
			public double[] transform(String arg0) {
				String[] values = arg0.split(" ");
				double[] vals = new double[values.length];
				for (int i = 0; i < vals.length; i++)
					vals[i] = Double.parseDouble(values[i]);
				
				return vals;
			}	
		};
		
		try {
			// Rows are key and value pairs with no header row.
			CSVReader csvr = new CSVReader(getZIPReader("Settings/" + settingsfn + ".csv"));
			String[] nextLine;
			
			while ((nextLine = csvr.readNext()) != null) {
				// RADIALS is the one list-valued key; it replaces the constructor's default radii
				// and is not stored in normsettings.
				if (nextLine[0].equals("RADIALS")) {
					radials = doublesplitter.transform(nextLine[1]);
					continue;
				}
				normsettings.put(nextLine[0], Double.parseDouble(nextLine[1]));
			}
		} catch (Exception e) {
			// Any failure, such as a missing table or a bad number, stops reading; rows read
			// before it stay applied over the defaults.
			System.err.println("Could not open settings, using defaults:");
			System.err.println(normsettings);
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the single instance standing for mol in the basis set, so callers register one
	 * object per molecule with their targets.
	 */
	private Molecule addMol(Molecule mol)
	{
		// try to add the molecule
		if (basisset.add(mol))
		{
			return mol;
		} else
		{
			// there's already an equal Molecule in the set
			
			// we'll now find that molecule in the set. 
			Molecule foundMol = null;
			
    		// add returned false, so an equal molecule is present; a linear scan locates it, one
    		// pass per repeated row.
    		for (Iterator<Molecule> it = basisset.iterator(); it.hasNext(); /* */) {
    			Molecule candidate = it.next();
    			if (candidate.equals(mol)) {
    				foundMol = candidate;
    				break; // we found the molecule
    			}
    		}
    		
    		// no equal molecule could be found
    		if (foundMol == null)
    			return mol;
    		
    		// add all targets of the mol to the original molecule
    		HashSet<Target> newTargets = mol.getTargets();
    		// Only targets the kept molecule lacks get a potency, so for a shared target the first
    		// potency read wins.
    		for (Target curT : newTargets) {
    			if (!foundMol.getTargets().contains(curT)) {
    				foundMol.addPotency(curT, mol.getPotency(curT));
    			}
    		}
    		
    		// add all descriptors of the mol to the original molecule
    		HashSet<String> newD = mol.getDescriptorNames();
    		// In the same way, a descriptor keeps its first non-null value.
    		for (String dName : newD) {
    			if (foundMol.getDescriptorValue(dName) == null) {
    				foundMol.addDescriptor(dName, mol.getDescriptorValue(dName));
    			}
    		}
    		
    		// return the already added molecule 
    		return foundMol;
			
		}
	}
	
	// read all SAR sets
	private void readSARSets() throws IOException {
		
		System.err.println("Reading SAR Sets...");
		
		Enumeration<?> zipEntries = zfin.entries();
		ZipEntry curZipEntry;
		Molecule newMol;
		String curName, targetName;
		HashMap<String, String> curEntry;
		NSGTableReader tr;
		Target curTarget;
		
		while (zipEntries.hasMoreElements()) {
			curZipEntry = (ZipEntry)zipEntries.nextElement();
			curName = curZipEntry.getName();
			
			if (curName.contains("SARSets") && (curName.length() > 8)) {
				// read curTarget name
				targetName = curName.substring(8);
				targetName = targetName.substring(0, targetName.length() - 4);
				// Each table becomes a new Target, named as in collectFPfeatures.
				curTarget = new Target(targetName);
				targets.add(curTarget);
				System.err.print("Reading Target " + curTarget + "... ");
				
				tr = new NSGTableReader(getZIPReader(curZipEntry)); // open the file for this target
				while ((curEntry = tr.nextEntry()) != null) {
					// create a molecule
					newMol = new Molecule(curEntry.get("SMILES"), curEntry.get("ID"), curEntry.get("NAME"), featureStringToBitVector(curEntry.get("FP")));
					// POT must parse as a double; a bad value throws NumberFormatException out of
					// the constructor, after the finally block closes the archive.
					newMol.addPotency(curTarget, new Potency(Double.parseDouble(curEntry.get("POT"))));
					
					// Removing the known columns leaves only the extra ones, which become
					// descriptors keyed by their upper-case header names.
					curEntry.remove("SMILES");
					curEntry.remove("ID");
					curEntry.remove("NAME");
					curEntry.remove("FP");
					curEntry.remove("POT");
					
					for (String propName : curEntry.keySet()) {
						newMol.addDescriptor(propName, curEntry.get(propName));
					}
					
					// After merging, newMol may be an instance from an earlier table that carries
					// every target seen so far.
					newMol = addMol(newMol);
					
					// add this molecule to targets' molecule sets
					for (Target t : newMol.getTargets()) {
						// Adds the molecule to all its targets, not just the current one, so
						// earlier targets receive the merged instance too.
						t.addMolecule(newMol);
					}
				}
				System.err.println("done.");
			}
		}
	}

	// read additional sets
	private void readADDSets() throws IOException {
		Enumeration<?> zipEntries = zfin.entries();
		ZipEntry curZipEntry;
		Molecule newMol;
		String curName, targetName;
		HashMap<String, String> curEntry;
		NSGTableReader tr;
		Target curTarget;
		
		while (zipEntries.hasMoreElements()) {
			curZipEntry = (ZipEntry)zipEntries.nextElement();
			curName = curZipEntry.getName();
			
			if (curName.contains("ADDSets") && (curName.length() > 8)) {
				// read curTarget name
				targetName = curName.substring(8);
				targetName = targetName.substring(0, targetName.length() - 4);
				curTarget = new Target(targetName, false);
				targets.add(curTarget);
				System.err.print("Reading Additional Target " + curTarget + "... ");
				
				tr = new NSGTableReader(getZIPReader(curZipEntry)); // open the file for this target
				while ((curEntry = tr.nextEntry()) != null) {
					// create a molecule
					newMol = new Molecule(curEntry.get("SMILES"), curEntry.get("ID"), curEntry.get("NAME"), featureStringToBitVector(curEntry.get("FP")));
					// A fixed potency of 1.0 is used instead of a value read from the row; any POT
					// column is dropped below.
					newMol.addPotency(curTarget, new Potency(1.0));
					
					curEntry.remove("SMILES");
					curEntry.remove("ID");
					curEntry.remove("NAME");
					curEntry.remove("FP");
					curEntry.remove("POT");
					
					for (String propName : curEntry.keySet()) {
						// add a descriptor
						newMol.addDescriptor(propName, curEntry.get(propName));
					}
					
					// add this molecule to the overall basis set; an equal molecule already there
					// takes this one's target and stands for it
					newMol = addMol(newMol);
					
					// add this molecule to targets' molecule sets
					for (Target t : newMol.getTargets()) {
						t.addMolecule(newMol);
					}
				}
				System.err.println("done.");
			}
		}
	}
	
	// call all file reader functions
	private void readFiles() throws IOException {
		readSettings();

		// SAR tables are required: without a SARSets entry, construction fails with an
		// IOException, while ADDSets is optional.
		ZipEntry ze = zfin.getEntry("SARSets");
		if (ze != null) {
			// SAR tables are read before additional ones, so for a molecule in both, its SAR
			// potencies and descriptors win.
			readSARSets();
		}
		else {
			System.err.println("SARSets could not be found!");
			throw new IOException();
		}
		ze = zfin.getEntry("ADDSets");
		if (ze != null) {
			readADDSets();
		}
		else {
			System.err.println("No additional Sets defined.");
		}
	}
	
	/**
	 * Lists the settings names in the archive, which are the values accepted as settingsfn;
	 * "Settings/065.csv" gives "065". Opens and closes its own ZipFile, so it needs no reader
	 * instance.
	 */
	public static String[] getAvailableCutoffs(String zipFile) throws IOException {
		ArrayList<String> als = new ArrayList<String>(7);
		
		ZipFile zin = new ZipFile(zipFile);
		Enumeration<?> zipEntries = zin.entries();
		ZipEntry curZipEntry;
		
		String curName, settingName;
		
		while (zipEntries.hasMoreElements()) {
			curZipEntry = (ZipEntry)zipEntries.nextElement();
			curName = curZipEntry.getName();
			
			// A length over 9 skips the "Settings/" folder entry itself.
			if (curName.contains("Settings") && (curName.length() > 9)) {
				settingName = curName.substring(9);
				settingName = settingName.substring(0, settingName.length() - 4);
				als.add(settingName);
			}
		}
		
		zin.close();
		
		String[] cutoffs = new String[als.size()];
		cutoffs = als.toArray(cutoffs);
		
		return cutoffs;
	}
	
	public NSGReader(String zipFile) throws IOException {
		// "065" names the default settings table.
		this(zipFile, "065");
	}
	
	/**
	 * Initialize the NSGReader with the specified settingsfiles and read the SARSet etc from zipFile
	 * 
	 * @param zipFile Filename of zip file with set 
	 * @throws IOException
	 */
	public NSGReader(String zipFile, String settingsfn) throws IOException {
		this.normsettings = new HashMap<String, Double>();
		// Default radii, kept when the settings table has no RADIALS row.
		this.radials = new double[] {0.9, 0.85, 0.8, 0.75, 0.7, 0.0};
		
		this.basisset = new MoleculeSet();

		this.targets = new HashSet<Target>();
		this.fpFeatureMap = new HashMap<String, Integer>(); 
		
		this.settingsfn = settingsfn;

		zfin = new ZipFile(zipFile);
		
		System.err.print("Preprocessing fingerprints. This may take a while...");
		// Must run before readFiles, because featureStringToBitVector needs the complete map.
		collectFPfeatures();
		System.err.println("Done.");
		
		try {
			readFiles();
		} finally {
			// Closing in finally releases the archive even when reading throws.
			zfin.close();
		}
		
		// After this, featureStringToBitVector can no longer be called; BitVectors already built
		// keep their indices.
		fpFeatureMap = null; // we don't need this anymore
		
		System.err.println("Settings, Molecules, and Targets read.");
	}
	
	public HashMap<String, Double> getNormalizationConstants() {
		// Returns a copy, so callers can add keys such as CUTOFF without changing this reader.
		return new HashMap<String, Double>(this.normsettings);
	}
	
	public double[] getRadials() {
		// Returns the array itself, so changes to it are seen by this reader.
		return this.radials;
	}
	
	public HashSet<Target> getAllTargets() {
		return new HashSet<Target>(targets); 
	}
	
	/**
	 * Targets are split by hasPotencyAnnotation; the results of getSARTargets and getADDTargets
	 * together contain every target.
	 */
	public HashSet<Target> getSARTargets() {
		HashSet<Target> ts = new HashSet<Target>();
		for (Target t : this.targets) {
			if (t.hasPotencyAnnotation())
				ts.add(t);
		}
		return ts;
	}
	
	public HashSet<Target> getADDTargets() {
		HashSet<Target> ts = new HashSet<Target>();
		for (Target t : this.targets) {
			if (!t.hasPotencyAnnotation())
				ts.add(t);
		}
		return ts;
	}
	
	public MoleculeSet getBasisSet() {
		return this.basisset;
	}
	
	public double getCutoff() {
		// Never null: loadDefaults always stores CUTOFF, and settings rows only replace it.
		return this.normsettings.get("CUTOFF");
	}
	
	/**
	 * Uses the list's colours, and shows targets without a potency annotation in red.
	 */
	class NSGRComboBoxRenderer extends BasicComboBoxRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent( @SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
			if ( isSelected ) {
				setBackground( list.getSelectionBackground() );
				setForeground( list.getSelectionForeground() );
				// The index is -1 when the closed box paints its selected value, so no tooltip is
				// set in that case.
				if ( -1 < index ) {
					list.setToolTipText(list.getModel().getElementAt(index).toString());
				}
			}
			else {
				setBackground( list.getBackground() );
				setForeground( list.getForeground() );
			}
			
			// The class is tested by simple name, so only values whose runtime class is named
			// Target are coloured.
			if ((value != null) && (value.getClass().getSimpleName().equals("Target")) && (!(((Target)value).hasPotencyAnnotation()))) {
				setForeground(Color.red);
			}
			setFont( list.getFont() );
			setText( (value == null) ? "" : value.toString() );
			return this;
		}
	}
	
	/**
	 * Return a combo box with all targets sorted by their natural order;
	 * additional targets are rendered in red.
	 * 
	 * @return JComboBox with the sorted targets
	 */
	public JComboBox getTargetsComboBox() {
		ArrayList<Target> ts = new ArrayList<Target>(targets.size());
		for (Target t : targets)
			ts.add(t);
		Collections.sort(ts); // sort the targets by their natural order

		Target[] tsa = new Target[ts.size()];
		tsa = ts.toArray(tsa);

		// we'll render additional targets in red
		JComboBox tcb = new JComboBox(tsa);
		// The prototype fixes the box width to ten X characters instead of measuring every entry.
		tcb.setPrototypeDisplayValue("XXXXXXXXXX");
		tcb.setRenderer(new NSGRComboBoxRenderer());

		return tcb;
	}
	
	public JComboBox getMoleculesComboBox() {
		ArrayList<Molecule> ms = new ArrayList<Molecule>(basisset.size());
		for (Molecule m : basisset)
			ms.add(m);
		
		// Molecules are ordered by their toString text, which is also the text the renderer shows.
		Comparator<Molecule> molNameComparator = new Comparator<Molecule> () {
			public int compare(Molecule m1, Molecule m2) {
				return m1.toString().compareTo(m2.toString());
			}
		};
		Collections.sort(ms, molNameComparator);
		
		Molecule[] msa = new Molecule[ms.size()];
		msa = ms.toArray(msa);
		
		JComboBox mcb = new JComboBox(msa);
		mcb.setPrototypeDisplayValue("XXXXXXXXXX");
		// The red colouring applies only to Target values, so for molecules the renderer adds only
		// selection colours and tooltips.
		mcb.setRenderer(new NSGRComboBoxRenderer());
		
		return mcb;
	}
	
	public static void main(String[] args) {
		
		NSGReader nsgr;
		
		try {
			nsgr = new NSGReader("L:/Work/temp/nsgdebug/nsgdebug.zip");
	
			// The norms must be set before any SAR set is built below.
			SARSet.setNorm(nsgr.getNormalizationConstants());
			SSRSet.setNorm(nsgr.getNormalizationConstants());
	
			Set<Target> targets = nsgr.getSARTargets();
			Set<Target> targetsadd = nsgr.getADDTargets();
	
			
			Iterator<Target> itar = targets.iterator();
			Iterator<Target> iadd = targetsadd.iterator();
	
			Target tox = iadd.next();
	
			JFrame frame = new JFrame();
			JDesktopPane desktop = new JDesktopPane();
			Container content = frame.getContentPane();
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(desktop);
			
			content.add(panel);
			
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	
			while(itar.hasNext()) {
				Target curTar = itar.next();
				SARSet sarSet = curTar.getSARSet();
				// Only SAR targets with a non-empty set get a window.
				if (sarSet != null && sarSet.size() > 0) {
					System.err.println("Size of set = " + sarSet.size());
					NSG nsg = new NSG(sarSet);
					
					NSGFrame vvFrame = new NSGFrame(nsg, desktop, true);
					vvFrame.pack();
					vvFrame.setVisible(true);
	
					desktop.add(vvFrame);
					try {
						// A vetoed selection is ignored, and the frame is still shown.
						vvFrame.setSelected(true);
					} catch (PropertyVetoException e) {}
									
				}
	
			}
			
			frame.pack();
			frame.setVisible( true );
			
			SwingConsole.run(frame, 800, 800);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
