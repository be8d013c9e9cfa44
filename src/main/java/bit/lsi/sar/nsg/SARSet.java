/*
 * Scores how smoothly potency against one target changes with structural similarity across a
 * molecule set. The public constructor runs init, which fills the Tc matrix and computes three raw
 * scores: a weighted continuity average over all pairs, a discontinuity average over similar pairs
 * with large pKi gaps, and a local score per molecule. Each raw score is then mapped through a
 * normal CDF using class-wide norms. setNorm must run before construction, since the cutoff, means
 * and variances are static and shared by every instance.
 */
package bit.lsi.sar.nsg;

import cern.jet.stat.Probability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class SARSet extends MoleculeSet
{
	private static final long serialVersionUID = 5888801669098845203L;
	private Target t1;
	protected HashMap<Molecule, Double> localScores=new HashMap<Molecule, Double>();
	protected HashMap<Molecule, Double> rawlocalScores;
	protected double rawCont = 0;
	protected double rawDisc = 0;
	protected double cont =0;
	protected double disc =0;
	protected double sari = 0;
	private static double cutOff;
	private static double gCMean;
	private static double gCVAR;
	private static double gDMean;
	private static double gDVAR;
	private static double lMean;
	private static double lVAR;
	/**
	 * Reads the seven keys into the shared statics; a missing key makes unboxing throw
	 * NullPointerException. The standard deviations are squared because Probability.normal takes a
	 * variance.
	 */
	public static void setNorm(HashMap<String,Double> norms)
	{
		cutOff = norms.get("CUTOFF");
		gCMean =norms.get("globalSARIContMean");
		gCVAR = Math.pow(norms.get("globalSARIContSd"),2);
		gDMean =norms.get("globalSARIDiscMean");
		gDVAR = Math.pow(norms.get("globalSARIDiscSd"),2);
		lMean =norms.get("localSARImean");
		lVAR = Math.pow(norms.get("localSARIsd"), 2);
	}
	public static double getStaticCutoff()
	{
		return cutOff;
	}
	
	
	private void normalizeScores()
	{
		// Globale Werte
		// Kontinuitätsscore, je größer desto besser
		cont = Probability.normal(gCMean, gCVAR, rawCont);
		disc = Probability.normal(gDMean, gDVAR, rawDisc);
		// SARI averages continuity with the complement of discontinuity: for example, cont 0.8 and
		// disc 0.4 give 0.5*(0.8+0.6)=0.7.
		sari = 0.5*(cont+(1-disc));
		// The raw local scores are copied before the loop overwrites each entry with its CDF
		// value; put on existing keys leaves the key set unchanged, so iterating over it stays
		// valid.
		rawlocalScores=new HashMap<Molecule, Double>(localScores);
		for (Molecule key: localScores.keySet())
			localScores.put(key,Probability.normal(lMean, lVAR, localScores.get(key)));
	}
	public Collection<Double> getRawLocalScores()
	{
		// Equal raw scores collapse into one set element; the field is null on instances built by
		// the protected constructor.
		return new HashSet<Double>(rawlocalScores.values());
	}
	private void calcRawCont()
	{
		double weightSum = 0;
		for(Molecule m1 : this)
			for(Molecule m2 : this)
			{				
				// Visits each unordered pair once and skips self pairs.
				if(m1.getInternalId()>=m2.getInternalId())
					continue;
				// Gewichtung der Strukturtanimotocoeffizienten
				double curWeight = (m1.getPotency(t1).getpKi()*m2.getPotency(t1).getpKi())/(1+Math.abs(m1.getPotency(t1).getpKi()-m2.getPotency(t1).getpKi()));
				weightSum+=curWeight;
				// Termini zur Berechnung von Jij, je größer der Tanimotoscore desto kleiner der Wert
				double curSimTerm=  1d/(1d+getPrecalcTc(m1,m2));
				// rawCont accumulates into the field, so init must run only once per instance.
				rawCont+=curWeight*curSimTerm;
			}
		// With fewer than two molecules weightSum stays 0 and the quotient is NaN.
		rawCont/=weightSum;
	}
	private void calcRawDisc()
	{
		int totalPairs = 0;
		for(Molecule m1 : this)
			for(Molecule m2 : this)
			{
				double potDiff = Math.abs(m1.getPotency(t1).getpKi() -m2.getPotency(t1).getpKi());
				if(m1.getInternalId()>=m2.getInternalId())
					continue;
				double sim = getPrecalcTc(m1,m2);
				// Nur Paare oberhalb des Cutoffs mit Potenzdifferenz > 1 zählen
				if(sim<=cutOff || potDiff<=1)
					continue;
				totalPairs++;
				// Each counted pair adds its pKi gap times its Tc, so a gap of 2 at Tc 0.8 adds
				// 1.6; rawDisc stays 0 if no pair qualifies.
				double curTerm=  potDiff*sim;
				rawDisc+=curTerm;
			}
		if(totalPairs>0)
			rawDisc/=totalPairs;
	}
	private void calcLocalDisc()
	{
		for (Molecule m1 : this)
		{
			int totalPairs = 0;
			double curLocalScore = 0.0;			
			// m2 also takes the value m1 and no ordering check applies, so a self pair that passes
			// the cutoff adds 0 to the sum but still counts in totalPairs.
			for (Molecule m2 : this)
			{
				double sim = getPrecalcTc(m1,m2);
				if(sim<=cutOff)
					continue;
				double potDiff = Math.abs(m1.getPotency(t1).getpKi() -m2.getPotency(t1).getpKi());
				totalPairs++;
				curLocalScore+=potDiff*getPrecalcTc(m1, m2);
			}
			if(totalPairs>0)
				curLocalScore/=totalPairs;
			// A molecule with no neighbour above the cutoff gets local score 0.
			localScores.put(m1, curLocalScore);
		}
	}

	/**
	 * The Tc matrix must exist before any getPrecalcTc call, and the local scores must be filled
	 * before normalizeScores copies and transforms them.
	 */
	private void init()
	{
		System.err.println("SARSet: Initializing...");
		System.err.println("SARSet: Calculating Tc similarity matrix...");
		precalcTcMatrix();
		System.err.println("SARSet: Tc similarity matrix calculated");
		calcRawCont();
		System.err.println("SARSet: Calculated raw continuity scores.");
		calcRawDisc();
		System.err.println("SARSet: Calculated raw discontinuity scores.");
		calcLocalDisc();
		System.err.println("SARSet: Calculated raw local scores.");		
		normalizeScores();
		System.err.println("SARSet: Normalized scores.");
	}
	public SARSet(Collection<Molecule> c,Target t)
	{
		super(c);
		// t1 must be set before init, since every score reads potencies for this target.
		t1=t;
		System.err.println(size()+"Molecules added to SARSet.");
		init();
	}
	/**
	 * Skips init, so t1 stays null and all scores keep their zero defaults.
	 */
	protected SARSet(Collection<Molecule> c)
	{
		super(c);
	}
	public static MoleculeSet getSARSet(Target t) 
	{
		return t.getSARSet();
	}
	public double getRawDisc()
	{
		return rawDisc;
	}
	public double getRawCont()
	{
		return rawCont;
	}	
	public double getCont()
	{
		return cont;
	}	
	public double getDisc()
	{
		return disc;
	}	
	public double getSARI()
	{
		return sari;
	}	
	public double getLocalScore(Molecule m)
	{
		// Unboxing throws NullPointerException for a molecule without a score.
		return localScores.get(m);
	}
	public double getLocalScoreMin() 
	{
		// Collections.min and max throw NoSuchElementException when there are no scores.
		return Collections.min(localScores.values());
	}
	public double getLocalScoreMax() 
	{
		return Collections.max(localScores.values());
	}
	public double getCentralProperty(Molecule m) 
	{
		return m.getPotency(t1).getpKi();
	}
	public String getCentralPropertyName() 
	{
		return "Potency";
	}
	public boolean isSAR() 
	{
		return true;
	}
	public String getCentralPropertyForTable(Molecule m) 
	{
		// Molecules outside this set are labelled "Additional Set" instead of a potency.
		if (this.contains(m))
			return m.getPotency(t1).toString();
		else return "Additional Set";
	}
	public double getCentralPropertyMin()
	{
		// On an empty set the list stays empty and Collections.min throws NoSuchElementException.
		ArrayList<Double> scores = new ArrayList<Double>(this.size());
		for (Molecule m : this)
		{
			scores.add(getCentralProperty(m));
		}
		return Collections.min(scores);
	}
	public double getCentralPropertyMax()
	{
		ArrayList<Double> scores = new ArrayList<Double>(this.size());
		for (Molecule m : this)
		{
			scores.add(getCentralProperty(m));
		}
		return Collections.max(scores);
	}	
	public double getCutoff() {
		return cutOff;
	}
	public String toString()
	{
		return t1.toString();
	}
	public ArrayList<Target>getAllTargets()
	{
		ArrayList<Target> tc = new ArrayList<Target>();
		tc.add(t1);
		return tc;
	}
	public int getNumberMolecules() {
		return this.size();
	}




	
}
