/*
 * Read-only table model over a list of NSG vertices whose first element is the central row. Each
 * cell is a TableEntry pairing a numeric sort value with its display text. Columns 0 to 5 come
 * from the molecule and NSG scores; any later column is a molecule descriptor named by that
 * column's header. itemsInBin counts rows by these numeric values.
 */
package bit.lsi.sar.nsg.swing;

import bit.lsi.sar.nsg.Molecule;
import bit.lsi.sar.nsg.NSG;
import bit.lsi.sar.nsg.Target;

import java.util.Collection;
import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

public class MoleculeTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;
	private final String[] tableColumnNames;
	private final NSG nsg;
	/**
	 * Held by reference; the first element is the reference vertex for the similarity and delta
	 * columns.
	 */
	private final LinkedList<NSG.NSGVertex> tableRows;
	
	public MoleculeTableModel(String[] columnNames,
			NSG nsg,
			LinkedList<NSG.NSGVertex> rows) {
		tableColumnNames = columnNames;
		this.nsg = nsg;
		tableRows = rows;
	}
	
	@Override
	public int getColumnCount() {
		return tableColumnNames.length;
	}

	@Override
	public int getRowCount() {
		return tableRows.size();
	}

	@Override
	public Object getValueAt(int row, int col) {
		switch(col) {

		case 0 : return new TableEntry(tableRows.get(row).getMol().getExternalId());
		case 1 : return new TableEntry(nsg.getCentralProperty(tableRows.get(row)), 
				nsg.getCentralPropertyForTable(tableRows.get(row)));
		case 2 : return new TableEntry(nsg.getLocalScore(tableRows.get(row)), 
				nsg.getLocalScoreForTable(tableRows.get(row)));
		// Similarity to the central row, shown to two decimals; the central row itself gets 1 and
		// the label "Central".
		case 3 : if (row != 0) {
					 double tc = nsg.getTc(tableRows.get(row), tableRows.getFirst()); 
					 return new TableEntry(tc, String.format("%.2f", tc));
				}
				else
					return new TableEntry(1d, "Central");
		case 4 : if (row != 0) {
					 double tc = nsg.getTc(tableRows.get(row), tableRows.getFirst());
					 double delta = nsg.getDelta(tableRows.get(row), tableRows.getFirst());
					 // Example: delta 0.5 with similarity 0.8 becomes 0.5 * 1.8² = 1.62. The
					 // central row's value is positive infinity, so it sorts beyond every finite
					 // value.
					 delta *= Math.pow(1+tc, 2);
					 return new TableEntry(delta, String.format("%.2f", delta)); 
				}
				else 
					return new TableEntry(Double.POSITIVE_INFINITY, "Central");
		case 5 : 
			Collection<Target> mtargets = tableRows.get(row).getMol().getTargets();
			// Keeps only the targets NSG reports in allAddTargets; the cell shows the collection's
			// toString.
			mtargets.retainAll(nsg.allAddTargets());
			return new TableEntry(mtargets.toString());

		default:
			// The column header is used as the descriptor name; text that is not a number sorts as
			// 0 but is still displayed as it is.
			String userDesc = tableRows.get(row).getMol().getDescriptorValue(tableColumnNames[col]);
			double val;
			try {
				val = Double.parseDouble(userDesc);
			} catch (NumberFormatException e) {
				val = 0d;
			}
			return new TableEntry(val, userDesc);
		}
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
	
    public void setValueAt(Object value, int row, int col) {
    }
    
    public String getColumnName(int column) {
    	return tableColumnNames[column];
    }
    
    public Class getColumnClass(int i) {
    	return TableEntry.class;
    }
    
    /**
     * Counts model rows whose value in col falls in the half-open range [min, max), e.g. values
     * 1.0, 1.5 and 2.0 with min 1 and max 2 give 2. Sorting has no effect on the count.
     */
    public int itemsInBin(int col, double min, double max) {
    	int num = 0;
    	for(int i=0;i<getRowCount();i++) {
    		double curV = ((TableEntry)getValueAt(i, col)).getValue();
    		if (curV >=min && curV < max) num++;
    	}
    	return num;
    }
    
    public Molecule getMoleculeAt(int row) {
    	return tableRows.get(row).getMol();
    }
}
