/*
 * Tooltip with a white background whose drawing is delegated to a MoleculeToolTipUI built from the
 * given depiction panel and NSG.
 */
package bit.lsi.sar.nsg.swing;

import bit.lsi.sar.nsg.NSG;

import java.awt.Color;

import javax.swing.JToolTip;

public class MoleculeToolTip extends JToolTip {
	private static final long serialVersionUID = 1L;

	public MoleculeToolTip(SmilesDepictionPanel sdPanel, NSG nsg) {
		setUI(new MoleculeToolTipUI(sdPanel, nsg));
		setBackground(Color.white);

	}	
}
