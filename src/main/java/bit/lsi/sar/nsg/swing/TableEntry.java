package bit.lsi.sar.nsg.swing;

/**
 * 
 * Represents attributes of an entry in a JTable. 
 */
public class TableEntry implements Comparable<TableEntry> {
	private double value;
	private String show; 
	private boolean hasValue;

	public TableEntry(double value, String show) {
		this.value = value; 
		this.show = show;
		hasValue = true;
	}

	public TableEntry(String show) {
		// Placeholder 0 keeps compareTo and getValue defined; hasValue marks it as absent.
		this.value = 0;
		this.show = show;
		hasValue = false;
	}

	/**
	 * Returns the String shown in the table column.
	 */
	public String toString() {
		return show;
	}

	/**
	 * Returns and String to use in a CSV file, if only a String is used it is returned (not value).
	 * 
	 * @return Value or Stringto indicate comment.
	 */
	public String toCSVString() {
		// Comment-only entries write their text instead of a misleading 0 in the CSV cell.
		if (hasValue)
			return String.valueOf(value);
		else 
			return show;
	}

	/**
	 * 
	 * @return True if a value exists.
	 */
	public boolean hasValue() {
		return hasValue;
	}

	/**
	 * 
	 * @return The value of the object, if no value exists 0 is returned.
	 */
	public double getValue() {
		return value;
	}

	/*
	 * Compares the object; first value, then string.  
	 */
	public int compareTo(TableEntry te){
		// Entries without a value hold 0, so they sort among real zeros and are then ordered by
		// their shown string; a null show string would throw here when values tie.
		if (Double.compare(this.value, te.value)!=0)
			return Double.compare(this.value, te.value);
		else
			 return this.show.compareTo(te.show);
		
	}
}
