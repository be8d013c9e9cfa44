/*
 * Groups the vertex popup menu and its menu item type as static nested classes. A VertexMenuItem
 * keeps the vertex and viewer passed to setVertexAndView and marks that vertex as picked in the
 * viewer. getVertex and getPickedVertices then read this stored state, so they rely on
 * setVertexAndView having run first.
 */
package bit.lsi.sar.nsg.mousemenus;

import bit.lsi.sar.nsg.NSG;
import bit.lsi.sar.nsg.swing.VertexMenuListener;

import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This helper class contains the menu classes of interest (NSGFrame corresponding) in a static fashion.
 */
public class NSGMouseMenus {

	public static class VertexMenu extends JPopupMenu {
		private static final long serialVersionUID = 1L;

		public VertexMenu() {
			super("Molecule Menu");
		}
	}

	public static class VertexMenuItem extends JMenuItem implements VertexMenuListener {
		private static final long serialVersionUID = 1L;
		private NSG.NSGVertex v;
		private VisualizationViewer<NSG.NSGVertex, NSG.NSGEdge> vv;

		public VertexMenuItem(String name) {
			super(name);
		}

		@Override
		public void setVertexAndView(NSG.NSGVertex v, VisualizationViewer<NSG.NSGVertex, NSG.NSGEdge> visView) {
			this.v = v;
			this.vv = visView;
			
			// Activate this molecule in possible selection lists
			visView.getPickedVertexState().pick(v, true);
		}
		
		public NSG.NSGVertex getVertex() {
			return v;
		}
		
		/**
		 * Reads the viewer's picked set, which includes the vertex picked in setVertexAndView; vv
		 * stays null until that method has run.
		 */
		public Set<NSG.NSGVertex> getPickedVertices() {
			return vv.getPickedVertexState().getPicked();
		}			
	}
}
