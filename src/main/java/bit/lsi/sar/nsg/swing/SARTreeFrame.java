/*
 * Builds a SARTree for one vertex of an NSG and shows its tree in a JUNG viewer with a tree
 * layout. The viewer borrows the parent viewer's vertex paint, stroke and shape transformers and
 * shares its picked-vertex state, so a pick in one viewer shows in the other. While the frame is
 * open it listens to the shared "show path" menu item and turns the chosen vertex's tree path into
 * a path builder in the parent frame. Activating the frame points the shared menu manager at the
 * SARTREE state and at the parent frame.
 */
package bit.lsi.sar.nsg.swing;

import bit.lsi.sar.nsg.NSG;
import bit.lsi.sar.nsg.NSG.NSGEdge;
import bit.lsi.sar.nsg.NSG.NSGVertex;
import bit.lsi.sar.nsg.SARTree;
import bit.lsi.sar.nsg.mousemenus.NSGMouseMenuManager;

import edu.uci.ics.jung.algorithms.layout.TreeLayout;
import edu.uci.ics.jung.visualization.GraphZoomScrollPane;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.CrossoverScalingControl;
import edu.uci.ics.jung.visualization.control.PickingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.PluggableGraphMouse;
import edu.uci.ics.jung.visualization.control.ScalingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.TranslatingGraphMousePlugin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolTip;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.commons.collections15.Transformer;

/**
 * Shows the SAR tree of a molecule: the best scoring activity paths into and out of it, laid out
 * as a tree and drawn with the parent graph's vertex colours; edges are drawn thicker the higher
 * the best path through them scores.
 */
public class SARTreeFrame extends AbstractNSGFrame {
	private static final long serialVersionUID = 1L;
	private VisualizationViewer<NSGVertex, NSGEdge> vv;
	private SARTree sarTree;

	/**
	 * The menu item is shared by all frames, so only the selected tree frame acts on it.
	 */
	private final ActionListener mmListenerShowPath = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (!isSelected()) return;
			NSGVertex v = NSGMouseMenuManager.sharedInstance().menuItemShowPathInPB.getVertex();
			// makePB gets the vertices of the tree path through the chosen vertex; a false return
			// means they do not form a path, and the user is told so in an error dialog.
			if (!getParentFrame().makePB(sarTree.getPathVertices(v))) {
				JOptionPane.showMessageDialog(
						SARTreeFrame.this,
						"Selected molecules do not form a valid path!",
						"No Path!",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	};

	private void makeColorful(VisualizationViewer<NSGVertex, NSGEdge> parentVv) {
		RenderContext<NSGVertex, NSGEdge> prc = parentVv.getRenderContext();
		RenderContext<NSGVertex, NSGEdge> rc = vv.getRenderContext();
		rc.setVertexFillPaintTransformer(prc.getVertexFillPaintTransformer());
		rc.setVertexDrawPaintTransformer(prc.getVertexDrawPaintTransformer());
		rc.setVertexStrokeTransformer(prc.getVertexStrokeTransformer());
		rc.setVertexShapeTransformer(prc.getVertexShapeTransformer());
		rc.setEdgeStrokeTransformer(new Transformer<NSGEdge, Stroke>() {
			@Override
			public Stroke transform(NSGEdge e) {
				// Line width grows linearly with the best path weight through the edge: a weight
				// of 0 gives a 1 pixel line, and 0.5 gives 1 + 2.5 = 3.5.
				return new BasicStroke((float) (1.0 + 5.0 * sarTree.getEdgePathWeight(e)));
			}
		});
		vv.setEdgeToolTipTransformer(new Transformer<NSGEdge, String>() {
			@Override
			public String transform(NSGEdge e) {
				// Clearing overVertex here makes the createToolTip override in the constructor
				// return a plain JToolTip for edge text instead of the molecule tool tip.
				overVertex = false;
				return sarTree.getEdgePathWeightString(e);
			}
		});
		vv.setVertexToolTipTransformer(new ToolTipShowMol());
		// The parent's picked-vertex state is shared, not copied, so picks stay in step between
		// both viewers.
		vv.setPickedVertexState(prc.getPickedVertexState());
	}

	private void initVV() {
		vv.setBackground(Color.white);
		PluggableGraphMouse graphMouse = new PluggableGraphMouse();
		// Middle-button drag pans. The wheel scales by 1.1 or 0.9 per step with no modifier. Left
		// click picks, and shift with left click adds to the pick.
		graphMouse.add(new TranslatingGraphMousePlugin(MouseEvent.BUTTON2_MASK));
		graphMouse.add(new ScalingGraphMousePlugin(new CrossoverScalingControl(), 0, 1.1f, 0.9f));
		graphMouse.add(new PickingGraphMousePlugin<NSGVertex, NSGEdge>(
				MouseEvent.BUTTON1_MASK, MouseEvent.BUTTON1_MASK | MouseEvent.SHIFT_MASK));
		graphMouse.add(NSGMouseMenuManager.sharedInstance().getMousePlugin());
		vv.setGraphMouse(graphMouse);
	}

	private void addListeners() {
		addInternalFrameListener(new InternalFrameAdapter() {
			@Override
			public void internalFrameActivated(InternalFrameEvent e) {
				// Activation switches the shared menus to the SAR tree state and makes the parent
				// the frame their actions go to.
				NSGMouseMenuManager.sharedInstance().setState(NSGMouseMenuManager.State.SARTREE);
				NSGMouseMenuManager.sharedInstance().setActiveNSGFrame(getParentFrame());
			}

			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				// The menu item outlives this frame, so the listener is taken off on close; if it
				// stayed on, the item would keep a reference to the disposed frame.
				NSGMouseMenuManager.sharedInstance().menuItemShowPathInPB.removeActionListener(mmListenerShowPath);
			}
		});
		NSGMouseMenuManager.sharedInstance().menuItemShowPathInPB.addActionListener(mmListenerShowPath);
	}

	public SARTreeFrame(NSGFrame parentFrame, VisualizationViewer<NSGVertex, NSGEdge> parentVv,
			NSG nsg, NSGVertex v) {
		super("SAR Tree: " + v, parentFrame);
		// The tree must exist before the viewer, whose layout is built from it; molToolTip draws
		// from the inherited sdPanel.
		sarTree = new SARTree(nsg, v);
		molToolTip = new MoleculeToolTip(sdPanel, nsg);
		vv = new VisualizationViewer<NSGVertex, NSGEdge>(
				new TreeLayout<NSGVertex, NSGEdge>(sarTree.getTree())) {
			private static final long serialVersionUID = 1L;
			public JToolTip createToolTip() {
				if (overVertex) {
					return molToolTip;
				} else {
					return new JToolTip();
				}
			}
		};
		vv.setPreferredSize(new Dimension(600, 500));
		// makeColorful and initVV need vv assigned, so they follow its creation; pack later sizes
		// the frame from the 600 x 500 preferred size plus the scroll pane.
		makeColorful(parentVv);
		initVV();
		getContentPane().add(new GraphZoomScrollPane(vv));
		addListeners();

		setClosable(true);
		setResizable(true);
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		pack();
		show();
	}
}
