package bit.lsi.sar.nsg.pathbuilder;

import bit.lsi.sar.nsg.NSG.NSGEdge;
import bit.lsi.sar.nsg.NSG.NSGVertex;
import bit.lsi.sar.nsg.pathbuilder.transformers.LayoutInitializer;

import edu.uci.ics.jung.algorithms.layout.AbstractLayout;

import java.awt.geom.Point2D;

/**
 * Layout of the path graph whose vertex positions come only from a LayoutInitializer; position
 * writes are dropped, so dragging or relaxing never moves a vertex.
 */
public class PBLayout extends AbstractLayout<NSGVertex, NSGEdge> {

	private LayoutInitializer initializer;
	
	public PBLayout(PathBuilder pb) {
		super(pb.getGraph());
		initializer = new LayoutInitializer(pb);
		setInitializer(initializer);
	}
	
	/**
	 * Re-applies the same initializer so positions are recomputed from the current PathBuilder
	 * state rather than kept from before.
	 */
	public void initialize() {
		setInitializer(initializer);
	}
	
	public void reset() {
		initialize();
	}
	
	
	/**
	 * Ignored; vertex locations are given by the initializer only.
	 */
	@Override
	public void setLocation(NSGVertex v, Point2D p) {

	}
	
	/**
	 * Ignored; vertex locations are given by the initializer only.
	 */
	@Override
	public void setLocation(NSGVertex v, double x, double y) {
		
	}
	
}
