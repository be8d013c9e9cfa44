package bit.lsi.sar.nsg;

import cern.colt.bitvector.BitVector;

import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;

import joelib.io.IOTypeHolder;
import joelib.molecule.JOEMol;
import joelib.smiles.JOESmilesParser;

import org.openscience.cdk.ChemFile;
import org.openscience.cdk.interfaces.IChemModel;
import org.openscience.cdk.interfaces.IChemSequence;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomContainerSet;
import org.openscience.cdk.io.Mol2Reader;
import org.openscience.cdk.layout.StructureDiagramGenerator;

/**
 * This class holds information on molecules as needed for SAR analysis.<br>
 * It holds following information on the compounds: SMILES, internal and external IDs, a fingerprint,
 * descriptor-values and potency-annotations.
 * 
 */
public class Molecule implements Comparable<Molecule> {
	
	/**
	 * Counts the number of molecules generated; it never goes back, so internal IDs stay unique.
	 */
	private static int molCount = 0;
	
	/**
	 * Instance of the coordinate-generator.
	 */
	private static StructureDiagramGenerator sdg = new StructureDiagramGenerator();
	
	/**
	 * Internal ID for fast access, taken from a running counter when the molecule is created.
	 */
	private int internalId = 0;
	
	/**
	 * ID the molecule has in the input-file for identification.
	 */
	private String externalId;
	
	/**
	 * SMILES of the molecule for structure-generation and -exchange. 
	 */
	private String smiles;
	
	/**
	 * Name of molecule.
	 */
	private String name;
	
	/**
	 * The fingerprint of the molecule.
	 */
	private BitVector fingerprint;
	
	/**
	 * All descriptors and their values.
	 */
	private HashMap<String, String> descriptors = new HashMap<String, String>();
	
	/**
	 * Stores all the potency-information, SARs are calculated from later on.
	 */
	private HashMap<Target, Potency> potencies = new HashMap<Target, Potency>();
	
	/**
	 * The CDK-Mol for coordinates and descriptors beyond those given in the input-file.
	 */
	private IAtomContainer cdkmol = null;
	
	/**
	 * Keeps track of whether the molecule has already been converted.
	 */
	private boolean converted = false;
	
	/**
	 * Returns the string without any occurrence of the given character.
	 */
	private static String removeChar(String s, char c) {
		// Builds a new string per kept character, so cost grows with the square of the length;
		// returns "" for an empty input.
		String r = "";
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != c) {
				r += s.charAt(i);
			}
		}
		return r;
	}
	
	/**
	 * Creates a new Molecule with the given values. No check is done for
	 * duplicate IDs!
	 * 
	 * @param smiles SMILES-String
	 * @param exID external Id String
	 * @param name molecule's name
	 * @param fp fingerprint of the molecule
	 */
	public Molecule(String smiles, String exID, String name,BitVector fp) {
		this.smiles = smiles;
		externalId = exID;
		this.name = name;
		// The counter is incremented before use, so the first molecule gets internal ID 1, never
		// 0.
		internalId = ++molCount;
		this.fingerprint = fp;
	}
	
	/**
	 * Creates the CDK Molecule from SMILES using the parser of JOELib and the MOL2
	 * reader of CDK.
	 * @return true if the SMILES could be parsed and false otherwise
	 */
	private boolean convertMolecule() {
		// JOELib is given SMILES as input type and MOL2 as output type, so toString() below yields
		// MOL2 text that the CDK reader can parse.
		JOEMol joeMol = new JOEMol( IOTypeHolder.instance().getIOType( "SMILES" ),
		IOTypeHolder.instance().getIOType( "MOL2" ));
		if(JOESmilesParser.smiToMol(joeMol, smiles, name)){
			Mol2Reader reader = new Mol2Reader(new StringReader(joeMol.toString()));
			try{
				ChemFile chemfile = reader.read(new ChemFile());
				// Only the first sequence, model and molecule of the parsed file are used; further
				// entries are ignored.
				IChemSequence seq = chemfile.getChemSequence(0);
				IChemModel model = seq.getChemModel(0);
				IAtomContainerSet moleculeSet = model.getMoleculeSet();
				cdkmol = moleculeSet.getAtomContainer(0);
				// The generator is static and shared by all molecules, so a clone is handed to it
				// and the result is read back before any other call.
				sdg.setMolecule(cdkmol.clone());
				sdg.generateCoordinates();
				cdkmol = sdg.getMolecule();
			}catch(Exception exc){
				System.err.println("*** Exit due to an unexpected error during coordinate generation ***");
	            exc.printStackTrace();
			}
			// Reached even when reading or layout threw, so cdkmol may still be null or lack
			// coordinates while true is returned.
			return true;
		}else{
			System.err.println("Molecule could not be generated from \"" + smiles +"\".");
			return false;
		}
	}
	
	/**
	 * Makes the CDK-mol comfortably reachable.
	 * @return CDK-Molecule of the current molecule.
	 */
	public IAtomContainer getCDKMol() {
		if(!converted){
			// A failed parse leaves converted false, so every later call tries the parse again.
			converted = convertMolecule();
		}
		return cdkmol;
	}
	
	/**
	 * Tries to delete the cdk-mol. Returns false if there was no conversion done before.
	 * @return true if deletion was successful, false otherwise
	 */
	public boolean clearCDKMol(){
		if(!converted){
			return false;
		}
		// Resetting converted lets the next getCDKMol() rebuild the structure.
		cdkmol=null;
		converted=false;
		return true;
	}
	
	/**
	 * Is the molecule's name in this representation.
	 * @return the molecules name as string
	 */
	public String toString() {
		return new String(name);
	}
	
	/**
	 * Provides the molecule's SMILES-string.
	 * @return SMILES-String
	 */
	public String getSmiles() {
		return new String(smiles);
	}
	
	
	/**
	 * Calculates the Tanimoto-coefficent of two molecules.
	 * @param mol1 first of two molecules
	 * @param mol2 second molecule
	 * @return Tc of the molecules
	 */
	public static double Tc(Molecule mol1, Molecule mol2) {
		BitVector fp1 = mol1.getFingerprint();
		BitVector fp2 = mol2.getFingerprint();
		// The copy matters because and() changes the vector it is called on; working on fp1
		// directly would overwrite molecule 1's fingerprint.
		BitVector hfp = fp1.copy();// NO! can't do this hfp= fp1;
		int a = fp1.cardinality(); // number BIT of molecule 1 (NUMBER of bits
									// set to '1')
		int b = fp2.cardinality(); // number BIT of molecule 2 (NUMBER of bits
									// set to '1')
		
		if(a + b == 0){ //both are all zeros
			return 0.0;
		}
		hfp.and(fp2); // intersection of both fingerprints
		int c = hfp.cardinality(); //get NUMBER BITs set to 1 in common
		// Example: a=10, b=8, c=6 gives 6/(10+8-6) = 0.5; identical nonempty fingerprints give
		// 1.0.
		return (double) c / (a + b - c);
	}
	
	/**
	 * Calculates the Tanimoto-coefficient by fingerprint of two molecules.
	 * @param mol the other molecules to be compared with
	 * @return Tanimoto-coefficient
	 */
	public double Tc(Molecule mol) {
		return Tc(this, mol);
	}
	
	/**
	 * Two molecules are equivalent if their SMILES-string is equivalent.<br>
	 * <code>mol1.getSmiles().equals(mol2.getSmiles()) == mol1.equals(mol2)</code>
	 * @param mol2 molecule to compare with
	 * @return true iff the SMILES-Strings are exactly identical
	 */
	public boolean equals(Object mol2){
		// Equality, hashCode and compareTo all use the exact SMILES string, so different spellings
		// of one structure count as different molecules.
		return smiles.equals(((Molecule) mol2).getSmiles());
	}

	/**
	 * Molecules can be used in a hash-table.
	 * @return the hash-code of the molecule's SMILES
	 */
	public int hashCode(){
		return smiles.hashCode();
	}
	
	/**
	 * Provides access to the molecule's fingerprint.
	 * @return BitVector-Object of the fingerprint
	 */
	public BitVector getFingerprint() {
		return fingerprint;
	}
	
	/**
	 * The external Id should be unique and is stored for identification of
	 * molecules.
	 * @return External Id.
	 */
	public String getExternalId() {
		return new String(externalId);
	}
	
	/**
	 * The internal Id is the running number the molecule got at creation.
	 * @return Internal Id.
	 */
	public int getInternalId() {
		return internalId;
	}
	
	/**
	 * Add descriptor with prop as name and value as value.
	 * @param prop name of dsesc.
	 * @param value value of dsecr.
	 * @return true if the action was a success.
	 */
	public boolean addDescriptor(String prop, String value) {
		// Existing descriptors are never overwritten here; setDescriptor is the way to change one.
		if (descriptors.containsKey(prop)){
			return false;
		}
		descriptors.put(prop, value);
		return true;
	}
	
	
	/**
	 * Offers to add a prop of which only the name is important.
	 * @param prop the name of the descriptor
	 * @return descriptor added
	 */
	public boolean addDescriptor(String prop){
		if (descriptors.containsKey(prop)){
			return false;
		}
		// A name-only descriptor is stored with an empty value, so getDescriptorValue returns ""
		// for it, not null.
		descriptors.put(prop,new String());
		return true;
	}
	
	/**
	 * Overrides the current value of descriptor prop with value.<br>
	 * Be very carefull with side-effects and better only change values!
	 * @param prop name of an EXISTING descriptor
	 * @param value new value
	 * @return value changed
	 */
	public boolean setDescriptor(String prop, String value) {
		// Unlike addDescriptor, this only replaces values and never creates a key.
		if (descriptors.containsKey(prop)){
			descriptors.put(prop, value);
			return true;
		}
		return false;
	}
	
	/**
	 * Provides the descriptor's value as string.
	 * @param prop the descriptor wanted
	 * @return its value as string or <code>null</code> if none present
	 */
	public String getDescriptorValue(String prop) {
		return descriptors.get(prop);
	}
	
	public boolean removeDescriptor(String prop){
		if(descriptors.containsKey(prop)){
			descriptors.remove(prop);
			return true;
		}
		return false;
	}
	
	/**
	 * Get a list of names of descriptors known for the molecule.
	 * @return a set of descriptor-names
	 */
	public HashSet<String> getDescriptorNames(){
		return new HashSet<String>(descriptors.keySet());
	}
	
	/**
	 * Adds one potency-annotation for the given target.<br>
	 * If there is already a Potency for the given target, it is replaced by the new one.
	 *
	 * @param t the target the molecule is annotated with
	 * @param p potency-instance
	 */
	public void addPotency(Target t, Potency p) {
		potencies.put(t,p);
	}
	
	/**
	 * Removes a potency-entry from the molecules entries as well as from the targets.
	 * @param t the target of the potency
	 * @return true if potency was found and removed
	 */
	public boolean removePotency(Target t){
		if(potencies.containsKey(t)){
			potencies.remove(t);
			// Keeps the target's side consistent; addPotency updates only this molecule's map.
			t.removeMolecule(this);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the potency the molecule has on the target.
	 * @param t the target in question
	 * @return potency or null for 'not annotated'
	 */
	public Potency getPotency(Target t){
		return potencies.get(t);
	}
	/**
	 * Calculates the selectivity of molecules for two targets.
	 * @param t1 first target
	 * @param t2 second target
	 * @return the selectivity value
	 */
	public double getpSR(Target t1, Target t2){
		// Both targets must carry a potency for this molecule, because getPotency returns null for
		// an unannotated target.
		return getPotency(t1).pSR(getPotency(t2)); 
	}

	/**
	 * Provide all target the molecule has been tested on.
	 * @return set of all targets
	 */
	public HashSet<Target> getTargets(){
		return new HashSet<Target>(potencies.keySet());
	}
	
	/**
	 * Retrieve a set of all SARSets the molecule is contained in.
	 * @return set of all SARSets the molecule is listed in
	 */
	public HashSet<SARSet> getAllSARSets(){
		HashSet<SARSet> set = new HashSet<SARSet>();
		SARSet cs;
		for(Target t: getTargets()){
			if( (cs = t.getSARSet()) != null){
				set.add(cs);
			}
		}
		return set;
	}
	
	public HashSet<SSRSet> getAllSSRSets(double cutOff, HashMap<String,Double> norms){
		HashSet<SSRSet> set = new HashSet<SSRSet>();
		SSRSet cs;
		for(Target t1: getTargets()){
			for(Target t2 : getTargets()){
				// The strict order visits each unordered target pair once and skips pairing a
				// target with itself.
				if(t1.compareTo(t2) < 0){
					if((cs = SSRSet.getSSRSet(t1, t2)) != null){
						set.add(cs);
					}
				}
			}
		}
		return set;
	}
	
	/**
	 * Determines whether the molecule is in an Add-only set.
	 * @return true if it is in AddSet otherwise false
	 */
	public boolean isInAddSet() {
		for(Target t: potencies.keySet()){
			if(!t.hasPotencyAnnotation()){
				// True as soon as one of the molecule's targets has no potency annotation.
				return true;
			}
		}
		return false;
	}

	public int compareTo(Molecule arg0) {
		return smiles.compareTo(arg0.getSmiles());
	}

	
}
