/*
 * Base internal frame for NSG views. It holds a shared depiction panel, a tooltip and an optional
 * parent NSGFrame. Its two tooltip transformers record in overVertex whether the last tooltip
 * shown was for a vertex or an edge. The vertex transformer also redraws that vertex's molecule in
 * sdPanel as a side effect.
 */
package bit.lsi.sar.nsg.swing;

import bit.lsi.sar.nsg.NSG;

import javax.swing.JInternalFrame;

import org.apache.commons.collections15.Transformer;

public abstract class AbstractNSGFrame extends JInternalFrame {
	private static final long serialVersionUID = 1L;

	protected boolean overVertex = false;

	protected SmilesDepictionPanel sdPanel = new
		SmilesDepictionPanel();

	protected MoleculeToolTip molToolTip;

	protected class  ToolTipForEdge implements Transformer<NSG.NSGEdge, String> {
		public String transform(NSG.NSGEdge e) {
			overVertex = false;
			return e.toString();
		}
	}

	private NSGFrame parentFrame = null;

	public void setParentFrame(NSGFrame p) {
		parentFrame = p;
	}
	public NSGFrame getParentFrame() {
		return parentFrame;
	}

	protected class ToolTipShowMol implements Transformer<NSG.NSGVertex, String> {
		public String transform(NSG.NSGVertex v) {
			overVertex = true;
			sdPanel.depictMol(v.getMol());
			return v.toString();
		}
	}

	public AbstractNSGFrame() {
		// No title and no parent frame.
		this("", null);
	}

	public AbstractNSGFrame(String name, NSGFrame p) {
		super(name);
		this.setParentFrame(p);
	}

	public AbstractNSGFrame(NSGFrame p) {
		this("", p);
	}
}
