package bit.lsi.sar.nsg.swing;

import bit.lsi.sar.nsg.Molecule;
import bit.lsi.sar.nsg.NSG;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Tool tip look that shows the structure of the molecule the given depiction panel currently
 * depicts, with its name and its central property in the NSG below.
 */
public class MoleculeToolTipUI extends BasicToolTipUI {
	private static final int SIZE = 300;
	private static final int TEXT_HEIGHT = 20;

	private SmilesDepictionPanel sdPanel;
	private NSG nsg;

	public MoleculeToolTipUI(SmilesDepictionPanel sdPanel, NSG nsg) {
		this.sdPanel = sdPanel;
		this.nsg = nsg;
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		Insets i = c.getInsets();
		// The 300 pixel square for the structure plus one 20 pixel text strip, plus the borders:
		// insets of 1 all round give 302 by 322.
		return new Dimension(SIZE + i.left + i.right, SIZE + TEXT_HEIGHT + i.top + i.bottom);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		Molecule mol = sdPanel.getDepictedMol();
		if (mol == null) return;
		Insets i = c.getInsets();
		// A child graphics moved to the insets and clipped to the square keeps the drawing inside
		// it, and disposing it leaves g as it was.
		Graphics structure = g.create(i.left, i.top, SIZE, SIZE);
		sdPanel.paintStructure(structure, SIZE, SIZE);
		structure.dispose();
		String text = mol.toString();
		NSG.NSGVertex v = nsg.getVertex(mol);
		if (v != null) text += ": " + nsg.getCentralPropertyForTable(v);
		g.setColor(Color.black);
		// Baseline 5 pixels above the bottom of the text strip, 5 in from the left border.
		g.drawString(text, i.left + 5, i.top + SIZE + TEXT_HEIGHT - 5);
	}
}
