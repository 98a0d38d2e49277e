/*
 * Builds and drives the Swing panel that shows a LeakDoctor analysis of one heap instance. The
 * left column holds the investigation options, a list of possible causes or roots, and the removed
 * references. The top row shows the leaking object and a reevaluate button, the reference graph
 * sits in the centre and an HTML help pane sits below. The LeakDoctor model holds all analysis
 * state: the view asks it for graph models, hands them to the graph browser, then refreshes the
 * node count label and button states. Cutting or restoring edges changes the model and redraws
 * from its root, while a new analysis runs on a LeakDoctorWorker and returns through
 * recalcFinished. initGui must create the lists, labels and graph panel before updateRefList or
 * makeNodeRoot write to them.
 */
package com.klg.dratafen.heap.leakdoctor;

import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPProgressDialog;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.Progress;
import com.klg.dratafen.SelectedViewListener;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.SystemMessageList;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.graph.Graph;
import com.klg.dratafen.heap.HMHeapModel;
import com.klg.dratafen.heap.HMHeapNode;
import com.klg.dratafen.heap.HMInstanceDetailView;
import com.klg.dratafen.heap.HMReferenceGraph;
import com.klg.dratafen.heap.HeapNodeRenderingInterface;
import com.klg.dratafen.heap.JPHeapDumpSnapshot;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.messages.FormattedMsg;
import com.klg.dratafen.profheap.BaseGraphEdge;
import com.klg.dratafen.profheap.BaseGraphModel;
import com.klg.dratafen.wizard.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Displays the result of a LeakDoctor run in a graph.
 *
 */
public class LeakDoctorView extends JPPanel implements ListSelectionListener, LeakHelper, JPTabbedView, HeapNodeRenderingInterface {

  /**
   * Doubles as the panel name, the view name, the resource key for title and icon, and the key
   * passed to the view manager's replaceView.
   */
  public static final String OPEN_ACTION_NAME = "leakDoctorOpen";
  /**
   * Backs the removed-references list; each element is a HeapGraphEdge added by cutEdge and taken
   * out by restoreEdges or restoreAllEdges.
   */
  private DefaultListModel removedReferencesModel = new DefaultListModel();
  private OptionsPanel optionsPanel;
  private CausesPanel possibleCausesPanel;
  private RemovedReferencesPanel removedReferencesPanel;
  private LDRefGraphBrowser graphPanel;
  private JButton showMoreButton;
  private JEditorPane helpPane;
  private JLabel graphLabel;
  private JButton showLessButton;
  private JLabel nodeLabel;
  private JButton restoreAllButton;
  private JButton restoreButton;
  private JLabel objectLabel;
  private JLabel similarLabel;
  private JButton drawGraphButton;
  private JButton reevaluateButton;
  /**
   * Starting nodes of the active route map, used as the causes list data; cleared and refilled by
   * updateRefList.
   */
  private Vector possibleCauses = new Vector();
  /**
   * Recreated for each background recalculation and disposed in the finally block of the worker
   * listener's finished callback.
   */
  private JPProgressDialog progressDialog;
  /**
   * The removed set as it stood after the last completed recalculation; it starts empty, so the
   * first removed reference already counts as a change.
   */
  private List lastEvaluatedReferences = Arrays.asList(new Object[0]);
  private LeakDoctor leakDoctor;
  /**
   * Cache of loaded help documents keyed by URL, so each page is read from its resource only once.
   */
  private Map docs = new HashMap();
  /**
   * Maps each component registered through setupHelp to the LeakHelper that picks its help page.
   */
  private Map helpers = new HashMap();
  /**
   * Help page names for buttons that getHelp handles with no rule of its own.
   */
  private Map buttonHelp = new HashMap();
  private HelpListener helpListener;
  /**
   * Share of path nodes currently shown, as an integer from 0 to 100; written by updateNodeCount
   * and read to choose help pages and enable show more.
   */
  private int percentage;
  /**
   * Reset to DEFAULT_NODES when a new root is drawn, and overwritten with the visible node count
   * after every redraw.
   */
  private int nodeLimit;//max number of nodes visible on graph
  /**
   * Shared by every view and set once, when the class loads.
   */
  private static int DEFAULT_NODES;
  /**
   * Fraction of the current visible node count added or removed by each show more or show less
   * click.
   */
  private static final double GRAPH_DELTA = 0.2;
  private static String LD_SECTION = "LEAK_DOCTOR";
  private static String LD_NODES = "LD_NODES";

  static {
    // Reading with a fallback of 20 and writing the result straight back leaves the key present in
    // the ini file even when it was absent.
    DEFAULT_NODES = JPIniFileManager.getInstance().getIniInt(LD_SECTION, LD_NODES, 20);
    JPIniFileManager.getInstance().setIniValue(LD_SECTION, LD_NODES, DEFAULT_NODES);
  }

  /**
   * Builds the GUI, fills the causes list from the model's active route map, then sets option
   * availability and selection from the model. initGui must run first because updateRefList writes
   * to the list and labels it creates.
   */
  public LeakDoctorView(LeakDoctor leakDoctor) {
    super(OPEN_ACTION_NAME);
    this.leakDoctor = leakDoctor;
    initGui();
    updateRefList(leakDoctor.getActiveRouteMap(), true);
    optionsPanel.option1.setEnabled(leakDoctor.canDoBoundaryAnalysis());
    optionsPanel.option2.setEnabled(leakDoctor.canDoCPAAnalysis());
    // COMMON_PARENT_ANALYSIS maps to option2, BOUNDARY_ANALYSIS to option1, and anything else to
    // option3.
    // recalcInBackground, enableAfterRecalc and CausesPanel use the same mapping. setSelected
    // fires no ActionEvent, so this does not start a recalculation.
    switch(leakDoctor.getAnalysisType()) {
      case LeakDoctor.COMMON_PARENT_ANALYSIS:
        optionsPanel.option2.setSelected(true);
        break;
      case LeakDoctor.BOUNDARY_ANALYSIS:
        optionsPanel.option1.setSelected(true);
        break;
      default:
        optionsPanel.option3.setSelected(true);
    }

    // Set again here because selection events fired while the lists were filled can change button
    // states; nothing has been removed yet, so both restore buttons start disabled.
    drawGraphButton.setEnabled(possibleCausesPanel.causesList.getSelectedIndex() != -1);
    restoreAllButton.setEnabled(false);
    restoreButton.setEnabled(false);
    showLessButton.setEnabled(!leakDoctor.isLinearList());
    // Redraws from the selected cause using the node limit left by the previous draw; it does
    // nothing if the causes list is empty.
    makeSelectedNodeRoot();
  }

  public HMReferenceGraph getReferenceGraph() {
    return graphPanel.getReferenceGraph();
  }

  /**
   * Keeps buttons in step with the two lists that register this view as their selection listener:
   * both restore buttons follow the removed list and draw graph follows the causes list. Restore
   * all is tied to selection even though it acts on every entry.
   */
  public void valueChanged(ListSelectionEvent e) {
    JList src = (JList)e.getSource();
    if(src == removedReferencesPanel.removedList) {
      restoreAllButton.setEnabled(src.getSelectedIndex() != -1);
      restoreButton.setEnabled(src.getSelectedIndex() != -1);
    } else if(src == possibleCausesPanel.causesList) {
      drawGraphButton.setEnabled(src.getSelectedIndex() != -1);
    }
  }

  /**
   * For draw graph, a model without paths between nodes gets the no-path page; otherwise
   * percentage picks the all-paths page at exactly 100 and the some-paths page below it. Other
   * buttons fall back to buttonHelp, which yields null for unregistered ones, and setHelp(String)
   * ignores null.
   */
  public String getHelp(Component c, EventObject e) {
    if(c == drawGraphButton) {
      return !leakDoctor.isPathsBetweenNodes() ? "on_click_draw_graph_no_path.html" :
              percentage == 100 ? "on_click_draw_graph_all_paths.html":"on_click_draw_graph_some_paths.html";
    } else if(c == showMoreButton) {
      return percentage == 100 ? "on_click_show_more_all_paths.html" : "on_click_show_more_some.html";
    } else if(c instanceof AbstractButton) {
      return getButtonHelp(c);
    }
    return null;
  }

  private String getButtonHelp(Component c) {
    return (String)buttonHelp.get(c);
  }

  /**
   * Registers comp with the shared HelpListener by kind (mouse events for graphs and lists, action
   * events for buttons) and records the LeakHelper that will answer for it. A component of none of
   * these kinds is only recorded. helpListener must already exist, which is why initGui creates it
   * before building any panel.
   */
  final void setupHelp(JComponent comp, LeakHelper help) {
    if(comp instanceof Graph) {
      comp.addMouseListener(helpListener);
    }
    if(comp instanceof AbstractButton) {
      ((AbstractButton)comp).addActionListener(helpListener);
    }

    if(comp instanceof JList) {
      comp.addMouseListener(helpListener);
    }

    helpers.put(comp, help);
  }

  final void removeHelp(JComponent comp) {
    if(comp instanceof Graph) {
      comp.removeMouseListener(helpListener);
    }
  }

  /**
   * Records the cut by the instance ids at both ends, cuts it in the model, adds and selects it in
   * the removed list, and redraws from the model's root with the current limit. If the model then
   * has no paths between nodes, a background run checks the result. Otherwise only the help page
   * changes, depending on whether every path node is shown.
   */
  public final void cutEdge(BaseGraphEdge edge) {
    long from = ((HMHeapNode)edge.getFrom()).getInstance();
    long to = ((HMHeapNode)edge.getTo()).getInstance();
    HeapGraphEdge e = new HeapGraphEdge(leakDoctor.getHeapGraph(), from, to);
    leakDoctor.cutEdge(e);
    removedReferencesModel.addElement(e);
    removedReferencesPanel.removedList.setSelectedIndex(removedReferencesModel.size() - 1);
    // Enabled outright, then maybeEnableReevaluate below settles it against the last evaluated
    // set.
    reevaluateButton.setEnabled(true);
    makeNodeRoot(leakDoctor.getRootId(), getNodeLimit());

    maybeEnableReevaluate();
    if(!leakDoctor.isPathsBetweenNodes()) {
      // This listener does not store the worker's results in the model; it only inspects data.
      // With one node or fewer, the success message is shown and all three options are disabled
      // until the restore listener turns them back on.
      LeakDoctorWorkerListener lis = new LeakDoctorWorkerListener() {
        public void finished(HeapGraph data, HeapGraph pathsBetween, HeapGraph rootNodes, int currentType) {
          try {
            if(data.getNodeCount() <= 1) {
              setHelp("on_select_remove_ref_done.html");
              JOptionPane.showMessageDialog(LeakDoctorView.this,
                      JPResourceManager.getInstance().getString("LD_Congrats"));
              //disable the modes
              optionsPanel.option1.setEnabled(false);
              optionsPanel.option2.setEnabled(false);
              optionsPanel.option3.setEnabled(false);
            } else {
              setHelp("on_select_remove_ref_no_path.html");
            }
          } finally {
            progressDialog.dispose();
            JPApplication.appl.setWaitCursor(false);
          }
        }
      };
      recalcInBackground(lis);
    } else if(percentage < 100) {
      setHelp("on_select_remove_ref_some.html");
    } else {
      setHelp("on_select_remove_ref_all_paths.html");
    }
  }

  /**
   * Enables reevaluate only when the removed set differs from lastEvaluatedReferences. Different
   * sizes count as a change. With equal sizes, each old element is looked up in the current list,
   * so restoring A and cutting B counts as a change, while the same edges in another order do not.
   */
  private void maybeEnableReevaluate() {
    //only enable it, if there has been a change in the references that were removed
    boolean enable = false;
    List currentList = Arrays.asList(removedReferencesModel.toArray());
    if(currentList.size() == lastEvaluatedReferences.size()) {
      for(int i = 0; i < lastEvaluatedReferences.size(); i++) {
        if(!currentList.contains(lastEvaluatedReferences.get(i))) {
          enable = true;
          break;
        }
      }
    } else {
      enable = true;
    }
    reevaluateButton.setEnabled(enable);
  }

  /**
   * Lays out the left column on a GridBagLayout: options on row 0, causes on row 1, draw graph in
   * the right cell of row 2, removed references on row 3 and the two restore buttons on row 4. It
   * assigns the panel and button fields that later code reads.
   */
  public Component createLeftPanel() {

    JPanel dummy = new JPanel() {
      // Caps the column at the options panel width plus 30 pixels, so long entries widen nothing
      // and the list scroll panes take the overflow.
      public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        d.width = Math.min(optionsPanel.getPreferredSize().width + 30, d.width);
        return d;
      }
    };
    dummy.setLayout(new GridBagLayout());
    //the investigation options
    optionsPanel = new OptionsPanel();
    Utils.add(optionsPanel, dummy, 0, 0, 2, 1, GridBagConstraints.HORIZONTAL, null, 1, 0);
    possibleCausesPanel = new CausesPanel();
    Utils.add(possibleCausesPanel, dummy, 0, 1, 2, 1, GridBagConstraints.BOTH, null, 1, 1.0);
    //"draw graph button"
    drawGraphButton = new JButton(JPResourceManager.getInstance().getString("drawGraph"));
    ActionListener drawGraphListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Resets the limit before drawing, so a new root starts at the configured default rather
        // than the size left by the previous graph.
        nodeLimit = DEFAULT_NODES;
        makeSelectedNodeRoot();
        setHelp(getHelp(drawGraphButton, e));
      }
    };
    drawGraphButton.addActionListener(drawGraphListener);
    drawGraphButton.setToolTipText(JPResourceManager.getInstance().getTooltip("drawGraph"));
    Utils.add(drawGraphButton, dummy, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, null, 0.5, 0);

    removedReferencesPanel = new RemovedReferencesPanel();
    Utils.add(removedReferencesPanel, dummy, 0, 3, 2, 1, GridBagConstraints.BOTH, null, 1, 1.0);

    // Afterwards the options are re-enabled from the model, since a cut that emptied the graph may
    // have disabled all three; option3 is always re-enabled.
    ActionListener restoreListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(e.getSource() == restoreButton) {
          restoreEdges();
        } else if(e.getSource() == restoreAllButton) {
          restoreAllEdges();
        }
        optionsPanel.option1.setEnabled(leakDoctor.canDoBoundaryAnalysis());
        optionsPanel.option2.setEnabled(leakDoctor.canDoCPAAnalysis());
        optionsPanel.option3.setEnabled(true);
      }
    };
    //restore button
    restoreButton = new JButton(JPResourceManager.getInstance().getString("restore"));
    Utils.add(restoreButton, dummy, 0, 4, 1, 1, GridBagConstraints.HORIZONTAL, null, 0.5, 0);
    restoreButton.setToolTipText(JPResourceManager.getInstance().getTooltip("restore"));
    //the restore all button
    restoreAllButton = new JButton(JPResourceManager.getInstance().getString("restoreAll"));
    Utils.add(restoreAllButton, dummy, 1, 4, 1, 1, GridBagConstraints.HORIZONTAL, null, 0.5, 0);
    restoreAllButton.setToolTipText(JPResourceManager.getInstance().getTooltip("restoreAll"));
    restoreButton.addActionListener(restoreListener);
    restoreAllButton.addActionListener(restoreListener);
    setupHelp(restoreButton, this);
    setupHelp(restoreAllButton, this);
    return dummy;
  }


  /**
   * Shows the leaking instance, the similar-object label (filled only for common parent analysis)
   * and the reevaluate button. The button starts disabled until maybeEnableReevaluate sees a
   * change.
   */
  public Component createTopPanel() {
    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());
    objectLabel = new JLabel(JPResourceManager.getInstance().getString("loiteringObject") + " : " + leakDoctor.getLeakingInstance());
    Utils.add(objectLabel, p, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, null, 0.3, 0.0);
    similarLabel = new JLabel();
    Utils.add(similarLabel, p, 2, 0, 1, 1, GridBagConstraints.HORIZONTAL, null, 0.7, 0.0);
    if(leakDoctor.getAnalysisType() == LeakDoctor.COMMON_PARENT_ANALYSIS) {
      updateSimilarObjectLabel();
    }
    reevaluateButton = new JButton(JPResourceManager.getInstance().getString("reevaluate"));
    p.add(reevaluateButton);
    Utils.add(reevaluateButton, p, 4, 0, 1, 1, GridBagConstraints.NONE, null, 0.0, 0.0);
    reevaluateButton.setToolTipText(JPResourceManager.getInstance().getTooltip("reevaluate"));
    reevaluateButton.setEnabled(false);
    reevaluateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        recalculate();
      }
    });
    setupHelp(reevaluateButton, this);
    return p;
  }

  /**
   * The browser starts on a model over the full LeakDoctor data and receives this view;
   * makeNodeRoot later swaps in narrower models. graphLabel is created here and must exist before
   * makeNodeRoot runs.
   */
  public Component createGraphPanel() {
    JPanel p = new JPanel(new BorderLayout());
    graphPanel = new LDRefGraphBrowser(this, new HMHeapModel(leakDoctor.getData()));
    p.add(graphPanel, BorderLayout.CENTER);
    p.add(graphLabel = new JLabel(""), BorderLayout.NORTH);
    p.add(createShowInfoPanel(), BorderLayout.SOUTH);
    p.setPreferredSize(new Dimension(800, 600));
    return p;
  }

  /**
   * Refills the causes list from the starting nodes of list and selects the first, then redraws
   * the graph from it. With resetLimit the node limit returns to DEFAULT_NODES first. A null list
   * returns early, before the list widget, labels or graph are updated.
   */
  private void updateRefList(HeapGraph list, boolean resetLimit) {
    if(resetLimit)
      nodeLimit = DEFAULT_NODES;
    possibleCauses.removeAllElements();
    if(list == null) return;

    Iterator it = list.getStartingNodes();
    if(it.hasNext()) {
      while(it.hasNext()) {
        HeapGraphNode next = (HeapGraphNode)it.next();
        possibleCauses.addElement(next);
      }
    }
    possibleCausesPanel.causesList.setListData(possibleCauses);
    if(possibleCauses.size() > 0) {
      possibleCausesPanel.causesList.setSelectedIndex(0);
    }
    // The similar-object label is filled and shown only for common parent analysis. The caption
    // uses the PossibleCausesLabel key for boundary and common parent analysis and the roots key
    // otherwise.
    if(leakDoctor.getAnalysisType() == LeakDoctor.COMMON_PARENT_ANALYSIS)
      updateSimilarObjectLabel();
    similarLabel.setVisible(leakDoctor.getAnalysisType() == LeakDoctor.COMMON_PARENT_ANALYSIS);
    String label = "";
    switch(leakDoctor.getAnalysisType()) {
      case LeakDoctor.BOUNDARY_ANALYSIS:
      case LeakDoctor.COMMON_PARENT_ANALYSIS:
        label = JPResourceManager.getInstance().getString("PossibleCausesLabel");
        break;
      default:
        label = JPResourceManager.getInstance().getString("roots");
        break;
    }
    possibleCausesPanel.refLabel.setText(label);
    //update graph
    makeSelectedNodeRoot();
  }

  private void updateSimilarObjectLabel() {
    // The leading spaces pad this label away from the object label beside it.
    StringBuffer s = new StringBuffer("        ");
    s.append(JPResourceManager.getInstance().getString("similarObject"));
    s.append(": ");
    s.append(leakDoctor.getCommonParent());
    similarLabel.setText(s.toString());
  }

  /**
   * Both buttons share one listener that tells them apart by source. The node label takes all
   * horizontal weight, which pushes the buttons in columns 12 and 13 to the right.
   */
  public Component createShowInfoPanel() {
    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());
    nodeLabel = new JLabel("");
    Utils.add(nodeLabel, p, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, null, 1.0, 0.0);
    ActionListener adjustListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        adjustNodeLimit(e.getSource() == showMoreButton);
      }
    };

    showLessButton = new JButton(JPResourceManager.getInstance().getString("showLess"));
    Utils.add(showLessButton, p, 12, 0, 1, 1, GridBagConstraints.NONE, null, 0.0, 0.0);
    setupHelp(showLessButton, this);
    showLessButton.addActionListener(adjustListener);
    showLessButton.setToolTipText(JPResourceManager.getInstance().getTooltip("showLess"));
    showMoreButton = new JButton(JPResourceManager.getInstance().getString("showMore"));
    Utils.add(showMoreButton, p, 13, 0, 1, 1, GridBagConstraints.NONE, null, 0.0, 0.0);
    setupHelp(showMoreButton, this);
    showMoreButton.addActionListener(adjustListener);
    showMoreButton.setToolTipText(JPResourceManager.getInstance().getTooltip("showMore"));
    return p;
  }

  private void adjustNodeLimit(boolean isShow) {
    setNodeLimit(isShow);
  }

  /**
   * Grows or shrinks the visible path by 20 percent of the current visible count, at least one
   * node. With 20 visible the step is 4, so show more asks for 24 and show less for 16. The cast
   * truncates: 7 visible gives step 1.4 and a request for 8 or 6. Counts are read back from the
   * model rather than taken from the request.
   */
  public void setNodeLimit(boolean isShow) {
    int currentLimit = leakDoctor.getVisiblePathNodes();
    double step = Math.max(1, GRAPH_DELTA * currentLimit);
    double delta = isShow ? step : -step;
    HMHeapModel newModel = leakDoctor.getPathBetweenMap(currentLimit + (int)delta, isShow);
    graphPanel.setModelRelayout(newModel);
    updateNodeCount(leakDoctor.getVisiblePathNodes(), leakDoctor.getTotalPathNodes());
  }

  public Component createHelpPanel() {
    helpPane = new JEditorPane();
    // The fixed preferred size keeps the help area 105 pixels tall whatever page is loaded.
    JScrollPane scrollPane = new JScrollPane(helpPane) {
      public Dimension getPreferredSize() {
        return new Dimension(600, 105);
      }
    };

    helpPane.setEditable(false);
    helpPane.setEditorKit(new HTMLEditorKit());
    return scrollPane;
  }

  /**
   * helpListener is created first because each create method calls setupHelp. createHelpPanel must
   * run before the setHelp call below. buttonHelp can only be filled once the buttons exist. The
   * view then hands itself to the heap console's view manager under OPEN_ACTION_NAME.
   */
  private void initGui() {
    helpListener = new HelpListener();
    setLayout(new BorderLayout());
    add(createLeftPanel(), BorderLayout.WEST);
    add(createTopPanel(), BorderLayout.NORTH);
    add(createHelpPanel(), BorderLayout.SOUTH);
    add(createGraphPanel(), BorderLayout.CENTER);
    //add buttons to the map
    buttonHelp.put(restoreAllButton, "on_click_restore_all.html");
    buttonHelp.put(restoreButton, "on_click_restore.html");
    buttonHelp.put(showLessButton, "on_click_show_less.html");
    buttonHelp.put(reevaluateButton, "on_click_reevaluate.html");
    //initial help
    String help = "";
    switch(leakDoctor.getAnalysisType()) {
      case LeakDoctor.COMMON_PARENT_ANALYSIS:
      case LeakDoctor.BOUNDARY_ANALYSIS:
        help = "on_open_with_possible_causes.html";
        break;
      default:
        help = "on_open_no_possible_causes.html";
        break;
    }
    setHelp(help);

    JPConsole.heap.getViewManager().replaceView(OPEN_ACTION_NAME, this);
  }

  ListModel getRemovedReferences() {
    return removedReferencesModel;
  }

  private void recalculate() {
    // Passes the worker's results to recalcFinished and always closes the progress dialog and wait
    // cursor afterwards, even if updating the view fails.
    LeakDoctorWorkerListener lis = new LeakDoctorWorkerListener() {
      public void finished(HeapGraph data, HeapGraph pathsBetween, HeapGraph rootNodes, int currentType) {
        try {
          recalcFinished(data, pathsBetween, rootNodes, currentType);
        } finally {
          progressDialog.dispose();
          JPApplication.appl.setWaitCursor(false);
        }
      }
    };
    recalcInBackground(lis);
  }

  /**
   * Shows the progress dialog and wait cursor, converts the selected option into the type code the
   * worker takes (option1 to 2, option2 to 1, option3 to 0), and starts the worker. progressDialog
   * is a field so the listener can dispose it.
   */
  private void recalcInBackground(LeakDoctorWorkerListener lis) {
    JPApplication.appl.setWaitCursor(true);
    progressDialog = new JPProgressDialog(HeapConstants.PERFORMING_ANALYSIS_MSG, HeapConstants.PERFORMING_ANALYSIS_TITLE);
    progressDialog.setVisible(true);
    int newType = 0;
    if(optionsPanel.option1.isSelected()) {
      newType = 2;
    } else if(optionsPanel.option2.isSelected()) {
      newType = 1;
    }
    LeakDoctorWorker worker = new LeakDoctorWorker(lis, leakDoctor, newType);
    worker.start();
  }

  /**
   * Stores the results in the model, disables reevaluate and records the removed set as evaluated.
   * If option3 was chosen, or the model ended with a type other than NO_ANALYSIS, the list
   * refreshes and keeps the node limit. If another option was chosen but the model ended with
   * NO_ANALYSIS, the limit resets and option3 is selected to match.
   */
  public void recalcFinished(HeapGraph data, HeapGraph pathsBetween, HeapGraph rootNodes, int currentType) {
    leakDoctor.setData(data, pathsBetween, rootNodes, currentType);
    if(leakDoctor.getAnalysisType() == LeakDoctor.COMMON_PARENT_ANALYSIS) {
      updateSimilarObjectLabel();
    }
    reevaluateButton.setEnabled(false);
    // A copy taken now, so later cuts and restores are compared against the set this result was
    // computed with.
    lastEvaluatedReferences = Arrays.asList(removedReferencesModel.toArray());
    if(optionsPanel.option3.isSelected() || (leakDoctor.getAnalysisType() != LeakDoctor.NO_ANALYSIS)) {
      updateRefList(leakDoctor.getActiveRouteMap(), false);
    } else {
      updateRefList(leakDoctor.getActiveRouteMap(), true);
      optionsPanel.option3.setSelected(true);
    }
    makeSelectedNodeRoot();
    enableAfterRecalc();
  }

  /**
   * Resets every control from the model and list selections. The radio selection follows the type
   * the model actually ended with, which can differ from the one requested.
   */
  private void enableAfterRecalc() {
    JList removedRefList = removedReferencesPanel.removedList;
    restoreAllButton.setEnabled(removedRefList.getSelectedIndex() != -1);
    restoreButton.setEnabled(removedRefList.getSelectedIndex() != -1);
    showMoreButton.setEnabled(percentage < 100);
    showLessButton.setEnabled(!leakDoctor.isLinearList());
    drawGraphButton.setEnabled(possibleCausesPanel.causesList.getSelectedIndex() != -1);
    switch(leakDoctor.getAnalysisType()) {
      case LeakDoctor.COMMON_PARENT_ANALYSIS:
        optionsPanel.option2.setSelected(true);
        break;
      case LeakDoctor.BOUNDARY_ANALYSIS:
        optionsPanel.option1.setSelected(true);
        break;
      default:
        optionsPanel.option3.setSelected(true);
        break;
    }
    optionsPanel.option1.setEnabled(leakDoctor.canDoBoundaryAnalysis());
    optionsPanel.option2.setEnabled(leakDoctor.canDoCPAAnalysis());
  }

  /**
   * Uses the single selected cause; with nothing selected the graph stays as it is.
   */
  private void makeSelectedNodeRoot() {
    HeapGraphNode root = (HeapGraphNode)possibleCausesPanel.causesList.getSelectedValue();
    if(root != null) {
      makeNodeRoot(root.getId(), getNodeLimit());
    }
  }

  /**
   * Asks the model for a graph rooted at node with at most limit nodes, relayouts the browser with
   * it, refreshes percentage, nodeLimit and the show buttons, then titles the graph with the
   * root's instance name.
   */
  private void makeNodeRoot(long node, int limit) {
    HMHeapModel model = leakDoctor.makeNodeRoot(node, limit);
    graphPanel.setModelRelayout(model);
    updateNodeCount(leakDoctor.getVisiblePathNodes(), leakDoctor.getTotalPathNodes());

    graphLabel.setText(new StringBuffer().append(JPResourceManager.getInstance().getString("refGraphFrom"))
            .append(" ").append(leakDoctor.getData().getInstanceName(node)).toString());
  }

  private final void updateNodeCount(int nodeCount, int totalCount) {
    // Integer arithmetic rounds down: 7 of 30 nodes gives 700 / 30 = 23. nodeLimit takes the
    // visible count, so the next redraw after a cut or restore keeps the current size.
    percentage = 100 * nodeCount / totalCount;
    nodeLimit = nodeCount;
    nodeLabel.setText(new StringBuffer().append(Integer.toString(percentage))
            .append(JPResourceManager.getInstance().getString("percentNodes")).toString());
    showMoreButton.setEnabled(nodeCount < totalCount);
    showLessButton.setEnabled(!leakDoctor.isLinearList());
  }

  /**
   * Loads each page once and reuses its Document from docs after that. A read failure posts a
   * warning with the exception message to the system message list.
   */
  private final void setHelp(URL u) {
    try {
      if(docs.get(u) != null) {
        setHelp((Document)docs.get(u));
      } else {
        helpPane.setPage(u);
        docs.put(u, helpPane.getDocument());
      }
    } catch(IOException e) {
      StringBuffer sb = new StringBuffer(JPResourceManager.getInstance().getString("LeakDoctorHelpReadError"));
      sb.append(": ");
      sb.append(e.getLocalizedMessage());
      sb.append("\n");
      SystemMessageList.getInstance().addToMessageList(new FormattedMsgJDK15(FormattedMsg.SEVERITY_WARNING, sb.toString()));
    }
  }

  /**
   * Skips setDocument when the document is already shown, so repeated events on one component do
   * not reset the pane.
   */
  final void setHelp(Document d) {
    if(d != helpPane.getDocument()) {
      helpPane.setDocument(d);
    }
  }

  /**
   * Resolves html through the system class loader; a null name, which helpers return for
   * components with no page, changes nothing.
   */
  private final void setHelp(String html) {
    if(html == null)
      return;
    URL u = ClassLoader.getSystemResource(html);
    setHelp(u);
  }

  private int getNodeLimit() {
    return nodeLimit;
  }

  /**
   * The model restores every edge first; the list, graph and reevaluate state change only if the
   * list had entries.
   */
  private void restoreAllEdges() {
    leakDoctor.restoreAllEdges();
    if(removedReferencesModel.size() > 0) {
      removedReferencesModel.removeAllElements();
      makeNodeRoot(leakDoctor.getRootId(), getNodeLimit());
      maybeEnableReevaluate();
    }
  }

  /**
   * Walks the selected indices from the end so the indices still to be read keep pointing at the
   * same entries. Example: selecting 1 and 3 in [a, b, c, d] restores d then b, leaving [a, c],
   * and the first selected index 1 then selects c.
   */
  private void restoreEdges() {
    int selIndices[] = removedReferencesPanel.removedList.getSelectedIndices();
    for(int i = selIndices.length - 1; i >= 0; i--) {
      HeapGraphEdge toRestore = (HeapGraphEdge)removedReferencesModel.getElementAt(selIndices[i]);
      removedReferencesModel.removeElement(toRestore);
      leakDoctor.restoreEdge(toRestore);
    }

    if(selIndices.length > 0) {
      makeNodeRoot(leakDoctor.getRootId(), getNodeLimit());
      selectNextRemovedReference(selIndices[0]);
    }
    maybeEnableReevaluate();
  }

  //when an edge is restored, select the next edge in the list
  private void selectNextRemovedReference(int selIndex) {
    // Clamps to the last entry: restoring index 2 of a three-item list leaves two items and
    // selects index 1. An empty list gets no selection.
    int max = removedReferencesModel.size();
    if(max > 0) {
      removedReferencesPanel.removedList.setSelectedIndex(Math.min(max - 1, selIndex));
    }
  }

  public int getTabLocation() {
    return TabLocations.LEAK_DOCTOR_VIEW_LOCATION;
  }

  /**
   * Returns the name of this view.
   */
  public String getViewName() {
    return OPEN_ACTION_NAME;
  }

  /**
   * Returns the tooltip for the tabbed view.
   */
  public String getTabTooltip() {
    return JPResourceManager.getInstance().getString("LeakDoctorViewTooltip");
  }

  public void initState() {
    graphPanel.initState();
  }

  /**
   * Writes the graph settings and releases the data held by this view.
   */
  public void storeState() {
    // Order matters: settings are written before the browser releases its references, and the
    // model drops its data before its field is cleared. The view cannot be used again once
    // graphPanel and leakDoctor are null.
    graphPanel.writeIni();
    graphPanel.releaseReferences();
    graphPanel = null;
    leakDoctor.nullData();
    leakDoctor = null;
    possibleCausesPanel = null;
    helpers = null;
  }

  /**
   * Returns the title shown in the tab.
   */
  public String getTabTitle() {
    return JPResourceManager.getInstance().getTitle(OPEN_ACTION_NAME);
  }

  /**
   * @return The Icon to show in the tab region.
   */
  public Icon getTabIcon() {
    return JPResourceManager.getInstance().getIcon(OPEN_ACTION_NAME);
  }

  /**
   * Indicates that this view is for a snapshot.
   */
  public boolean isSnapshotView() {
    return true;
  }

  /**
   * This view does not require a runtime.
   */
  public boolean isRuntimeView() {
    return false;
  }

  /**
   * Routes presses, clicks, focus and action events on registered components to their LeakHelper
   * and shows the page it names. A single click fires both mousePressed and mouseClicked; the
   * document check in setHelp(Document) keeps the second from reloading the pane.
   */
  class HelpListener implements FocusListener, ActionListener, MouseListener {
    public void focusGained(FocusEvent fe) {
      setHelp(fe);
    }

    public void mouseClicked(MouseEvent e) {
      setHelp(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
      setHelp(e);
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * The source must have been registered through setupHelp, because its helper is looked up by
     * component.
     */
    private void setHelp(EventObject e) {
      Component c = (Component)e.getSource();
      LeakHelper help = (LeakHelper)helpers.get(c);
      LeakDoctorView.this.setHelp(help.getHelp(c, e));
    }

    public void actionPerformed(ActionEvent e) {
      setHelp(e);
    }


    public void focusLost(FocusEvent fe) {
    }
  }

  /**
   * Shows the edges in removedReferencesModel; its help applies only to mouse events while an
   * entry is selected.
   */
  class RemovedReferencesPanel extends JPanel implements LeakHelper {
    JList removedList;

    public RemovedReferencesPanel() {
      super(new BorderLayout());
      JLabel l = new JLabel(JPResourceManager.getInstance().getString("removedReferences"));
      add(l, BorderLayout.NORTH);
      removedList = new JList(getRemovedReferences());
      setupHelp(removedList, this);
      JScrollPane removedRefScroller = new JScrollPane(removedList);
      add(removedRefScroller, BorderLayout.CENTER);
      removedList.addListSelectionListener(LeakDoctorView.this);
    }

    public String getHelp(Component c, EventObject e) {
      if(e instanceof MouseEvent && removedList.getSelectedIndex() != -1) {
        if(removedList.getModel().getSize() == 0) {
          //no help for empty removed list
          return null;
        }
        return "on_select_removed_references.html";
      }
      return null;
    }
  }

  /**
   * Single selection keeps makeSelectedNodeRoot working on one root. A double click redraws from
   * the selected cause with the default node limit and picks help exactly as the draw graph button
   * does.
   */
  class CausesPanel extends JPanel implements LeakHelper, MouseListener {
    JList causesList;
    JLabel refLabel;

    public CausesPanel() {
      super(new BorderLayout());
      refLabel = new JLabel(JPResourceManager.getInstance().getLabel("PossibleCauses"));
      add(refLabel, BorderLayout.NORTH);
      causesList = new JList();
      JScrollPane scroller = new JScrollPane(causesList);
      add(scroller, BorderLayout.CENTER);
      setupHelp(causesList, this);
      causesList.addListSelectionListener(LeakDoctorView.this);
      causesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      causesList.addMouseListener(this);
    }

    /**
     * The page follows the analysis type, and any type other than common parent or boundary keeps
     * the roots page; nothing is returned while no cause is selected.
     */
    public String getHelp(Component c, EventObject e) {
      if(causesList.getSelectedIndex() != -1) {
        String result = "on_select_root.html";
        switch(leakDoctor.getAnalysisType()) {
          case LeakDoctor.COMMON_PARENT_ANALYSIS:
            result = "on_select_pos_cause_commonparent.html";
            break;
          case LeakDoctor.BOUNDARY_ANALYSIS:
            result = "on_select_pos_cause_checkpoint.html";
            break;
        }
        return result;
      }
      return null;
    }

    public void mouseClicked(MouseEvent e) {
      if(e.getClickCount() >= 2) {
        nodeLimit = DEFAULT_NODES;
        makeSelectedNodeRoot();
        setHelp(
                !leakDoctor.isPathsBetweenNodes() ? "on_click_draw_graph_no_path.html" :
                        percentage == 100 ? "on_click_draw_graph_all_paths.html" : "on_click_draw_graph_some_paths.html");
      }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }
  }

  /**
   * Three mutually exclusive analysis choices. Choosing one starts a recalculation only when it
   * differs from the model's current analysis type, so reselecting the active option does nothing.
   * option1 is selected here before the listener is attached, and the view constructor then
   * matches the selection to the model.
   */
  class OptionsPanel extends JPanel implements LeakHelper {
    JRadioButton option1, option2, option3;

    public String getHelp(Component c, EventObject e) {
      return "on_select_investigation_options.html";
    }

    public OptionsPanel() {
      super(new GridLayout(0, 1));
      setBorder(BorderFactory.createTitledBorder(JPResourceManager.getInstance().getString("investigationOptions")));
      ButtonGroup group = new ButtonGroup();
      option1 = new JRadioButton(JPResourceManager.getInstance().getString("boundaryAnalysis"));
      option2 = new JRadioButton(JPResourceManager.getInstance().getString("cpaAnalysis"));
      option3 = new JRadioButton(JPResourceManager.getInstance().getString("refGraphRoot"));
      group.add(option1);
      group.add(option2);
      group.add(option3);
      add(option1);
      add(option2);
      add(option3);
      setupHelp(this, this);
      setupHelp(option1, this);
      setupHelp(option2, this);
      setupHelp(option3, this);
      option1.setSelected(true);
      //update the graph on option changed
      ActionListener al = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(e.getSource() == option1) {
            if(leakDoctor.getAnalysisType() != LeakDoctor.BOUNDARY_ANALYSIS) {
              recalculate();
            }
          } else if(e.getSource() == option2) {
            if(leakDoctor.getAnalysisType() != LeakDoctor.COMMON_PARENT_ANALYSIS) {
              recalculate();
            }
          } else if(e.getSource() == option3) {
            if(leakDoctor.getAnalysisType() != LeakDoctor.NO_ANALYSIS) {
              recalculate();
            }
          }
        }
      };
      option1.addActionListener(al);
      option2.addActionListener(al);
      option3.addActionListener(al);
    }
  }

  /**
   * Opens a LeakDoctor view for the instance selected in the instance detail view. The no-argument
   * constructor starts disabled and follows tab changes; the named constructor starts enabled and
   * does not listen.
   */
  public static class OpenAction extends BaseGraphModel.GraphAction implements SelectedViewListener {
    public OpenAction() {
      this(LeakDoctorView.OPEN_ACTION_NAME);
      setEnabled(false);
      JPConsole.heap.getViewManager().addSelectedListener(this);
    }

    public OpenAction(String name) {
      super(name);
      setEnabled(true);
    }

    /**
     * Returns 0 when the selected view is not an instance detail view.
     */
    public long getCurrentInstance() {
      JPTabbedView current = JPConsole.heap.getViewManager().getSelectedView();
      if(current instanceof HMInstanceDetailView) {
        return ((HMInstanceDetailView)current).getSelectedInstanceId();
      }
      return 0L;
    }

    /**
     * Handles only heap dump snapshots. When the root route map has one node or fewer, a message
     * is shown instead of a view. The new view registers itself in its constructor, so no
     * reference to it is kept here.
     */
    public void actionPerformed(ActionEvent e) {
      Snapshot current = JPConsole.heap.getCurrentSnapshot();
      if(current == null) return;
      if(!(current instanceof JPHeapDumpSnapshot)) return;
      JPHeapDumpSnapshot snapshot = (JPHeapDumpSnapshot)current;
      LeakDoctor model = new LeakDoctor(snapshot, getCurrentInstance());
      if(model.getRootRouteMap().getNodeCount() > 1) {
        Progress.finishProgress();
        new LeakDoctorView(model);
        Progress.finishProgress();
      } else {
        JOptionPane.showMessageDialog(JPApplication.appl.getTopFrame(),
                JPResourceManager.getInstance().getString("LD_GCable"),
                JPResourceManager.getInstance().getTitle("LD_GCable"),
                JOptionPane.INFORMATION_MESSAGE);
      }
    }

    /**
     * Enabled only while the current snapshot is a heap dump snapshot that contains a heap dump
     * and the selected tab's view name is instanceDetailView.
     */
    public void selectedTabChanged(JPTabbedView current) {
      if(current == null) {
        setEnabled(false);
        return;
      }
      Snapshot snap = JPConsole.heap.getCurrentSnapshot();
      if(snap instanceof JPHeapDumpSnapshot) {
        boolean enabled = false;
        if(snap != null) {
          enabled = (((JPHeapDumpSnapshot)snap).getHeapSnapshot()).containsHeapDump();
        }
        setEnabled(enabled && current.getViewName().equals("instanceDetailView"));
      } else {
        setEnabled(false);
      }
    }
  }
}
