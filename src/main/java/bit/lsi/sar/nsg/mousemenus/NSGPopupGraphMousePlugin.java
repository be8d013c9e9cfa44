package bit.lsi.sar.nsg.mousemenus;

import bit.lsi.sar.nsg.NSG.NSGEdge;
import bit.lsi.sar.nsg.NSG.NSGVertex;
import bit.lsi.sar.nsg.swing.VertexMenuListener;

import edu.uci.ics.jung.algorithms.layout.GraphElementAccessor;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.AbstractPopupGraphMousePlugin;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows the vertex popup menu when the popup trigger hits a vertex, after handing that vertex and
 * the viewer the event came from to every item of the menu that is a VertexMenuListener.
 */
public class NSGPopupGraphMousePlugin extends AbstractPopupGraphMousePlugin {

	private JPopupMenu vertexPopup;

	public void setVertexPopup(JPopupMenu vertexPopup) {
		this.vertexPopup = vertexPopup;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void handlePopup(MouseEvent e) {
		VisualizationViewer<NSGVertex, NSGEdge> vv = (VisualizationViewer<NSGVertex, NSGEdge>) e.getSource();
		GraphElementAccessor<NSGVertex, NSGEdge> pickSupport = vv.getPickSupport();
		// Without pick support no vertex can be found under the click, and without a menu there is
		// nothing to show.
		if (pickSupport == null || vertexPopup == null) return;
		NSGVertex v = pickSupport.getVertex(vv.getGraphLayout(), e.getX(), e.getY());
		// Over empty space there is no menu.
		if (v == null) return;
		// Every item is told the vertex under this click before the menu shows, so none acts on a
		// vertex from an earlier popup.
		for (Component c : vertexPopup.getComponents()) {
			if (c instanceof VertexMenuListener) {
				((VertexMenuListener) c).setVertexAndView(v, vv);
			}
		}
		vertexPopup.show(vv, e.getX(), e.getY());
	}
}
