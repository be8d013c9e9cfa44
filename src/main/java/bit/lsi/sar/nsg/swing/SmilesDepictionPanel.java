package bit.lsi.sar.nsg.swing;

import bit.lsi.sar.nsg.Molecule;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

import org.openscience.cdk.depict.DepictionGenerator;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Panel showing the 2D structure of one molecule, scaled to the panel's size.
 */
public class SmilesDepictionPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private Molecule mol;

	public SmilesDepictionPanel() {
		setBackground(Color.white);
	}

	public SmilesDepictionPanel(Molecule mol) {
		this();
		this.mol = mol;
	}

	public void depictMol(Molecule mol) {
		this.mol = mol;
		// A null molecule leaves the panel blank on the next paint.
		repaint();
	}

	public Molecule getDepictedMol() {
		return mol;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		paintStructure(g, getWidth(), getHeight());
	}

	/**
	 * Draws the depicted molecule, its hydrogens folded into their atoms, into the top left width x
	 * height of g; nothing when there is no molecule, it could not be converted or the area is
	 * empty.
	 */
	void paintStructure(Graphics g, int width, int height) {
		if (mol == null || width <= 0 || height <= 0) return;
		IAtomContainer cdkmol = mol.getCDKMol();
		if (cdkmol == null) return;
		// The hydrogens come as atoms of their own; the MOL2 reader leaves some atoms' implicit
		// count unset, which is 0 here.
		for (IAtom atom : cdkmol.atoms()) {
			if (atom.getImplicitHydrogenCount() == null) atom.setImplicitHydrogenCount(0);
		}
		try {
			// The depiction gets a copy with hydrogens suppressed, so the molecule's own atom list
			// stays as it is; fill-to-fit scales it to the whole area.
			g.drawImage(new DepictionGenerator().withSize(width, height).withFillToFit()
					.depict(AtomContainerManipulator.copyAndSuppressedHydrogens(cdkmol)).toImg(), 0, 0, null);
		} catch (Exception e) {
			// A structure the generator rejects leaves the area blank instead of breaking
			// painting.
			System.err.println("Could not depict " + mol + ": " + e.getMessage());
		}
	}
}
