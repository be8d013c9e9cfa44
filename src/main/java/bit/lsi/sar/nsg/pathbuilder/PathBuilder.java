/*
 * Maintains an ordered path of vertices from an NSG graph, sorted by each vertex's central
 * property, and mirrors it into a separate directed graph that a viewer draws. Radial neighbours
 * of the current central vertex, and candidate vertices between two path vertices (the list), are
 * added to and removed from that graph as the user explores. Each path change clears the mirrored
 * graph (clearGraph), edits `path` and `between`, and then calls buildGraph, which re-sorts the
 * path and re-links consecutive vertices. The Axes and Rings painters read the sorted path and the
 * layout position of `curCentral`, so they need a viewer set through setVisualizationViewer.
 */
package bit.lsi.sar.nsg.pathbuilder;

import bit.lsi.sar.nsg.NSG;
import bit.lsi.sar.nsg.NSG.NSGEdge;
import bit.lsi.sar.nsg.NSG.NSGVertex;
import bit.lsi.sar.nsg.pathbuilder.transformers.LayoutConstants;

import edu.uci.ics.jung.graph.DirectedSparseGraph;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.VisualizationServer;
import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class PathBuilder {

	
	
	/* ############# BEGIN INNER CLASSES ################ */
	
	class CompareByCentralValue implements Comparator<NSGVertex> {

		/**
		 * Orders vertices by ascending central property; two vertices with equal values count as
		 * equal, and code elsewhere uses a zero result to mean "same level as".
		 */
		@Override
		public int compare(NSGVertex v1, NSGVertex v2) {
			// A null argument is logged and treated as equal to the other vertex, not thrown.
			if (v1 == null || v2 == null) {
				System.err.println("NULL OCCORED IN PATH!");
				return 0;
			}
			return Double.compare(nsg.getCentralProperty(v1),
					nsg.getCentralProperty(v2));
		}

	}
	
	/**
	 * The visualized axes which are painted in the background of the
	 * {@link PBLayout}.
	 * 
	 */
	class Axes implements VisualizationServer.Paintable {


		/**
		 * Runs upward from the origin to 20 units short of the span between the lowest and highest
		 * path values, scaled by nodeYSpaceFactor.
		 */
		private Line2D getYAxis() {

			double x = 0.0;
			double y = -20 + LayoutConstants.nodeYSpaceFactor * (getMaxCentralValue() - getMinCentralValue());

			Point2D start = new Point2D.Double(x, 0.0);
			Point2D end = new Point2D.Double(x, y);

			Line2D yAxis = new Line2D.Double(start, end);

			return yAxis;
		}

		/**
		 * Places one short horizontal tick per path vertex, centred on x = 0, at a height taken
		 * from that vertex's value relative to the lowest path value.
		 */
		private Line2D[] getYTicks() {

			Line2D[] ticks = new Line2D[path.size()];

			double y = 0.0;

			for (int i = 0; i < ticks.length; i++) {

				y = LayoutConstants.yOffset + LayoutConstants.nodeYSpaceFactor
						* getOffsetCentralValue(path.get(i));

				Point2D start = new Point2D.Double(-5.0, y);
				Point2D end = new Point2D.Double(5.0, y);

				ticks[i] = new Line2D.Double(start, end);
			}

			return ticks;
		}

		/**
		 * Labels a tick only when its value exceeds the last labelled value by more than 0.2, so
		 * close values don't overlap; for example, the values 1.0, 1.1 and 1.3 give the labels
		 * "1.0", "" and "1.3". This depends on the path being sorted ascending.
		 */
		private String[] getYTickLabels() {

			double lastValue = Double.NEGATIVE_INFINITY;
			String[] ticks = new String[path.size()];

			for (int i = 0; i < ticks.length; i++) {

				if (nsg.getCentralProperty(path.get(i)) > lastValue + 0.2) {
					lastValue = nsg.getCentralProperty(path.get(i));
					ticks[i] = nsg.getCentralPropertyForTable(path.get(i));
				} else {
					ticks[i] = "";
				}
			}

			return ticks;
		}

		/**
		 * Spans from x = 0 to the layout width that getWidth computes from the path length.
		 */
		private Line2D getXAxis() {
			Point2D start = new Point2D.Double(0.0, 0.0);
			Point2D end = new Point2D.Double(getWidth(), 0.0);

			Line2D xAxis = new Line2D.Double(start, end);

			return xAxis;
		}

		/**
		 * Every shape is built in layout coordinates and mapped through the viewer's LAYOUT
		 * transformer, so the axes pan and zoom with the vertices.
		 */
		public void paint(Graphics g) {
			g.setColor(Color.darkGray);

			Graphics2D g2d = (Graphics2D) g;
			Line2D yAxis = getYAxis();
			Line2D[] yticks = getYTicks();
			String[] yTickLabels = getYTickLabels();
			Line2D xAxis = getXAxis();

			Shape curshape;

			// The axis line is just transformed for printing
			curshape = vv.getRenderContext().getMultiLayerTransformer()
					.getTransformer(Layer.LAYOUT).transform(yAxis);
			g2d.draw(curshape);

			curshape = vv.getRenderContext().getMultiLayerTransformer()
					.getTransformer(Layer.LAYOUT).transform(xAxis);
			g2d.draw(curshape);

			// The arrays of ticks and labels have the same length and order as `path`, so index i
			// refers to the same vertex in both.
			for (int i = 0; i < yticks.length; i++) {
				Line2D tick = yticks[i];
				curshape = vv.getRenderContext().getMultiLayerTransformer()
						.getTransformer(Layer.LAYOUT).transform(tick);
				g2d.draw(curshape);
				g2d.setFont(new Font("MyFont", Font.PLAIN, LayoutConstants.yTickLabelSize));
				g2d.setPaintMode();
				// Each label is drawn to the right of its transformed tick, offset by
				// yTickLabelOffset, and 12 pixels below the tick's top.
				g2d.drawChars(
						yTickLabels[i].toCharArray(),
						0,
						yTickLabels[i].length(),
						(int) curshape.getBounds2D().getMinX() + LayoutConstants.yTickLabelOffset,
						(int) curshape.getBounds2D().getMinY() + 12);
			}

		}

		public boolean useTransform() {
			return true;
		}
	}
	
	/**
	 * Draws concentric rings around the central vertex's layout position, one per shell threshold,
	 * together with a vertical line through the centre.
	 */
	class Rings implements VisualizationServer.Paintable {

		@Override
		public void paint(Graphics g) {
			g.setColor(Color.darkGray);

			Graphics2D g2d = (Graphics2D) g;
			// Requires `curCentral` to be set and placed by the layout, since the centre is read
			// from the viewer's layout.
			Point2D center = vv.getGraphLayout().transform(curCentral);
			
			Ellipse2D ellipse = new Ellipse2D.Double();
			
			// Radii run ringSpaceFactor, 2·ringSpaceFactor, … up to ringSpaceFactor times the
			// number of shell thresholds; with three thresholds and a factor of 40, that gives 40,
			// 80 and 120.
			for (double d = LayoutConstants.ringSpaceFactor;
				d <= LayoutConstants.ringSpaceFactor * LayoutConstants.shellThresholds.length;
				d += LayoutConstants.ringSpaceFactor) {

				ellipse.setFrameFromDiagonal(
						center.getX() - d, 
						center.getY() - d, 
						center.getX() + d, 
						center.getY() + d);

				Shape shape = vv.getRenderContext().getMultiLayerTransformer()
						.getTransformer(Layer.LAYOUT).transform(ellipse);
				
				g2d.draw(shape);
				
			}
			
			// draw seperator line between lower and upper shells
			Point2D start = new Point2D.Double(
					center.getX(), 
					center.getY() - LayoutConstants.ringSpaceFactor * LayoutConstants.shellThresholds.length);
			// The separator spans exactly the outermost ring's diameter.
			Point2D end = new Point2D.Double(
					center.getX(), 
					center.getY() + LayoutConstants.ringSpaceFactor * LayoutConstants.shellThresholds.length);
			
			g2d.setColor(Color.darkGray);
			Line2D separatorLine = new Line2D.Double(start, end);
			Shape shape = vv.getRenderContext().getMultiLayerTransformer()
			.getTransformer(Layer.LAYOUT).transform(separatorLine);
			g2d.draw(shape);
			
		}

		@Override
		public boolean useTransform() {
			return true;
		}

	}

	/* ############# END INNER CLASSES ################## */
	

	
	private ArrayList<NSGVertex> path;
	/**
	 * Neighbours of `curCentral` whose central value differs from it; filled by
	 * showRadialNeighbors.
	 */
	private HashSet<NSGVertex> radial;
	/**
	 * The vertex that radial searches and the rings are centred on; it is replaced whenever a
	 * vertex is added to the path.
	 */
	private NSGVertex curCentral;
	/**
	 * Vertices lying between two path vertices, as found by showList; the field is replaced by a
	 * new list each time showList succeeds.
	 */
	private ArrayList<NSGVertex> list;
	/**
	 * Path vertices that the next addVertexToPath removes, so shortcut, showList and
	 * addRadialVertexToPath fill it before that call.
	 */
	private ArrayList<NSGVertex> between;
	
	
	//special private variables for shortcutting
	private NSGVertex curLV1;
	/**
	 * curLV1 holds the lower-valued and curLV2 the higher-valued end of the last list request.
	 */
	private NSGVertex curLV2;
	
	private VisualizationViewer<NSGVertex, NSGEdge> vv;
	
	private NSG nsg;
	private CompareByCentralValue compV;
	private Axes axes;
	private Rings rings;
	
	// graph containing path, radial and list in NRO
	private Graph<NSGVertex, NSGEdge> pathGraph;

	
	/**
	 * Copies the given vertices into the path and builds the mirrored graph right away, which also
	 * sorts the path.
	 */
	public PathBuilder(NSG nsg, Collection<NSGVertex> vs) {
		path = new ArrayList<NSGVertex>();
		radial = new HashSet<NSGVertex>();
		curCentral = null;
		list = new ArrayList<NSGVertex>();
		between = new ArrayList<NSGVertex>();
		curLV1 = null;
		curLV2 = null;
		
		compV = new CompareByCentralValue();
		axes = new Axes();
		rings = new Rings();
		pathGraph = new DirectedSparseGraph<NSGVertex, NSGEdge>();
		
		this.nsg = nsg;
		path.addAll(vs);
		
		buildGraph();	
		
	}

	
	
	/**
	 * Valid only while the path is non-empty and sorted, as buildGraph leaves it; the first
	 * element then holds the smallest value.
	 */
	private double getMinCentralValue() {
		return nsg.getCentralProperty(path.get(0));
	}

	private double getMaxCentralValue() {
		return nsg.getCentralProperty(path.get(path.size() - 1));
	}
	
	
	public Axes getAxes() {
		return axes;
	}
	
	public Rings getRings() {
		return rings;
	}

	
	
	public boolean isRadial(NSGVertex v) {
		return radial.contains(v);
	}

	public boolean isCentral(NSGVertex v) {
		// Calls equals on `curCentral`, so a central vertex must have been set first.
		return curCentral.equals(v);
	}
	
	public boolean isList(NSGVertex v) {
		return list.contains(v);
	}

	public boolean isPath(NSGVertex v) {
		return path.contains(v);
	}
	
	public NSG getNSG() {
		return nsg;
	}

	/**
	 * Takes the last occurrence, and returns -1 when the vertex is not on the path.
	 */
	public int getIndex(NSGVertex v) {
		return path.lastIndexOf(v);
	}
	
	public NSGVertex getCentral() {
		return curCentral;
	}
	
private void clearRadialInGraph() {
		for (NSGVertex rv : radial) {
			pathGraph.removeVertex(rv);
		}
	}
	
	private void clearPathInGraph() {
		for (NSGVertex rv : path) {
			pathGraph.removeVertex(rv);
		}		
	}

	private void clearListInGraph() {
		for (NSGVertex rv : list) {
			pathGraph.removeVertex(rv);
		}
	}
	

	/**
	 * Shows the neighbours of v as radial vertices, dropping any earlier list and radial vertices
	 * from the mirrored graph first; v becomes the new centre.
	 */
	public void showRadialNeighbors(NSGVertex v) {
		clearListInGraph();
		clearRadialInGraph();
		radial.clear();

		curCentral = v;

		// Neighbours with the same central value as v are skipped, because they can't sit above or
		// below it.
		for (NSGVertex vh : nsg.getGraph().getNeighbors(v)) {
			if (compV.compare(vh, curCentral) != 0)
				radial.add(vh);
		}
		for (NSGVertex rv : radial) {
			pathGraph.addVertex(rv);
		}
	}
	
	/* ---------- BEGIN SHORTCUT FUNCTIONS ----------*/
	
	public boolean shortcut(NSGVertex v1, NSGVertex v2) {
		// Removes the path vertices that lie strictly between v1 and v2, whichever order the two
		// are given in.
		int from = path.lastIndexOf(v1);
		int to = path.lastIndexOf(v2);
		
		if (from > to) { 
			int h = from; 
			from = to; 
			to = h;
		}
		
		// Adjacent vertices have nothing between them, so the path stays as it is.
		if (to - from == 1)
			return false;

		between.clear();

		for (int i = from + 1; i < to; i++) {
			between.add(path.get(i));
		}

		// The graph is cleared before the path shrinks, so that the removed vertices are also
		// taken out of pathGraph.
		clearGraph();
		path.removeAll(between);
		buildGraph();
		return true;
	}

	
	/**
	 * 
	 * @param v
	 * @param col
	 * @return all vertices that are equivalent to v regarding the differentiating property
	 */
	private Collection<NSGVertex> getCloseVertices(NSGVertex v, Collection<NSGVertex> col) {
	  
		// Collects every vertex in col whose central value equals that of v, for removal by the
		// caller.
		ArrayList<NSGVertex> disallowed = new ArrayList<NSGVertex>();
	  
		for (NSGVertex vh : col) {
			if (compV.compare(v, vh) == 0) {
				disallowed.add(vh);
			}
		}
	  
		return disallowed;
	}
	
	
	/**
	 *  Check whether short circuiting is possible between path vertices v1 and v2
	 * @param v1
	 * @param v2
	 */
	public boolean listPossible(NSGVertex v1, NSGVertex v2) {

		// Sorts the pair by value into curLV1 (lower) and curLV2 (higher).
		if (compV.compare(v1, v2) > 0) {
			curLV2 = v1;
			curLV1 = v2;
		} else if (compV.compare(v1, v2) < 0) {
			curLV2 = v2;
			curLV1 = v1;
		} else {
			// v1 and v2 are differentiating properties, i.e. they are connected to multiple vertices
			// the neighborhood in the ring is taken
			if (v1.equals(v2) && path.lastIndexOf(v1) != 0
					&& (path.lastIndexOf(v1) != path.size() - 1)) {
				// With a single vertex on the path's interior, its path neighbours before and
				// after are used as the ends.
				curLV1 = path.get(path.lastIndexOf(v1) - 1);
				curLV2 = path.get(path.lastIndexOf(v1) + 1);
			} else {
				curLV1 = v1;
				curLV2 = v2;
			}
		}
		
		// Candidates are vertices that can be reached from v1 and lead into v2, in one step each
		// way.
		ArrayList<NSGVertex> templist = new ArrayList<NSGVertex>();
		templist.addAll(nsg.getGraph().getSuccessors(v1));
		templist.retainAll(nsg.getGraph().getPredecessors(v2));
		
		// Candidates at the same level as either end would not lie between them, so they are
		// discarded; the result is true only if at least one candidate remains.
		templist.removeAll(getCloseVertices(curLV1, templist));
		templist.removeAll(getCloseVertices(curLV2, templist));
		
		if (templist.isEmpty()) {
			return false;
		} else {																				
			return true;

		}
		
	}
			
	public void sortVertices(List<NSGVertex> col) {
		Collections.sort(col, compV);
	}
	
	/**
	 * Does the same work as listPossible, without the same-level filter, and on success displays
	 * the candidates in place of any radial or earlier list vertices.
	 */
	public boolean showList(NSGVertex v1, NSGVertex v2) {

		if (compV.compare(v1, v2) > 0) {
			curLV2 = v1;
			curLV1 = v2;
		} else if (compV.compare(v1, v2) < 0) {
			curLV2 = v2;
			curLV1 = v1;
		} else {
			// v1 and v2 are differentiating properties, i.e. they are connected to multiple vertices
			// the neighborhood in the ring is taken
			if (v1.equals(v2) && path.lastIndexOf(v1) != 0
					&& (path.lastIndexOf(v1) != path.size() - 1)) {
				curLV1 = path.get(path.lastIndexOf(v1) - 1);
				curLV2 = path.get(path.lastIndexOf(v1) + 1);
			} else {
				curLV1 = v1;
				curLV2 = v2;
			}
		}
		
		ArrayList<NSGVertex> templist = new ArrayList<NSGVertex>();
		templist.addAll(nsg.getGraph().getSuccessors(v1));
		templist.retainAll(nsg.getGraph().getPredecessors(v2));
		
		if (templist.isEmpty()) {
			return false;
		} else {																				
			
			// Old list and radial vertices leave the mirrored graph before the list field is
			// replaced.
			clearListInGraph();
			clearRadialInGraph();
			list = templist;
			between.clear();
			
			// Marks the path vertices between v1 and v2 for replacement when one list vertex is
			// later passed to addVertexToPath; this assumes v1 comes before v2 on the path.
			for (int i = path.lastIndexOf(v1) + 1; i < path.lastIndexOf(v2); i++) {
				between.add(path.get(i));
			}
			
			for (NSGVertex lv : list) {
				pathGraph.addVertex(lv);
			}
			return true;
		}
		
	}
	
	/* ---------- END SHORTCUT FUNCTIONS ----------*/

	
	private void clearGraph() {
		clearRadialInGraph();
		clearListInGraph();		
		clearPathInGraph();
	}

	
	/**
	 * Rebuilds the mirrored path, and is meant to be called after clearGraph so that stale edges
	 * don't remain.
	 */
	private void buildGraph() {
		
		/* order the path vertices and add the connecting edges
		 */
		
		Collections.sort(path, compV);
		// Adds vertices only after sorting, so that consecutive indices are neighbours by value.
		for (int i = 0; i < path.size(); i++) {
			pathGraph.addVertex(path.get(i));
		}
		
		// Links each pair of consecutive path vertices with the edge that joins them in the NSG
		// graph.
		for (int i = 0; i < path.size()-1; i++) {
			NSGEdge curEdge = nsg.getGraph().findEdge(path.get(i), path.get(i+1));						
			pathGraph.addEdge(curEdge, path.get(i), path.get(i+1));
		}
		
	}
	
	/**
	 * Adds a radial vertex to the path and drops every path vertex on the same side of the centre.
	 * A vertex with a lower value replaces everything below the centre; otherwise, everything
	 * above it is replaced.
	 */
	public void addRadialVertexToPath(NSGVertex v) {

		between.clear();

		// A value equal to the centre's falls into the second branch, where only strictly higher
		// path vertices are removed.
		if (compV.compare(v, curCentral) < 0) {
			for (NSGVertex pv : path) {
				if (compV.compare(pv, curCentral) < 0) {
					between.add(pv);
				}
			}
		} else {
			for (NSGVertex pv : path) {
				if (compV.compare(pv, curCentral) > 0) {
					between.add(pv);
				}
			}
		}
		addVertexToPath(v);
	}
	
	/**
	 * Redraws the path alone; `list` is kept, but its vertices are no longer in the graph.
	 */
	public void abortRadial() {
		clearGraph();
		radial.clear();	
		buildGraph();
	}
	
	/**
	 * Redraws the path alone; `radial` is kept, but its vertices are no longer in the graph.
	 */
	public void abortList() {
		clearGraph();
		list.clear();
		buildGraph();
	}
	
	
	/**
	 * 
	 * @return A ArrayList of all node representing the path which appear in the {@link Graph} that holds all visualized path elements
	 */
	public ArrayList<NSGVertex> getPathInGraph() {
		// Keeps the sorted path order and drops vertices that are absent from pathGraph.
		ArrayList<NSGVertex> pig = new ArrayList<NSGVertex>(path.size());
		pig.addAll(path);
		pig.retainAll(pathGraph.getVertices());
		return pig;
	}
	

	/**
	 * 
	 * @return A ArrayList of all node representing the radial search which appear in the {@link Graph} that holds all visualized path elements
	 */
	public ArrayList<NSGVertex> getRadialInGraph() {
		ArrayList<NSGVertex> pig = new ArrayList<NSGVertex>(radial.size());
		pig.addAll(radial);
		pig.retainAll(pathGraph.getVertices());
		return pig;
	}
	
	
	/**
	 * 
	 * @return A ArrayList of all node representing the listed nodes which appear in the {@link Graph} that holds all visualized path elements
	 */
	public ArrayList<NSGVertex> getListInGraph() {
		ArrayList<NSGVertex> pig = new ArrayList<NSGVertex>(list.size());
		pig.addAll(list);
		pig.retainAll(pathGraph.getVertices());
		return pig;
	}
	
	
	/**
	 * Removes the vertices in `between`, adds v, makes v the new centre and resets the radial and
	 * list state, before re-sorting the path.
	 */
	public void addVertexToPath(NSGVertex v) {
		clearGraph();
		radial.clear();
		list.clear();
		path.removeAll(between);
		path.add(v);
		between.clear();
		curCentral = v;
		buildGraph();
	}

	/**
	 * Clears radial and list state, as addVertexToPath does, but leaves `between` and `curCentral`
	 * as they are.
	 */
	public void removeVerticesFromPath(Collection<NSGVertex> vs) {
		clearGraph();
		radial.clear();
		list.clear();
		path.removeAll(vs);
		buildGraph();
	}

	
	/**
	 * Gives the position of vv among radial vertices on its side of the centre (successors or
	 * predecessors) whose tc value lies in the shell (bottom, top], scaled into [0.1, 0.9]. It is
	 * negative for successors.
	 */
	public double normalizedRankInRadial(NSGVertex vv, double bottomShellBoundary, double topShellBoundary) {
	
		ArrayList<NSGVertex> neighbors = new ArrayList<NSGVertex>();
		double curTc = 0.0;
		
		// JUNG's isSuccessor(a, b) tests whether a is a successor of b, so `isSuc` is true when vv
		// follows the central vertex.
		boolean isSuc = nsg.getGraph().isSuccessor(vv, curCentral);
		
		for (NSGVertex v : radial) {
			
			if (nsg.getGraph().isSuccessor(v, curCentral) != isSuc) { 
				continue;
			}
			
			curTc = nsg.getTc(curCentral, v);
				
			if (curTc > bottomShellBoundary && curTc <= topShellBoundary) {
				neighbors.add(v);
			}
		}
				
		Collections.sort(neighbors, compV);

		// `size` is one less than the count, so the ranks run from 0 to 1 across the sorted shell.
		double size = neighbors.size() - 1;
		double nRank = neighbors.lastIndexOf(vv);
		
		// A lone vertex in its shell is placed at the middle, 0.5.
		if (size == 0.0) {
			nRank = 0.5;
		} else {
			nRank = nRank / size;
		}
		
		// modify normalized rank so that a maximum of nodes is visually displayed
		double factor = Math.min(size/10.0 + 0.2, 0.8);
		// Rank r becomes r·f + (1−f)/2, where f = min(size/10 + 0.2, 0.8); for four vertices, size
		// = 3 and f = 0.5, so the top vertex goes from 1.0 to 0.75 and the lowest from 0 to 0.25.
		nRank *=  factor;
		nRank += (1.0 - factor) / 2.0;
		
		
		// Successors are mirrored to the negative side, so they lie opposite the predecessors.
		nRank *= (isSuc) ? -1 :  1;

		return nRank;
	}

	/**
	 * Sorts the list in place, then returns index/count; with four vertices, the ranks are 0,
	 * 0.25, 0.5 and 0.75, never 1.
	 */
	public double normalizedRankInList(NSGVertex vv) {
		Collections.sort(list, compV);
		return (double) list.lastIndexOf(vv) / list.size();
	}
	
	
	/**
	 * Gives the height of a vertex above the lowest path value, which is what every y coordinate
	 * is based on.
	 */
	public double getOffsetCentralValue(NSGVertex v) {
		return nsg.getCentralProperty(v) - getMinCentralValue();
	}

	public Graph<NSGVertex, NSGEdge> getGraph() {
		return pathGraph;
	}

	public NSGVertex getLV1() {
		return curLV1;
	}

	public NSGVertex getLV2() {
		return curLV2;
	}
	
	public int getListSize() {
		return list.size();
	}
	
	/**
	 * Returns the internal list itself, not a copy, so changing it bypasses the sync with
	 * pathGraph.
	 */
	public ArrayList<NSGVertex> getPath() {
		return path;
	}
	
	public void setVisualizationViewer(VisualizationViewer<NSGVertex, NSGEdge> vv) {
		this.vv = vv;
	}

	/**
	 * Centres horizontally on the path's width; vertically, the top vertex's offset is scaled by a
	 * fixed 75 instead of nodeYSpaceFactor.
	 */
	public Point2D getCenterPoint() {


		double x = 0.5 * getWidth();
		// The top vertex is the last element, because the path is sorted ascending.
		double y = -75 * getOffsetCentralValue(path.get(path.size() - 1));

		return new Point2D.Double(x, y);

	}

	/**
	 * Together with getLowerRightPoint, bounds the layout, with a 50-unit margin at the sides and
	 * more room above the top vertex.
	 */
	public Point2D getUpperLeftPoint() {
		double x = -50.0;
		double y = -100.0 + LayoutConstants.nodeYSpaceFactor * getOffsetCentralValue(path.get(path.size() - 1));
		return new Point2D.Double(x, y);

	}

	public Point2D getLowerRightPoint() {
		double x = 50.0 + getWidth();
		double y = 50.0;
		return new Point2D.Double(x, y);

	}

	/**
	 * Grows linearly, with each path vertex adding nodeXSpaceFactor to the fixed nodeXOffset.
	 */
	public double getWidth() {
		return LayoutConstants.nodeXOffset + path.size() * LayoutConstants.nodeXSpaceFactor;

	}

}
