package bit.lsi.sar.nsg;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.SparseGraph;
import edu.uci.ics.jung.graph.util.EdgeType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The NSG class forms the base of our concept of neighborhood of structural
 * activity and selectivity. It holds a graph of all molecules with edges
 * between those molecules whose similarity exceeds the cutoff of the set.
 * As nodes of the graph the molecules are used and the activity (or selectivity)
 * they maintain is used to color the nodes. Each single molecule in a NSG gets
 * assigned a Vertex object.
 */
public class NSG {
	/**
	 * The vertices of the NSG hold molecules because they are the most general
	 * entities of the graph. Everything concerning a vertex is provided by this
	 * object.
	 */
	public class NSGVertex{
		
		/**
		 * Molecule object the vertex speaks for.
		 */
		private Molecule mol;
		
		/**
		 * Value the size is calculated from by JUNG.
		 */
		private double sizeV;
		
		/**
		 * Central property of this molecule.
		 */
		private double colorV;
		
		/**
		 * Determines whether this vertex is part of a sarSet or does not deserve its own color and text. 
		 */
		private boolean inSarSet = false;
		
		/**
		 * The set-color this vertex has in our NSG.
		 */
		private Color lastSetColor = Color.black;
		
		/**
		 * The similarity-threshold if it is an additional-only set, otherwise not used.
		 */
		private double lastThreshold;
		
		/**
		 * True if vertex itself has an edge to an add-molecule.
		 */
		private boolean hasAddNeighbor = false; //is set from outside
		
		/**
		 * Which sets is this vertex currently annotated in.
		 * Use: To change colors of vertex depending on overlapping sets.
		 */
		private Set<MoleculeSet> setsOfVertex = new HashSet<MoleculeSet>();
		
		/**
		 * Sets the color of the set in which this vertex is annotated.
		 * @param col the color of set of annotation
		 */
		public void setSetColor(Color col){
			lastSetColor = col;
		}
		
		/**
		 * The color of last set in which this vertex was annotated. 
		 * @return Color of last annotation-set
		 */
		public Color getSetColor(){
			return  lastSetColor;
		}
		
		/**
		 * Scales the colored value between 0 and 1 to make it better distinguishable
		 * between large ranges of values.
		 * @param cV the raw value of the central property
		 * @return scaled value for color
		 */
		private double normColorValue(double cV){
			// Maps minProp to 0 and maxProp to 1; example: min 4, max 8, value 6 gives 0.5. init
			// widens an equal min and max by 0.5 so the divisor is never zero.
			return (cV - minProp)/(maxProp-minProp);
		}
		
		/**
		 * Creates the molecule-object which is simple contained by this vertex.
		 * @param m the molecule
		 * @param sizeValue is the value used to determine node-size
		 * @param colorValue sets the color scale
		 * @param inSARSet true if the molecule is part of the SAR set
		 */
		public NSGVertex(Molecule m, double sizeValue, double colorValue,boolean inSARSet){
			mol = m;
			// The size is stored as a square root, so a score of 4 gives size 2; a negative input,
			// as used for added vertices, gives NaN.
			sizeV = Math.sqrt(sizeValue);
			// Added vertices pass -1.0 here, which can fall outside 0 to 1.
			colorV = normColorValue(colorValue);
			inSarSet = inSARSet;
		}
			
		public void addToSet(MoleculeSet ms) {
			setsOfVertex.add(ms);
		}

		public void removeFromSet(MoleculeSet ms){
			setsOfVertex.remove(ms);
		}

		public boolean isInSet(MoleculeSet ms) {
			return setsOfVertex.contains(ms);
		}

		public boolean isInAddSet() {
			// Any membership in an added set counts, regardless of which set.
			if(setsOfVertex.size() > 0) return true;
			return false;
		}
		
		/**
		 * Retrieves the molecule the vertex stands for.
		 * @return molecule object
		 */
		public Molecule getMol(){
			return mol;
		}
		
		/**
		 * @return true if vertex is also part of the current set
		 */
		public boolean isInSarSet(){
			return inSarSet;
		}
		
		/**
		 * Different meaning of size for vertices of the SAR set and of AddSets.
		 * @return size of molecule
		 */
		public double getSizeValue(){
			if(inSarSet) return sizeV;
			// Vertices outside the SAR set are sized by their edge count relative to the SAR set's
			// molecule count.
			return (double) nsGraph.degree(this) / sarset.getNumberMolecules();
		}
		
		/**
		 * Potency depends on the selectivity-property.
		 * @return the double-represented potency or diff
		 */
		public double getCentralProperty(){
			return sarset.getCentralProperty(getMol());
		}
		
		/**
		 * Numeric text representation of central property.
		 * @return central property as string or null
		 */
		public String getCentralPropertyText(){
			return sarset.getCentralPropertyForTable(this.getMol());
		}
		
		
		/**
		 * Retrieves the color value normalized between 0.0 and 1.0.
		 * @return the color value as normalized value
		 */
		public double getColorValue(){
			return colorV;
		}
		
		/**
		 * The tool tip of vertex is a naming of the molecule.
		 * @return string of the molecule's name.
		 */
		public String toString(){
			return mol.toString();
		}
		
		/**
		 * The template molecules for the Add-Sets are named by the chosen threshold, 
		 * so each contracted molecule of the same annotation set can be visualized 
		 * with their threshold separately.
		 * @param t compare-threshold
		 */
		public void setThreshold(double t){
			lastThreshold = t;
		}
		
		/**
		 * Returns the similarity threshold that was set last.
		 * @return similarity threshold
		 */
		public double getThreshold(){
			return lastThreshold;
		}
		

		public void setHasAddNeighbor(boolean b) {
			hasAddNeighbor = b;
		}
		
		public boolean hasAddNeighbor(){
			return hasAddNeighbor;
		}
		
		public boolean isSSR(){
			return sarset.getCentralPropertyName().equals("Selectivity");
		}
	}
	
	public class NSGEdge{

		/**
		 * value of the comparison-metric between two molecules.
		 */
		private double fancyMetric;
		
		/**
		 * true if at least one of the vertices is in an additional set.
		 */
		private boolean connectsAdditional = false;
		
		/**
		 * true if both vertices have the same central property.
		 */
		private boolean hasZeroDiff = false;
		
		/**
		 * The two vertices that the edge connects.
		 */
		private NSGVertex v1, v2;
		
		/**
		 * Neighborhood-size-constant.
		 */ 
		private static final int aValue = 2; 
		
		/**
		 * Simple pre-calculated Tc-similarity value.
		 */
		private double sim;
		
		/**
		 * Absolute Difference in their central property, e.g. potency or diff.
		 * @return a value equal to or greater than 0
		 */
		public double getCentralPropDiff() {
			// Uses the outer NSG method, so vertices outside the SAR set contribute their
			// neighbor-derived value.
			return Math.abs( getCentralProperty(v1) - getCentralProperty(v2));
		}
		
		/**
		 * Should be only called from constructor.
		 * All molecules added in the Add-Sets are edge-neighbors of molecule in SARsets
		 * while not linking the whole set together.
		 * @return true if set-neighborhood
		 */
		private boolean calcFancy() {
			// Add-Sets: left the additional molecules linked to the set, not with each other!
			if(connectsAdditional){
				// Infinity keeps edges to added vertices out of any search that minimizes this
				// metric.
				fancyMetric = Double.POSITIVE_INFINITY; 
				return false;
			}
			fancyMetric = getCentralPropDiff();
			// Edges without difference in potencies or diffs get an infinite metric.
			if(fancyMetric == 0){
				// A zero difference is marked as infinite too, and the flag records why.
				fancyMetric = Double.POSITIVE_INFINITY;
				hasZeroDiff = true;
				return false;
			}
			// Squares the difference and divides by similarity; example: difference 2, Tc 0.8
			// gives 4/0.8 = 5. More similar pairs with a larger gap get a larger value.
			fancyMetric = Math.pow(fancyMetric, aValue);
			fancyMetric /= sarset.getPrecalcTc(v1.getMol(), v2.getMol());
			return true;
		}
		
		/**
		 * Check whether both vertices have the same central property.
		 * @return true if the difference is zero
		 */
		public boolean hasZeroDiff(){
			return hasZeroDiff;
		}
		
		/**
		 * Calculates the new edge between two vertices.
		 * @param v1 first vertex
		 * @param v2 second vertex
		 */
		public NSGEdge(NSGVertex v1, NSGVertex v2){
			this.v1 = v1;
			this.v2 = v2;
			sim = sarset.getPrecalcTc(v1.getMol(), v2.getMol());
			// Must be set before calcFancy(), which reads it.
			connectsAdditional = v1.isInAddSet() || v2.isInAddSet();
			calcFancy();			
		}
		
		/**
		 * Returns the Tc-similarity of the two connected vertices.
		 * @return simple, not normalized Tc-similarity
		 */
		public double getSim(){
			return sim;
		}
		/**
		 * Additional-only molecules do have infinite distance to everything else while only
		 * sar-dense regions (which are activity-focused) are freely connected.
		 * @return the fancy metric (Infinite if at least one vertex is Add-only)
		 */
		public double getFancy(){
			return fancyMetric;
		}
		
		/**
		 * @return textual representation of edge
		 */
		public String toString(){
			return "Tc =" + String.format("%.2f",getSim());
		}
		
		/**
		 * @return true if at least one vertex of the edge is in an additional set
		 */
		public boolean connectsAdd() {
			return connectsAdditional;
		}
		
		public NSGVertex[] getVertices(){
			NSGVertex[] vs = new NSGVertex[2];
			vs[0] = v1;
			vs[1] = v2;
			return vs;
		}
		
		public NSGVertex getAddVertex(){
			if(v1.isInAddSet()) return v1;
			else return v2;
		}
		
	}
	
	/**
	 * The concept of a NeighborhoodSpaceGraph is based on the data structure of graphs. For this JUNG is used
	 * to represent all vertices linked by the according edges. The vertex is a molecule in the set currently visualized.
	 */
	private Graph<NSGVertex, NSGEdge> nsGraph = new SparseGraph<NSGVertex, NSGEdge>();
	
	/**
	 * Minimum of the central property, used to normalize the color values.
	 */
	private double minProp;
	
	/**
	 * Maximum of the central property, used to normalize the color values.
	 */
	private double maxProp;
	
	/**
	 * the set used to initialize and maintain the current status of the graph.
	 */
	private SARSet sarset;
	
	/**
	 * Additional-only sets holds all molecules not annotated in a target-set that contributes to the current SARSet.
	 */
	private Set<Target> additionalSets = new HashSet<Target>();
	
	/**
	 * To be called from the constructor, creates all vertices and edges and determines the size and color-parameter.
	 */
	private void init() {
		minProp = sarset.getCentralPropertyMin();
		maxProp = sarset.getCentralPropertyMax();
		// Without widening, normColorValue would divide by zero when all central properties are
		// equal.
		if(minProp == maxProp){
			//widen the range for sets with no difference in central property
			minProp -= 0.5;
			maxProp += 0.5;
		}
		for (Molecule m : sarset) {
			nsGraph.addVertex(new NSGVertex(m, sarset.getLocalScore(m), sarset
					.getCentralProperty(m), true));
		}
		EdgeType edgeType;
		for (NSGVertex v1 : nsGraph.getVertices()) {
			for (NSGVertex v2 : nsGraph.getVertices()) {
				// Each unordered pair is visited twice; the graph ignores an edge whose endpoints
				// are already connected, so one edge per pair remains.
				if (v1.equals(v2))
					continue;
				// Equal central properties give an undirected edge; otherwise the edge points from
				// the lower to the higher value.
				edgeType = getCentralProperty(v1)==getCentralProperty(v2)?EdgeType.UNDIRECTED:EdgeType.DIRECTED;
					
				if ((sarset.getPrecalcTc(v1.getMol(),v2.getMol()) > sarset.getCutoff())) {
					// The lower-valued vertex is always the source; on a tie, v2 becomes the
					// source.
					if (getCentralProperty(v1) < getCentralProperty(v2)){
						nsGraph.addEdge(new NSGEdge(v1,v2), v1, v2, edgeType);
					}else{
						nsGraph.addEdge(new NSGEdge(v2,v1), v2, v1,edgeType);
					}
				}
			}
		}
	}
	
	/**
	 * Deletes all vertices which have no edge, e.g. molecule could not be annotated
	 * to other molecules in the set to calculate the local score of.
	 */
	private void deleteSingleVertices(){
		ArrayList<NSGVertex> todelete = new ArrayList<NSGVertex>();
		for(NSGVertex v: nsGraph.getVertices()){
			if(nsGraph.getNeighbors(v).isEmpty()){
				todelete.add(v);
			}
		}
		for(NSGVertex v: todelete){
			nsGraph.removeVertex(v);
		}
	}
	
	/**
	 * All vertices of the set are created during initializing.
	 * @param s The set the visualization is initialized for
	 */
	public NSG(SARSet s){
		sarset = s;
		init();
	}
	
	/**
	 * Can be put out to visualize the contents of the graph.
	 * @return string representation of the graph
	 */
	public String toString() {
		return nsGraph.toString();
	}
	
	/**
	 * Retrieves the collection of all vertices which is part of the sar-set.
	 * @return vertices of sar-set
	 */
	public Collection<NSGVertex> getSarVertices(){
		Collection<NSGVertex> sv  = new HashSet<NSGVertex>();
		for(NSGVertex v: nsGraph.getVertices()){
			if(v.isInSarSet()) sv.add(v);
		}
		return sv;
	}
	
	/**
	 * Connects the previously annotated vertices with all molecules in the add set molecule 
	 * list for the given threshold.
	 * @param ms the set the vertices contract to
	 * @param col the color of the created vertex
	 * @param threshold the similarity threshold to use
	 */
	private void addVerticesOfSet(MoleculeSet ms, Color col, double threshold){
		//first set all existing vertices to the set's "color"
		for(NSGVertex v : nsGraph.getVertices()){
			if(ms.contains(v.getMol())){
				v.addToSet(ms);
				v.setSetColor(col);
				v.setThreshold(threshold);
				// Removing from ms while iterating over graph vertices changes the target's own
				// molecule set, so molecules already shown are not added again below.
				ms.remove(v.getMol());
			}
		}
		Collection<NSGVertex> sarvertices = getSarVertices();
		Molecule m2;
		NSGVertex vertexCreated;
		//also link all new molecules to at least one molecule of the original list 
		//if threshold is met by any one of those
		for(Molecule m : ms){
			vertexCreated = null;
			// Only SAR-set vertices are candidates, so added molecules never link to each other.
			for(NSGVertex v2 : sarvertices){
				m2 = v2.getMol();
				if(m.Tc(m2)>threshold){
					if(vertexCreated == null){
						// A vertex is created only on the first match above the threshold, so
						// unmatched molecules never appear in the graph.
						vertexCreated = new NSGVertex(m, -1.0, -1.0,false) ;
						vertexCreated.addToSet(ms);
						vertexCreated.setSetColor(col);
						vertexCreated.setThreshold(threshold);
						nsGraph.addVertex(vertexCreated);
					}
					nsGraph.addEdge(new NSGEdge(vertexCreated, v2), vertexCreated, v2, EdgeType.UNDIRECTED);
					v2.setHasAddNeighbor(true);
					// The SAR vertex takes the color of the most recently linked set.
					v2.setSetColor(vertexCreated.getSetColor());
				}
			}
		}
	}
	
	/**
	 * Adds all molecules which are part of this set but are not in the set-overlap even
	 * though they achieve a similarity greater than threshold.
	 * @param t the target whose set is to be added
	 * @param col color of that set
	 * @param threshold the similarity threshold to use
	 * @return true if set wasn't added before and could be anneded
	 */
	public boolean addSet(Target t, Color col, double threshold) {
		// Each target can be added only once; a later call with another threshold is refused.
		if(!additionalSets.add(t)) return false;
		addVerticesOfSet(t.getMoleculeSet(), col, threshold);
		return true;
	}
	
	/**
	 * Adds all molecules in the set which could be linked to the current set
	 * with the default similarity (Cutoff).
	 * @param t the target whose set is to be added as additional-only set
	 * @param col color of that set
	 * @return true if set wasn't added before and could be anneded
	 */
	public boolean addSet(Target t, Color col){
		if(!additionalSets.add(t)) return false;
		addVerticesOfSet(t.getMoleculeSet(), col, sarset.getCutoff());
		return true;
	}
	
	/**
	 * Searches in all vertices to find out whether graph contains the molecule.
	 * @param mol is the molecule to look for
	 * @return true if mol is in the vertices of the NSG.
	 */
	public boolean contains(Molecule mol) {
		for(NSGVertex v : nsGraph.getVertices()){
			if (mol.equals(v.getMol())) return true;
			}
		return false;
	}

	/**
	 * Gathers all molecules which are part of any set colored in when this graph was created.
	 * @return the set of all Molecules from SARSet members and additional members.
	 */
	public MoleculeSet allMolecules() {
		MoleculeSet set = new MoleculeSet();
		for(NSGVertex v : nsGraph.getVertices()){
			set.add(v.getMol());
		}
		return set;
	}
	
	/**
	 * The number of molecules in this graph is equal to vertices.
	 * @return the number of vertices in the graph
	 */
	public int getNumberMolecules() {
		return nsGraph.getVertexCount();
	}
	
	/**
	 * Retrieves all colored in sets: SAR Set plus Additional Sets.
	 * @return all sets colored in for the NSG
	 */
	public Collection<Target> allTargets() {
		Collection<Target> tc = new HashSet<Target>();
		tc.addAll(sarset.getAllTargets());
		tc.addAll(additionalSets);
		return tc;
	}
	
	/**
	 * Retrieves all colored in ADD Sets
	 * @return all sets colored in for the NSG
	 */
	public Collection<Target> allAddTargets() {
		Collection<Target> tc = new HashSet<Target>();
		tc.addAll(additionalSets);
		return tc;
	}
	

	/**
	 * Finds the vertex whose molecule is the one we're looking for.
	 * @param mol is the molecule in question
	 * @return the vertex to the according molecule or null.
	 */
	public NSGVertex getVertex(Molecule mol) {
		for(NSGVertex v : nsGraph.getVertices()){
			if(v.getMol().equals(mol)) return v;
			}
		return null;
	}
	
	public Graph<NSGVertex, NSGEdge> getGraph(){
		return nsGraph;
	}

	/**
	 * Has to be provided for the visualization window.
	 * @return the name of the set belonging to the NSG-Graph.
	 */
	public String graphTitle() {
		return sarset.toString();
	}

	/**
	 * The central property depends on whether it is a Selectivity-SAR or (mainly) some kind of numeric annotation.
	 * Will be used in combination with the table-column naming.
	 * @return the name of the central property of the set
	 */
	public String getCentralPropName(){
		return sarset.getCentralPropertyName();
	}
	
	/**
	 * Returns the central property of the vertex's molecule in the SAR set, or for
	 * additional vertices a value derived from the number of neighbors.
	 * @param v the vertexs' molecule central property in question
	 * @return central property value 
	 */
	public double getCentralProperty(NSGVertex v){
		if(v.isInSarSet()) return sarset.getCentralProperty(v.getMol());
		// A hundredth per neighbor, e.g. 3 neighbors give 0.03.
		return nsGraph.getNeighbors(v).size() / 100.0;
	}
	
	/**
	 * Provides a value representing the vertex's potency.<br>
	 * Actually its the Central property. 
	 * @param v the vertex in question
	 * @return a String-representation of the vertex' central property.
	 */
	public String getCentralPropertyForTable(NSGVertex v) {
		if(v.isInSarSet()) return sarset.getCentralPropertyForTable(v.getMol());
		return nsGraph.degree(v) + " neighbors";
	}
	
	/**
	 * Value of the molecule's special function.
	 * @param v the vertex in question
	 * @return the local score of the molecule's local environment or 2.0 for vertices outside the SAR set
	 */
	public double getLocalScore(NSGVertex v){
		if(v.isInSarSet()) return sarset.getLocalScore(v.getMol());
		// Fixed value for vertices outside the SAR set, which have no local score.
		return 2.0;
	}
	
	/**
	 * Retrieves the local score formatted for the table in the main-panel.
	 * @param v is the molecule in question
	 * @return the string-representation of the local score for the molecules' neighborhoods
	 */
	public String getLocalScoreForTable(NSGVertex v) {
		if(v.isInSarSet()) return String.format("%.3f",sarset.getLocalScore(v.getMol()));
		return "n/a";
	}
	
	public boolean isSSR() {
		return !sarset.isSAR();
	}

	/**
	 * Retrieves the global scores in respect to the type of set their contributing to.
	 * @return the score values as an string array 
	 */
	public String[] getGlobalScores(){
		String[] scores = new String[3];
		scores[0] = String.format("%.3f",sarset.getCont());
		scores[1] = String.format("%.3f",sarset.getDisc());
		scores[2] = String.format("%.3f",sarset.getSARI());
		return scores;
	}
	
	public String[] getTargetNames(){
		ArrayList<Target> allT = sarset.getAllTargets();
		// The list returned by getAllTargets is extended in place, so a target in both lists
		// appears twice.
		allT.addAll(additionalSets);
		String[] allTs = new String[allT.size()];
		for(int i=0; i<allT.size();i++){
			allTs[i] = allT.get(i).toString();
		}
		return allTs;
	}

	public double getTc(NSGVertex v1, NSGVertex v2) {
		return sarset.getPrecalcTc(v1.getMol(), v2.getMol());
	}

	public double getDelta(NSGVertex v1, NSGVertex v2) {
		return Math.abs(getCentralProperty(v1)-getCentralProperty(v2));
	}

	public double getCutoff() {
		return sarset.getCutoff();
	}

	public SARSet getSarSet() {
		return sarset;
	}
	
}
