package com.klg.dratafen.profheap;

import com.klg.dratafen.FrameInterface;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPColorScale;
import com.klg.dratafen.JPColorScaleListener;
import com.klg.dratafen.JPColorScheme;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUndoManager;
import com.klg.dratafen.JPUndoable;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.SnapshotHandler;
import com.klg.dratafen.components.JPFontChooser;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPMenu;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.graph.GraphPanner;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.event.ChangeListener;

/**
 *  Common base-class for profile/heap browser-frames.
 **/
public abstract class BaseBrowser extends JPPanel
    implements JPColorScaleListener, JPFontChooser.Listener {

    /**
     *  Manipulates enabled-state of actions for profile/heap
     *  data nodes, edges, and undo-buttons.
     **/
    public static class ActionStateManager
	implements BaseModel.SelectedNodeListener, JPUndoManager.Listener,
		   BaseGraphModel.ActionEdgeListener {

	protected Vector nodeActions = new Vector(10);
	protected Vector edgeActions = new Vector(10);
	protected Vector undoActions = new Vector(10);
	protected Vector otherActions = new Vector(10);
	
	/**
	 * Protected so that only subclasses, or createActionStateManager() overrides, create
	 * instances. Each browser owns one manager, built once in the constructor.
	 */
	protected ActionStateManager() {
	}
	
	public void addNodeSelectAction(JPAction a) {
	    nodeActions.addElement(a);
	}
	
	/**
	 * Every action added with addNodeSelectAction() must also implement
	 * BaseModel.SelectedNodeListener. Otherwise this cast throws ClassCastException on the first
	 * selection change.
	 */
	public void selectedNodeChanged(BaseNode node) {
	    Enumeration e = nodeActions.elements();
	    while (e.hasMoreElements()) {
		BaseModel.SelectedNodeListener l =
		    (BaseModel.SelectedNodeListener) e.nextElement();
		l.selectedNodeChanged(node);
	    }
	}

	public void addEdgeAction(JPAction a) {
	    edgeActions.addElement(a);	    
	}
	
	/**
	 * Every action added with addEdgeAction() must also implement
	 * BaseGraphModel.ActionEdgeListener, because of the cast below.
	 */
	public void actionEdgeChanged(BaseGraphEdge edge) {
	    Enumeration e = edgeActions.elements();
	    while (e.hasMoreElements()) {
		BaseGraphModel.ActionEdgeListener l = 
		    (BaseGraphModel.ActionEdgeListener) e.nextElement();
		l.actionEdgeChanged(edge);
	    }	    
	}

	public void addUndoAction(JPAction a) {
	    undoActions.addElement(a);
	}
	
	/**
	 * Every action added with addUndoAction() must be a BaseModel.UndoAction, or this cast fails
	 * on the first undo change.
	 */
	public void lastUndoableChanged(JPUndoable undoable) {
	    Enumeration e = undoActions.elements();
	    while (e.hasMoreElements()) {
		BaseModel.UndoAction a = 
		    (BaseModel.UndoAction) e.nextElement();
		a.lastUndoableChanged(undoable);
	    }
	}
	
	/**
	 * Other actions are never notified of node, edge or undo changes. They are only added to the
	 * action manager when the browser registers.
	 */
	public void addOtherAction(JPAction a) {
	    otherActions.addElement(a);
	}
    }
               
    protected JPPanel graphPanel;
    protected JPColorScaleComponent colorScaleComponent;
    protected BaseMetric colorMetric;
    protected String pannerName;
    protected GraphPanner panner;
    protected GraphPannerDialog pannerDialog;
    protected boolean actionsRegistered = false;
    protected BaseModel model;
    protected BaseBrowserSlider slider;
    
    protected boolean hideColorScale = false;
    protected boolean show_panner = false;
    protected boolean hideColorScaleLabel = true;
    protected ActionStateManager actionStateManager;
    

    static {
	JPColorScaleComponent.registerMenuAgent();
    }
    /**
     *  Construct a browser frame
     *
     *  @param  name  the name as used by the ResourceManager
     *  @param  pannerName  the name of the panner window
     **/
    public BaseBrowser(String name, String pannerName) {
	// Order matters: the state manager must exist before createActions() adds to it. Both are
	// overridable and run from this constructor, before any subclass field initializers. Overrides
	// must not depend on subclass instance fields.
	super(name);
	this.pannerName = pannerName;
	createActionStateManager();
	createActions();
    }
    
    public BaseMetric getColorMetric() {
	return (colorMetric);
    }
    /**
     * Creation of the BaseBrowser's action state manager.
     * This method is invoked just prior to invocation of createActions.
     * Subclasses may extend ActionStateManager to allow enabling of additional
     * actions besides those provided in this class (hide color scale, show/hide panner.)
     *             
     * @see ActionStateManager                                                                  
     * @see #createActions                                                                                                           
     */
    protected void createActionStateManager() {
        actionStateManager = new ActionStateManager();	    
    }
    /**
     * Create the actions required by the BaseBrowser: hiding the color scale,
     * showing the panner, and hiding the panner.
     * 
     * @see HideColorScaleAction
     * @see ShowPannerAction
     * @see HidePannerAction                                                                                                                        
     */
    protected void createActions() {
	// The abstract action-name getters run during construction, so subclass implementations cannot
	// rely on their own instance state.
	HideColorScaleAction hcsAction = new HideColorScaleAction(getHideColorScaleActionName());
	actionStateManager.addOtherAction(hcsAction);
	ShowPannerAction spAction = new ShowPannerAction(getShowPannerActionName());
	actionStateManager.addOtherAction(spAction);
	HidePannerAction hpAction = new HidePannerAction(getHidePannerActionName());
	actionStateManager.addOtherAction(hpAction);
    }

    /**
     * Register or un-register the browser's menu actions
     * @param register if true, register the actions.
     */
    public void registerActions(boolean register) {
	JPActionManager manager = JPApplication.getActionManager();
	// Repeated calls with the same flag do nothing, so opening or closing a frame twice does not
	// add or remove actions twice.
	if (actionsRegistered == register )
	    return;
	actionsRegistered = register;
        Enumeration e;
        e = actionStateManager.nodeActions.elements();
	// Both branches call nextElement(), so each pass consumes exactly one action.
	while( e.hasMoreElements() )
	    if( register ) {
		manager.addAction( (JPAction) e.nextElement() );
	    } else {
		manager.removeAction( (JPAction) e.nextElement() );
	    }
        e = actionStateManager.edgeActions.elements();
	while( e.hasMoreElements() )
	    if( register ) {
		manager.addAction( (JPAction) e.nextElement() );
	    } else {
		manager.removeAction( (JPAction) e.nextElement() );
	    }
        e = actionStateManager.undoActions.elements();
	while( e.hasMoreElements() )
	    if( register ) {
		manager.addAction( (JPAction) e.nextElement() );
	    } else {
		manager.removeAction( (JPAction) e.nextElement() );
	    }
        // On unregister, the other actions are not removed and stay with the action manager. On
        // register they are added after the node, edge and undo actions.
        if( !register )
            return;
        e = actionStateManager.otherActions.elements();
	while( e.hasMoreElements() )
           manager.addAction( (JPAction) e.nextElement() );
    }

    /**
     *  Create a change event-listener for use in the browser-frame's
     *  slider drag/stretch component.  This may also modify the slider
     *  instance variable.
     **/
    protected abstract ChangeListener createChangeListener();

    /**
     *  Set the color metric for this instance and pass it on to the
     *  color-scale component.
     *
     *  @param colorMetric an identifier of the color metric
     **/
    protected void setColorMetric(BaseMetric colorMetric) {
        this.colorMetric = colorMetric;
	// colorScaleComponent must be non-null here. frameClosed() calls this with null, so the
	// component must exist before the frame is closed.
	colorScaleComponent.setColorMetric(colorMetric);
    }

    /**
     * Register this BaseBrowser as listener of the associated data model
     * Depending on the value of register, add or remove the actionstate manager as
     * a listener for the model's SelectedNodeListener and LastUndoableListener. This method
     * must be called after the data model has been constructed and set on this component.
     * When unregistering, the selected node is cleared and the model is detached.
     * @see ActionStateManager
     */
    public void registerWithModel(boolean register) {
	BaseModel dataModel = getModel();
	// With no model attached, neither registering nor unregistering has any effect.
	if (dataModel == null)
	    return;
        if( register ) {
	// Register our state manager as the listener for the manager
        // for selection and undo actions.
	    dataModel.addSelectedNodeListener( actionStateManager );
	    dataModel.undoManager.addLastUndoableListener(actionStateManager);
	    // Bring the action states up to date
	    actionStateManager.lastUndoableChanged(dataModel.undoManager.getLastUndoable());
	    actionStateManager.selectedNodeChanged( (BaseNode) dataModel.getSelectedNode() );
	} else {
	// Unregister our state manager as the listener for the manager
        // for selection and undo actions.
	    dataModel.removeSelectedNodeListener( actionStateManager );
	    dataModel.undoManager.removeLastUndoableListener(actionStateManager);
	    // The listener is removed first, so clearing the selection here does not reach this
	    // browser's actions. After setModel(null), a later registerWithModel(true) does nothing
	    // until a model is set again.
	    dataModel.setSelectedNode(null);
	    setModel(null);
	}
    }

    /**
     *  When the internal-frame for this object is opened for display,
     *  register the actions and ourselves as a color-scale listener.
     *  If hide color scale or show panner was previously invoked before
     *  this frame had been initialized, perform it now.  Finally register
     *  with the model and update the color-scale menu.
     **/
    public void frameOpened() {
	super.frameOpened();
	registerActions(true);
        JPColorScale.addScaleListener(this);
	// hideColorScale() toggles, so the deferred request is carried out once and the flag cleared.
	// Without a deferred request the scale is shown, and the menu should offer "hide".
	if (hideColorScale) {
	    hideColorScale();
	    hideColorScale = false;
	}
	else
	    hideColorScaleLabel = true;
	// A panner request made before the frame opened is carried out once. Otherwise only the menu
	// label is refreshed.
	if (show_panner) {
	    showPanner();
	    show_panner = false;
	}
	else
	    setPannerActionLabel();
	// The model is registered after the actions, so the initial state push reaches actions already
	// known to the action manager.
	registerWithModel(true);
	if( colorScaleComponent != null )
	    colorScaleComponent.updateMenu();
	
    }

    /**
     *  Upon dispose we must remove all listeners placed on this object.
     *  We also dispose of any tool windows (such as the panner).
     **/
    public void frameClosed() {
	// Teardown runs in reverse of frameOpened(): actions first, then the model, then the scale
	// listener. The panner window is found by name and closed before the superclass closes the
	// frame.
	registerActions(false);
	registerWithModel(false);
        JPColorScale.removeScaleListener(this);
	setColorMetric((BaseMetric) null);
	FrameInterface frame;
	if( (frame=JPApplication.appl.findWindow(pannerName)) != null )
	    frame.close();
	super.frameClosed();
    }


    /**
     *  Return the component of this browser-frame which is 
     *  the graph.
     **/
    public BaseGraph getGraph() {
	// Returns null when this browser has no BaseGraph child. Callers here check for that.
	return (BaseGraph) JPUtil.getChild(this, BaseGraph.class);
    }


    // interface FontChooser.Listener
    /**
     *  Get a font indicating the current settings for font for this
     *  browser's graph.
     **/
    public Font getFontForFontChooser() {
	BaseGraph graph = getGraph();
	return ((graph != null) ? graph.getFont() : null);
    }


    // interface FontChooser.Listener
    /**
     *  Set the indicated font for this browser's graph.
     **/
    public void setFontFromFontChooser(Font font) {
	BaseGraph graph = getGraph();
	if (graph != null) {
	    graph.setFont(font);
	    // A font change alters node sizes, so the layout is redone and the setting saved to the
	    // ini file.
	    graph.redoLayout();
	    writeIni();
	}
    }



    /**
     *  Create a holder-panel containing the color-scale user-interface
     *  and an interface for showing the scaling and translation factors
     *  of the current browser graph.  This returned panel is added to
     *  the graph panel.
     **/
    protected JPPanel createGraphTools() {
	JPPanel toolPanel = new JPPanel("toolPanel");
	toolPanel.setLayout(new BorderLayout(3,1));
	toolPanel.add("Center", colorScaleComponent);
	JPPanel eastPanel = new JPPanel();		// for slider
	eastPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,2));	
	eastPanel.add(new JPLabel("graphScaleLabel"));
	// The third argument is JSlider's initial value. The slider covers 10..100 and starts at 100.
	slider = new BaseBrowserSlider(10,100,100);
	slider.setLabelTable(null);
	slider.setPaintLabels(true);
	Dimension d = slider.getPreferredSize();
	// Only the width is fixed; the height stays at the slider's own preferred height.
	d.width = 105;			// adjust to taste
	slider.setPreferredSize(d);
	// Called after the slider field is assigned, so a subclass listener may refer to it. Each call
	// of createGraphTools() builds a new slider and listener, and the value starts again at 100.
	slider.addChangeListener(createChangeListener());
	eastPanel.add(slider);
	toolPanel.add("East", eastPanel);
	return (toolPanel);
    }
    /**
     * Sets the current browser model object
     */
    protected void setModel(BaseModel value) {
	// Setting the same model again is a no-op.
	if (value == model)
	    return;
	model = value;
    }
    /**
     * Retrieves the current browser model object
     * @return the data model currently associated with the browser
     */
    protected BaseModel getModel() {
	return (model);
    }
    /**
     *  Declare the panel to which our color-scale user-interface
     *  should be added.  This method will call 'createGraphTools()'
     *  to then populate the indicated component.
     **/
    protected void addGraphTools(JPPanel panel) {
	// The panel is remembered even when null. hideColorScale() uses it to add the tools back
	// later.
	if (panel != null)
	    panel.add("South", createGraphTools());
	graphPanel = panel;
    }


    /**
     *  Create the panner component and dialog if not yet constructed.
     *  Also set the title of the dialog from the panner name and the
     *  visible snapshot.
     **/
    protected void createPanner() {
	BaseGraph graph = getGraph();
	if (graph == null)
	    return;
	// The panner component is kept once created, but a new dialog is built on every call. Its
	// title comes from the console's visible snapshot.
	if (panner == null) {
	    panner = new GraphPanner(graph.getGraphWindow(),graph);
	    panner.setPreferredSize(new Dimension(200,90));
	}
	pannerDialog = new GraphPannerDialog(this);
	// Set the title of the panner window from the visible snapshot
        Snapshot snapshot = JPConsole.instance.getVisibleSnapshot();
	String name = SnapshotHandler.getFrameSnapshotTitle(pannerName,
							    snapshot);
	pannerDialog.setTitle(name);
    }

    
    /**
     *  Return the location at which to add/remove our color-scale
     *  user-interface objects.
     **/
    protected Container graphToolParent() {
	// colorScaleComponent sits in the tool panel, which sits in the graph panel. A null result
	// means the tool panel is detached, that is, the scale is hidden.
	Container comp = colorScaleComponent.getParent();
	return (comp != null) ? comp.getParent() : null;
    }


    /**
     *  Toggle this profile/heap browser's color-scale user-interface:
     *  remove it if it is shown, otherwise add it back to the graph
     *  panel.  Then update the menu item label.
     **/
    protected void hideColorScale() {
	Container toolParent = graphToolParent();
	if (toolParent == null) {
	    // Showing the scale again rebuilds the whole tool panel, including a new slider, through
	    // createGraphTools().
	    addGraphTools(graphPanel);
	    if (graphPanel != null) {
		graphPanel.validate();
		hideColorScaleLabel = true;
	    }
	} else {
	    // Removes the entire tool panel, so the slider is hidden along with the color scale.
	    toolParent.remove(colorScaleComponent.getParent());
	    toolParent.validate();
	    hideColorScaleLabel = false;
	}
	setColorScaleLabel();
    }

    /**
     * Set the menu item name for the hide/show color scale menuitem, depending on
     * the state of the hideColorScaleLabel boolean. Sets the hideColorScale menu item
     * on the display menu.
     */
    protected void setColorScaleLabel() {
      	String showLabel = getShowColorScaleActionName(); 
	String hideLabel = getHideColorScaleActionName();
	// True means the scale is visible, so the item offers the "hide" text.
	String resName, label = (hideColorScaleLabel ) ? hideLabel : showLabel;
	JPResourceManager jpr = JPResourceManager.getInstance();
	resName = jpr.getLabel(label);			
	resName = JPUtil.removeMnemonic(resName);
	// Change the label on the 'Show Color Scale' menu item
	JPMenu menu = getMenubar().getMenuByUserData("display");
	if (menu != null) {
	    // The item is always looked up by the hide-action name. Only its displayed text changes
	    // between the show and hide wording.
	    JMenuItem item = menu.getItemByName(hideLabel);
	    if (item != null)
		item.setText(resName);
	}
    }

    /**
     *  Show the panner.  This creates the panner dialog, brings it
     *  to the front and updates the menu item label.
     **/
    protected void showPanner() {
	createPanner();
	pannerDialog.show(panner);
	pannerDialog.toFront();
	setPannerActionLabel();			// change label
    }    

    /**
     *  Hide the panner.  This is done by hiding the panner dialog.
     *  It also supports toggling the visibility.
     *  Also, it handles the case when the panner was not yet alloc'd.
     *  Changes the panner label to show the user the correct mode.
     **/
    protected void hidePanner() {
	// Before any panner exists, this first call shows it. Later calls toggle visibility.
	if (pannerDialog == null) {
	    showPanner();			
	    return;
	}
	if (pannerDialog.isVisible())
	    pannerDialog.hide(panner);
	else
	    pannerDialog.show(panner);
	setPannerActionLabel();		// change label
    }
    /**
     *  Closes the panner by hiding the panner dialog.
     *  Does nothing if the panner was not yet alloc'd.
     *  Changes the panner label to show the user the correct mode.
     **/
    protected void closePanner() {
	if (pannerDialog == null) 	
	    return;	
	pannerDialog.hide(panner);
	setPannerActionLabel();		// change label
    }
  


    /**
     *  Declare the graph-intelligent slider to have the indicated
     *  value as to its positional mark.  The mark is always in
     *  the range [10:100] percent.  While the percent value is relative
     *  to the current (horizontal or vertical) translation values, this
     *  method can be called externally to re-value the slide indicator
     *  mark, as for instance when user chooses a scale from an option menu.
     **/
    public void setSliderScale(int value) {
	// JSlider clamps to its range. For example, 5 becomes 10 and 150 becomes 100.
	slider.setValue(value);
    }

    
    /**
     *  Store these current settings to the ini-file.  Delegate
     *  to the component superclass, which also writes some flags
     *  and positioning data.
     **/
    public void writeIni() {
	super.writeIni();
	// Settings are stored under a section named after this component.
	String section = getName();
	if (colorScaleComponent != null)
	    colorScaleComponent.writeIni(section);
    }



    /**
     *  Load any settings for this profile/heap browser-frame
     *  from the ini-file.  Delegate to the component superclass, which
     *  also reads some flags and positioning data.
     **/
    public void readIni() {
	super.readIni();
	String section = getName();
	if (colorScaleComponent != null)
	    colorScaleComponent.readIni(section);
    }

    
    /**
     *  Return the color scheme in use by this browser's graph.
     *  BaseGraph subclasses use this method to color each of
     *  their nodes.
     **/
    public JPColorScheme getColorScheme() {
	// Requires colorScaleComponent to be non-null.
	return (colorScaleComponent.getColorScheme());
    }

    /**
     * Return the BaseBrowser specific label to be used for representing the show panner action.
     * This is the name of the menu item for showing the panner, and must be implemented
     * by the subclass. 
     * @return a show panner action label               
     */
    abstract protected String getShowPannerActionName();
    /**
     * Return the BaseBrowser specific label to be used for representing the hide panner action.
     * This is the name of the menu item for hiding the panner, and must be implemented
     * by the subclass. 
     * @return a hide panner action label               
     */
    abstract protected String getHidePannerActionName();
    
     /**
     * Return the BaseBrowser specific label to be used for representing the show color scale action.
     * This is the name of the menu item for showing the color scale, and must be implemented
     * by the subclass. 
     * @return a show color scale action label               
     */
    abstract protected String getShowColorScaleActionName();

     /**
     * Return the BaseBrowser specific label to be used for representing the hide color scale action.
     * This is the name of the menu item for hiding the color scale, and must be implemented
     * by the subclass. 
     * @return a hide color scale action label               
     */
    abstract protected String getHideColorScaleActionName();

    /**
     * Set the panner menu item name, depending on whether the panner is
     * visible or not. Sets the item on the "display" menu.
     * @see #getHidePannerActionName   
     * @see #getShowPannerActionName
     */
    protected void setPannerActionLabel() {
      	String showLabel = getShowPannerActionName(); 
	String hideLabel = getHidePannerActionName();
	String resName;
	// The label offers "hide" only while the dialog exists and is visible; in every other case it
	// offers "show".
	if (pannerDialog != null && pannerDialog.isVisible())
	    resName = JPResourceManager.getInstance().getLabel(hideLabel);
	else
	    resName = JPResourceManager.getInstance().getLabel(showLabel);
        JPMenu menu = getMenubar().getMenuByUserData("display");
	if (menu == null)
	    return;
        // Looked up by the hide-action name, as in setColorScaleLabel().
        JMenuItem menuItem = menu.getItemByName(hideLabel);
        if (menuItem == null)
            return;
        menuItem.setText(JPUtil.removeMnemonic(resName, menuItem));	    
    }

    /**
     * Update appropriate button states after changing between browsers
     */
     protected void updateMenuItems() {
	setColorScaleLabel();
	setPannerActionLabel();
     }


    /**
     *  Implement the slide component's positional control.
     *  Ensures that the slider used to resize the graph doesn't
     *  redundantly paint labels.
     **/
    public class BaseBrowserSlider extends JSlider {

	public BaseBrowserSlider(int min,int max, int slideInc) {
	    super(JSlider.HORIZONTAL, min, max, slideInc);
	}
	/**
	 * Paint the slider - by disabling the labels it minimizes repaint operations
	 */
	protected void paintComponent(Graphics g) {
	    // Label painting is switched off at the first paint of the browser's current slider. From
	    // then on only the track and thumb are drawn.
	    if (BaseBrowser.this.slider.getPaintLabels()) {
	        BaseBrowser.this.slider.setPaintLabels( false );
	    }
	    super.paintComponent(g);
	}
    }

    /**
     * Hides or shows the scale of the colour bar
     */
    static class HideColorScaleAction extends BrowserAction {
	HideColorScaleAction(String name) {
	    super(name, true);
	}
	public void actionPerformed(ActionEvent e) {
	    BaseBrowser browser = getBrowser();
	    browser.hideColorScale();
	}
    }

    /**
     * Shows the panner
     */
    static class ShowPannerAction extends BrowserAction {
	ShowPannerAction(String name) {
	    super(name, true);
	}
	public void actionPerformed(ActionEvent e) {
	    BaseBrowser browser = getBrowser();
	    browser.showPanner();
	}
    }

    /**
     * Hides the panner if it is visible, otherwise shows it
     */
    static class HidePannerAction extends BrowserAction {
	HidePannerAction(String name) {
	    super(name, true);
	}
	public void actionPerformed(ActionEvent e) {
	    BaseBrowser browser = getBrowser();
	    browser.hidePanner();
	}
    }

    protected static abstract class BrowserAction extends JPAction {
	public BrowserAction(String name, boolean enabled) {
	    super(name, enabled);
	}
	public BaseBrowser getBrowser() {
	    // Acts on the BaseBrowser in the top window, not on a fixed instance. Registering on open
	    // and unregistering on close keeps that browser's actions with the action manager.
	    BaseBrowser browser = (BaseBrowser)JPUtil.
		getTopWindowChild(BaseBrowser.class);
	    return (browser);
	}
    }


    public static class AssignPackageColoursAction extends BrowserAction {
	
        public AssignPackageColoursAction() {
            super("assignPackageColoursMenuItem", true);
        }
        
        public void actionPerformed(ActionEvent ev) {
	    AssignPackageColoursDialog apcd = new AssignPackageColoursDialog();

	    apcd.pack();
	    // The fixed size replaces the size chosen by pack().
	    apcd.setSize(420, 350);
	    apcd.setVisible(true);
        }
	

    }

}
