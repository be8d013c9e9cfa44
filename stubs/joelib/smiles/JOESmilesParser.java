/*
 * Replacement for JOELib's JOESmilesParser, which no registry serves: the parsing is handed on
 * to CDK's SmilesParser.
 */
package joelib.smiles;

import joelib.molecule.JOEMol;

import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Parses SMILES into a JOEMol.
 */
public class JOESmilesParser {

	/**
	 * Parses the SMILES into the given molecule and gives it the name as title. The molecule
	 * keeps the parser's Kekule bond orders without aromatic flags and gets its hydrogens as
	 * atoms, so that MOL2 text written from it gives every atom its full valence when read back.
	 * @return false if the SMILES does not parse
	 */
	public static boolean smiToMol(JOEMol mol, String smiles, String name) {
		try {
			IAtomContainer container = new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(smiles);
			container.setTitle(name);
			for (IAtom atom : container.atoms()) atom.setIsAromatic(false);
			for (IBond bond : container.bonds()) bond.setIsAromatic(false);
			AtomContainerManipulator.convertImplicitToExplicitHydrogens(container);
			mol.setAtomContainer(container);
			return true;
		} catch (InvalidSmilesException e) {
			return false;
		}
	}
}
