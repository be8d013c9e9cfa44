/*
 * Shows one molecule's depiction above two sortable, single-selection tables: one lists potency
 * per target and the other lists selectivity per target pair. The table models read potTableRows
 * and selTableRows directly, so the constructor fills those arrays with getMolInfo(mol) before
 * initTable builds the models. After that the frame lays itself out, packs and shows itself.
 * Callers attach mouse listeners to both tables and read the selected row back as a MolInfo.
 */
package bit.lsi.sar.nsg.swing;

import bit.lsi.sar.nsg.Molecule;
import bit.lsi.sar.nsg.MoleculeSet;
import bit.lsi.sar.nsg.Target;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class MoleculeInfoFrame extends JInternalFrame {

	private static final long serialVersionUID = 7022316283575598611L;
	
	private JScrollPane tableScrollPane;
	private JTable potTable;
	private AbstractTableModel potModel;

	private JTable selTable;
	private AbstractTableModel selModel;

	/**
	 * Column order must match the cases in potModel.getValueAt.
	 */
	private final static String[] potTableColumnNames = {
		"Target",
		"Potency" };

	private final static String[] selTableColumnNames = {
		"Target1",
		"Target2",
	"Selectivity" };

	/**
	 * Filled once by getMolInfo(Molecule); array index equals model row index.
	 */
	private MolInfo[] potTableRows;
	private MolInfo[] selTableRows;

	private SmilesDepictionPanel sdPanel = new SmilesDepictionPanel();


	@SuppressWarnings("rawtypes")
	private void initTable() {
		potModel = new AbstractTableModel(){
			private static final long serialVersionUID = -2640689477206754931L;
			@Override
			public int getColumnCount() {
				return potTableColumnNames.length;
			}
			@Override
			public String getColumnName(int column) {
				return potTableColumnNames[column];
			}
			@Override
			public int getRowCount() {
				return potTableRows.length;
			}
			@Override
			public Object getValueAt(int row, int col) {
				switch (col) {

				// Each cell is a TableEntry holding a sort value and its display text, and every
				// column reports TableEntry as its class, so the sorter orders all columns by
				// TableEntry.
				case 0 : return new TableEntry(potTableRows[row].getTarget1Name());
				case 1 : return new TableEntry(potTableRows[row].getPot1(), potTableRows[row].getPot1String());

				default : return new TableEntry(0d, "");
				}
			}

			@Override
			public Class getColumnClass(int i) {
				return TableEntry.class;
			}
		};
		selModel = new AbstractTableModel(){
			private static final long serialVersionUID = -2640689477206754931L;
			@Override
			public int getColumnCount() {
				return selTableColumnNames.length;
			}
			@Override
			public String getColumnName(int column) {
				return selTableColumnNames[column];
			}
			@Override
			public int getRowCount() {
				return selTableRows.length;
			}
			@Override
			public Object getValueAt(int row, int col) {
				switch (col) {

				case 0 : return new TableEntry(selTableRows[row].getTarget1Name());
				case 1 : return new TableEntry(selTableRows[row].getTarget2Name());
				case 2 : return new TableEntry(selTableRows[row].getSelectivity(), selTableRows[row].getSelectivityString());

				default : return new TableEntry(0d, "");
				}
			}

			@Override
			public Class getColumnClass(int i) {
				return TableEntry.class;
			}
		};
		potTable = new JTable(potModel);

		potTable.setAutoCreateColumnsFromModel(true);

		potTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Sorting makes view row indices differ from model indices, which is why getMolInfo()
		// converts the selected row back to a model row.
		TableRowSorter<TableModel> potsorter = new TableRowSorter<TableModel>(potModel);
		potTable.setRowSorter(potsorter);

		selTable = new JTable(selModel);

		selTable.setAutoCreateColumnsFromModel(true);

		selTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		TableRowSorter<TableModel> selsorter = new TableRowSorter<TableModel>(selModel);
		selTable.setRowSorter(selsorter);

	}

	/**
	 * Adds one potency row per target. It then adds one selectivity row for each target pair that
	 * has at least 5 molecules in common with the molecule's targets.
	 */
	private void getMolInfo(Molecule mol) {
		ArrayList<MolInfo> pmis = new ArrayList<MolInfo>();
		ArrayList<MolInfo> smis = new ArrayList<MolInfo>();

		// Add potencies
		for (Target t : mol.getTargets()) {
			MolInfo curInfo = new MolInfo(mol, t, null);
			pmis.add(curInfo);

		}
		// Add selectivities
		for (Target t1 : mol.getTargets()) {
			for (Target t2 : mol.getTargets()) {
				// compareTo < 0 visits each unordered pair once and skips a target paired with
				// itself.
				if (t1.compareTo(t2) < 0) {
					MoleculeSet curMs = t1.getMoleculeSet();
					// Intersects with t2's molecule set, so the size test below counts the
					// molecules the two targets share.
					curMs.retainAll(t2.getMoleculeSet());
					if (curMs.size() >= 5) {
						MolInfo curInfo = new MolInfo(mol, t1, t2);
						smis.add(curInfo);
					}
				}
			}
		}

		// Arrays are sized exactly, so toArray fills them rather than allocating new ones.
		selTableRows = new MolInfo[smis.size()];
		potTableRows = new MolInfo[pmis.size()];
		smis.toArray(selTableRows);
		pmis.toArray(potTableRows);
	}

	/**
	 * The same listener goes on both tables, so it can call getMolInfo() to learn which table and
	 * row were clicked.
	 */
	public void addTableMouseListener(MouseListener ml) {
		potTable.addMouseListener(ml);
		selTable.addMouseListener(ml);
	}
	
	public MolInfo getMolInfo() {
		// Rows are chosen from whichever table has focus, and the view index is mapped back
		// through the sorter. If nothing is selected there, null is returned.
		if ((potTable.isFocusOwner() ? potTable : selTable).getSelectedRow() < 0) return null;
		// Whenever potTable lacks focus, selTable is read, whether or not selTable itself holds
		// focus.
		if (potTable.isFocusOwner()) return potTableRows[potTable.convertRowIndexToModel(potTable.getSelectedRow())];
		else                         return selTableRows[selTable.convertRowIndexToModel(selTable.getSelectedRow())];
	}

	public MoleculeInfoFrame(Molecule mol) {
		// Must come before initTable, because the models' row counts read these arrays.
		getMolInfo(mol);
		
		initTable();
				
		sdPanel.setPreferredSize(new Dimension(600, 300));
		sdPanel.depictMol(mol);
		// "North" and "Center" are BorderLayout positions: the depiction goes on top and the two
		// tables share the rest.
		getContentPane().add(sdPanel, "North");
		// One row with two columns puts the potency and selectivity tables side by side at equal
		// width.
		JPanel tabPanel = new JPanel(new GridLayout(1, 2));

		potTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// tableScrollPane is reused, so after construction it refers to the selectivity table's
		// pane.
		tableScrollPane = new JScrollPane(potTable, 
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		// The table stretches to fill the pane's height even when it has only a few rows.
		potTable.setFillsViewportHeight(true);

		tabPanel.add(tableScrollPane);

		selTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		tableScrollPane = new JScrollPane(selTable, 
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		selTable.setFillsViewportHeight(true);

		tabPanel.add(tableScrollPane);
		
		getContentPane().add(tabPanel, "Center");
		

		setPreferredSize(new Dimension(600,600));
		setClosable(true);
		setResizable(true);
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		pack();
		show();
	}
}
