/*
 * Replacement for JOELib's IOType, which no registry serves: it only names a molecule file
 * format ("SMILES", "MOL2"); the reading and writing is handed on to CDK.
 */
package joelib.io;

/**
 * Names one molecule file format.
 */
public class IOType {
	private final String name;

	IOType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
