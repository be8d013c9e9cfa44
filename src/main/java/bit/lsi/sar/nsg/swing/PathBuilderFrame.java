/*
 * Shows a path being built from a graph in an internal frame, with its own viewer that takes
 * colours, strokes and picked state from the parent viewer. The current mode (PATH, RADIAL or
 * LIST) is held in curGraphState and read by the paint transformers and every input handler.
 * Clicks, the Escape and 'L' keys, the shared menu's radial item and the two buttons change the
 * PathBuilder and then call setGraphState, which sets what can be picked, resets the layout and
 * repaints. Each change in the picked set goes through MyItemListener, which enables or disables
 * the buttons and updates the Tc label.
 */
package bit.lsi.sar.nsg.swing;

import bit.lsi.sar.nsg.NSG;
import bit.lsi.sar.nsg.NSG.NSGEdge;
import bit.lsi.sar.nsg.NSG.NSGVertex;
import bit.lsi.sar.nsg.mousemenus.NSGMouseMenuManager;
import bit.lsi.sar.nsg.pathbuilder.PBLayout;
import bit.lsi.sar.nsg.pathbuilder.PathBuilder;
import bit.lsi.sar.nsg.pathbuilder.transformers.LayoutConstants;
import bit.lsi.sar.nsg.pathbuilder.transformers.MutablePickedState;

import edu.uci.ics.jung.algorithms.layout.GraphElementAccessor;
import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.visualization.GraphZoomScrollPane;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.CrossoverScalingControl;
import edu.uci.ics.jung.visualization.control.GraphMouseListener;
import edu.uci.ics.jung.visualization.control.PickingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.PluggableGraphMouse;
import edu.uci.ics.jung.visualization.control.ScalingControl;
import edu.uci.ics.jung.visualization.control.ScalingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.TranslatingGraphMousePlugin;
import edu.uci.ics.jung.visualization.decorators.EdgeShape;
import edu.uci.ics.jung.visualization.renderers.BasicRenderer;
import edu.uci.ics.jung.visualization.renderers.Renderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.commons.collections15.Transformer;

public class PathBuilderFrame extends AbstractNSGFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * vv is this frame's own viewer; parentVv supplies the render transformers and picked states
	 * that vv reuses.
	 */
	private VisualizationViewer<NSGVertex, NSGEdge> vv;
	private VisualizationViewer<NSGVertex, NSGEdge> parentVv;

	private JPanel panelControls = new JPanel();

	private JButton btShowList = new JButton("List");
	private JButton btShortcut = new JButton("Shortcut");
	private JLabel lTc = new JLabel();

	private PBLayout layout;
	private PathBuilder pb;
	/**
	 * One instance is both registered on the picked state and called directly after button
	 * actions, so both paths refresh the controls the same way.
	 */
	private MyItemListener pickChangeListener = new MyItemListener();
	
	/**
	 * Starts as PATH; the mode changes only through setGraphState.
	 */
	private GraphState curGraphState = GraphState.PATH;
	/**
	 * Registered on the menu manager's shared singleton item in addListeners and removed when the
	 * frame closes, so a closed frame stops reacting to the item; the vertex comes from the menu
	 * item, not from this viewer.
	 */
	private ActionListener mmListenerRadial = new ActionListener() {
  	
    @Override
		public void actionPerformed(ActionEvent e) {
    	PathBuilderFrame.this.radialView(NSGMouseMenuManager.sharedInstance()
					.menuItemRadial.getVertex());
		}
  };

	private void makeColorful() {
		// Draws every edge first, then only the vertices in the builder's path, list and radial
		// collections, so those vertices sit on top of the edges and no other vertex is drawn.
		Renderer<NSGVertex, NSGEdge> renderer = new BasicRenderer<NSGVertex, NSGEdge>() {

			@Override
			@SuppressWarnings("unchecked")
			public void render(RenderContext<NSGVertex, NSGEdge> renderContext,
					Layout<NSGVertex, NSGEdge> layout) {
				try {
					for (NSGEdge e : layout.getGraph().getEdges()) {
						renderEdge(renderContext, layout, e);
						renderEdgeLabel(renderContext, layout, e);
					}
				} catch (ConcurrentModificationException cme) {
					renderContext.getScreenDevice().repaint();
				}

				// A vertex found in more than one collection is drawn once per collection, and the
				// later drawing covers the earlier one.
				ArrayList<NSGVertex> prioritizedVertices = new ArrayList<NSGVertex>();
				prioritizedVertices.addAll(pb.getPathInGraph());
				prioritizedVertices.addAll(pb.getListInGraph());
				prioritizedVertices.addAll(pb.getRadialInGraph());
				try {
					for (NSGVertex v : prioritizedVertices) {
						renderVertex(renderContext, layout, v);
						renderVertexLabel(renderContext, layout, v);
					}
				} catch (ConcurrentModificationException cme) {
					renderContext.getScreenDevice().repaint();
				}
			}
		};

		RenderContext<NSGVertex, NSGEdge> prc = parentVv.getRenderContext();

		RenderContext<NSGVertex, NSGEdge> rc = vv.getRenderContext();
		// Wrapping the parent's transformers keeps its colours in PATH mode and alters them only
		// in LIST and RADIAL mode.
		rc.setVertexDrawPaintTransformer(new SensiblePaintTransformer<NSGVertex>(
				prc.getVertexDrawPaintTransformer()));

		rc.setVertexFillPaintTransformer(new SensiblePaintTransformer<NSGVertex>(
				prc.getVertexFillPaintTransformer()));

        rc.setEdgeArrowStrokeTransformer(prc.getEdgeArrowStrokeTransformer());
        // Vertices with hasAddNeighbor get the parent's stroke widened by 5, e.g. width 1 becomes
        // 6; the parent's stroke transformer must return a BasicStroke for the cast to succeed.
        rc.setVertexStrokeTransformer( new Transformer<NSGVertex, Stroke>() {

			@Override
			public Stroke transform(NSGVertex v) {
				BasicStroke originalStroke = (BasicStroke) prc
						.getVertexStrokeTransformer().transform(v);
				if (v.hasAddNeighbor()) {
					return new BasicStroke(originalStroke.getLineWidth() + 5.0f);
				}
				return originalStroke;
			}
        });


        rc.setEdgeArrowPredicate(new RenderContext.UndirectedEdgeArrowPredicate<NSGVertex, NSGEdge>());
        rc.setEdgeShapeTransformer(new EdgeShape.Line<NSGVertex, NSGEdge>());
        rc.setEdgeDrawPaintTransformer(new SensiblePaintTransformer<NSGEdge>(
				prc.getEdgeDrawPaintTransformer()));

        // Sharing the picked-state objects means a pick here is also a pick in the parent viewer
        // and the other way round.
        vv.setPickedVertexState(prc.getPickedVertexState());
        vv.setPickedEdgeState(prc.getPickedEdgeState());


		vv.setVertexToolTipTransformer(new ToolTipShowMol());
		vv.setEdgeToolTipTransformer(new ToolTipForEdge());
		vv.setRenderer(renderer);
	}

	/**
	 * Keeps only picked vertices on the path and sorts them; true only for exactly two such
	 * vertices that have no edge in the builder's graph but do have one in the NSG's full graph.
	 */
	private boolean shortcutPossible() {
		ArrayList<NSGVertex> pickedHere = new ArrayList<NSGVertex>();
		pickedHere.addAll(vv.getPickedVertexState().getPicked());
		pickedHere.retainAll(pb.getPath());
		pb.sortVertices(pickedHere);

		if (pickedHere.size() != 2) {
			return false;
		} else {
			if (pb.getGraph().findEdge(pickedHere.get(0), pickedHere.get(1)) != null) {
				return false;
			}
			if (pb.getNSG().getGraph()
					.findEdge(pickedHere.get(0), pickedHere.get(1)) != null) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Shows the value for exactly two picked path vertices, formatted to two decimals (0.5 shows
	 * as "Tc: 0.50"); with any other count the label is emptied.
	 */
	private void setTcLabel() {
		ArrayList<NSGVertex> pickedHere = new ArrayList<NSGVertex>();
		pickedHere.addAll(vv.getPickedVertexState().getPicked());
		pickedHere.retainAll(pb.getPath());
		if (pickedHere.size() == 2) {
			lTc.setText("Tc: "
					+ String.format("%.2f",
							pb.getNSG().getTc(pickedHere.get(0), pickedHere.get(1))));
		} else {
			lTc.setText("");
		}

	}

	/**
	 * Accepts one or two picked path vertices; a single vertex is rejected if it is the first or
	 * last on the path, otherwise it is passed as both ends of the range.
	 */
	private boolean listPossible() {
		ArrayList<NSGVertex> pickedHere = new ArrayList<NSGVertex>();
		pickedHere.addAll(vv.getPickedVertexState().getPicked());
		pickedHere.retainAll(pb.getPath());
		pb.sortVertices(pickedHere);
		if (pickedHere.size() > 2 || pickedHere.size() == 0) {
			return false;
		} else {
			if (pickedHere.size() == 1) {
				if (pickedHere.get(0).equals(pb.getPath().get(0))
						|| pickedHere.get(0).equals(
								pb.getPath().get(pb.getPath().size() - 1))) {
					return false;
				}
			}
			if (pickedHere.size() == 2) {
				return pb.listPossible(pickedHere.get(0), pickedHere.get(1));
			} else {
				return pb.listPossible(pickedHere.get(0), pickedHere.get(0));
			}
		}
	}

	/**
	 * Uses the same checks as listPossible, but asks the builder to open the list and switches to
	 * LIST mode only when that succeeds.
	 */
	private boolean showList() {
		ArrayList<NSGVertex> pickedHere = new ArrayList<NSGVertex>();
		pickedHere.addAll(vv.getPickedVertexState().getPicked());
		pickedHere.retainAll(pb.getPath());
		pb.sortVertices(pickedHere);
		if (pickedHere.size() > 2 || pickedHere.size() == 0) {
			return false;
		} else {
			if (pickedHere.size() == 1) {
				if (pickedHere.get(0).equals(pb.getPath().get(0))
						|| pickedHere.get(0).equals(
								pb.getPath().get(pb.getPath().size() - 1))) {
					return false;
				}
			}
			if (pickedHere.size() == 2) {
				if (pb.showList(pickedHere.get(0), pickedHere.get(1))) {
					setGraphState(GraphState.LIST);
					vv.repaint();
					return true;
				}
				return false;
			} else if (pb.showList(pickedHere.get(0), pickedHere.get(0))) {
				setGraphState(GraphState.LIST);
				vv.repaint();
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * The rings are painted under the graph; every handler that leaves RADIAL mode removes them
	 * again.
	 */
	private void radialView(NSGVertex v) {
		vv.addPreRenderPaintable(pb.getRings());
		pb.showRadialNeighbors(v);
		setGraphState(GraphState.RADIAL);
	}

	/**
	 * The cast requires the picked state, which is the parent's, to be a MutablePickedState.
	 */
	private void setGraphState(GraphState s) {
		curGraphState = s;
		MutablePickedState mps = 
				(MutablePickedState) vv.getPickedVertexState();

	    switch(curGraphState) {
		case PATH:
			NSGMouseMenuManager.sharedInstance().menuItemRadial.setEnabled(true);
			mps.setAllPickable();
			break;
				
		// Only path vertices that belong to the radial set stay pickable, and the radial menu item
		// is disabled so no second radial view starts.
		case RADIAL:
			NSGMouseMenuManager.sharedInstance().menuItemRadial.setEnabled(false);
			for (NSGVertex v : pb.getPathInGraph()) {
				mps.setPickable(v, pb.isRadial(v));
			}
			break;
		case LIST:
			NSGMouseMenuManager.sharedInstance().menuItemRadial.setEnabled(false);
			for (NSGVertex v : pb.getPathInGraph()) {
				mps.setPickable(v, pb.isList(v));
			}
			break;
	    }

	    // Every transition ends with a layout reset and repaint, so the view always matches the
	    // builder's new contents.
	    layout.reset();
	    vv.repaint();
	}
	
	private enum GraphState {
		PATH, RADIAL, LIST
	};

	/**
	 * Sets the transform to identity, shifts it so the builder's upper-left point maps to the
	 * origin, then scales so the builder's width fills the viewer's width; e.g. a width of 1800 in
	 * a 900-wide viewer scales by 2.0.
	 */
	private void initVV() {
		vv.setBackground(Color.white);
		vv.getRenderContext().getMultiLayerTransformer().setToIdentity();

		vv.addPreRenderPaintable(pb.getAxes());

		Point2D upperLeft = pb.getUpperLeftPoint();
		ScalingControl scaler = new CrossoverScalingControl();

		vv.getRenderContext()
				.getMultiLayerTransformer()
				.getTransformer(Layer.LAYOUT)
				.translate(-upperLeft.getX(), -upperLeft.getY());
		// The point is recomputed after the shift so that scaling is centred on its new position.
		upperLeft =

		vv.getRenderContext().getMultiLayerTransformer()
				.getTransformer(Layer.LAYOUT).transform(upperLeft);
		scaler.scale(vv, (float) (pb.getWidth() / vv.getSize().getWidth()),
				upperLeft);

		// Middle button pans, the wheel zooms by 1.1 or 0.9, left button picks, shift-left adds to
		// the pick, and the shared menu plugin handles the context menu.
		PluggableGraphMouse graphMouse = new PluggableGraphMouse();
		graphMouse.add(new TranslatingGraphMousePlugin(MouseEvent.BUTTON2_MASK));
		graphMouse.add(new ScalingGraphMousePlugin(new CrossoverScalingControl(), 0, 1.1f, 0.9f));
		graphMouse.add(new PickingGraphMousePlugin(
				MouseEvent.BUTTON1_MASK, MouseEvent.BUTTON1_MASK | MouseEvent.SHIFT_MASK));
		graphMouse.add(NSGMouseMenuManager.sharedInstance().getMousePlugin());
		vv.setGraphMouse(graphMouse);

		makeColorful();
		
		// Only a click off any vertex changes state; the layout reset and repaint still run after
		// every click.
		vv.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {

				// A click in free space clears the selection or aborts
				// the current radial or list view.
				Point2D p = e.getPoint();
				GraphElementAccessor<NSGVertex, NSGEdge> pickSupport = 
						vv.getPickSupport();

				if (pickSupport == null
						|| pickSupport.getVertex(vv.getGraphLayout(),
								p.getX(), p.getY()) == null) {
					switch(curGraphState) {
					case PATH:
						vv.getPickedVertexState().clear();
						break;
						
					case RADIAL:
						pb.abortRadial();
						vv.removePreRenderPaintable(pb.getRings());
						PathBuilderFrame.this.setGraphState(GraphState.PATH);
						break;
						
					case LIST:
						pb.abortList();
						PathBuilderFrame.this.setGraphState(GraphState.PATH);
						break;
					}
				}

				layout.reset();
				vv.repaint();
			}
		});

		// 'L' acts like the List button and Escape acts like a click in free space.
		vv.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
				if (e.getKeyChar() == 'L') {
					showList();
				} else if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
					
					switch(curGraphState) {
					case PATH:
						vv.getPickedVertexState().clear();
						break;
						
					case RADIAL:
						pb.abortRadial();
						vv.removePreRenderPaintable(pb.getRings());
						setGraphState(GraphState.PATH);
						break;
						
					case LIST:
						pb.abortList();
						setGraphState(GraphState.PATH);
						break;
					}

				}
				layout.reset();
				vv.repaint();

			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});

		// In PATH mode a left double-click opens the radial view; in LIST or RADIAL mode any click
		// on a vertex either adds a valid one to the path or aborts, and always returns to PATH.
		vv.addGraphMouseListener(new GraphMouseListener<NSGVertex>() {

			@Override
			public void graphClicked(NSGVertex v, MouseEvent e) {
			
				switch(curGraphState) {
				case PATH:
					if (e.getButton() == MouseEvent.BUTTON1) {
						if (e.getClickCount() == 2) {
							radialView(v);
						}
					}
					break;
					
				case LIST:
					if (e.getButton() == MouseEvent.BUTTON1
							&& pb.isList(v)) {
						pb.addVertexToPath(v);
					} else {
						pb.abortList();
					}
					setGraphState(GraphState.PATH);
					break;
					
				case RADIAL:
					if (e.getButton() == MouseEvent.BUTTON1
							&& !pb.isCentral(v) && pb.isRadial(v)) {
						pb.addRadialVertexToPath(v);
					} else {
						pb.abortRadial();
					}
					vv.removePreRenderPaintable(pb.getRings());
					setGraphState(GraphState.PATH);
					break;
				}
				layout.reset();
				vv.repaint();
			}

			@Override
			public void graphPressed(NSGVertex vertex, MouseEvent event) { }

			@Override
			public void graphReleased(NSGVertex vertex, MouseEvent event) { }
		});

		// The picked state belongs to the parent viewer, so this listener is removed again when
		// the frame closes.
		vv.getPickedVertexState().addItemListener(pickChangeListener);

		// Both buttons stay disabled until the first pick change enables them.
		btShortcut.setEnabled(false);
		btShowList.setEnabled(false);
	}

	/**
	 * Runs only from the Shortcut button, which is enabled when shortcutPossible found exactly two
	 * picked path vertices; unlike that check, the pair is passed here in picked-state order, not
	 * sorted.
	 */
	private void shortCut() {
		ArrayList<NSGVertex> pickedHere = new ArrayList<NSGVertex>();
		pickedHere.addAll(vv.getPickedVertexState().getPicked());
		pickedHere.retainAll(pb.getPath());
		pb.shortcut(pickedHere.get(0), pickedHere.get(1));
		layout.reset();
		vv.repaint();
	}

	private void initControls() {
		panelControls.setLayout(new GridLayout(3, 1));
		panelControls.add(lTc);
		panelControls.add(btShowList);
		panelControls.add(btShortcut);

		btShowList.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				showList();
				// A button action can change the builder without any pick event, so the controls
				// are refreshed directly.
				pickChangeListener.itemStateChanged();
				btShowList.repaint();
			}
		});

		btShortcut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				shortCut();
				pickChangeListener.itemStateChanged();
				btShortcut.repaint();
			}
		});

		getContentPane().add(panelControls);
	}
	
	private void addListeners() {

		addInternalFrameListener(new InternalFrameAdapter() {

			@Override
			public void internalFrameActivated(InternalFrameEvent arg0) {
				// Activating this frame switches the shared menu manager to path-builder mode and
				// points it at the parent frame.
				NSGMouseMenuManager.sharedInstance().setState(
						NSGMouseMenuManager.State.PATHBUILDER);
				NSGMouseMenuManager.sharedInstance().setActiveNSGFrame(getParentFrame());
			}
			
			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				NSGMouseMenuManager.sharedInstance().menuItemRadial.removeActionListener(mmListenerRadial);
				// The picked state is the parent viewer's, so its listener goes as well.
				vv.getPickedVertexState().removeItemListener(pickChangeListener);
			}
		});

		NSGMouseMenuManager.sharedInstance().menuItemRadial.addActionListener(mmListenerRadial);
	}
	
	
	public PathBuilderFrame(
			final VisualizationViewer<NSGVertex, NSGEdge> parent,
			final NSG nsg, Collection<NSGVertex> vs, final NSGFrame parentFrame) {
		// The builder must exist before the layout, and the viewer must be handed to the builder
		// before initVV, which reads the builder's axes, size and rings.
		super("Path Builder", parentFrame);
		parentVv = parent;
		pb = new PathBuilder(nsg, vs);

		layout = new PBLayout(pb);
		molToolTip = new MoleculeToolTip(sdPanel, nsg);
		vv = new VisualizationViewer<NSGVertex, NSGEdge>(layout) {
			private static final long serialVersionUID = 1L;
			// Over a vertex the molecule tooltip is shown; otherwise a plain tooltip.
			public JToolTip createToolTip() {
				if (overVertex) {
					return molToolTip;
				} else {
					return new JToolTip();
				}
			}
		};
		pb.setVisualizationViewer(vv);

		// The viewer prefers 1800x400 but sits in a 900x400 scroll pane, so it can be scrolled
		// sideways.
		vv.setPreferredSize(new Dimension(1800, 400));

		initVV();
		
		GraphZoomScrollPane gzsp = new GraphZoomScrollPane(vv);

		getContentPane().setLayout(new FlowLayout());
		gzsp.setPreferredSize(new Dimension(900, 400));
		getContentPane().add(gzsp);

		initControls();

		addListeners();

		setClosable(true);
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		pack();
		show();
	}

	/**
	 * In LIST and RADIAL mode, vertices off the path keep their colour; edges get brightness 0.85,
	 * e.g. red (hue 0, saturation 1, brightness 1) becomes a darker red; radial and list vertices
	 * get full saturation; other path vertices get saturation selectionBleakness.
	 */
	class SensiblePaintTransformer<I> implements Transformer<I, Paint> {
		private Transformer<I, Paint> orgt;

		public SensiblePaintTransformer(Transformer<I, Paint> orgt) {
			this.orgt = orgt;
		}

		@Override
		public Paint transform(I v) {
			Paint originalPaint = orgt.transform(v);
			switch (curGraphState) {
				case PATH:
					return originalPaint;
				case LIST:
				case RADIAL:
					// Only exact NSGVertex instances are checked against the path; anything else,
					// like an NSGEdge, falls through and gets its colour altered.
					if (v.getClass().equals(NSGVertex.class)) {
						if (!pb.isPath((NSGVertex) v)) {
							// This thing is not on the path at
							// all. Do not change its color.
							return originalPaint;
						}
					}

					// now we know: either it is on the path OR it is a
					// NSGEdge.

					// alter the color
					Color col = (Color) originalPaint;

					float[] hsbvals = new float[3];
					Color.RGBtoHSB(col.getRed(), col.getGreen(), col.getBlue(),
							hsbvals);

					if (v.getClass().equals(NSGEdge.class)) { return Color
							.getHSBColor(hsbvals[0], hsbvals[1], 0.85f); }

					if (v.getClass().equals(NSGVertex.class)
							&& (pb.isRadial((NSGVertex) v) || pb.isList((NSGVertex) v))) {
						return Color.getHSBColor(hsbvals[0], 1.0f, hsbvals[2]);
					}

					return Color.getHSBColor(hsbvals[0], LayoutConstants.selectionBleakness, hsbvals[2]);
				default:
					return originalPaint;
			}

		}
	}

	/**
	 * In PATH mode both buttons follow their checks; in any other mode both are disabled, while
	 * the Tc label is updated in every mode.
	 */
	class MyItemListener implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			itemStateChanged();
		}
		
		public void itemStateChanged() {
			switch(curGraphState) {
			case PATH:

				btShowList.setEnabled(listPossible());
				btShortcut.setEnabled(shortcutPossible());
				
				break;
				
			default:
				btShortcut.setEnabled(false);
				btShowList.setEnabled(false);
				break;
			}
			
			setTcLabel();
		}
	}
	
}
