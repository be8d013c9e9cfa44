/*
 * Replacement for JOELib's JOEMol, which no registry serves: it holds the molecule as a CDK
 * atom container and hands writing it on to CDK.
 */
package joelib.molecule;

import java.io.StringWriter;

import joelib.io.IOType;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.Mol2Writer;

/**
 * A molecule with an input and an output format; toString() gives it in the output format,
 * of which MOL2 is the one written here.
 */
public class JOEMol {
	private final IOType outType;
	private IAtomContainer container;

	/**
	 * The input format is the one of the parser that fills the molecule.
	 */
	public JOEMol(IOType inType, IOType outType) {
		this.outType = outType;
	}

	public void setAtomContainer(IAtomContainer container) {
		this.container = container;
	}

	/**
	 * Writes the molecule as MOL2 text, the only output format this replacement knows.
	 */
	public String toString() {
		if (!"MOL2".equals(outType.getName()))
			throw new UnsupportedOperationException("No writer for " + outType);
		StringWriter out = new StringWriter();
		try {
			Mol2Writer writer = new Mol2Writer(out);
			writer.write(container);
			writer.close();
		} catch (Exception e) {
			System.err.println("Could not write MOL2: " + e.getMessage());
		}
		return out.toString();
	}
}
