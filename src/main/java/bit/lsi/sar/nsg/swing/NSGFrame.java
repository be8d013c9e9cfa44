/*
 * Builds an internal desktop window that draws a molecule network graph with JUNG: a main viewer,
 * a satellite overview, a panel of scores and controls, and a table of the currently picked
 * molecules. Picks in the main viewer go through a shared picked state. Its item listener appends
 * vertices to tableRows or removes them, and tableRows backs the table. Table selection in turn
 * changes vertex border colour, stroke and drawing order through transformers that are read at
 * paint time. Keys, buttons and shared popup menu items open path search, path builder and SAR
 * tree windows from the picked vertices.
 */
package bit.lsi.sar.nsg.swing;

import au.com.bytecode.opencsv.CSVWriter;

import bit.lsi.sar.nsg.Molecule;
import bit.lsi.sar.nsg.NSG;
import bit.lsi.sar.nsg.NSG.NSGEdge;
import bit.lsi.sar.nsg.NSG.NSGVertex;
import bit.lsi.sar.nsg.SARSet;
import bit.lsi.sar.nsg.mousemenus.NSGMouseMenuManager;
import bit.lsi.sar.nsg.pathbuilder.transformers.LayoutConstants;
import bit.lsi.sar.nsg.pathbuilder.transformers.MutablePickedState;

import edu.uci.ics.jung.algorithms.layout.FRLayout;
import edu.uci.ics.jung.algorithms.layout.ISOMLayout;
import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.algorithms.shortestpath.DijkstraShortestPath;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.util.Context;
import edu.uci.ics.jung.visualization.DefaultVisualizationModel;
import edu.uci.ics.jung.visualization.GraphZoomScrollPane;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.VisualizationModel;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.CrossoverScalingControl;
import edu.uci.ics.jung.visualization.control.GraphMouseListener;
import edu.uci.ics.jung.visualization.control.PickingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.PluggableGraphMouse;
import edu.uci.ics.jung.visualization.control.SatelliteVisualizationViewer;
import edu.uci.ics.jung.visualization.control.ScalingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.TranslatingGraphMousePlugin;
import edu.uci.ics.jung.visualization.renderers.BasicEdgeRenderer;
import edu.uci.ics.jung.visualization.renderers.BasicRenderer;
import edu.uci.ics.jung.visualization.renderers.Renderer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

public class NSGFrame extends AbstractNSGFrame {
	

	private static final long serialVersionUID = 4981161613981295031L;
	
	
	private NSG nsg;

	private JDesktopPane parentPane;
	
	/**
	 * Chooses whether the graph starts with edges drawn; false installs the empty edge renderer in
	 * initgraph, and the Show Edges check box starts in the same state.
	 */
	private boolean showEdgesOnInit=true;
	
	/**
	 * Listener on the shared picked state that mirrors picks into tableRows; it is switched off
	 * around bulk pick changes so the table refreshes once instead of once per vertex.
	 */
	private SwitchableItemListener pickItemListener;

	/**
	 * Item listener with an on flag that callers toggle; subclasses check the flag before
	 * refreshing, and switchOn always forces one table refresh so changes made while off become
	 * visible.
	 */
	private abstract class SwitchableItemListener implements ItemListener{
		protected boolean on=true;
		public abstract void itemStateChanged(ItemEvent e);
		public void switchOn(){
			on=true;
			tableModel.fireTableDataChanged();
		}
		public void switchOff(){
			on=false;
		}
	
	}
	
	/**
	 * Graph taken from the NSG in the constructor; vertex lookups, neighbour selection and the
	 * select-all key iterate over it.
	 */
	private Graph<NSGVertex, NSGEdge> nsGraph;
	
	/**
	 * Force-directed layout of nsGraph; its size is set in initgraph, and Escape calls abort on it
	 * to stop relaxation.
	 */
	private MyFRLayout layout;
	
	/**
	 * Shortest-path search over the NSG graph, weighted by each edge's getFancy value; pickPath
	 * reads paths from it.
	 */
	DijkstraShortestPath<NSGVertex, NSGEdge> sp;
	
	private VisualizationModel<NSGVertex, NSGEdge> vm;
	

	/**
	 * ISOM layout that, once its own iteration finishes, moves every vertex by a random offset and
	 * then reports done on every later call.
	 */
	class MyISOMLayout extends ISOMLayout<NSGVertex, NSGEdge>{
		
		private boolean mute=false;
		
		public MyISOMLayout(Graph<NSGVertex, NSGEdge> g){
			super(g);
		}
		
		/**
		 * Mute short-circuits the check; the first time the base layout reports done, the jitter
		 * runs once and sets mute, so it does not run again.
		 */
		public boolean done(){
			if(mute){
				return true;
			}
			if(super.done()){
				muteAndFinalize();
				return true;
			}
			return false;
		}
		
		public void mute(boolean m){
			mute=m;
		}
		
		public synchronized void muteAndFinalize(){
			mute=true;
			for(NSGVertex v : this.getGraph().getVertices()){
				
				Point2D curPos = this.transform(v);
				
				// Each coordinate grows by a random amount in [0, 50), so vertices only shift
				// right and down.
				curPos.setLocation(curPos.getX() + Math.random() * 50.0,curPos.getY() + Math.random() * 50.0);
				
				this.setLocation(v, curPos);
			}
		}
	}
	
	
	/**
	 * FR layout whose relaxation can be stopped: once aborted, done() is true.
	 */
	class MyFRLayout extends FRLayout<NSGVertex, NSGEdge>{
		
		private boolean aborted=false;
		
		public MyFRLayout(Graph<NSGVertex, NSGEdge> g, Dimension d){
			super(g, d);
		}
		
		public void abort(){
			aborted=true;
		}
		
		public boolean done(){
			return aborted || super.done();
		}
	}
	
	
	/**
	 * Shared size for the main viewer and the initial layout; preferredSize2 is the satellite view
	 * size.
	 */
	private static Dimension preferredSize1 = new Dimension(400,400);
	private static Dimension preferredSize2 = new Dimension(250,250);
	private VisualizationViewer<NSGVertex, NSGEdge> vv1;
	private SatelliteVisualizationViewer<NSGVertex, NSGEdge> vv2;
	/**
	 * One scaling control serves both the mouse wheel plugin and scaleToLayout, so both viewers
	 * scale the same way.
	 */
	private CrossoverScalingControl coScaler = new CrossoverScalingControl();
	
	/**
	 * Edge renderer that draws nothing; swapping it in when edges are hidden keeps the edges in
	 * the graph but skips painting them.
	 */
	private BasicEdgeRenderer<NSGVertex, NSGEdge> lazyRenderer = new BasicEdgeRenderer<NSGVertex, NSGEdge>(){

		@Override
		public void paintEdge(RenderContext<NSGVertex, NSGEdge> rc,
				Layout<NSGVertex, NSGEdge> l, NSGEdge e) {
			//deliberately empty
		}
		
		@Override
		protected void drawSimpleEdge(RenderContext<NSGVertex, NSGEdge> rc,
				Layout<NSGVertex, NSGEdge> layout, NSGEdge e) {
			//deliberately empty
			
		}
		
	};

	/**
	 * Normal edge renderer, restored when Show Edges is checked.
	 */
	private BasicEdgeRenderer<NSGVertex, NSGEdge> defaultRenderer = new BasicEdgeRenderer<NSGVertex, NSGEdge>();
	
	
	private Container nsgPanel = new JPanel(new BorderLayout());
	
	private Container rightPanel = new JPanel(new GridLayout(2,1));
	private Container lowerPanel = new JPanel(new GridLayout(1,1));
	/**
	 * Four rows: global scores, check boxes, the three external buttons and the id search field,
	 * added in that order by initInfoPanel.
	 */
	private Container infoPanel = new JPanel(new GridLayout(4,1));
	private Container tablePanel = new JPanel(new BorderLayout());
	
	/**
	 * One chooser serves both CSV export and PNG saving, so the last directory carries over
	 * between them.
	 */
	private final JFileChooser saveCSVChooser = new JFileChooser();
	
	private MoleculeTableFrame molTableFrame;

	/**
	 * Picked state handed to the main viewer in initgraph; the activation handler makes all of its
	 * vertices pickable again.
	 */
	private MutablePickedState sharedPickedState = new MutablePickedState();
	
	
	private JScrollPane tableScrollPane;
	private JTable moleculeTable;
	private AbstractTableModel tableModel;
	private JButton bExportCSV = new JButton("Export CSV");
	private JButton bLeaveSelection = new JButton("Drop below selected");
	private JButton bSavePNG = new JButton("Save graph to PNG");
	private JButton bShowMolList = new JButton("Show selected structures");
	private JButton bCalcPath = new JButton("Find path");
	private JButton bPathBuilder = new JButton("Edit path");
	private String[] tableColumnNames;
	/**
	 * Picked vertices in pick order; entries are indexed by table model row, so a view row must go
	 * through convertRowIndexToModel first.
	 */
	private LinkedList<NSGVertex> tableRows = new LinkedList<NSGVertex>();
	
	private JCheckBox cbShowEdges;
	private JCheckBox cbShowArrows;
	
	private JTextField tfExternalId;
	/**
	 * Replaced in initInfoPanel by the strings from nsg.getGlobalScores, shown as Cont., Disc. and
	 * SARI from indexes 0, 1 and 2.
	 */
	private String[] globalScores = new String[3];
	private JLabel lScoreCont = new JLabel("Cont.: ");
	private JLabel lScoreDisc = new JLabel("Disc.: ");
	private JLabel lScoreSARI = new JLabel("SARI: ");
	private JLabel lNumberMolecules = new JLabel(" Molecules");
	private JButton bSynchro = new JButton("Synchronize Selection");
	private JButton bAllSAR = new JButton("All SAR sets");
	private JButton bAllSSR = new JButton("All SSR sets");
	

		
	/**
	 * Installs the renderer and the paint, stroke, shape, arrow and tooltip transformers on both
	 * viewers. The transformers read moleculeTable and the vv1 picked state each time they are
	 * called, so they follow later picks and table selection without being reinstalled;
	 * moleculeTable itself is assigned after this runs, while the panels are built.
	 */
	private void makeColorful(){
		
		vv1.setBackground(Color.white);

		// Orders vertices for drawing, and later ones are painted on top. The vertex selected in
		// the table sorts last, picked vertices come after unpicked ones, and larger shapes come
		// first within each group. For example, picked vertices of heights 50 and 10 sort as 50
		// then 10, so the small one stays visible.
		Comparator<NSGVertex> compPicked = new Comparator<NSGVertex>(){
			@Override
			public int compare(NSGVertex v1, NSGVertex v2) {
				
				// Both checks convert the view selection to a model index before looking it up in
				// tableRows, because the table may be sorted.
				if( moleculeTable.getSelectedRow() !=	-1 
						&& tableRows
						.get( moleculeTable.convertRowIndexToModel( moleculeTable.getSelectedRow() ) )
						.equals(v1) ) 
					return 1;
				if( moleculeTable.getSelectedRow() !=	-1 
						&& tableRows
						.get( moleculeTable.convertRowIndexToModel( moleculeTable.getSelectedRow() ) )
						.equals(v2) ) 
					return -1;

				
				double h1=0, h2=0;

				if(vv1.getPickedVertexState().isPicked(v1)){
					if(vv1.getPickedVertexState().isPicked(v2)){
						h1 = vv1.getRenderContext().getVertexShapeTransformer().transform(v1).getBounds().getHeight();
						h2 = vv1.getRenderContext().getVertexShapeTransformer().transform(v2).getBounds().getHeight();
						if(h1>h2){
							return -1;
						}
						else if(h1<h2){
							return 1;
						}
						else{
							return 0;
						}
						
					}
					
					else{
						return 1;
					}
					
				}
				else{
					if(vv1.getPickedVertexState().isPicked(v2)){
						return -1;
					}
				}
					// Reached only when neither vertex is picked; the same height rule applies as
					// for two picked vertices.
					h1 = vv1.getRenderContext().getVertexShapeTransformer().transform(v1).getBounds().getHeight();
					h2 = vv1.getRenderContext().getVertexShapeTransformer().transform(v2).getBounds().getHeight();
					if(h1>h2){
						return -1;
					}
					else if(h1<h2){
						return 1;
					}
					else{
						return 0;
					}

			}
			
		};
		
		// Draws all edges and edge labels first, then the vertices in comparator order. If the
		// graph changes during iteration, the ConcurrentModificationException ends that loop and a
		// repaint is requested instead of the paint failing.
		Renderer<NSGVertex,NSGEdge> renderer = new BasicRenderer<NSGVertex, NSGEdge>(){ 

			public void render(
					RenderContext<NSGVertex, NSGEdge> renderContext,
					Layout<NSGVertex, NSGEdge> layout){
				
//				Edges

				try{

				for(NSGEdge e : layout.getGraph().getEdges()){

					renderEdge(renderContext, layout, e);
					renderEdgeLabel(renderContext, layout, e);
				}
				
				} catch(ConcurrentModificationException cme){
					renderContext.getScreenDevice().repaint();
				}

				//Nodes, sorted so that picked nodes are drawn on top
				ArrayList<NSGVertex> prioritizedVertices = new ArrayList<NSGVertex>();
				prioritizedVertices.addAll( layout.getGraph().getVertices() );
				Collections.sort(prioritizedVertices,compPicked);
				
				try{
				for(NSGVertex v : prioritizedVertices){
					renderVertex(renderContext, layout, v);
					renderVertexLabel(renderContext, layout, v);
				}
				} catch(ConcurrentModificationException cme){
					renderContext.getScreenDevice().repaint();
				}
			}
		};
		
	
		//BEGIN Predicate: Edge does not connect to AddSet
		Predicate<Context<Graph<NSGVertex, NSGEdge>, NSGEdge>> apredicate = new Predicate<		
		Context<Graph<NSGVertex, NSGEdge>, NSGEdge>>(
				){

		
			@Override
			public boolean evaluate(
					Context<Graph<NSGVertex, NSGEdge>, NSGEdge> c) {
				// JCheckBox returns null selected objects when unchecked, so arrows appear only
				// while Show Arrows is on, and then only on edges that neither connect to the add
				// set nor have a zero difference.
				if(cbShowArrows.getSelectedObjects() == null) return false;
				return !c.element.connectsAdd() && !c.element.hasZeroDiff();
			}
		
		};
		//END Predicate: Edge does not connect to AddSet
		
		
		Transformer<NSGVertex, Paint> vertexPaint = new Transformer<NSGVertex, Paint>(){
			
		@Override
		public Paint transform(NSGVertex v){
				
				// Hue runs from one third at colour value 0 down to 0 at colour value 1. In HSB, 0
				// gives green, 0.5 gives a yellowish hue near 0.167 and 1 gives red. Vertices
				// outside a SAR set are dark gray.
				if(v.isInSarSet()){
					float hue = (float) (0.333*( 1. - v.getColorValue() ));
					
					return Color.getHSBColor(hue, 1f, 1f);
					
				
				}
				return Color.darkGray;
				
			}
			
		};
		
		Transformer<NSGVertex,Paint> vertexBorderPaintTransformer = new Transformer<NSGVertex, Paint>(){

			@Override
			public Paint transform(NSGVertex v) {
				// Table selection wins over pick state, and pick state wins over the vertex's set
				// colour.
				if(isVertexSelectedInTable(v)){
					return Color.magenta;
				}
				if(vv1.getPickedVertexState().isPicked(v)){
					return Color.blue;
				}
				return v.getSetColor();
			}
			
		};
		
		Transformer<NSGVertex, Shape> vertexShape = new Transformer<NSGVertex, Shape>(){

			@Override
			public Shape transform(NSGVertex v) {
				// Diameter is 10 plus 40 times the size value, e.g. 0.5 gives 30; the offset -h/2
				// centres the circle on the vertex position.
				double h = 10. + 40. * v.getSizeValue();
				double x =  -h/2.;
				return new Ellipse2D.Double(x, x, h, h);
			}
			
			
		
		};
		
		Transformer<NSGVertex, Stroke> vertexStrokeTransformer = new Transformer<NSGVertex, Stroke>() {

			@Override
			public Stroke transform(NSGVertex v) {
				
				// Selection in the table adds 10 to the stroke width. Add set membership (5) takes
				// precedence over being picked (3), and every other vertex gets a zero-width
				// border.
				int addVal=0;
				
				if(isVertexSelectedInTable(v)){
					addVal=10;
				}
				
				if(v.isInAddSet()){
					return new BasicStroke(5+addVal);
				}
				
				if(vv1.getPickedVertexState().isPicked(v)){
					return new BasicStroke(3+addVal);
				}
				return new BasicStroke(0f);
			}
		};
		
		
		Transformer<NSGEdge, Paint> edgeColor = new Transformer<NSGEdge, Paint>(){

			@Override
			public Paint transform(NSGEdge e) {
				
				float[] hsb = new float[3];
				
				boolean isP = vv1.getPickedEdgeState().isPicked(e);
				NSGVertex v = e.getAddVertex();
				// Lower bound for rescaling similarity: the add vertex's own threshold if it is in
				// the add set, otherwise the static SAR set cutoff.
				double lower;

				if(v.isInAddSet()){
					lower = v.getThreshold();
				}else{
					lower =SARSet.getStaticCutoff();
				}
				// For similarities between lower and 1, mv keeps saturation within [0.2, 1] for
				// coloured edges and brightness within [0, 0.8] for gray ones.
				double mv=0.8;
				if(isP ){
					
					Color.RGBtoHSB(0, 0, 255, hsb);
					// Picked edges are blue, with saturation from the rescaled similarity: sim 0.9
					// with lower 0.6 gives 0.75, then 0.8*0.75+0.2 = 0.8.
					hsb[1] = (float) ((e.getSim()-lower)/(1.0-lower));
					hsb[2] = 1f;
					hsb[1] = (float) (mv*hsb[1]+(1.0-mv));
					
				}
				else{
					// Unpicked add set edges take the hue of the add vertex's set colour, with the
					// same saturation scaling.
					if(v.isInAddSet()){
						Color vcol = v.getSetColor();
						Color.RGBtoHSB(vcol.getRed(), vcol.getGreen(), vcol.getBlue(), hsb);
						hsb[1] = (float)((e.getSim()-lower)/(1.0-lower));
						hsb[2] = 1f;
						hsb[1] = (float) (mv*hsb[1]+(1.0-mv));
					}
					else{
						// Other edges are gray, and darker for higher similarity: with sim 0.9 and
						// lower 0.6, brightness is (1-0.75)*0.8 = 0.2.
						hsb[0] = 0f;
						hsb[2] = (float) (1. - (e.getSim()-lower)/(1.0-lower));
						hsb[1] = 0f;
						hsb[2] = (float) (mv*hsb[2]);
					}
				}
				
				return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
				
			}
			
		};
		
		
		// Both viewers share one renderer and one set of transformers, so the satellite view
		// matches the main view.
		vv1.setRenderer(renderer);
		vv2.setRenderer(renderer);
		
		
		
		
		

		vv1.getRenderContext().setVertexFillPaintTransformer( vertexPaint );
		vv2.getRenderContext().setVertexFillPaintTransformer( vertexPaint );
		
		vv1.getRenderContext().setVertexDrawPaintTransformer( vertexBorderPaintTransformer );
		vv2.getRenderContext().setVertexDrawPaintTransformer( vertexBorderPaintTransformer );
		
		vv1.getRenderContext().setVertexStrokeTransformer(vertexStrokeTransformer);
		vv2.getRenderContext().setVertexStrokeTransformer(vertexStrokeTransformer);
		
		vv1.getRenderContext().setVertexShapeTransformer(vertexShape);
		vv2.getRenderContext().setVertexShapeTransformer(vertexShape);
		
		vv1.getRenderContext().setEdgeDrawPaintTransformer(edgeColor);
		vv2.getRenderContext().setEdgeDrawPaintTransformer(edgeColor);
		vv1.getRenderContext().setEdgeArrowPredicate(apredicate);
		vv2.getRenderContext().setEdgeArrowPredicate(apredicate);
		
		
		// Tooltips are set on the main viewer only.
		vv1.setVertexToolTipTransformer(new ToolTipShowMol());
		vv1.setEdgeToolTipTransformer(new ToolTipForEdge());
		
		// The default edge renderer goes in here; initgraph replaces it with the empty one when
		// showEdgesOnInit is false.
		vv1.getRenderer().setEdgeRenderer(defaultRenderer);
		vv2.getRenderer().setEdgeRenderer(defaultRenderer);
	
	}

	/**
	 * Builds a path builder from all currently picked vertices, in pick order.
	 */
	private boolean makePB(){
		
		return makePB(tableRows);
		
		
	}
	
	/**
	 * Opens a path builder window on the given vertices and returns false when its constructor
	 * rejects them with IllegalArgumentException. On success it adds listeners that repaint the
	 * builder on table key, mouse and selection events and dispose it when this frame closes; each
	 * call adds a new set of these listeners.
	 */
	protected boolean makePB(Collection<NSGVertex> col){
	
		
		PathBuilderFrame pbf;
		try{
			pbf = new PathBuilderFrame(vv1,nsg,col,this);
		}
		catch(IllegalArgumentException e){
			e.printStackTrace();
			return false;
		}
		parentPane.add(pbf);
		pbf.toFront();
		moleculeTable.addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent arg0) {
				pbf.repaint();
			}
		});
		moleculeTable.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				pbf.repaint();
			}
		});
		moleculeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

			@Override
			public void valueChanged(ListSelectionEvent e) {
				pbf.repaint();
			}
			
		});
		addInternalFrameListener( new InternalFrameAdapter(){
			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				pbf.dispose();
			}
		});
		return true;

		
	}
	
	/**
	 * Opens a SAR tree window for the given vertex and wires it to the table and to this frame's
	 * closing in the same way as makePB.
	 */
	private void makeSTF(NSGVertex v){
		
		SARTreeFrame stf = new SARTreeFrame(this,vv1, nsg,v);
		parentPane.add(stf);
		stf.toFront();
		moleculeTable.addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent arg0) {
				stf.repaint();
			}
		});
		moleculeTable.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				stf.repaint();
			}
		});
		moleculeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

			@Override
			public void valueChanged(ListSelectionEvent e) {
				stf.repaint();
			}
			
		});
		addInternalFrameListener( new InternalFrameAdapter(){
			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				stf.dispose();
			}
		});
			
		
	}
		
	
	/**
	 * Picks exactly the neighbours of v and unpicks every other vertex; v keeps its current pick
	 * state.
	 */
	private void selectNeighbors(NSGVertex v){

		Collection<NSGVertex> neighbors = nsGraph.getNeighbors(v);
		for(NSGVertex vv : nsGraph.getVertices() ){
			if(v.equals(vv))continue;
			vv1.getPickedVertexState().pick(vv, neighbors.contains(vv));
		}
		vv1.repaint();
		vv2.repaint();
	}
	
	
	
	
	
	/**
	 * Picks the shortest path between the first two picked vertices. Returns false if fewer than
	 * two are picked or if the path has two edges or fewer; otherwise the old picks are replaced
	 * by the path's vertices and edges.
	 */
	private boolean pickPath(){
		
		if(tableRows.size()<2){
			return false;
		}
		List<NSGEdge> edgeList;
		// The path runs from the vertex with the lower central property value to the higher one;
		// with values 5 and 7, in either pick order, the path starts at the vertex with 5.
		if( nsg.getCentralProperty(tableRows.getFirst()) > nsg.getCentralProperty(tableRows.get(1)) ){
			edgeList = 	sp.getPath(tableRows.get(1),tableRows.getFirst());
		}else{
			edgeList = 	sp.getPath(tableRows.getFirst(),tableRows.get(1));
		}
		
		if(edgeList.size()<=2){
			return false;
		}
		
		// Clearing with the listener off takes the old vertices out of tableRows without
		// refreshing for each one; switchOn then refreshes once. The picks below run with the
		// listener on, so each new vertex is appended and the table updated.
		pickItemListener.switchOff();
		
		vv1.getPickedEdgeState().clear();
		vv1.getPickedVertexState().clear();

		pickItemListener.switchOn();
		
		// The start vertex is picked first so it becomes the first table row, followed by the path
		// vertices in edge order.
		vv1.getPickedVertexState().pick(nsg.getGraph().getSource(edgeList.get(0)), true);
		
		for(NSGEdge eh : edgeList ){
			vv1.getPickedEdgeState().pick(eh, true);
			NSGVertex vh1;
			vh1 = nsg.getGraph().getDest(eh);
			if(vh1 !=null)vv1.getPickedVertexState().pick(vh1, true);
			vh1 = nsg.getGraph().getSource(eh);
			if(vh1 !=null)vv1.getPickedVertexState().pick(vh1, true);
		}
		return true;
		
	}
	
	
	
	/**
	 * Builds the shortest-path search, the tooltip, the layout, the model and both viewers, then
	 * installs rendering, mouse, key and pick handling. vv1 must get sharedPickedState before
	 * makeColorful and the pick listener run, since both use its picked state.
	 */
	private void initgraph(){
		
		sp = new DijkstraShortestPath<NSGVertex, NSGEdge>(nsg.getGraph(), new Transformer<NSGEdge, Number>(){

			@Override
			public Number transform(NSGEdge e) {
				return e.getFancy();
			}
			
		});
		
		molToolTip = new MoleculeToolTip(sdPanel, nsg);
		
		
		// The layout side grows with the natural log of the vertex count: 100 vertices give about
		// 4.6 times the spacing factor.
		int lDim=(int)(Math.log( nsGraph.getVertexCount() ) * LayoutConstants.graphLayoutNodeSpacingFactor );
		layout.setSize(new Dimension( lDim, lDim) );
		
		
		layout.setRepulsionMultiplier(LayoutConstants.graphLayoutRepulsionMultiplier);
		
		vm = new DefaultVisualizationModel<NSGVertex,NSGEdge>(layout,preferredSize1);
		
		
		vv1 = new VisualizationViewer<NSGVertex, NSGEdge>(vm,preferredSize1){

			private static final long serialVersionUID = 1L;
			
			
			@Override
			public JToolTip createToolTip() {
				// overVertex selects the molecule tooltip over vertices; every other position gets
				// a plain tooltip.
				if(overVertex){
				return molToolTip;
				}
				
				else return new JToolTip();
			}
		};
		
		// The satellite view shows the whole layout of vv1 at the smaller size.
		vv2 = new SatelliteVisualizationViewer<NSGVertex, NSGEdge>(vv1,preferredSize2);
		
		vv1.setPickedVertexState( sharedPickedState );
		
		makeColorful();
		
		if(!showEdgesOnInit){
			vv1.getRenderer().setEdgeRenderer(lazyRenderer);
			vv2.getRenderer().setEdgeRenderer(lazyRenderer);
		}
		
		vv1.scaleToLayout(coScaler);
		vv2.scaleToLayout(coScaler);
		
		//BEGIN GRAPHMOUSE
				PluggableGraphMouse graphMouse = new PluggableGraphMouse();
				// Alt plus drag pans, the wheel scales by 1.1 or 0.9 per step through the shared
				// scaler, button one picks and shift with button one adds to the pick; the shared
				// menu plugin is added last.
				graphMouse.add(new TranslatingGraphMousePlugin( InputEvent.ALT_MASK ));
				graphMouse.add(new ScalingGraphMousePlugin(coScaler, 0, 1.1f, 0.9f));
				graphMouse.add(new PickingGraphMousePlugin(InputEvent.BUTTON1_MASK, InputEvent.BUTTON1_MASK+InputEvent.SHIFT_MASK));
			
				graphMouse.add( NSGMouseMenuManager.sharedInstance().getMousePlugin() );

				
				
				vv1.setGraphMouse(graphMouse);
				//END GRAPHMOUSE
				
				
				
		vv1.addGraphMouseListener(new GraphMouseListener<NSGVertex>(){

			// A double click with the left button replaces the pick with the clicked vertex's
			// neighbours.
			@Override
			public void graphClicked(NSGVertex v, MouseEvent me) {
				
				//neighbor selection
				if(me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() == 2)
					selectNeighbors(v);
				
				
			}

			@Override
			public void graphPressed(NSGVertex v, MouseEvent me) {
				//nothing to do here
			}

			@Override
			public void graphReleased(NSGVertex v, MouseEvent me) {
				//nothing to do here
			}
			
		});
		
		
		vv1.addKeyListener(new KeyListener(){

			@Override
			public void keyPressed(java.awt.event.KeyEvent e) {
				//do nothing
			}
			@Override
			public void keyReleased(java.awt.event.KeyEvent e) {
				// Picks every vertex when a key with code zero is released with only Ctrl held,
				// checked in both the old and the extended modifier form.
				if(e.getKeyCode()==0 && e.getModifiers()==InputEvent.CTRL_MASK  && e.getModifiersEx()==InputEvent.CTRL_DOWN_MASK){
					for(NSGVertex v : nsGraph.getVertices()){
						vv1.getPickedVertexState().pick(v, true);
					}
				}
				
			}

			@Override
			public void keyTyped(KeyEvent e) {
				// Escape clears all picks with a single table refresh, stops the layout and
				// repaints both views. The other commands are upper-case letters: T opens a SAR
				// tree for the first picked vertex, B a path builder and P the shortest path; T
				// and B do nothing when nothing is picked.
				if(e.getKeyChar()==KeyEvent.VK_ESCAPE){
					pickItemListener.switchOff();
					vv1.getPickedVertexState().clear();
					vv1.getPickedEdgeState().clear();
					pickItemListener.switchOn();
					layout.abort();
					vv1.repaint();
					vv2.repaint();
				}
				else if(e.getKeyChar()=='T'){
					
					if(tableRows.isEmpty())return;				
					makeSTF( tableRows.getFirst() );
					
				}
				else if(e.getKeyChar()=='B'){
					
					if(tableRows.isEmpty())return;				
					if(!makePB() ){
						
						JOptionPane.showMessageDialog(
								e.getComponent(), 
								"Selected molecules do not form a valid path!", 
								"No Path!", 
								JOptionPane.ERROR_MESSAGE);
					}
					
				}else if(e.getKeyChar()=='P'){
					
					
					if(!pickPath()){
						JOptionPane.showMessageDialog( e.getComponent(), "No Path found!", "No Path!", JOptionPane.ERROR_MESSAGE);
					}
					
				}
				
			}
			
			
			
			
		});
		
		// Appends newly picked vertices to tableRows and removes unpicked ones; the list changes
		// even while switched off, and only the table refresh waits for switchOn.
		pickItemListener = new SwitchableItemListener(){
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.DESELECTED){
					tableRows.remove(e.getItem());
				}else{
					tableRows.add( (NSGVertex) e.getItem() );
				}
				
				if(on){
					updateTable();
				}
				
			}
			
		};
		
		// Registered on the shared picked state, so picks from any source, including the public
		// select methods, reach tableRows.
		vv1.getPickedVertexState().addItemListener(pickItemListener);
		
	}
	
	
	
	/**
	 * Fills the info panel's four rows in order and wires the check boxes and the id field.
	 */
	private void initInfoPanel(){
		
		
		globalScores = nsg.getGlobalScores();
		lScoreCont.setText("Cont.: " + globalScores[0]);
		lScoreDisc.setText("Disc.: " + globalScores[1]);
		lScoreSARI.setText("SARI.: " + globalScores[2]);
		
		lNumberMolecules.setText(nsg.getNumberMolecules()+" Molecules");
		JPanel globalScoresPanel = new JPanel( new GridLayout(2,2) );
		globalScoresPanel.add(lNumberMolecules);
		globalScoresPanel.add(lScoreSARI);
		globalScoresPanel.add(lScoreCont);
		globalScoresPanel.add(lScoreDisc);
		infoPanel.add(globalScoresPanel);
		

		//BEGIN Check Boxes for show Edges and Show Arrows
		cbShowEdges = new JCheckBox("Show Edges",showEdgesOnInit);		
		cbShowArrows = new JCheckBox("Show Arrows",false);
		// Hiding edges swaps both viewers to the empty renderer rather than removing edges, so
		// picking and path search still use them.
		cbShowEdges.addItemListener(new ItemListener(){
			
			@Override
			public void itemStateChanged(ItemEvent arg0) {
				
				if(arg0.getStateChange() == ItemEvent.DESELECTED){
					vv1.getRenderer().setEdgeRenderer(lazyRenderer);
					vv2.getRenderer().setEdgeRenderer(lazyRenderer);
				}
				else{
					vv1.getRenderer().setEdgeRenderer(defaultRenderer);
					vv2.getRenderer().setEdgeRenderer(defaultRenderer);
				}
				vv1.repaint();
				vv2.repaint();
			}
			
		});
		// Only a repaint is needed, since the arrow predicate reads the check box state on every
		// paint.
		cbShowArrows.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0){
				vv1.repaint();
				vv2.repaint();
			}
		});
		
		JPanel cbPanel = new JPanel(new GridLayout(1,2));
		cbPanel.add(cbShowEdges);
		cbPanel.add(cbShowArrows);
		infoPanel.add(cbPanel);
		//END Check Boxes for show Edges and Show Arrows
		
		//BEGIN synchro button
		
		tfExternalId = new JTextField(10);
		// Pressing Enter in the field adds the vertex with that external id to the current picks
		// without clearing them.
		tfExternalId.addActionListener(new ActionListener(){
		
		@Override
		public void actionPerformed(ActionEvent arg0) {
			selectBasedOnExternalId(tfExternalId.getText());
		}
	});
		JPanel buttonPanel = new JPanel( new GridLayout(3,1) );
		
		
		
		buttonPanel.add(bSynchro);
		buttonPanel.add(bAllSAR);
		buttonPanel.add(bAllSSR);
		infoPanel.add(buttonPanel);
		
		JPanel textInputPanel = new JPanel( new GridLayout(2,1));
		textInputPanel.add(new JLabel("Search for Id:"));
		textInputPanel.add(tfExternalId);
		infoPanel.add(textInputPanel);
		
		
		//END synchro button
		
	}
	
	private void initRightPanel(){
		rightPanel.add(vv2);
		
		initInfoPanel();
		rightPanel.add(infoPanel);
		
	}
	
	/**
	 * Refreshes the table from tableRows and repaints both viewers.
	 */
	protected void updateTable(){
		tableModel.fireTableDataChanged();
		tableSelectionChange();
	}
	
	private void tableSelectionChange(){
		vv1.repaint();
		vv2.repaint();
	}
	
	/**
	 * Paints the main viewer at its current size into an RGB image and writes it as PNG to the
	 * chosen file, using the file name exactly as chosen. Returns false when the dialog is
	 * cancelled or the write fails.
	 */
	private boolean saveAsPNG(){
		
		int returnVal = saveCSVChooser.showSaveDialog(this);
		if(returnVal!=JFileChooser.APPROVE_OPTION)
			return false;
		File file = saveCSVChooser.getSelectedFile();
		
		BufferedImage im = new BufferedImage(vv1.getWidth(), vv1.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = im.createGraphics();
		graphics.setRenderingHints( vv1.getRenderingHints() );
		vv1.paint(graphics);
		graphics.dispose();
		
		try {
			ImageIO.write(im, "png",file);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		
    	
	}
	
	/**
	 * Builds the picked molecule table with sorting, molecule tooltips and the six action buttons.
	 */
	private void initTablePanel(){
		tableModel = new MoleculeTableModel(tableColumnNames,nsg,tableRows);
		moleculeTable = new JTable(tableModel){
			private static final long serialVersionUID = 1L;
			private int lastRow=-1;
			private int lastCol=-1;
			private Point lastPoint=null;
			@Override
			public JToolTip createToolTip(){
				return molToolTip;
			}
			@Override
			public String getToolTipText(MouseEvent e){
				// Hovering a row depicts its molecule in sdPanel and shows the molecule text.
				// Outside any row, the shared ToolTipManager is disabled for the whole application
				// until the mouse leaves the table.
				Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);
				if (rowIndex >= 0 && getRowCount()>0) {
					int row  =  convertRowIndexToModel(rowIndex);
					
					NSGVertex v = tableRows.get(row);
					sdPanel.depictMol(v.getMol());

					ToolTipManager.sharedInstance().setEnabled(true);
					return v.getMol().toString();
				} 
				ToolTipManager.sharedInstance().setEnabled(false);
				return "";
			}
			
			/**
	         * Places the tool tip beside the hovered cell; the position is kept while the cell does not change.
	         */
			@Override
			public Point getToolTipLocation(MouseEvent e){
				Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);
				if(rowIndex < 0){
					return lastPoint;
				}
				int colIndex = columnAtPoint(p);
				// A new position, 50 right of and 300 above the pointer, is taken only when the
				// hovered cell changes, so the tooltip stays put within a cell.
				if(getRowCount()>0 && (lastRow!=rowIndex||lastCol!=colIndex)){
					lastPoint = new Point(p.x+50,p.y-300);
					lastRow = rowIndex;
					lastCol = colIndex;
				}
				return lastPoint;
			}
		};
		moleculeTable.addMouseListener(new MouseAdapter(){
			public void mouseExited(MouseEvent arg0){
				ToolTipManager.sharedInstance().setEnabled(true);
			}
		});
		moleculeTable.setAutoCreateColumnsFromModel(true);
		// Single selection, which matches isVertexSelectedInTable and the comparator, since both
		// look at one selected row only.
		moleculeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(tableModel);
		moleculeTable.setRowSorter(sorter);
		
		moleculeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			@Override
			public void valueChanged(ListSelectionEvent e) {
				tableSelectionChange();
				
			}
			
		});
		moleculeTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		tableScrollPane = new JScrollPane(moleculeTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		moleculeTable.setFillsViewportHeight(true);
		tablePanel.add(tableScrollPane,BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel( new GridLayout(2,3) );
		buttonPanel.add(bShowMolList);
		buttonPanel.add(bCalcPath);
		buttonPanel.add(bPathBuilder);
		buttonPanel.add(bExportCSV);
		buttonPanel.add(bLeaveSelection);
		buttonPanel.add(bSavePNG);
		
		
		bLeaveSelection.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				dropSelection();
			}
		});
		bExportCSV.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				if(!exportCSV()){
					System.err.println("Error writing csv!");
				}else{
					System.err.println("CSV written!");
				}
			}
		});
		bSavePNG.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				if(!saveAsPNG()){
					System.err.println("Error occurred while png was trying to be saved!");
				}
			}
		});
		
		tablePanel.add(buttonPanel,BorderLayout.SOUTH);
	}
	
	/**
	 * Writes the table to CSV: a SMILES column, then the table columns in their current view
	 * order. Rows follow tableRows order, not the sorted view, and each cell is a TableEntry
	 * converted by toCSVString. Returns false on an empty table, a cancelled dialog or an IO
	 * error.
	 */
	private boolean exportCSV(){
		if(moleculeTable.getRowCount() == 0)return false;
		
		
		int returnVal = saveCSVChooser.showSaveDialog(this);
		if(returnVal!=JFileChooser.APPROVE_OPTION)
			return false;
		File file = saveCSVChooser.getSelectedFile();
		List<String[]> tablelist = new ArrayList<String[]>();
		String[] header = new String[moleculeTable.getColumnCount()+1];
		header[0] = "SMILES";
		for(int i=0;i<moleculeTable.getColumnCount();i++){
			header[i+1]=moleculeTable.getColumnName(i);
		}
		tablelist.add(header);
		
		for(int r=0;r<tableRows.size();r++){
			String[] curRow = new String[moleculeTable.getColumnCount()+1];
			curRow[0] = tableRows.get(r).getMol().getSmiles(); 
			for(int c=0;c<moleculeTable.getColumnCount();c++){
				// View column c maps to model column mc, so reordered columns export in the order
				// shown.
				int mc=moleculeTable.convertColumnIndexToModel(c);
				TableEntry te = (TableEntry) moleculeTable.getModel().getValueAt(r, mc);
				curRow[c+1]=te.toCSVString();
			}
			System.err.println(curRow);
			tablelist.add(curRow);
		}
		
		CSVWriter csvWriter;
		try {
			// Fields are separated by commas and written without any quote character.
			csvWriter = new CSVWriter(new FileWriter(file), ',', CSVWriter.NO_QUOTE_CHARACTER);
			csvWriter.writeAll(tablelist);
			csvWriter.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Keeps only the vertices shown from the top of the sorted table down to the selected row, and
	 * unpicks all others and all edges. With rows sorted by some column and row 2 selected, the
	 * first three rows shown remain. With no selection, row is -1 and every pick is cleared.
	 */
	private void dropSelection(){
		int row = moleculeTable.getSelectedRow();
		NSGVertex[] vs = new NSGVertex[row+1];
		for(int i=0;i<=row;i++){
			vs[i] = tableRows.get( moleculeTable.convertRowIndexToModel(i) );
		}
		pickItemListener.switchOff();
		vv1.getPickedEdgeState().clear();
		vv1.getPickedVertexState().clear();
		for(NSGVertex v : vs){
			vv1.getPickedVertexState().pick(v, true);
		}
		pickItemListener.switchOn();
		
	}
	
	private void initSdPanel(){
		//we already know the sdPanel!
		
		
		
	}
	
	private void initLowerPanel(){
		initTablePanel();
		lowerPanel.add(tablePanel);
		initSdPanel();
		
		lowerPanel.setPreferredSize(new Dimension(900,300));
	}
	
	/**
	 * Returns whether v is the vertex in the table's selected row, reaching tableRows through the
	 * model index; false when nothing is selected.
	 */
	protected boolean isVertexSelectedInTable(NSGVertex v){
		if(moleculeTable.getSelectedRow() == -1 ) return false;
		
		int curRow = moleculeTable.convertRowIndexToModel( moleculeTable.getSelectedRow() );
		if( curRow == -1 ) return false;
		
		if(tableRows.get( curRow ).equals(v)){
			return true;
		}else
		
		return false;
	}
	
	/**
	 * vv1 fills the centre with zoom and scroll bars, the satellite view and info panel go east,
	 * and the table goes south.
	 */
	private void initNSGPanel(){
		
		GraphZoomScrollPane gzsp = new GraphZoomScrollPane(vv1);
		nsgPanel.add(gzsp);
		initRightPanel();
		nsgPanel.add(rightPanel,BorderLayout.EAST);
		initLowerPanel();
		nsgPanel.add(lowerPanel,BorderLayout.SOUTH);
		
	}
	
	/**
	 * Six fixed columns come first, followed by each descriptor name found on any molecule, listed
	 * once; the descriptor columns follow HashSet iteration order, which is unspecified.
	 */
	private void setColumnNames(){
		HashSet<String> allDNames = new HashSet<String>();
		for(Molecule m : nsg.allMolecules()){
			allDNames.addAll(m.getDescriptorNames());
		}

		ArrayList<String> allDNamesList = new ArrayList<String>();
		allDNamesList.add("Id");
		allDNamesList.add( nsg.getCentralPropName() );
		allDNamesList.add("Discontinuity");
		allDNamesList.add("Tc");
		allDNamesList.add("Cliff Index");
		allDNamesList.add("Marker Sets");
		allDNamesList.addAll(allDNames);
		tableColumnNames = allDNamesList.toArray(new String[allDNames.size()]);
	}
	
	/**
	 * Linear scan that returns the first vertex whose molecule has this external id, or null.
	 */
	private NSGVertex getVertexBasedOnExternalId(String extId){
		for(NSGVertex v : nsGraph.getVertices()){
			if(v.getMol().getExternalId().equals(extId))return v;
		}
		return null;
	}
	/**
	 * Adds one vertex to the picks by external id; an unknown id is only reported on standard
	 * error.
	 */
	public void selectBasedOnExternalId(String extId){
		
		NSGVertex v= getVertexBasedOnExternalId(extId);
		if(v != null){
			vv1.getPickedVertexState().pick(v, true);
		}
		else{
			System.err.println("Graph does not contain Vertex with extId " + extId);
		}
		
	}
	
	/**
	 * Replaces the vertex picks with those for the given ids, with a single table refresh; edge
	 * picks are left as they are, and unknown ids are reported and skipped.
	 */
	public void selectBasedOnExternalIds(Collection<String> extIds){
		pickItemListener.switchOff();
		vv1.getPickedVertexState().clear();
		for(String extId : extIds){
			NSGVertex v= getVertexBasedOnExternalId(extId);
			if(v != null){
				
					vv1.getPickedVertexState().pick(v, true);
				
				
			}
			else{
				System.err.println("Graph does not contain Vertex with extId " + extId);
			}
		}
		pickItemListener.switchOn();
	}
	
	/**
	 * Molecules of all picked vertices, gathered in a set so that each appears once.
	 */
	public Collection<Molecule> getPickedMolecules(){
		Collection<Molecule> mc = new HashSet<Molecule>();
		for(NSGVertex v : vv1.getPickedVertexState().getPicked() ){
			mc.add(v.getMol());
		}
		return mc;
	}
	
	/**
	 * Replaces vertex and edge picks with the vertices whose molecules are in ms; the pick
	 * listener stays on, so the table refreshes once per picked vertex.
	 */
	public void selectBasedOnMoleculeSet(Collection<Molecule> ms){
		vv1.getPickedVertexState().clear();
		vv1.getPickedEdgeState().clear();
		
		for(NSGVertex v : nsGraph.getVertices()){
			
			if(ms.contains(v.getMol())){
				vv1.getPickedVertexState().pick(v, true);
			}
			
		}
	}
	
	/**
	 * Lets other windows follow pick changes in the main viewer.
	 */
	public void addPickedStateListener(ItemListener il){
		vv1.getPickedVertexState().addItemListener(il);
	}
	
	public void addSynchroButtonListener(ActionListener al){
		bSynchro.addActionListener(al);
	}
	
	public void addAllSARButtonListener(ActionListener al){
		bAllSAR.addActionListener(al);
	}
	
	public void addAllSSRButtonListener(ActionListener al){
		bAllSSR.addActionListener(al);
	}
	
	public void addMoleculeDepictionMouseListener(MouseListener ml){
		sdPanel.addMouseListener(ml);
	}
	
	public Molecule getCurrentlyDepictedMol(){
		return sdPanel.getDepictedMol();
	}
	
	/**
	 * Wires the table buttons, the frame lifecycle handlers and the shared popup menu items.
	 */
	private void addListeners(){
		
		bShowMolList.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				molTableFrame.setVisible(true);
				molTableFrame.toFront();
				try {
					// A veto only leaves the frame unselected; it is still activated through the
					// desktop manager.
					molTableFrame.setSelected(true);
				} catch (PropertyVetoException e) {} //just ignore
				parentPane.getDesktopManager().activateFrame(molTableFrame);
				}
		});
		
		bPathBuilder.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				if(!makePB() ){
				JOptionPane.showMessageDialog(
						parentPane, 
						"Selected molecules do not form a valid path!", 
						"No Path!", 
						JOptionPane.ERROR_MESSAGE);
				}
				
			}
			
		});

		
		bCalcPath.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				if( !pickPath() )
					JOptionPane.showMessageDialog(
							parentPane, "No Path found!", "No Path!", JOptionPane.ERROR_MESSAGE);
			}
			
		});
		
		
		
		// Closing disposes the molecule table frame, removes the SAR set's CDK molecules and
		// unregisters this frame's menu listeners, which would otherwise stay on the shared menu
		// items. Activation records this frame as the active one and resets the menu state and
		// pickability, since another window may have changed them.
		addInternalFrameListener(new InternalFrameAdapter(){
			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				molTableFrame.dispose();
				nsg.getSarSet().removeAllCDKMols();
				NSGMouseMenuManager.sharedInstance().menuItemSarTree.removeActionListener(mmListenerSarTree);
				NSGMouseMenuManager.sharedInstance().menuItemSelectNeighbors.removeActionListener(mmListenerSelectNeighbors);
				
				
				
			}
			@Override
			public void internalFrameActivated(InternalFrameEvent e) {
				NSGMouseMenuManager.sharedInstance().setActiveNSGFrame( (NSGFrame) e.getInternalFrame() );
				
		    	//MAKE SURE WE HAVE CORRECT MM STATE!
		    	NSGMouseMenuManager.sharedInstance().setState(NSGMouseMenuManager.State.NSG);
		    	
		    	//MAKE SURE ALL VERTICES ARE PICKABLE
		    	sharedPickedState.setAllPickable();
			}
		});
		
		NSGMouseMenuManager.sharedInstance().menuItemSarTree.addActionListener(mmListenerSarTree);
		NSGMouseMenuManager.sharedInstance().menuItemSelectNeighbors.addActionListener(mmListenerSelectNeighbors);
		
	}
	
	/**
	 * The menu items are shared by every open frame, so each listener acts only when its own frame
	 * is the active one; the vertex comes from the menu item.
	 */
	private final ActionListener mmListenerSarTree = new ActionListener(){

		@Override
		public void actionPerformed(ActionEvent e) {
					
			
			if(getParentFrame().equals(NSGMouseMenuManager.sharedInstance().getActiveNSGFrame())){
				makeSTF(NSGMouseMenuManager.sharedInstance().menuItemSarTree.getVertex());
		}
		}
		
	}; 
	
	private final ActionListener mmListenerSelectNeighbors = new ActionListener(){

		@Override
		public void actionPerformed(ActionEvent e) {
			
			if(getParentFrame().equals(NSGMouseMenuManager.sharedInstance().getActiveNSGFrame())){
				selectNeighbors(NSGMouseMenuManager.sharedInstance().menuItemSelectNeighbors.getVertex());
				
			}
			
		}
		
	};
	
	/**
	 * Order matters here: the table model needs the column names, initgraph needs the layout, the
	 * panels need vv1, the molecule table frame needs moleculeTable, and addListeners needs that
	 * frame. The window starts iconified; a veto is only printed.
	 */
	public NSGFrame(NSG graph, JDesktopPane parentpane, boolean showEdges){
		super();
		// The parent frame set here is what the shared menu listeners compare with the active
		// frame.
		super.setParentFrame(this);
		showEdgesOnInit = showEdges;
		nsg = graph;
		parentPane = parentpane;
		
		setColumnNames();
		
		nsGraph = graph.getGraph();
		layout = new MyFRLayout(nsGraph,preferredSize1);
		
		initgraph();
		
		Container content = getContentPane();
		
		initNSGPanel();
		content.add(nsgPanel);

		molTableFrame = new MoleculeTableFrame(moleculeTable);
		parentPane.add(molTableFrame);
		
		addListeners();
		
		setSize(new Dimension(800,800));
		setTitle(nsg.graphTitle());
		
		setClosable(true);
		setIconifiable(true);
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		
		try {
			setIcon(true);
		} catch (PropertyVetoException e1) {
			e1.printStackTrace();
		}
		
		pack();
		
		toFront();
		
		
		
		repaint();
		
		
	}


}
