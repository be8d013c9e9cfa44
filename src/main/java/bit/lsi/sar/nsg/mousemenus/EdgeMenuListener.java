/*
 * Lets an object be handed one NSG edge together with the viewer that displays it.
 */
package bit.lsi.sar.nsg.mousemenus;

import bit.lsi.sar.nsg.NSG;

import edu.uci.ics.jung.visualization.VisualizationViewer;

public interface EdgeMenuListener {
	public void setEdgeAndView(NSG.NSGEdge e, VisualizationViewer<NSG.NSGVertex, NSG.NSGEdge> view);
}
