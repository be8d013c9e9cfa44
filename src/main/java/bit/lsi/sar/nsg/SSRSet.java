package bit.lsi.sar.nsg;

import cern.jet.stat.Probability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A SSRSet is special kind of MoleculeSet.<br>
 * It can only exist between exactly two targets and its toString looks like this:<br>
 * <pre>&lt;Target1&gt; vs. &lt;Target2&gt;</pre>
 */
public class SSRSet extends SARSet {

	/** Generated serial UID */
	private static final long serialVersionUID = 712982970839617315L;

	/** First target of the two targets */
	private Target t1;
	/** Second target of the two targets */
	private Target t2;

	/** Similarity cutoff used */
	private static double cutOff;
	/** Global distribution mean of mol continuity values */
	private static double gCMean;
	/** Global distribution variance of mol continuity values */
	private static double gCVAR;
	/** Global distribution mean of mol discontinuity values */
	private static double gDMean;
	/** Global distribution variance of mol discontinuity values */
	private static double gDVAR;
	/** Global distribution mean of selectivity local scores */
	private static double lMean;
	/** Global distribution variance of selectivity local scores */
	private static double lVAR;

	/**
	 * Set normalization parameters used (set once for mol class)
	 * @param norms HashMap of normalization parameters
	 */
	public static void setNorm(HashMap<String,Double> norms) {
		// Call this before constructing any SSRSet, because the constructor normalizes with these
		// static values. A missing key makes unboxing throw a NullPointerException. The sd entries
		// are squared because Probability.normal takes a variance, e.g. sd 0.5 gives 0.25.
		cutOff = norms.get("CUTOFF");
		gCMean = norms.get("globalSSRIContMean");
		gCVAR  = Math.pow(norms.get("globalSSRIContSd"),2.0);
		gDMean = norms.get("globalSSRIDiscMean");
		gDVAR  = Math.pow(norms.get("globalSSRIDiscSd"),2.0);
		lMean  = norms.get("localSSRImean");
		lVAR   = Math.pow(norms.get("localSSRIsd"),2.0);
	}

	/**
	 * Normalizes both the scores and the local scores
	 */
	private void normalizeScores() {
		// Probability.normal returns the normal cumulative probability, so each normalized score
		// lies between 0 and 1.
		cont = Probability.normal(gCMean, gCVAR, rawCont);
		disc = Probability.normal(gDMean, gDVAR, rawDisc);
		// Low discontinuity raises the score. For example, cont 0.8 and disc 0.2 give 0.5 * (0.8 +
		// 0.8) = 0.8.
		sari = 0.5 * (cont + (1.0 - disc));
		// Raw local scores are copied before being overwritten, so calcLocalDisc must already have
		// run.
		rawlocalScores = new HashMap<Molecule, Double>(localScores);
		// Only values of keys already present are replaced, so the key set being iterated does not
		// change.
		for (Molecule key : localScores.keySet())
			localScores.put(key,Probability.normal(lMean, lVAR, localScores.get(key)));
	}

	/**
	 * Calculate the continuity score for all possible pairs of molecules<br>
	 * 
	 * <pre>
	 *             sum (wij sij )
	 *    rcont =  --------------         where sij = 1/(1+Tc(i,j)); wij = SR(i)*SR(j)/(1+|SR(i)-SR(j)|)
	 *               sum wij
	 * </pre>
	 */
	private void calcRawCont() {
		double curWeight;
		double curSimTerm;
		double pSR1;
		double pSR2;
		// rawCont is summed with +=, so this relies on it starting at zero and on init running
		// once.
		double weightSum = 0;

		// Loop through distinct molecule pairs
		for (Molecule m1 : this) {
			for (Molecule m2 : this) {
				// Make sure each pair is only handled once
				if (m1.getInternalId() >= m2.getInternalId()) continue;
				pSR1 = m1.getpSR(t1, t2);
				pSR2 = m2.getpSR(t1, t2);
				// w_ij = SR1*SR2/(1+|SR1-SR2|)
				curWeight = (pSR1 * pSR2)/(1+Math.abs(pSR1 - pSR2));
				weightSum += curWeight;
				// Calculate tc(i,j)
				curSimTerm = 1/(1+getPrecalcTc(m1, m2));
				rawCont += curWeight * curSimTerm;
			}
		}

		// With fewer than two molecules, or with all weights zero, this is 0.0 / 0.0 and rawCont
		// becomes NaN.
		rawCont = rawCont / weightSum;
	}

	/**
	 * Calculate discontinuity score for all possible pairs of molecules<br>
	 * Only pairs with Tc(i,j) &gt; Tccutoff and |SR(i) - SR(j)| &gt; 1 are counted.<br><br>
	 * 
	 * <pre>
	 *                      sum ( |SR(i) - SR(j)| * Tc(i,j) )
	 *    rdisc-tot(i,j) =  ----------------------------------
	 *                           number of counted pairs
	 * </pre>
	 */
	private void calcRawDisc() {
		double curTerm;
		double sim;
		double srDiff;
		// Only pairs above the cutoff with an SR gap over 1 are counted. If there are none,
		// rawDisc keeps its summed value of zero. For example, gap 1.5 and Tc 0.8 add 1.2.
		int totalPairs = 0;
		// Loop through distinct molecule pairs
		for (Molecule m1 : this) {
			for (Molecule m2 : this) {
				// Get SAR activity difference
				srDiff = Math.abs(m1.getpSR(t1, t2) - m2.getpSR(t1, t2));
				// Make sure each pair is only handled once
				if (m1.getInternalId() >= m2.getInternalId()) continue;
				// Get Tc similarity between this mol pair
				sim = getPrecalcTc(m1, m2);
				// Skip pairs that are not similar enough
				// or whose SR values differ by at most 1
				if (sim <= cutOff ||
						srDiff <= 1.0) continue;
				// Increase amount of important pairs
				totalPairs++;
				// Add this diff to counter
				curTerm = srDiff * sim;
				rawDisc += curTerm;
			}
		}
		//Calculate average discontinuity score for SARSetPair
		if (totalPairs > 0)
			rawDisc = rawDisc / totalPairs;
	}

	/**
	 * Calculate the local discontinuity score for each molecule<br><br>
	 * 
	 * <pre>
	 *              sum ( |SR(i) - SR(j)| * Tc(i,j) )
	 *    ri-loc =  ----------------------------------  ,if Tc(i,j) > Tccutoff
	 *                           ni
	 * </pre>
	 * where ni is the number of molecules j with Tc(i,j) > Tccutoff
	 */
	private void calcLocalDisc() {
		double sim;
		double curLocalScore;
		double srDiff;
		int totalPairs;
		// Loop through all molecule pairs
		for (Molecule m1 : this) {
			// Both values are reset for each molecule. A molecule with no neighbour above the
			// cutoff gets a local score of 0.
			totalPairs = 0;
			curLocalScore = 0;
			// m2 runs over every molecule, including m1 itself, so each pair is visited from both
			// sides.
			for (Molecule m2 : this) {
				// Get Tc similarity between this mol pair
				sim = getPrecalcTc(m1, m2);
				// Continue on too low Tc sim
				if (sim <= cutOff) continue;
				// Get SAR activity difference
				srDiff = Math.abs(m1.getpSR(t1, t2) - m2.getpSR(t1, t2));
				// Increase the total pair count
				totalPairs++;
				// Add SR diff weight to local score
				curLocalScore += srDiff * sim;
			}
			// Average local score over neighbor count
			if (totalPairs > 0)
				curLocalScore = curLocalScore / totalPairs;
			// Put in the hash map
			localScores.put(m1, curLocalScore);
		}
	}

	/**
	 * Initialize instance variables and precalculate Tanimoto values<br>
	 * Important: Also normalizes and calculates the raw scores
	 */
	private void init() {
		System.err.println("SSRSet: Initializing...");

		// Precalculate every possible Tc value for MolPairs
		System.err.println("SSRSet: Calculating Tc similarity matrix...");
		// The Tc matrix must come first because all three score passes read it. calcLocalDisc must
		// precede normalizeScores, which copies and then rewrites localScores.
		precalcTcMatrix();
		System.err.println("SSRSet: Tc similarity matrix calculated");

		// Calculate the continuity and discontinuity scores
		calcRawCont();
		System.err.println("SSRSet: Calculated raw continuity scores.");
		calcRawDisc();
		System.err.println("SSRSet: Calculated raw discontinuity scores.");
		calcLocalDisc();
		System.err.println("SSRSet: Calculated raw local scores.");

		// Normalize the scores
		normalizeScores();
		System.err.println("SSRSet: Normalized scores.");
	}

	/**
	 * Constructs a SSRSet out of a molecule collection and two targets
	 * @param molecules molecule collection of all molecules in the SSRSet
	 * @param t1 first target
	 * @param t2 second target
	 */
	public SSRSet(Collection<Molecule> molecules, Target t1, Target t2) {
		super(molecules);
		this.t1 = t1;
		this.t2 = t2;

		// This runs after t1 and t2 are assigned, because every pSR lookup needs both targets.
		init();
	}

	@Override
	public double getCentralProperty(Molecule m) {
		return m.getpSR(t1, t2);
	}

	@Override
	public String getCentralPropertyName() {
		return "Selectivity";
	}

	@Override
	public String getCentralPropertyForTable(Molecule m) {
		if (contains(m))
			return Potency.pSRtext(m.getpSR(t1, t2));
		// Molecules outside this set are labelled as additional instead of showing a selectivity
		// value.
		return "Additional Set";
	}

	@Override
	public double getCentralPropertyMin() {
		ArrayList<Double> scores = new ArrayList<Double>(size());
		for (Molecule m : this) scores.add(getCentralProperty(m));
		// The range is symmetric around zero. For example, values from -1.2 to 3.0 give -3.0 to
		// 3.0. An empty set makes Collections.min throw NoSuchElementException.
		return -Math.max(Math.abs(Collections.min(scores)),Math.abs(Collections.max(scores)));
	}

	@Override
	public double getCentralPropertyMax() {
		return -getCentralPropertyMin();
	}
	
	@Override
	public boolean isSAR() {
		return false;
	}
	
	@Override
	public double getCutoff() {
		return cutOff;
	}

	@Override
	public String toString() {
		return t1.toString() + " vs. " + t2.toString();
	}
	
	@Override
	public ArrayList<Target> getAllTargets() {
		ArrayList<Target> tc = new ArrayList<Target>();
		tc.add(t1);
		tc.add(t2);
		return tc;
	}
	
	/**
	 * getMoleculeSet returns a copy, so the retainAll intersection leaves both targets unchanged.
	 * Returns null when either set is null or no molecules are shared.
	 */
	public static SSRSet getSSRSet(Target t1, Target t2) {
		MoleculeSet m1 = t1.getMoleculeSet();
		MoleculeSet m2 = t2.getMoleculeSet();
		
		if (m1 == null || m2 == null)
			return null;
		
		m1.retainAll(m2);
		
		if (m1.size() == 0)
			return null;
		
		return new SSRSet(m1, t1, t2);
	}
	
	public static HashSet<Target> allSSRSetCoTargets(int minMols, Target t, Collection<Target> targets) {
		// Nothing excludes t itself, so t is returned too when it is in targets, has potency and
		// holds at least minMols molecules.
		HashSet<Target> possibleTargets = new HashSet<Target>();
		// Collect all possible partner targets for t
		for (Target curT : targets) {
			// Only use target if it has potency annotations
			if (!curT.hasPotencyAnnotation()) continue;
			// Set shared molecule set between curT and t
			Collection<Molecule> molcol = curT.sharedMols(t);
			// Only add curT if number of shared mols is at least minMols
			if (molcol.size() < minMols) continue;
			possibleTargets.add(curT);
		}
		return possibleTargets;
	}
}
