package bit.lsi.sar.nsg.swing;

import bit.lsi.sar.nsg.NSG;

import edu.uci.ics.jung.visualization.VisualizationViewer;

/**
 * A listener for entering a vertex and a view to which a context menu for a vertex can be added. 
 * The same menu handler can be used to several vertexes.
 */
public interface VertexMenuListener {
	/**
	 * 
	 * @param v The vertex to act upon.
	 * @param vv The viewer the vertex belongs to ans is visualized with.
	 */
	public void setVertexAndView(NSG.NSGVertex v, VisualizationViewer<NSG.NSGVertex, NSG.NSGEdge> vv);
}
