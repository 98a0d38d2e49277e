/*
 * Builds a profiler view for one selected call node: summary labels for the node, a table of its
 * callers and a table of its callees (each with a frozen totals row), a mini graph, and a tree
 * table of calling-context sites. The nested Action either creates the view or retargets an open
 * one through goForwardTo. setCurrentMethod then copies the node's parents and children into the
 * table models, refreshes the three panes and the graph, and re-sorts the tables. Back and forward
 * navigation goes through a HistoryManager of NavigableMethod entries. initState and storeState
 * must bracket the view's life, because storeState writes settings, detaches listeners and nulls
 * the tables and splitters.
 */
package com.klg.dratafen.profiler;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPSourceView;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.SelectedViewListener;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.ConsoleToolBarButton;
import com.klg.dratafen.components.JPButton;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPSplitterWindow;
import com.klg.dratafen.components.JPToolBarButton;
import com.klg.dratafen.options.CombinedDisplayDataOptions;
import com.klg.dratafen.profheap.BaseModel;
import com.klg.dratafen.profheap.ProfHeapCommonSourceView;
import com.klg.dratafen.profiler.options.ProfilerDisplayDataOptions;
import com.klg.dratafen.profiler.table.ChildMethodDetailNoObjectTotalRowModel;
import com.klg.dratafen.profiler.table.ChildMethodDetailTableNoObjectModel;
import com.klg.dratafen.profiler.table.MethodDetailCCTTreeTable;
import com.klg.dratafen.profiler.table.MethodDetailCCTTreeTableModel;
import com.klg.dratafen.profiler.table.MethodDetailTable;
import com.klg.dratafen.profiler.table.MethodDetailTableModel;
import com.klg.dratafen.profiler.table.MethodDetailTotalRowTableModel;
import com.klg.dratafen.profiler.table.ParentMethodDetailNoObjectTotalRowModel;
import com.klg.dratafen.profiler.table.ParentMethodDetailTableNoObjectModel;
import com.klg.dratafen.util.SpringUtilities;
import com.raldaro.commonui.panel.ContainerPanel;
import com.raldaro.commonui.settings.SettingsEvent;
import com.raldaro.commonui.settings.SettingsListener;
import com.raldaro.commonui.table.TableScrollPane;
import com.raldaro.commonui.table.TreeRowSortModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;

/**
 * Shows the details for the current (node)method.  Shows the parent and 
 * child methods in two tables, and shows some details about the current
 * method in another window.
 *
 */
public class JPMethodDetail extends JPPanel implements ActionListener, 
                                                       JPSourceView.SourceActionListener,
                                                       JPCallModel.Listener,
                                                       SettingsListener,
                                                       JPTabbedView {
  /**
   * Our navigation history manager.
   */
  private HistoryManager          historyMgr    = null;

  /**
   * History toolbar buttons.
   */
  private ConsoleToolBarButton    backButton;
  private ConsoleToolBarButton    forwardButton;

  /**
   * Button names
   */
  private static final String BACK_NAME = "MDback";
  /**
   * Each name serves three purposes: it is the action command tested in actionPerformed, the
   * tooltip key, and the icon key; createNorthPanel appends "24" to the icon key when large icons
   * are wanted.
   */
  private static final String FORWARD_NAME = "MDforward";

  /**
   * These captions are resolved once when the class loads; CurrentMethodPane.refresh shows them
   * only for a recursive node and blanks them otherwise.
   */
  private static final String RECURSIVE_CALLS_TEXT = 
                              JPResourceManager.getInstance().getString( "RecursiveCallsText" );
  private static final String RECURSIVE_TIME_TEXT = 
                              JPResourceManager.getInstance().getString( "RecursiveTimeText" );

  // GUI
  private JPButton                           sourceButton;
  /**
   * All four splitters persist their state under the "MethodDetailView" section in
   * initState/storeState, and storeState sets them to null afterwards.
   */
  private JPSplitterWindow                   parentChildSplitter;
  private JPSplitterWindow                   graphCurrentSplitter;
  private JPSplitterWindow                   topMiddleSplitter;
  private JPSplitterWindow                   middleBottomSplitter;
  /**
   * Each pane exposes refresh(); setCurrentMethod and settingsChanged call all three so the labels
   * and total rows follow the current node and the cached display settings.
   */
  private CurrentMethodPane                  currentMethodPane;
  private ParentMethodPane                   parentMethodPane;
  private ChildMethodPane                    childMethodPane;
  /**
   * The caller table lists the current node's parents and the callee table its children; both are
   * built in init with this view as owner and share cctTreeTableModel.
   */
  private MethodDetailTable                  callerTable;
  private MethodDetailTable                  calleeTable;
  private MethodDetailTableModel             callerTableModel;
  private MethodDetailTableModel             calleeTableModel;
  /**
   * These models back the frozen totals rows; ParentMethodPane.refresh and ChildMethodPane.refresh
   * write the summed values into them.
   */
  private MethodDetailTotalRowTableModel     calleeFrozenTableModel;
  private MethodDetailTotalRowTableModel     callerFrozenTableModel;
  private MethodDetailCCTTreeTableModel      cctTreeTableModel;
  private MethodDetailCCTTreeTable           cctTreeTable;
  /**
   * Receives the same parent and child vectors as the two tables in setCurrentMethod, plus the
   * current node.
   */
  private MethodDetailMiniGraph              mdmg;
  /**
   * Holds the box panel containing the history and source buttons, so storeState can find those
   * buttons; init's local variable of the same name holds the enclosing splitter instead.
   */
  private JPPanel                            northPane;
  /**
   * Set in init and registered as a listener; storeState resets it to null, after which
   * modelChanged ignores every event because the identity check fails.
   */
  private JPCallModel                        model;

  /**
   * This is currently selected method that we're viewing.
   */
  private JPCallNode currentMethodNode;

  /**
   * The viewname
   */
  protected static final String NAME = "MethodDetail";

  /**
   * Setting to tell us if we're showing method signatures or not.
   */
  private boolean showMethodSignatures;
  /**
   * Cached option values; settingsChanged compares live options against them to decide whether a
   * refresh is needed, and the panes read them when formatting.
   */
  private boolean showPercentages;  
  /**
   * The global time unit.
   */
  private int timeUnit;

  /**
   * logger
   */
  private static final Logger GENERAL_LOG = Logger.getLogger( JPLogger.GENERAL.getName() );

  /**
   * Appearance option indicating whether to use large toolbar icons
   */
  private static boolean wantLargeIcons = DrataFen.app.getOptions().getAppearanceOptions().
                                                     getUseLargeIconsOnToolbar();

  /**
   * Constructor.
   */
  private JPMethodDetail() {
    // Delegating with a null method makes the two-argument constructor throw
    // IllegalArgumentException before any UI is built.
    this( null, null );
  }

  /**
   * Constructor.
   */
  private JPMethodDetail( JPCallModel model, JPCallNode method ) {
    // The super call must come first in Java, so the log line and null check follow it.
    super( NAME );
    // we must do 2 things:
    // 1. create the contents of GUI items
    // 2. set-up the models to hold the data
    GENERAL_LOG.info( "MethodDetail: context method is: " + method );
    if ( method == null ) {
      throw new IllegalArgumentException( "contextMethodNode may not be null" );
    }
    // The cached options are loaded before init and setCurrentMethod, because the pane refreshes
    // triggered there format names with showMethodSignatures.
    checkOptions();
    // init must precede setCurrentMethod, since it creates the table models, panes, tables and
    // mini graph that setCurrentMethod fills.
    init( model );

    // The node is replaced by its MDisolate result before being wrapped for history;
    // setCurrentMethod applies MDisolate again to whatever it receives.
    method = method.MDisolate();
    NavigableMethod navMethod = new NavigableMethod( method );

    // The history manager is seeded with the starting method; the back and forward buttons stay
    // disabled until a navigation calls enableNavigateButtons.
    this.historyMgr = new HistoryManager( navMethod );

    // This first call fills the tables, panes and graph for the starting node.
    setCurrentMethod( method );
    
    // refresh the labels whenever the window is resized, to make sure 
    // we set our truncating labels properly
    addComponentListener( new ComponentAdapter() {
      // Refreshing on every resize re-sets the current-method labels so their text is recomputed
      // at the new width.
      public void componentResized( ComponentEvent ev ) {
        currentMethodPane.refresh();
        super.componentResized( ev );
      }
    });
  }

  /**
   * Reads the options through JPConsole.instance; the cast assumes the display-data options object
   * is a CombinedDisplayDataOptions.
   */
  private void checkOptions() {
    CombinedDisplayDataOptions options = (CombinedDisplayDataOptions)JPConsole.instance.
                                                         getOptions().getDisplayDataOptions();
    showMethodSignatures = options.getShowMethodSignatures();
    showPercentages = options.getShowPercentages();
    timeUnit = JPConsole.instance.getOptions().getProfilerDisplayDataOptions().getTimeUnit();
  }

  /**
   * Adds all UI components to this panel, and configures them as
   * necessary
   */
  private void init( JPCallModel model  ) {
    // Four table models (caller, callee and a totals model for each) are built from the same call
    // model; init calls model.getSnapshot() below, so model must be non-null here even though it
    // is null-checked at the end.
    GENERAL_LOG.info( "MethodDetail: building UI" );
    {
      // create the models
      // -------------------------------
      this.callerTableModel = new ParentMethodDetailTableNoObjectModel( model );
      this.calleeTableModel = new ChildMethodDetailTableNoObjectModel( model );
      this.callerFrozenTableModel = new ParentMethodDetailNoObjectTotalRowModel( model );
      this.calleeFrozenTableModel = new ChildMethodDetailNoObjectTotalRowModel( model );

      // ---------------------------------------------

      this.cctTreeTableModel = new MethodDetailCCTTreeTableModel( model.getSnapshot() );
      this.cctTreeTable = new MethodDetailCCTTreeTable( cctTreeTableModel );
      JScrollPane scrollPane = new JScrollPane( cctTreeTable );
      // Matching the viewport background to the table makes the empty area below the last row
      // blend with the rows.
      scrollPane.getViewport().setBackground( cctTreeTable.getBackground() );
      JPanel tempPanel = new JPanel();
      tempPanel.setLayout( new BorderLayout() );
      // An empty border with a centred title draws only the caption text above the tree table.
      tempPanel.setBorder( BorderFactory.createTitledBorder( 
                           BorderFactory.createEmptyBorder(),
                           JPResourceManager.getInstance().getString( "CallingContextSites" ),
                           TitledBorder.CENTER, TitledBorder.TOP ));
      tempPanel.add( scrollPane, BorderLayout.CENTER );

      // Both tables must exist before createMainPanel runs, because the parent and child pane
      // constructors put them into scroll panes; the final flag is true only for the caller table.
      callerTable = new MethodDetailTable( callerTableModel, this, cctTreeTableModel, true );
      calleeTable = new MethodDetailTable( calleeTableModel, this, cctTreeTableModel, false );

      // These table names are the same keys that the parent and child panes use for their border
      // titles.
      callerTable.setTableName( "EdgesFromParents" );
      calleeTable.setTableName( "EdgesToChildren" );

      // Both tables get identical default sort values.
      callerTable.setDefaultSortValues(4, 1 );
      calleeTable.setDefaultSortValues(4, 1 );

    // create the GUI
      setLayout( new BorderLayout() );

      // Layout nesting: middleBottomSplitter holds topMiddleSplitter (north splitter over the
      // parent/child splitter) above the calling-context panel.
      Component northPane = createNorthPanel();
      Component mainPane = createMainPanel();

      topMiddleSplitter = new JPSplitterWindow("topMiddleSplitter");
      topMiddleSplitter.setOrientation( JPSplitterWindow.VERTICAL_SPLIT );
      topMiddleSplitter.setTopComponent( northPane );
      topMiddleSplitter.setBottomComponent( mainPane );
      topMiddleSplitter.setInnerSplitPane(true);

      middleBottomSplitter = new JPSplitterWindow("middleBottomSplitter");
      middleBottomSplitter.setOrientation( JPSplitterWindow.VERTICAL_SPLIT );
      middleBottomSplitter.setTopComponent( topMiddleSplitter );
      middleBottomSplitter.setBottomComponent( tempPanel );

      add( middleBottomSplitter, BorderLayout.CENTER );
    }

    // The model is stored only after the UI exists, and the listener is registered only for a
    // non-null model.
    this.model = model;
    if ( model != null ) {
      model.addListener( this );
    }

  }

  /**
   * Creates the split pane holding the parent and child method tables.
   */
  private Component createMainPanel() {
    // Create the main right-top left-bottom pane.
    parentChildSplitter = new JPSplitterWindow("parentChildSplitter");
    // The child pane is created first, but the parent pane is placed as the top component of the
    // split.
    parentChildSplitter.setOrientation( JPSplitterWindow.HORIZONTAL_SPLIT );

    childMethodPane = new ChildMethodPane();
    parentChildSplitter.setBottomComponent( childMethodPane );

    parentMethodPane = new ParentMethodPane();
    parentChildSplitter.setTopComponent( parentMethodPane );
    parentChildSplitter.setInnerSplitPane(true);
    return parentChildSplitter;
  
  }

  /**
   * Creates the panel for the top of the screen.
   *
   * @return Component
   */
  private Component createNorthPanel() {
    // The north area is a horizontal box; buttonCurPane inside it stacks the button row above the
    // current-method pane in a SpringLayout grid.
    northPane = new JPPanel();
    northPane.setLayout( new BoxLayout( northPane, BoxLayout.X_AXIS ) );

    JPanel buttonCurPane = new JPanel();
    buttonCurPane.setLayout( new SpringLayout() );
    buttonCurPane.setAlignmentY( Component.TOP_ALIGNMENT );
    
    {
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 1, 5 ) );
  
      JPResourceManager res = JPResourceManager.getInstance();
      String backImageName = BACK_NAME;
      String forwardImageName = FORWARD_NAME;
      // With large toolbar icons enabled, the icon keys become "MDback24" and "MDforward24", while
      // the tooltips still use the plain names.
      if(wantLargeIcons){
        backImageName = BACK_NAME + "24";
        forwardImageName = FORWARD_NAME + "24";
      }
      // The popup item and icon arrays start empty; updateDropDownLists fills them after the first
      // navigation.
      backButton       = new ConsoleToolBarButton(res.getIcon( backImageName ), false, new String[0], new Icon[0]);
      backButton.setToolTipText( res.getTooltip( BACK_NAME ) );
      backButton.setActionCommand( BACK_NAME );
      // The default action routes clicks to this view's actionPerformed, which dispatches on the
      // action command set just above.
      backButton.setDefaultAction( this );
      // Disabled at start because nothing has been navigated yet; enableNavigateButtons switches
      // it from the history state later.
      backButton.setEnabled( false );
      backButton.enablePermanentOutline( true );
      buttonPanel.add(backButton);
  
      forwardButton    = new ConsoleToolBarButton(res.getIcon( forwardImageName ), false, new String[0], new Icon[0] );
      forwardButton.setToolTipText( res.getTooltip( FORWARD_NAME ) );
      forwardButton.setActionCommand( FORWARD_NAME );
      forwardButton.setDefaultAction( this );
      forwardButton.setEnabled( false );
      forwardButton.enablePermanentOutline( true );
      buttonPanel.add(forwardButton);
  
      buttonPanel.add( Box.createRigidArea( new Dimension( 5, 5 ) ) );

      // The source button comes from the JPToolBarButton factory; no listener is attached here,
      // unlike the history buttons.
      sourceButton       = (JPButton)JPToolBarButton.create( "source" );
      buttonPanel.add( sourceButton );
      sourceButton.setToolTipText( JPResourceManager.getInstance().getTooltip( "MDsource" ) );
      Dimension prefSize = sourceButton.getPreferredSize();
      // The button row is sized from the source button so three buttons plus padding fit. For
      // example, a 24x24 button gives a width of 24*3 + 2 + 10 = 84 and a height of 24 + 10 = 34.
      prefSize.setSize( prefSize.getWidth() * 3.0D +2.0D + 10.0D,
                        prefSize.getHeight() + 10.0D );
      buttonPanel.setPreferredSize( prefSize );
      buttonPanel.setMaximumSize( prefSize );
      buttonCurPane.add( buttonPanel );
    }
    currentMethodPane = new CurrentMethodPane();
    buttonCurPane.add( currentMethodPane );
    
    // makeCompactGrid arranges the two children as 2 rows by 1 column with 2-pixel initial offsets
    // and padding, so exactly two components must have been added.
    SpringUtilities.makeCompactGrid( buttonCurPane, 2, 1, 2, 2, 2, 2);

    northPane.add( buttonCurPane );

    JPanel panel = new JPanel();
    panel.setLayout( new BorderLayout() );


    mdmg = new MethodDetailMiniGraph();
    panel.add( mdmg, BorderLayout.CENTER);

    // This is for the right panel (with the mg) and the middle
    graphCurrentSplitter = new JPSplitterWindow("graphCurrentSplitter");
    graphCurrentSplitter.setOrientation( JPSplitterWindow.HORIZONTAL_SPLIT );
    graphCurrentSplitter.setTopComponent( northPane );
    graphCurrentSplitter.setBottomComponent( panel );
    graphCurrentSplitter.setInnerSplitPane(true);
    return graphCurrentSplitter;
  
  }

  /**
   * @see SettingsListener#settingsChanged
   */
  public void settingsChanged(SettingsEvent event) {
    // did the showMethodSignatures setting change?
    CombinedDisplayDataOptions displayDataOptions = (CombinedDisplayDataOptions)DrataFen.app.getOptions().getDisplayDataOptions();
    // Each of the three settings is compared with its cached copy and updated; any change triggers
    // a single refresh of all three panes at the end.
    boolean refresh = false;
    if (displayDataOptions.getShowMethodSignatures() != showMethodSignatures) {
      showMethodSignatures = displayDataOptions.getShowMethodSignatures();
      refresh = true;
    }

    // did the showPercentages setting change?
    if (displayDataOptions.getShowPercentages() != showPercentages) {
      showPercentages = displayDataOptions.getShowPercentages();
      refresh = true;
    }

    // has the time unit changed?

    ProfilerDisplayDataOptions opts = JPConsole.instance.getOptions().getProfilerDisplayDataOptions();
    if (opts.getTimeUnit() != timeUnit) {
      timeUnit = opts.getTimeUnit();
      refresh = true;
    }

    // refresh if necessary
    if (refresh) {
      currentMethodPane.refresh();
      parentMethodPane.refresh();
      childMethodPane.refresh();
    }
  }

  /**
   * Handles history navigation events.
   */
  public void actionPerformed( ActionEvent event ) {
    // Both buttons pass null, which means one step in the history rather than a jump to a chosen
    // entry.
    String cmd = event.getActionCommand();

    if ( BACK_NAME.equals( cmd ) ) {
      goBackTo( null );
    } else if ( FORWARD_NAME.equals( cmd ) ) {
      // The cast is required because a bare null would be ambiguous between
      // goForwardTo(JPCallNode) and goForwardTo(NavigableMethod); it selects the private one-step
      // overload.
      goForwardTo( (NavigableMethod)null );
    } else {
      // The assertion only fires when assertions are enabled; otherwise an unknown command is
      // ignored.
      assert false : "unexpected action performed: " + event;
    }
  }

  /**
   * JPTabbedView implementation; the tab icon
   * @return Icon
   */
  public Icon getTabIcon() {
    return JPResourceManager.getInstance().getIcon( "methodDetail" );
  }

  /**
   * Brings up a JPSourceView for the current method.
   */
  public void showSource() {
    // Opens the source view only when the method exists and its class has source; otherwise it
    // sounds a beep.
    JPMethod method = getCurrentMethod().getMethod();
    if (method != null && 
        method.getClazz().hasSource()) {
      ProfHeapCommonSourceView.Action.show( method );
    } else {
      this.getToolkit().beep();
    }
  }

  /**
   * @return true if there is source for the current method
   */
  public boolean enableSource() {
    // Reads the field directly, so it is only meaningful after setCurrentMethod has assigned
    // currentMethodNode.
    JPMethod  method = currentMethodNode.getMethod();
    return (method != null && method.getClazz().hasSource());
  }

  /**
   * JPTabbedView implementation
   */
  public boolean isSnapshotView() {
    return true;
  }

  /**
   * Called whenever the call model changes.  If our current method
   * is not in the new model, close this view.
   * @param baseModel the changed model
   */
  public void modelChanged( BaseModel baseModel ) {
    // Events from any model other than the one stored in init are ignored, including every event
    // after storeState has set the field to null.
    JPCallModel model = (JPCallModel)baseModel;
    // ignore startup situation
    if ( this.model != model ) {
      return;
    }

    // Look for the new method.
    JPMethod method    = getCurrentMethod().getMethod();
    // The node is looked up again by its JPMethod in the updated model; when nothing is found the
    // view closes itself through the view manager instead of showing stale data.
    JPCallNode methodNode = model.findMethodNode( method, false );

    // If we don't find it, close the current view.
    if ( methodNode == null ) {
      JPConsole.prof.getViewManager().closeView( getViewName() );
    } else {
      setCurrentMethod( methodNode );
    }
  }

  /**
   * No-op.
   */
  public void visibilityChanged(BaseModel model, Vector methodsHidden) {
    // ignore
  }

  /**
   * No-op.
   */
  public void visibilityChanged(BaseModel model, Vector methodsHiddenPreviously, boolean remove) {
    // ignore
  }

  /**
   * No-op.
   * @param model BaseModel
   */
  public void visibilityChanged(BaseModel model, Vector methodsHiddenPreviously, Vector previouslyHidden) {
    // ignore
  }

  /**
   * Moves back to the specified method, or one step back if null.  Used by
   * the back button and the history dropdown list.
   * @param methodToGoBackTo the method to go back to
   */
  private void goBackTo( NavigableMethod methodToGoBackTo ) {
    // With null it steps back one entry; with a target it asks the history manager to jump there
    // and proceeds only if that succeeded.
    GENERAL_LOG.fine( "MethodDetail: going back to: " + methodToGoBackTo );
    NavigableMethod method = null;

    if ( methodToGoBackTo == null ) {
      // goBack returns an untyped entry, so the cast relies on every history entry being a
      // NavigableMethod.
      method = (NavigableMethod)historyMgr.goBack();
    } else {
      boolean madeIt = historyMgr.goBackTo( methodToGoBackTo );
      if ( madeIt ) {
        method = methodToGoBackTo;
      }
    }

    // A failed step logs a warning and leaves the UI untouched. On success the dropdown lists are
    // rebuilt, then the node is shown, then the buttons are re-enabled, so the buttons reflect the
    // history after the move.
    if ( method == null ) {
      GENERAL_LOG.warning( "MethodDetail: Unexpectedly failed to go back to: " + methodToGoBackTo );
      return;
    }

    // 1) Update back and forward dropdown lists.
    updateDropDownLists();

    // 2) Set the new current method.
    setCurrentMethod( method.getCallNode() );

    // 3) Enable/disable nav buttons.
    enableNavigateButtons();
  }

  /**
   * Moves forward to the specified method.
   */
  public void goForwardTo( JPCallNode node ) {
    // Wraps the node for history; NavigableMethod rejects null, so callers must pass a real node.
    // The view's Action uses this to retarget an open view.
    goForwardTo( new NavigableMethod( node ) );
  }

  /**
   * Moves forward to the specified method, or one step forward if null.
   * Used by the forward button and the history dropdown list.
   */
  private void goForwardTo( NavigableMethod methodToGoForwardTo ) {
    // With null it steps forward and aborts on failure; with a target it records that method via
    // historyMgr.goForwardTo and then updates the UI without further checking, unlike goBackTo.
    GENERAL_LOG.fine( "MethodDetail: going forward to: " + methodToGoForwardTo );
    NavigableMethod method = null;

    if ( methodToGoForwardTo == null ) {
      method = (NavigableMethod)historyMgr.goForward();

      if ( method == null ) {
        GENERAL_LOG.warning( "MethodDetail: Unexpectedly failed to go forward to next method" );
        return;
      }
    } else {
      method = methodToGoForwardTo;
      historyMgr.goForwardTo( method );
    }

    // 1) Update back and forward dropdown lists.
    updateDropDownLists();

    // 2) Set the new current method.
    setCurrentMethod( method.getCallNode() );

    // (3) Enable/disable nav buttons.
    enableNavigateButtons();
  }

  /**
   * Updates the items in the back and forward dropdown lists.
   */
  private void updateDropDownLists() {
    // If we can go back, update the back list.
    if (historyMgr.canGoBack()) {
      // The tooltip and action arrays are parallel: entry i of the popup shows tooltips[i] and
      // runs actions[i]. When a direction is unavailable its list is not rebuilt, and
      // enableNavigateButtons disables that button instead.
      List list = historyMgr.getBackList();

      String[] tooltips = new String[list.size()];
      ActionListener[] actions = new ActionListener[list.size()];
      
      for (int i=0; i<list.size(); i++) {
        NavigableMethod method = (NavigableMethod)list.get( i );
        // Labels use the signature setting in effect when the list is built.
        tooltips[i] = method.getCallNode().getMethod().getShortName( showMethodSignatures );
        // true marks an entry from the back list, so choosing it calls goBackTo.
        actions[i] = new PopupActionListener( method, true );
      }
      backButton.setPopupMenuItems(tooltips,new Icon[0]);
      backButton.setPopupMenuActions(actions);
    }


    // If we can go forward, update the forward list.
    if ( historyMgr.canGoForward() ) {
      List list = historyMgr.getForwardList();

      String[] tooltips = new String[list.size()];
      ActionListener[] actions = new ActionListener[list.size()];

      for (int i=0; i<list.size(); i++) {
        NavigableMethod method = (NavigableMethod)list.get( i );
        tooltips[i] = method.getCallNode().getMethod().getShortName( showMethodSignatures );
        actions[i] = new PopupActionListener( method, false );
      }

      // As with the back list, the forward popup takes empty icons and the freshly built labels
      // and actions.
      forwardButton.setPopupMenuItems(tooltips,new Icon[0]);
      forwardButton.setPopupMenuActions(actions);
    }

  }

  /**
   * Action listener for the back and forward dropdown lists.
   */
  private class PopupActionListener implements ActionListener {
    /**
     * Holds one history entry and which list it came from; choosing the menu item jumps directly
     * to that entry rather than stepping one place.
     */
    private final NavigableMethod method;
    private final boolean         inBackList;

    public PopupActionListener( NavigableMethod method, boolean inBackList ) {
      this.method = method;
      this.inBackList = inBackList;
    }

    public void actionPerformed( ActionEvent event ) {
      if ( inBackList ) {
        goBackTo( method );
      } else {
        goForwardTo( method );
      }
    }
  };

  /**
   * Enables/disables the back and forward navigation buttons.
   */
  private void enableNavigateButtons() {
    // Button state mirrors the history manager; this is called after every successful navigation.
    if ( historyMgr.canGoBack() ) {
      backButton.setEnabled( true );
    } else {
      backButton.setEnabled( false );
    }

    if ( historyMgr.canGoForward() ) {
      forwardButton.setEnabled( true );
    } else {
      forwardButton.setEnabled( false );
    }


  }

  /**
   * This is the code that contains the core of the update algorithm
   * for the tables.  Refresh the display based on the (new) method
   * set for this instance.  This method sets the values everywhere
   * to reflect the passed value.
   *
   * @param methodNode JPCallNode
   */
  public void setCurrentMethod( JPCallNode methodNode ) {
    GENERAL_LOG.info( "MethodDetail: setting current method to: " + methodNode );

    // Everything below reads the field rather than the parameter, so the MDisolate result is what
    // the tables, panes and graph show; a null argument fails here with a NullPointerException.
    this.currentMethodNode = methodNode.MDisolate();
    
    //Enable/disable source context menu item
    JPActionManager actionManager = JPApplication.getActionManager();
    // Both source actions are enabled only when the new node's method exists and its class has
    // source.
    actionManager.setEnabled( actionManager.getAction( "profHeapSource" ), enableSource() );
    actionManager.setEnabled( actionManager.getAction( "source" ), enableSource() );

    // The TreeSets are copied in their iteration order into Vectors presized to the exact counts;
    // for example, 3 parents and 5 children give vectors of 3 and 5 elements and tables of 3 and 5
    // rows.
    TreeSet parents = this.currentMethodNode.parents;
    TreeSet children = this.currentMethodNode.children;

    Vector parentData = new Vector( parents.size() );
    Vector childData = new Vector( children.size() );

    GENERAL_LOG.fine( "MethodDetail: number of parents: " + parents.size() );
    GENERAL_LOG.fine( "MethodDetail: number of children: " + children.size() );

    Iterator iter = null;
    iter = parents.iterator();
    while( iter.hasNext() ) {
      parentData.addElement( iter.next() );
    }

    iter = children.iterator();
    while( iter.hasNext() ) {
      childData.addElement( iter.next() );
    }

    // The data must be set before the pane refreshes, because ParentMethodPane and ChildMethodPane
    // sum the rows of these models; swapping the order would total the previous node's rows.
    this.callerTableModel.setDataList( parentData );
    this.calleeTableModel.setDataList( childData );

    currentMethodPane.refresh();
    parentMethodPane.refresh();
    childMethodPane.refresh();

    // The graph receives the same vectors the tables hold.
    mdmg.setData(parentData, childData, this.currentMethodNode);
    // -----------------------------------------------------------
    // restore the tables' sort order and sort them. -------------

    callerTable.restoreSortOrder();
    // The sort order is restored and applied after new data is set, so each node's rows appear in
    // the user's last chosen order.
    callerTable.sort();

    calleeTable.restoreSortOrder();
    calleeTable.sort();
  }

  /**
   * Gets the current method.
   * @return JPCallNode
   */
  public JPCallNode getCurrentMethod() {
    return this.currentMethodNode;
  }

  /**
   * @see MethodDetailCCTTreeTableModel#addListener
   */
  public void cctTreeTableDataChanged() {
    // The tree model is wrapped in a sorting model using its own row comparator and swapped into
    // the table. A full change event is fired, the root is expanded, and the saved sort order is
    // restored last so it applies to the new model.
    TreeRowSortModel model = new TreeRowSortModel( cctTreeTableModel,
                                                   cctTreeTableModel.getRowComparator() );

    cctTreeTable.setTreeTableModel( model );
    cctTreeTable.tableChanged(new TableModelEvent(cctTreeTableModel));
    cctTreeTable.expandRoot();
    cctTreeTable.restoreSortOrder();
  }

  /**
   * Reads the method id stored in the given ini section and looks up
   * its node in the snapshot's call model.
   *
   * @return the method node, or null if no method id is stored
   *
   * @param iniSection the ini section to read
   * @param snapshot the snapshot to search
   */
  public static JPCallNode readIni( String iniSection, Snapshot snapshot ) {
    JPCallNode node = null;
    // A missing key yields -1, so no node is looked up and null is returned. For example,
    // "method=42" makes it search the snapshot's call model for method 42; the snapshot must be a
    // JPCCTSnapshot, or the cast fails.
    int method_id = JPIniFileManager.getInstance().getIniInt( iniSection, "method", -1 );
    if ( method_id != -1 ) {
      node = ((JPCCTSnapshot)snapshot).getCallModel().findMethodNode( method_id, false );
    }
    return node;
  }

  /**
   * JPTabbedView implementation; this determines where the view is placed
   */
  public int getTabLocation(){
    // Fixed slot from TabLocations that places the view in the tab bar.
    return TabLocations.METHOD_DETAIL_VIEW_LOCATION;
  }

  /**
   * JPTabbedView implementation; the view name
   * @return String
   */
  public String getViewName() {
    // Also used by Action and modelChanged as the view manager's key for this view.
    return JPMethodDetail.NAME;
  }

  /**
   * JPTabbedView implementation; the tooltip
   * @return String
   */
  public String getTabTooltip(){
    // Tooltip text comes from the resource bundle.
    return JPResourceManager.getInstance().getString( "MethodDetailTooltip" );
  }

  /**
   * Called when put on the screen
   */
  public void initState() {
    // register for settings changes
    DrataFen.app.getOptions().getDisplayDataOptions().addSettingsListener(this);
    
    // refresh the current method labels
    currentMethodPane.refresh();

    // The settings listener registered above is removed again in storeState. Each table, the tree
    // table and every splitter reads its persisted state here, mirroring the writes in storeState.
    // All four splitters use the same "MethodDetailView" section.
    callerTable.readIni();
    calleeTable.readIni();
    // The tree table uses the panel's name (NAME, given to super) and the current snapshot's ini
    // file.
    cctTreeTable.readIni( getName(), JPConsole.instance.getCurrentSnapshotIniFile(1) );
    parentChildSplitter.readIni( "MethodDetailView" );
    graphCurrentSplitter.readIni( "MethodDetailView" );
    topMiddleSplitter.readIni( "MethodDetailView" );
    middleBottomSplitter.readIni( "MethodDetailView" );
  }

  /**
   * Saves the view state and releases resources.
   */
  public void storeState() {
    // Writes mirror the reads in initState, so anything added to one should be added to the other.
    callerTable.writeIni();
    calleeTable.writeIni();
    cctTreeTable.writeIni( getName(),
                           JPConsole.instance.
                           getCurrentSnapshotIniFile(1) );
    // Unregistering and clearing the model stops further modelChanged calls from reaching this
    // view.
    if ( model != null ) {
      model.removeListener( this );
      model = null;
    }

    // stop listening for options changes
    DrataFen.app.getOptions().getDisplayDataOptions().removeSettingsListener(this);
    // The current method's ID is saved under key "method" in the NAME section; readIni reads it
    // back with -1 as the absent value. getCurrentMethod must still be non-null here.
    JPIniFileManager.getInstance().setIniValue( JPMethodDetail.NAME,
                                       "method",
                                       Long.toString(getCurrentMethod().getMethod().getID()));
    parentChildSplitter.writeIni("MethodDetailView");
    graphCurrentSplitter.writeIni("MethodDetailView");
    topMiddleSplitter.writeIni("MethodDetailView");
    middleBottomSplitter.writeIni("MethodDetailView");
    // Popups are released and the tables and splitters nulled, so no method that touches them
    // (setCurrentMethod, initState, the pane refreshes) may run on this instance afterwards.
    callerTable.releasePopupMenu();
    calleeTable.releasePopupMenu();
    cctTreeTable.releasePopupMenu();
    callerTable = null;
    calleeTable = null;
    cctTreeTable = null;
    parentChildSplitter = null;
    graphCurrentSplitter = null;
    topMiddleSplitter = null;
    middleBottomSplitter = null;

    // Every AbstractButton under northPane, which includes the history buttons and the source
    // button, is removed from the shared action manager.
    Component[] buttons = JPUtil.getChildren(northPane,AbstractButton.class);
    for(int i=0;i<buttons.length;i++){
      JPApplication.getActionManager().removeComponent((AbstractButton)buttons[i]);
    }    
  }
  
  public String getTabTitle(){
    // Tab title from the resource bundle.
    return JPResourceManager.getInstance().getTitle("MethodDetail");
  }

  public boolean isRuntimeView() {
    // Reported as a snapshot view, not a runtime view; isSnapshotView returns true.
    return false;
  }

  /**
   * The pane holding the table of parent (calling) methods.
   */
  private class ParentMethodPane extends JPanel {
    /**
     * callerTable must already exist, since it becomes the scroll pane's view; init creates it
     * before createMainPanel runs.
     */
    public ParentMethodPane() {
      super();
      setLayout( new BorderLayout() );
      setBorder( BorderFactory.createTitledBorder( 
                               BorderFactory.createEmptyBorder(),
                               JPResourceManager.getInstance().getString( "EdgesFromParents" ),
                               TitledBorder.CENTER, TitledBorder.TOP ));
      TableScrollPane tempScrollPane = new TableScrollPane();
      tempScrollPane.setViewportView( callerTable );
      // Adding the table's popup listener to the scroll pane lets clicks in the scroll pane
      // outside the table reach the same popup handler.
      tempScrollPane.addMouseListener( callerTable.getTablePopupMouseListener() );

      ContainerPanel tempPanel2 = new ContainerPanel();
      tempPanel2.add(tempScrollPane);
      // The totals model is attached as frozen rows of the caller table, using this scroll pane
      // and container.
      callerTable.setFrozenRows( callerFrozenTableModel, true, tempScrollPane, tempPanel2 );

      add(tempPanel2,BorderLayout.CENTER);
    }

    /**
     * Sums calls, hierarchical time and self time over every caller row; for example, callers with
     * 3 and 5 calls and 100 and 40 time units give totals of 8 and 140. No rows give zeros. Each
     * row object must be a JPCallNode.
     */
    public void refresh() {
      GENERAL_LOG.fine("MethodDetail: refreshing ParentMethodPane");
      assert getCurrentMethod() != null : "Invalid assumption that methodNode is not null";
      long totalCalls = 0;
      long totalHierTime = 0;
      long totalSelfTime = 0;
      for(int i=0;i<callerTableModel.getRowCount();i++){
        JPMethodData data = ((JPCallNode)callerTableModel.getDataObjectAt(i)).getData();
        totalCalls += data.num_calls;
        totalHierTime += data.hier_time;
        totalSelfTime += data.self_time;
      }
      callerFrozenTableModel.setTotalValue(JPEnum.CALLS,totalCalls);
      callerFrozenTableModel.setTotalValue(JPEnum.HIER_TIME,totalHierTime);
      callerFrozenTableModel.setTotalValue(JPEnum.SELF_TIME,totalSelfTime);
      callerFrozenTableModel.fireTableDataChanged();
    }
  }

  /**
   * The pane holding the table of child (called) methods.
   */
  private class ChildMethodPane extends JPanel {
    /**
     * Built the same way as ParentMethodPane, but around the callee table and its totals model.
     */
    public ChildMethodPane() {
      super();
      setLayout( new BorderLayout() );
      setBorder( BorderFactory.createTitledBorder( 
                               BorderFactory.createEmptyBorder(),
                               JPResourceManager.getInstance().getString( "EdgesToChildren" ),
                               TitledBorder.CENTER, TitledBorder.TOP ));
      TableScrollPane tempScrollPane = new TableScrollPane();
      tempScrollPane.setViewportView( calleeTable );
      tempScrollPane.addMouseListener( calleeTable.getTablePopupMouseListener() );

      ContainerPanel tempPanel2 = new ContainerPanel();
      tempPanel2.add(tempScrollPane);
      calleeTable.setFrozenRows( calleeFrozenTableModel, true, tempScrollPane, tempPanel2 );

      add(tempPanel2,BorderLayout.CENTER);
    }

    /**
     * Only calls and hierarchical time are summed for children; no self-time total is set on the
     * callee totals model.
     */
    public void refresh() {
      GENERAL_LOG.fine("MethodDetail: refreshing ChildMethodPane");
      assert getCurrentMethod() != null : "Invalid assumption that methodNode is not null";
      long totalCalls = 0;
      long totalHierTime = 0;
      for(int i=0;i<calleeTableModel.getRowCount();i++){
        JPMethodData data = ((JPCallNode)calleeTableModel.getDataObjectAt(i)).getData();
        totalCalls += data.num_calls;
        totalHierTime += data.hier_time;
      }
      calleeFrozenTableModel.setTotalValue(JPEnum.CALLS,totalCalls);
      calleeFrozenTableModel.setTotalValue(JPEnum.HIER_TIME,totalHierTime);
      calleeFrozenTableModel.fireTableDataChanged();
    }
  }


  /**
   * The pane showing the details of the current method.
   */
  private class CurrentMethodPane extends JPanel {
    private final JLabel currMethLabel;
    private final JLabel currCallsLabel;
    private final JLabel selfTimeLabel;
    private final JLabel childTimeLabel;
    private final JLabel cumulTimeLabel;
    private final JLabel exceptionExitsLabel;
    private final JLabel catchCountLabel;
    private final JLabel recursiveTimeLabel;
    private final JLabel recursiveCallsLabel;
    private final JLabel recursiveCallsText;
    private final JLabel recursiveTimeText;

     /**
      * Two SpringLayout grids, each row being caption, 2-pixel spacer and value. The component
      * counts must match the makeCompactGrid calls: 4x3 = 12 on the left and 6x3 = 18 on the
      * right.
      */
     public CurrentMethodPane() {
      super();

      setLayout( new BorderLayout(0, 5) );
      // Zero-height, 2-pixel-wide spacer that separates caption and value columns.
      Dimension dim = new Dimension( 2, 0 );

      JPanel dataPanel = new JPanel();
      dataPanel.setLayout(new SpringLayout());

      // Left

      // Type.
      String text = JPResourceManager.getInstance().getLabel( "CurrentMethod" );
      dataPanel.add( new JLabel( text ) );
      dataPanel.add( Box.createRigidArea( dim ));
      currMethLabel = new JLabel();
      // Value labels use a plain variant of the default label font, while the caption labels keep
      // the default.
      Font plainFont = currMethLabel.getFont().deriveFont(Font.PLAIN);
      currMethLabel.setFont(plainFont);
      dataPanel.add( currMethLabel );

      // Calls.
      String callsText = JPResourceManager.getInstance().getLabel( "ChildrenCalls" );
      dataPanel.add( new JLabel( callsText ) );
      dataPanel.add( Box.createRigidArea( dim ));
      currCallsLabel = new JLabel();
      currCallsLabel.setHorizontalAlignment( JLabel.LEFT );
      currCallsLabel.setFont(plainFont);
      dataPanel.add( currCallsLabel );

      // exception exits
      text = JPResourceManager.getInstance().getLabel( "ExceptionExits" );
      dataPanel.add( new JLabel( text ) );
      dataPanel.add( Box.createRigidArea( dim ));
      exceptionExitsLabel = new JLabel();
      exceptionExitsLabel.setHorizontalAlignment( JLabel.LEFT );
      exceptionExitsLabel.setFont(plainFont);
      dataPanel.add( exceptionExitsLabel );
    
      // catches
      text = JPResourceManager.getInstance().getLabel( "Catches" );
      dataPanel.add( new JLabel( text ) );
      dataPanel.add( Box.createRigidArea( dim ));
      catchCountLabel = new JLabel();
      catchCountLabel.setHorizontalAlignment( JLabel.LEFT );
      catchCountLabel.setFont(plainFont);
      dataPanel.add( catchCountLabel );

      // 4 rows: current method, calls, exception exits and catches; adding a row here means
      // changing the row count.
      SpringUtilities.makeCompactGrid( dataPanel, 4, 3, 2, 2, 2, 2);


      JPanel grid2Panel = new JPanel();
      grid2Panel.setLayout(new SpringLayout());

      // Right

      // Method Time.
      text = JPResourceManager.getInstance().getLabel( "MDTTmethodTime" );
      grid2Panel.add( new JLabel( text ) );
      grid2Panel.add( Box.createRigidArea( dim ));
      selfTimeLabel = new JLabel();
      selfTimeLabel.setHorizontalAlignment( JLabel.RIGHT );
      selfTimeLabel.setFont(plainFont);
      grid2Panel.add( selfTimeLabel );
    
      // + Children Time.
      text = JPResourceManager.getInstance().getLabel( "ChildTime" );
      grid2Panel.add( new JLabel( text ) );
      grid2Panel.add( Box.createRigidArea( dim ));
      childTimeLabel = new JLabel();
      childTimeLabel.setHorizontalAlignment( JLabel.RIGHT );
      childTimeLabel.setFont(plainFont);
      grid2Panel.add( childTimeLabel );
    
      // = Total Cumulative Time.
      text = JPResourceManager.getInstance().getLabel( "ParentCumulativeTime" );
      grid2Panel.add( new JLabel( text ) );
      grid2Panel.add( Box.createRigidArea( dim ));
      cumulTimeLabel = new JLabel();
      cumulTimeLabel.setHorizontalAlignment( JLabel.RIGHT );
      cumulTimeLabel.setFont(plainFont);
      grid2Panel.add( cumulTimeLabel );
    
      // One or more recursive dupes
      grid2Panel.add( new JLabel( " " ) );
      grid2Panel.add( Box.createRigidArea( dim ));
      grid2Panel.add( new JLabel( " " ) );

      // Recursion captions start empty; refresh fills them only for recursive nodes.
      recursiveCallsText = new JLabel();
      grid2Panel.add( recursiveCallsText );
      grid2Panel.add( Box.createRigidArea( dim ));
      recursiveCallsLabel = new JLabel();
      recursiveCallsLabel.setHorizontalAlignment( JLabel.RIGHT );
      recursiveCallsLabel.setFont(plainFont);
      grid2Panel.add( recursiveCallsLabel );

      recursiveTimeText = new JLabel();
      grid2Panel.add( recursiveTimeText );
      grid2Panel.add( Box.createRigidArea( dim ));
      recursiveTimeLabel = new JLabel();
      recursiveTimeLabel.setHorizontalAlignment( JLabel.RIGHT );
      recursiveTimeLabel.setFont(plainFont);
      grid2Panel.add( recursiveTimeLabel );

      // 6 rows: self time, child time, cumulative time, blank, recursive calls, recursive time.
      SpringUtilities.makeCompactGrid( grid2Panel, 6, 3, 2, 2, 2, 2);

      add(dataPanel, BorderLayout.NORTH);
      add(grid2Panel, BorderLayout.CENTER);
    }

    /**
     * Updates all the labels based on the current method's data.
     */
    public void refresh() {
      GENERAL_LOG.fine("MethodDetail: refreshing CurrentMethodPane");
      // this should not happen
      assert getCurrentMethod() != null : "Invalid assumption that methodNode is not null";
      JPCallNode methodNode = getCurrentMethod();

      // The short name follows the signature setting; the tooltip always shows the full name.
      String name = methodNode.getMethod().getShortName( showMethodSignatures );
      currMethLabel.setText(name);
      currMethLabel.setToolTipText(methodNode.getMethod().getFullName());

      currCallsLabel.setText( JPMethodData.formatValue(methodNode.getData().num_calls,JPEnum.CALLS) );
      long selfTime = methodNode.getData().self_time;
      long hierTime = methodNode.getData().hier_time;
      selfTimeLabel.setText( JPMethodData.formatValue(selfTime,JPEnum.SELF_TIME) );
      // Child time is derived as hierarchical minus self time; for example, hier 250 and self 100
      // show "+ 150" and "= 250".
      childTimeLabel.setText( "+ " + JPMethodData.formatValue(hierTime - selfTime,JPEnum.HIER_TIME) );
      cumulTimeLabel.setText( "= " + JPMethodData.formatValue(hierTime,JPEnum.HIER_TIME) );
      exceptionExitsLabel.setText( JPMethodData.formatValue(methodNode.getData().num_exception_exits,JPEnum.NUM_EXCEPTION_EXITS) );
      catchCountLabel.setText( JPMethodData.formatValue(methodNode.getData().num_catches,JPEnum.NUM_CATCHES) );
      // For non-recursive nodes all four recursion labels are blanked, so text left from a
      // previously shown recursive node does not linger.
      if(methodNode.isRecursive){
        recursiveCallsLabel.setText( JPMethodData.formatValue(methodNode.getData().recursive_calls,JPEnum.CALLS) );
        recursiveTimeLabel.setText( JPMethodData.formatValue(methodNode.getData().recursive_time,JPEnum.SELF_TIME) );
        recursiveTimeText.setText(RECURSIVE_TIME_TEXT);
        recursiveCallsText.setText(RECURSIVE_CALLS_TEXT);
      }
      else{
        recursiveCallsLabel.setText("");
        recursiveTimeLabel.setText("");
        recursiveTimeText.setText("");
        recursiveCallsText.setText("");
      }
      // validate re-lays out the pane after label text changes.
      validate();
    }
  }

  /**
   * History entry around a call node. Two entries are equal when their nodes' JPMethods are equal,
   * even if the call nodes differ.
   */
  private static class NavigableMethod {
    /**
     * The runtime method.
     */
    private final JPCallNode callNode;

    /**
     * Constructor.
     *
     * @param node the call node; must not be null
     */
    public NavigableMethod( JPCallNode node ) {
      if ( node == null ) { throw new IllegalArgumentException( "null node is not allowed" ); }
      this.callNode = node;
    }

    /**
     * Gets the callNode.
     * @return JPCallNode
     */
    public JPCallNode getCallNode() {
      return callNode;
    }

    /**
     * Equality compares JPMethod objects, not the call nodes themselves.
     */
    public boolean equals( Object other ) {
      if ( other == this ) {
        return true;
      } else if (other instanceof NavigableMethod) {
        return this.callNode.getMethod().equals(
               ((NavigableMethod)other).getCallNode().getMethod());
      } else {
        return false;
      }
    }

    /**
     * The hash is 629 plus the method ID narrowed to int; for example, ID 10 gives 639.
     */
    public int hashCode() {
      return 629 + (int)callNode.getMethod().getID();
    }

    public String toString() {
      // Produces the full method name followed by " id: " and the ID; the buffer starts at
      // capacity 50 and grows as needed.
      StringBuffer sb = new StringBuffer( 50 );
      sb.append( callNode.getMethod().getFullName() );
      sb.append( " id: " );
      sb.append( callNode.getMethod().getID() );
      return sb.toString();
    }
  }

  /**
   * Shared action registered in the action manager under ACTION_NAME. It holds the node to show
   * and tracks tab selection through the view manager.
   */
  public static class Action extends JPAction implements SelectedViewListener {
    public static final String ACTION_NAME = "methodDetail";
    private JPCallNode methodNode;
    
    protected Action(){
      // The default instance starts disabled with no node.
      this(ACTION_NAME,null,false);
    }
    protected Action(String name, JPCallNode methodNode, boolean enabled){
      super(name,enabled);
      // configure runs before the listener is registered, so the initial enabled state comes from
      // the node.
      configure(methodNode);
      JPConsole.prof.getViewManager().addSelectedListener(this);
    }
    public static Action getAction(){
      // Looks up the registered instance; the cast assumes the entry under ACTION_NAME is this
      // class.
      return ((Action)JPApplication.getActionManager().getAction(ACTION_NAME));
    }
    /**
     * The node read from the ini file may be null, which leaves the action disabled. It calls
     * displayMethodDetail directly, so it ignores the enabled state.
     */
    public static void show(String iniSection,Snapshot snapshot){
      Action a = getAction();
      a.configure(JPMethodDetail.readIni(iniSection,snapshot));
      a.displayMethodDetail();
    }
    /**
     * Goes through actionPerformed with a null event after configuring the node.
     */
    public static void show(JPCallNode methodNode){
      Action a = getAction();
      a.configure(methodNode);
      a.actionPerformed(null);
    }
    public void configure(JPCallNode methodNode){
      this.methodNode = methodNode;
      // Enabled only for a non-null node that is included in the CCT and has a method.
      boolean enabled = (methodNode != null && methodNode.isIncludedInCCT() &&
                         methodNode.getMethod() != null);
      this.setEnabled(enabled);
    }
  
    public void actionPerformed(ActionEvent event){
      displayMethodDetail();
    }

    /**
     * With no node, an existing view is only brought forward. A new view is created only for a
     * non-null node, using the call model of the current snapshot for analysis type 1.
     */
    private void displayMethodDetail(){
      // An existing view is retargeted through goForwardTo, which records the method in its back
      // and forward history.
      if(JPConsole.prof.getViewManager().viewExists(JPMethodDetail.NAME)){
        if(methodNode != null){
          ((JPMethodDetail)JPConsole.prof.getViewManager().getView(JPMethodDetail.NAME)).
            goForwardTo(methodNode);
        }
        JPConsole.prof.getViewManager().showView(JPMethodDetail.NAME);
        JPConsole.instance.setSelectedAnalysisType(1);
      }
      else{
        if(methodNode != null){
          // The cast assumes the current snapshot is a JPCCTSnapshot.
          JPCCTSnapshot snapshot = ((JPCCTSnapshot)JPConsole.instance.getCurrentSnapshot(1,false));
          JPMethodDetail md = new JPMethodDetail(snapshot.getCallModel(), methodNode);
          JPConsole.prof.getViewManager().addView(md);
          JPConsole.instance.setSelectedAnalysisType(1);
        }
      }
    }
    
    /**
     * @see SelectedViewListener#selectedTabChanged
     */
    public void selectedTabChanged(JPTabbedView view){
      // Enables the action whenever the current snapshot is a JPCCTSnapshot, regardless of the
      // enabled state configure last set.
      Snapshot s = JPConsole.prof.getCurrentSnapshot();
      boolean enabled = (s != null && s instanceof JPCCTSnapshot);
      setEnabled(enabled);
    }
  }
}
