package bit.lsi.sar.nsg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class Normalizer {
	private NSGReader nsgreader;

	private Collection<Double> globalSARICont;
	private Collection<Double> globalSARIDisc;
	private Collection<Double> globalSSRICont;
	private Collection<Double> globalSSRIDisc;
	
	private Collection<Double> localSARI;
	private Collection<Double> localSSRI;
	
	private static final double[] percentiles = new double[] {15.0, 30.0, 45.0, 60.0, 80.0, 100.0};
	private ArrayList<Double> tcValues;

	private double[] tcBins;

	private double cutoff;

	private HashMap<String, Double> normalizationFactors;

	private void calcStatistics() {
		// Lists keep equal scores, so every target, pair and molecule counts in the statistics.
		this.globalSARICont = new ArrayList<Double>();
		this.globalSARIDisc = new ArrayList<Double>();
		this.globalSSRICont = new ArrayList<Double>();
		this.globalSSRIDisc = new ArrayList<Double>();
		this.localSARI = new ArrayList<Double>();
		this.localSSRI = new ArrayList<Double>();
		
		this.tcValues = new ArrayList<Double>(10000000);
		this.tcBins = new double[6];
		
		// load cutoff in normsettings
		HashMap<String, Double> readercs = nsgreader.getNormalizationConstants();
		// Normalization is computed under this instance's cutoff rather than the one read from the
		// settings.
		readercs.put("CUTOFF", cutoff);
		
		// load current settings into the SARSets and SSRSets
		SARSet.setNorm(readercs);
		SSRSet.setNorm(readercs);
		
		SARSet sarset;
		Runtime rt = Runtime.getRuntime();
		
		for (Target t : nsgreader.getSARTargets()) {
			rt.gc();
			
			System.err.println("Making SARSet for Target " + t);
			sarset = t.getSARSet();
			tcValues.addAll(sarset.getAllTcValues(cutoff));
			
			globalSARICont.add(sarset.getRawCont());
			globalSARIDisc.add(sarset.getRawDisc());
			
			localSARI.addAll(sarset.getRawLocalScores());
			
			for (Target t2 : nsgreader.getSARTargets()) {
				// Each unordered target pair is visited once, since only pairs with t less than t2
				// go on.
				if (t.compareTo(t2) >= 0) continue; // comparison sorts, so this is enough
				
				// skip target pairs sharing fewer than 5 molecules
				MoleculeSet curMs = t.getMoleculeSet();
				// retainAll changes the returned set in place; whether that affects the target's
				// own molecules depends on whether getMoleculeSet returns a copy.
				curMs.retainAll(t2.getMoleculeSet());
				if (curMs.size() < 5) continue;
				
				System.err.println("Making SSRSet for Target " + t + " vs. " + t2);
				sarset = SSRSet.getSSRSet(t, t2);
				tcValues.addAll(sarset.getAllTcValues(cutoff));
				
				globalSSRICont.add(sarset.getRawCont());
				globalSSRIDisc.add(sarset.getRawDisc());
				
				localSSRI.addAll(sarset.getRawLocalScores());
			}
		}

		System.err.println("Finished building SAR / SSR Sets");
		System.err.println("Calculating statistics...");
		
		// calculate mean and sd for all SAR and SSR indices
		
		HashMap<String, Double> curStats = calcStats(this.globalSARICont);
		normalizationFactors.put("globalSARIContMean", curStats.get("avg"));
		normalizationFactors.put("globalSARIContSd", curStats.get("sd"));
		curStats = calcStats(this.globalSARIDisc);
		normalizationFactors.put("globalSARIDiscMean", curStats.get("avg"));
		normalizationFactors.put("globalSARIDiscSd", curStats.get("sd"));
		curStats = calcStats(this.globalSSRICont);
		normalizationFactors.put("globalSSRIContMean", curStats.get("avg"));
		normalizationFactors.put("globalSSRIContSd", curStats.get("sd"));
		curStats = calcStats(this.globalSSRIDisc);
		normalizationFactors.put("globalSSRIDiscMean", curStats.get("avg"));
		normalizationFactors.put("globalSSRIDiscSd", curStats.get("sd"));
		
		curStats = calcStats(this.localSARI);
		normalizationFactors.put("localSARImean", curStats.get("avg"));
		normalizationFactors.put("localSARIsd", curStats.get("sd"));
		curStats = calcStats(this.localSSRI);
		normalizationFactors.put("localSSRImean", curStats.get("avg"));
		normalizationFactors.put("localSSRIsd", curStats.get("sd"));
		
		// Tanimoto coefficient percentiles, sort the entries first
		System.err.print("Sorting Tc value vector...");
		Collections.sort(tcValues);
		System.err.println("Done.");
		for (int i = 0; i < 5; i++){
			// Fills tcBins[i] with the Tc value that has percentiles[i] percent of the values at
			// or above it; e.g. 1000 values and 15% gives index 850 in ascending order. An empty
			// list throws here.
			tcBins[i] = tcValues.get(tcValues.size() - (int)(percentiles[i] * tcValues.size() / 100.0));
		}
		// The last bin is fixed at 0.0, so the bins end by covering every Tc value.
		tcBins[5] = 0.0;
	}
	
	public static HashMap<String, Double> calcStats(Collection<Double> c) {
		HashMap<String, Double> stats = new HashMap<String, Double>();
		
		double sum = 0.0;
		for (Double v : c)
			sum += v;
		// Returns NaN for an empty collection; sd uses n-1 and is NaN for a single value.
		double avg = sum / c.size();
		
		double varsum = 0.0;
		for (Double v : c)
			varsum += Math.pow(v - avg, 2);
		varsum /= (c.size() - 1);
		
		double sd = Math.sqrt(varsum);
		
		stats.put("avg", avg);
		stats.put("sd", sd);
		
		return stats;
	}

	public static HashMap<String, Double> calcExtendedStats(Collection<Double> c) {
		HashMap<String, Double> stats = new HashMap<String, Double>();
		
		ArrayList<Double> ac = new ArrayList<Double>(c.size());
		
		double sum = 0.0;
		for (Double v : c) {
			ac.add(v);
			sum += v;
		}
		double avg = sum / c.size();
		
		double varsum = 0.0;
		for (Double v : c)
			varsum += Math.pow(v - avg, 2);
		varsum /= (c.size() - 1);
		
		double sd = Math.sqrt(varsum);
		
		stats.put("avg", avg);
		stats.put("sd", sd);
		stats.put("min", Collections.min(c));
		stats.put("max", Collections.max(c));
		
		// compute the median
		Collections.sort(ac);
		if ((ac.size() % 2) == 0) { // even number of values, get the average of the two values around the middle
			stats.put("median", (ac.get(ac.size() / 2 - 1) + ac.get(ac.size() / 2)) / 2.0 );
		}
		else { // odd number of values
			stats.put("median", ac.get(ac.size() / 2));
		}
		
		// compute 25 and 75 percentiles
		stats.put("q25", ac.get((int)(ac.size() * 0.25)));
		stats.put("q75", ac.get((int)(ac.size() * 0.75)));
		
		return stats;
	}
	
	/**
	 * Build the normalising set from the SARSets in setFn and compute global and local mean/SD parameters.
	 * 
	 *  @param setFn Filename of the input ZIP table
	 */
	public Normalizer(String setFn) throws IOException {
		this.normalizationFactors = new HashMap<String, Double>();
		
		nsgreader = new NSGReader(setFn);
		cutoff = nsgreader.getCutoff();
		
		calcStatistics();
	}
	
	/**
	 * Build the normalising set from the SARSets in setFn and compute global and local mean/SD parameters.
	 * 
	 * @param setFn Filename of the input ZIP table
	 * @param cutoff Value cutoff for Tanimoto coefficient
	 */
	public Normalizer(String setFn, double cutoff) throws IOException {
		this.normalizationFactors = new HashMap<String, Double>();
		
		nsgreader = new NSGReader(setFn);
		this.cutoff = cutoff;
		
		calcStatistics();
	}

	/**
	 * The output uses the "KEY,value" and "RADIALS,a b c" row format that readSettings parses, so
	 * it can be saved as a settings file.
	 */
	public String getNormalizationFactors() {
		String s = "";
		for (String key : normalizationFactors.keySet())
			s += key + "," + normalizationFactors.get(key) + "\n";
		
		s += "CUTOFF," + cutoff + "\n";
		
		s += "RADIALS," + tcBins[0];
		for (int i = 1; i < tcBins.length; i++) 
			s += (" " + tcBins[i]);
		
		return s;
	}
	
	public static void main(String[] args) {
		Normalizer norm = null;

		if (args.length == 2) {
			try {
				norm = new Normalizer(args[0], Double.parseDouble(args[1]));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (args.length == 0) {
			System.err.println("Usage: Normalizer <archive> [cutoff]");
		} else {
			try {
				norm = new Normalizer(args[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		
		if (norm != null) {
			// get the normalization factors
			System.out.print(norm.getNormalizationFactors());
		}

	}

}
