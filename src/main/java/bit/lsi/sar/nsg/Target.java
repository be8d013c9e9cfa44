package bit.lsi.sar.nsg;

import java.awt.Color;
import java.util.Collection;

/**
 * A target is basically an anonymous molecule set with a few additions.
 * It is responsible for providing a SARSet.<br>
 * <br>
 * Most Targets have potency-annotation which means they are able to provide SARSet's.
 * Such Targets are referred to as normal Targets.
 * There are also Targets which have no potency-annotation, but just hold a collection of molecules.
 */
public class Target implements Comparable<Target> {

	/** Keeps track of the amount of Target instances created; it never goes back, so IDs stay unique */
	private static int targetCount = 0;

	/** Internal Target ID  */
	private int internalId = 0;

	/** Target color */
	private Color color;

	/** Target threshold */
	private double threshold;

	/** Name of the target */
	private String name;

	/** Indicates if the Target has potency information */
	private boolean withPotency = true;

	/** Complete MoleculeSet Collection for this Target */
	private MoleculeSet molecules;

	/** Creates a normal Target with potency annotation */
	public Target(String name) {
		molecules = new MoleculeSet();
		this.name = name;
		// Pre-increment means the first Target gets id 1.
		internalId = ++targetCount;
	}

	/** Creates a Target with or without potency annotation */
	public Target(String name, boolean withPotency) {
		molecules = new MoleculeSet();
		this.name = name;
		this.withPotency = withPotency;
		internalId = ++targetCount;
	}

	@Override
	public String toString() {
		return name;
	}

	public int getId() {
		return internalId;
	}

	public boolean hasPotencyAnnotation() {
		return withPotency;
	}

	public void addMolecule(Molecule mol) {
		molecules.add(mol);
	}

	public boolean removeMolecule(Molecule mol) {
		return molecules.remove(mol);
	}

	/**
	 * Returns a COPY of the whole molecule set collection.
	 * @return molecule set collection
	 */
	public MoleculeSet getMoleculeSet() {
		// Callers may change the returned copy without affecting this Target.
		return new MoleculeSet(molecules);
	}

	public int getNumMols() {
		return molecules.size();
	}

	/**
	 * Passes this Target's own set, not a copy.
	 */
	public SARSet getSARSet() {
		if (withPotency)
			return new SARSet(molecules, this);
		else {
			System.err.println("Cannot create a SARSet from mock target!");
			// Targets without potency never provide a SARSet.
			return null;
		}
	}

	@Override
	public int compareTo(Target other) {
		// Ordering is by name only, so two Targets with equal names compare as equal.
		return toString().compareTo(other.toString());
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	public double getThreshold() {
		return threshold;
	}

	/** Searches for molecules which belong to this and t2's set */
	public Collection<Molecule> sharedMols(Target t2) {
		// Get t2 molecule set
		Collection<Molecule> t2ms = t2.getMoleculeSet();
		// Return the collection retained with molecules
		t2ms.retainAll(molecules);
		// The result is filtered from a copy of t2's set, so neither target is changed.
		return t2ms;
	}
}
