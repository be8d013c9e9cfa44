/*
 * Extracts, around one vertex v of an NSG, the SAR vertices reachable within 15 steps in either
 * direction and keeps only non-zero-difference edges among them. For each vertex with no
 * predecessors or no successors, the shortest path (by getFancy) into or out of v is stored as a
 * scored Path. Edges on no such path and vertices left without edges are dropped, giving graph and
 * a forest view of it. PathContainer normalizes path scores over all stored paths, so edge weights
 * reflect the best path through each edge. The constructor does all of this at once.
 */
package bit.lsi.sar.nsg;

import bit.lsi.sar.nsg.NSG.NSGEdge;
import bit.lsi.sar.nsg.NSG.NSGVertex;

import cern.jet.stat.Probability;

import edu.uci.ics.jung.algorithms.filters.Filter;
import edu.uci.ics.jung.algorithms.filters.FilterUtils;
import edu.uci.ics.jung.algorithms.filters.KNeighborhoodFilter;
import edu.uci.ics.jung.algorithms.shortestpath.DijkstraShortestPath;
import edu.uci.ics.jung.graph.DelegateForest;
import edu.uci.ics.jung.graph.DirectedSparseGraph;
import edu.uci.ics.jung.graph.Forest;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.util.EdgeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections15.Transformer;

public class SARTree 
{
	/**
	 * mean and var default to 0 and 1 until calcStats runs, which must follow the last add so
	 * weights use the full score distribution.
	 */
	class PathContainer extends HashSet<Path>
	{
		private static final long serialVersionUID = -2789786499641787137L;
		private double mean = 0.0;
		private double var = 1.0;
		
		public void calcStats()
		{
			Collection<Double> allPathScores = new ArrayList<Double>();
			for (Path p : this)
				allPathScores.add(p.getPathScore());
			HashMap<String, Double> scoreStats = Normalizer.calcStats(allPathScores);
			this.mean = scoreStats.get("avg");
			// Squared because Probability.normal takes a variance.
			this.var = Math.pow(scoreStats.get("sd"),2);
		}
				
		/**
		 * The best scoring path containing v; a zero-score (one-edge) path counts when there is no
		 * better one, and null is returned only when no path contains v.
		 */
		public Path getMaxPath(NSGVertex v)
		{
			double maxScore = Double.NEGATIVE_INFINITY;
			Path maxPath = null;
			for(Path p : this)
			{
				// Strictly greater, so among tied paths the first in hash-set iteration order
				// wins.
				if (p.getVertices().contains(v) && p.getPathScore()>maxScore)
				{
					maxPath=p;
					maxScore=p.getPathScore();
				}
			}
			return(maxPath);
		}		
		public double maxEdgeScore(NSGEdge e)
		{
			// Starting at 0 means an edge on no path, or only on paths with negative scores,
			// scores 0.
			double maxScore = 0.0;
			for(Path p : this)
				if(p.contains(e))
					if(p.getPathScore()>maxScore)
						maxScore=p.getPathScore();
			return maxScore;
		}		
		public double maxEdgeWeight(NSGEdge e)
		{			
			return Probability.normal(mean, var, maxEdgeScore(e));
		}
	}
	class Path extends LinkedList<NSGEdge>
	{
		private static final long serialVersionUID = 5082263650102576302L;
		private double pathCost = 0.0;
		private double pathScore = 0.0;
		private double flPotDiff;
		private HashSet<NSGVertex> vertices;
		
		private void init()
		{
			vertices = new HashSet<NSGVertex>(this.size()+1);
			// A direct edge from the first edge's source to the last edge's target is built only
			// to read the end-to-end property difference; it needs nsg, assigned in initgraph
			// before any Path exists, and getFirst throws NoSuchElementException on an empty list.
			NSGEdge firstToLastEdge = nsg.new NSGEdge(this.getFirst().getVertices()[0],this.getLast().getVertices()[1]);
			flPotDiff = firstToLastEdge.getCentralPropDiff();
			vertices.add(firstToLastEdge.getVertices()[0]);
			double curPathScore = 0;
			for (NSGEdge e : this)
			{
				// The start vertex plus each edge's target vertex covers every vertex of the
				// chained path.
				vertices.add(e.getVertices()[1]);	 
				// Gesamtpfadkosten
				pathCost +=e.getFancy();
				// Sums how far each edge's difference strays from an even share of the end-to-end
				// difference.
				curPathScore+=Math.abs((flPotDiff/this.size()) -e.getCentralPropDiff());
			}
			// Longer, evenly stepped paths score highest: three steps of 1 with end-to-end 3 give
			// 2*3/(1+0)=6, while steps 2, 0.5, 0.5 give 2*3/(1+2)=2; a one-edge path always scores
			// 0.
			pathScore = ((this.size()-1)*flPotDiff)/(1+curPathScore);
		}
		public Path(List<NSGEdge> edges)
		{
			this.addAll(edges);
			init();
		}
		public double getPathScore()
		{
			return pathScore;
		}
		public Set<NSGVertex> getVertices()
		{
			return vertices;
		}
	}
	private DirectedSparseGraph<NSGVertex,NSGEdge> graph;
	private DelegateForest<NSGVertex,NSGEdge> tree;
	private NSG nsg;
	private PathContainer allPaths=new PathContainer();
	private boolean initgraph(NSG nsg, NSGVertex v)
	{
		this.nsg = nsg;
		// Filter für die ein und ausgehenden Graphen des SAR vertices
		Filter<NSGVertex,NSGEdge> reachableInFilter = new KNeighborhoodFilter<NSGVertex, NSGEdge>(v, 15, KNeighborhoodFilter.EdgeType.IN);
		Filter<NSGVertex,NSGEdge> reachableOutFilter = new KNeighborhoodFilter<NSGVertex, NSGEdge>(v, 15, KNeighborhoodFilter.EdgeType.OUT);
		// weit erreichbare Knoten
		Graph<NSGVertex, NSGEdge>ngi = reachableInFilter.transform(nsg.getGraph());
		Graph<NSGVertex, NSGEdge>ngo = reachableOutFilter.transform(nsg.getGraph());
		Graph<NSGVertex, NSGEdge> ng;
		Collection<NSGVertex> vc = new ArrayList<NSGVertex>(ngo.getVertexCount()+ngi.getVertexCount());
		vc.addAll(ngo.getVertices());
		vc.addAll(ngi.getVertices());
		// Keeps only vertices that are SAR vertices of the NSG.
		vc.retainAll(nsg.getSarVertices());
		// Subgraph der SAR Knoten die im Suchgraph erreichbar sind
		ng=FilterUtils.createInducedSubgraph(vc, nsg.getGraph());
		// Kanten ohne Aktivitätsunterschied entfernen
		Collection<NSGEdge>redges= new HashSet<NSGEdge>();
		// Removal happens in a second loop so the edge collection is not modified while being
		// iterated.
		for(NSGEdge e : ng.getEdges())
			if(e.hasZeroDiff())
				redges.add(e);
		for(NSGEdge e : redges)
			ng.removeEdge(e);

		System.err.println("NG : "+ng.getVertexCount());

		DijkstraShortestPath<NSGVertex,NSGEdge> sp = new DijkstraShortestPath<NSGVertex,NSGEdge>(ng,new Transformer<NSGEdge,Number>()
		{
			public Number transform(NSGEdge e)
			{
				return e.getFancy();
			}
		});    

		List<NSGEdge> curEdges;
		ArrayList<NSGEdge> pathEdges= new ArrayList<NSGEdge>();
		for (NSGVertex hv : ng.getVertices())
		{
			if(hv.equals(v))
				continue;
    	    // Vertices without incoming edges get a path into v, those without outgoing edges a
    	    // path out of v; vertices with both are skipped, and an isolated vertex takes the
    	    // first branch.
    	    if (ng.getPredecessorCount(hv)==0)
    	    	curEdges=sp.getPath(hv,v);
    	    else if (ng.getSuccessorCount(hv)==0)
    	    	curEdges=sp.getPath(v,hv);
    	    else continue;
    	    // getPath returns an empty list when v is unreachable; skipping it also keeps Path
    	    // from receiving an empty list.
    	    if(curEdges.isEmpty())
    	    	continue;
    	    allPaths.add(new Path(curEdges));
    	    pathEdges.addAll(curEdges);
		}
		allPaths.calcStats();
		// Kanten aus Suchgraph die kein pfade darstellen werden raus genommen		
		for(NSGEdge e : new ArrayList<NSGEdge>(ng.getEdges()))
			if(! pathEdges.contains(e))
				ng.removeEdge(e);
		graph = new DirectedSparseGraph<NSGVertex,NSGEdge>();
		// Knoten ohne kanten entfernen
		for(NSGVertex vh : ng.getVertices())
		{
			if(ng.degree(vh)>0)
				graph.addVertex(vh);
		}
		for(NSGEdge e : ng.getEdges())
		{
			graph.addEdge(e, ng.getEndpoints(e),EdgeType.DIRECTED);
		}
		tree = new DelegateForest<NSGVertex,NSGEdge>(graph);
		return true;
	}

	public SARTree(NSG nsg,NSGVertex v)
	{	    
		initgraph(nsg,v);
	}
	public double getEdgePathWeight(NSGEdge e)
	{
		return allPaths.maxEdgeWeight(e);
	}
	public String getEdgePathWeightString(NSGEdge e)
	{
		// Shows the raw best path score, not the CDF weight that getEdgePathWeight returns.
		return "Score: "+String.format("%.3f",allPaths.maxEdgeScore(e));
	}
	public Graph<NSGVertex,NSGEdge> getGraph()
	{
		return graph;		
	}
	public Collection<NSGVertex> getPathVertices(NSGVertex v)
	{
		// If no stored path contains v, getMaxPath returns null and this call throws
		// NullPointerException.
		return allPaths.getMaxPath(v).getVertices();
	}
	public Forest<NSGVertex,NSGEdge> getTree()
	{
		return tree;		
	}
	public NSG getNSG()
	{
		return nsg;		
	}

}
