package bit.lsi.sar.nsg.mousemenus;

import bit.lsi.sar.nsg.swing.NSGFrame;

/**
 * The NSGMouseMenuManager manages a neccessary plugin for the NSG frames
 * and any child frames of the NSG frame (e.g. default SARTreeFrame).
 * It provides a shared instance.<br>
 * <br>
 * It also keeps track of the active NSG frame, so child frames can
 * select it when there is no explicit NSG frame supplied to the child component.
 */
public class NSGMouseMenuManager {

	public static enum State {
		NSG,
		SARTREE,
		PATHBUILDER
	};

	// Create shared instance
	static final NSGMouseMenuManager nsgMMM = new NSGMouseMenuManager();

	private NSGPopupGraphMousePlugin mp = new NSGPopupGraphMousePlugin();
	private NSGMouseMenus.VertexMenu vertexMenu = new NSGMouseMenus.VertexMenu();
	public NSGMouseMenus.VertexMenuItem menuItemMI = new NSGMouseMenus.VertexMenuItem("Molecule Info");
	public NSGMouseMenus.VertexMenuItem menuItemSelectNeighbors = new NSGMouseMenus.VertexMenuItem("Select Neighbors");
	public NSGMouseMenus.VertexMenuItem menuItemSarTree = new NSGMouseMenus.VertexMenuItem("Show SAR Tree");
	public NSGMouseMenus.VertexMenuItem menuItemRadial = new NSGMouseMenus.VertexMenuItem("Show Neighborhood");
	public NSGMouseMenus.VertexMenuItem menuItemShowPathInPB = new NSGMouseMenus.VertexMenuItem("Show Path in Path Builder");
	
	private State curState = State.NSG;
	private NSGFrame activeNSGFrame = null;

	/**
	 * Retrieves the shared instance NSG Mouse Menu Manager.
	 * @return NSGMouseMenuManager instance
	 */
	static public NSGMouseMenuManager sharedInstance() {
		return nsgMMM;
	}
	
	/**
	 * removeAll first keeps repeated state switches from stacking items. The first two items are
	 * always present, followed by one item chosen by the state.
	 */
	private void initMenu() {
		vertexMenu.removeAll();
		vertexMenu.add(menuItemMI);	
		vertexMenu.add(menuItemSelectNeighbors);
		vertexMenu.addSeparator();
		
		switch (curState) {
		case NSG:
			vertexMenu.add(menuItemSarTree);
			break;
		case SARTREE:
			vertexMenu.add(menuItemShowPathInPB);
			break;
		case PATHBUILDER:
			vertexMenu.add(menuItemRadial);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The menu is rebuilt at once. Frames using the shared instance's plugin all see the change.
	 */
	public void setState(State state) {
		this.curState = state;
		initMenu();
	}

	public void setActiveNSGFrame(NSGFrame frame) {
		activeNSGFrame = frame;
	}
	
	public NSGFrame getActiveNSGFrame() {
		return activeNSGFrame;
	}

	/**
	 * This is public, so instances other than the shared one can be created.
	 */
	public NSGMouseMenuManager() {
		// The plugin keeps this same menu object, so later rebuilds change the popup without
		// registering it again.
		mp.setVertexPopup(vertexMenu);
		initMenu();
	}

	public NSGPopupGraphMousePlugin getMousePlugin() {
		return mp;
	}
}
