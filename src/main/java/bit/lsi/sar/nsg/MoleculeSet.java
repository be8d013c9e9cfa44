package bit.lsi.sar.nsg;

import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix2D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Extended to implement special functionality of HashSet<Molecule>.
 *
 */
public class MoleculeSet extends HashSet<Molecule> {
	/**
	 * For serialization.
	 */
    private static final long serialVersionUID = -1018668413242817399L;
	
	/**
	 * Keeps track of all molecules and their Id in the matrix.
	 * This assumes that the current set does not change after initialization.
	 */
	private HashMap<Molecule,Integer> molIds = new HashMap<Molecule,Integer>();
	
	/**
	 * Initializes the molIds-hashtable to the current set. Assumes that set will not change after that.
	 */
	private void initMolIds(){
		// Indices follow the set's iteration order, 0 to size-1; they are taken when the matrix is
		// built, so every molecule added before that gets one.
		int i=0;
		for(Molecule m : this){
			molIds.put(m, i++);
		}
	}

	/**
	 * Stores all pre-calculated Tc-values of all members of the current moleculeSet.
	 */
	private DoubleMatrix2D tcMatrix = null; //sparse matrix
	
	/**
	 * Number of comparison done during matrix-generation.
	 */
	private int totalComparisons = 0;
	
	/**
	 * Empty hashset.
	 */
	public MoleculeSet(){
		super();
	}
	
	/**
	 * Generates a MoleculeSet from a Collection.
	 * @param c the collection
	 */
	public MoleculeSet(Collection<Molecule> c){
		super(c);
	}
	
	/**
	 * Extracts all Tc-values from the matrix with values greater a cutoff
	 *  and returns them as ArrayList.
	 * @param cutoff only values greater than this are returned
	 * @return list of Tcs of all pairs
	 */
	public ArrayList<Double> getAllTcValues(double cutoff){
		if(tcMatrix == null){
			precalcTcMatrix();
		}
		// Initial capacity is the count of nonzero cells in the sparse matrix, not n*n.
		ArrayList<Double> tcValues = new ArrayList<Double>(tcMatrix.cardinality()); //not using length yet cause there may be high numbers of zeros
		double curTc;
		for(Molecule m1 : this ){
			for(Molecule m2 : this ){
				// Only the upper triangle is filled, so each unordered pair is read exactly once.
				if(molIds.get(m1) < molIds.get(m2)){
					curTc = tcMatrix.getQuick(molIds.get(m1),molIds.get(m2)); //same as .get(x,y) but faster
					if(curTc > cutoff){
						tcValues.add(curTc);
					}
				}
			}
		}
		return tcValues;
	}
	
	/**
	 * Extracts all Tc-values from the matrix and returns them as ArrayList.
	 * @return list of Tcs of all pairs
	 */
	public ArrayList<Double> getAllTcValues(){
		return getAllTcValues(0.0);
	}
	
	
	/**
	 * Collects all other molecules of the set whose Tc to the given molecule exceeds the threshold.
	 * @param mol the molecule in question
	 * @param threshold the similarity threshold
	 * @return set of neighbors
	 */
	public MoleculeSet getNeighbors(Molecule mol, double threshold){
		MoleculeSet curset = new MoleculeSet();
		for (Molecule othermol : this) {
			if (mol.equals(othermol)) continue;
			if (getPrecalcTc(mol,othermol) > threshold) curset.add(othermol); 
		}
		return curset;
	}
	
	/**
	 * Fills the matrix with all comparisons.
	 * Cost: Time: O(n*(n-1)/2)
	 */
	protected void precalcTcMatrix(){
		if(tcMatrix == null){
			initMolIds();
			tcMatrix = DoubleFactory2D.sparse.make(size(), size());
			totalComparisons = size()*(size()-1)/2;
			int i1,i2;
			long curComp = 0;
			double percComplete;
			for(Molecule m1 : this ){
				i1 = molIds.get(m1);
				// The diagonal is set to 1.0 even though getPrecalcTc answers i1 == i2 without
				// reading it.
				tcMatrix.setQuick(i1, i1, 1.0); //same as .set(x,y,v) but faster
				for(Molecule m2 : this ){
					i2 = molIds.get(m2);
					if(i1 >= i2){ //quite intuitive, could also be 2 loops with condition i as first loop var > j as 2nd loop var
						continue;
					}
					curComp++;
					// Integer division on the long operands, so the printed percentage is
					// truncated to whole numbers.
					percComplete = 100*curComp / (totalComparisons);
					if(curComp % 100000 == 0){
						System.err.println(percComplete + "% completed");
					}
					tcMatrix.setQuick(i1, i2, m1.Tc(m2)); //same as .set(x,y,v) but faster
				}
			}
		}
	}
	
	/**
	 * Returns pre-calculated Tcs from the matrix via the hashtable molIds.
	 * @param m1 first molecule
	 * @param m2 second molecule
	 * @return Tc of both molecules
	 */
	public double getPrecalcTc(Molecule m1, Molecule m2){
		if(tcMatrix == null){
			precalcTcMatrix();
			return getPrecalcTc(m1,m2);
		}
		// Molecules outside the set have no matrix index, so their Tc is computed directly from
		// the fingerprints.
		if(!contains(m1) || !this.contains(m2)){ //molecule is not part of the matrix
			return m1.Tc(m2); //cost of this would be expensive!
		}
		int i1 = molIds.get(m1),i2 = molIds.get(m2);
		if(i1 == i2) return 1.0;
		int c;
		// Values sit only where row < column, so the indices are swapped to reach the stored cell.
		if(i1 > i2){ 
			c=i1; i1=i2; 
			i2=c; //switch 
		} 
		return tcMatrix.get(i1, i2); //theres only one matrix for all comparisons, disregarding the order 
	}
	
	
	/**
	 * Converts every molecule of the set to its CDK molecule ahead of use.
	 */
	public void makeAllCDKMols(){
		for(Molecule m : this){
			m.getCDKMol();
		}
	}
	
	public void removeAllCDKMols(){
		for(Molecule m : this){
			m.clearCDKMol();
		}
		Runtime.getRuntime().gc(); //try one final time to free how much memory possible
	}
	


}
