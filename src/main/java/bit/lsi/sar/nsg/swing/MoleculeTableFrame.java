/*
 * Shows a JTable whose model is a MoleculeTableModel as a scrolling column of molecule depictions,
 * one per visible row in the table's current order. Listeners on the table's sorter, model and
 * selection, and on frame activation, either mark the view stale or call updateDepiction.
 * updateDepiction rebuilds the panels only when the frame is visible and modelHasChanged is set.
 * Panels are cached by SMILES string, and clicking one selects its row back in the table.
 */
package bit.lsi.sar.nsg.swing;

import bit.lsi.sar.nsg.Molecule;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Scrollable;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class MoleculeTableFrame extends JInternalFrame
{
	private static final long serialVersionUID = 1L;
	private JTable connectedTable;
	private MoleculeTableModel tableModel;
	
	/**
	 * Scroll steps of 300 match each depiction's 300-pixel row, so one unit or block step moves by
	 * one molecule; not tracking the viewport lets the preferred size drive scrolling.
	 */
	class MyAllPanel extends JPanel implements Scrollable {
		private static final long serialVersionUID = 1L;

		@Override
		public Dimension getPreferredScrollableViewportSize() {
			return null;
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect,
				int orientation, int direction) {
			return 300;
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			return false;
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			return false;
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visibleRect,
				int orientation, int direction) {
			return 300;
		}
	}
	
	private MyAllPanel allPanel = new MyAllPanel();
	
	private JScrollPane scrollPane;
	
	/**
	 * Starts true so the first visible update builds the panels.
	 */
	private boolean modelHasChanged = true;
	private HashMap<String, SmilesDepictionPanel> smilesDepictions = 
		new HashMap<String, SmilesDepictionPanel>();
	
	
	public MoleculeTableFrame(JTable table) {
		super();
		
		connectedTable = table;
		// The table's model must be a MoleculeTableModel, or this cast throws.
		tableModel = (MoleculeTableModel)connectedTable.getModel();
		
		scrollPane = new JScrollPane(allPanel);
		scrollPane.setPreferredSize(new Dimension(320,900));
		
		addListeners();
		
		getContentPane().add(scrollPane);
		
		setClosable(true);
		setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
		pack();
	}
	
	/**
	 * Adds necessary listeners to update the molecular images if necessary
	 */
	private void addListeners() {
		// If we sort the table the order of the molecules has to be changed
		connectedTable.getRowSorter().addRowSorterListener(new RowSorterListener() {
			@Override
			public void sorterChanged(RowSorterEvent e)
			{
				modelHasChanged = true;
			}
		});
		// If molecules were added / removed from the table we have to update
		tableModel.addTableModelListener(new TableModelListener()
		{
			@Override
			public void tableChanged(TableModelEvent e)
			{
				modelHasChanged = true;
				// An empty model is redrawn at once so that depictions of removed rows do not
				// linger.
				if (tableModel.getRowCount() == 0)
				{
					updateDepiction();
				}
			}
		});
		// If a new molecule is selected we update the depiction
		connectedTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				updateDepiction();
			}
			
		});
		// We should update the depiction if the frame is activated
		addInternalFrameListener(new InternalFrameAdapter()
		{
			@Override
			public void internalFrameActivated(InternalFrameEvent e) {
				updateDepiction();
			}
		});
	}
	
	private void updateDepiction() {
		// While hidden nothing is rebuilt and the stale flag stays set, so activation later does
		// the rebuild.
		if (isVisible()) {
			if (modelHasChanged)
			{
				allPanel.removeAll();
				modelHasChanged = false;
				// View row count, which reflects the sorter and any filtering rather than the
				// model size.
				int rows = connectedTable.getRowCount();
				
				if (rows > 0 && tableModel.getRowCount() > 0)
				{
					allPanel.setLayout(new GridLayout(rows,1));
					// 300 pixels per row, e.g. 4 rows give a 300 x 1200 panel for the scroll pane.
					allPanel.setPreferredSize(new Dimension(300, 300*rows));
					
					for (int i = 0; i < connectedTable.getRowCount(); i++)
					{
						// i is a view index; the model row is needed to fetch the right molecule.
						int row = connectedTable.convertRowIndexToModel(i);
						allPanel.add(getSmilesDepictionPanel(tableModel.getMoleculeAt(row), i));
					}
				}
				
				revalidate();
			}
			repaint();
		}
	}
	
	private SmilesDepictionPanel getSmilesDepictionPanel(Molecule mol, final int i) {
		// Molecules with the same SMILES string share one cached panel.
		SmilesDepictionPanel sdp = smilesDepictions.get(mol.getSmiles());
		if (sdp == null)
		{
			sdp = new SmilesDepictionPanel(mol);
			smilesDepictions.put(mol.getSmiles(), sdp);
		}
		sdp.setPreferredSize(new Dimension(250, 300));
		// The listener captures the view index at build time and selects that view row in the
		// table.
		sdp.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				connectedTable.getSelectionModel().setSelectionInterval(i, i);
			}
		});
		return sdp;
	}
	
}
