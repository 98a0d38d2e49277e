/*
 * Shows deadlocks reported by the profiler as a tree in a tab, with each selected node's extended
 * info listed in a pane below it. The layout is one view-wide singleton. newTree installs a fresh
 * tree and two parallel queues, one of messages and one of objects. processMsg then takes the head
 * of those queues on the event dispatch thread and routes each deadlock, or each affected thread,
 * into the tree. createUI builds the split pane once per tree and selects the newest deadlock, so
 * newTree has to run before createUI or any addition, because until then deadlockTree is null. The
 * tree and the detail list can each be written out as reports.
 */
package com.klg.dratafen.profiler.deadlock;

import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPPopupMenu;
import com.klg.dratafen.components.JPSplitterWindow;
import com.klg.dratafen.components.JPTree;
import com.klg.dratafen.components.JPTreeNode;
import com.klg.dratafen.messages.JPMessage;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.report.HTMLReportWriter;
import com.klg.dratafen.report.PDFReportWriter;
import com.klg.dratafen.report.PrintReportGenerator;
import com.klg.dratafen.report.TextReportWriter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A DrataFen view for deadlocks.
 */
public class DeadlockView extends JPPanel implements JPTabbedView {

  /**
   * One name serves as the panel name, the view-manager key, the splitter name prefix and the
   * resource key for the tab title.
   */
  public static final String DEADLOCK_VIEW_NAME = "DeadlockView";
  /**
   * These localized labels are read once, when the class loads, and are used only to build the
   * node texts further down.
   */
  private static final String DEADLOCK_INFO_PREFIX = JPResourceManager.getInstance().getString("deadlockInfoPrefix");
  private static final String DEADLOCK_INFO_CAUSING_THREADS = JPResourceManager.getInstance().getString("deadlockInfoCausingThreads");
  private static final String DEADLOCK_INFO_AFFECTED_THREADS = JPResourceManager.getInstance().getString("deadlockInfoAffectedThreads");
  private static final String DEADLOCK_BLOCKED_BY = JPResourceManager.getInstance().getString("deadlockCausingBlockedBy");
  private static final String DEADLOCK_STALLED = JPResourceManager.getInstance().getString("deadlockAffectedStalled");
  private static final String LITTLE_THREAD = JPResourceManager.getInstance().getString("deadlockLittleThread"); //$NON-NLS-1$
  /**
   * Stays null until newTree runs, and each newTree call replaces it.
   */
  private DeadlockTree deadlockTree; //****SWING SPECIFIC****
  /**
   * Also serves as createUI's "already built" flag: null means the split pane still has to be
   * built, either for the first time or again after newTree removed it.
   */
  private JPSplitterWindow splitterPanel; //****SWING SPECIFIC****
  /**
   * Stays null until createUI runs; the tree methods check it before they select nodes or refill
   * the list.
   */
  private DeadlockExtendedInfo extendedInfo; //****SWING SPECIFIC****

  /**
   * Both queues are handed in by newTree and read first-in first-out by processMsg. An object is
   * taken only for the three message types it handles, so objectList has to hold exactly one
   * object for each such message, in the same order.
   */
  private Vector msgList; //for the unprocessed interleaved messages
  private Vector objectList; //for the unprocessed interleaved objects
  private static DeadlockView thisInstance;

  /**
   * Creates the instance on first use; synchronized so that concurrent callers get the same
   * object.
   */
  public static synchronized DeadlockView getInstance() {
    if (thisInstance == null)
      thisInstance = new DeadlockView();

    return thisInstance;
  }

  /**
   * The old split pane is removed and cleared here; otherwise createUI would find it non-null and
   * go on showing the tree that was just replaced.
   */
  public void newTree(Vector msgList, Vector objectList) {
    deadlockTree = new DeadlockTree(new JPTreeNode());
    this.msgList = msgList;
    this.objectList = objectList;
    
    if (splitterPanel != null) {
      remove(splitterPanel);
      splitterPanel = null;
    }
  }

  public DeadlockView() {
    super(DEADLOCK_VIEW_NAME);
  }

  /**
   * On later calls the build is skipped, but the newest deadlock is still selected again.
   * selectNewestDeadlock takes the root's last child, so the tree is expected to hold at least one
   * deadlock by then.
   */
  public void createUI() {
    if (splitterPanel == null) {
      setLayout(new BorderLayout()); //****SWING SPECIFIC****

      //create the UI components...
      splitterPanel = new JPSplitterWindow(DEADLOCK_VIEW_NAME + "Splitter"); //****SWING SPECIFIC****
      // The tree goes in the top pane and the detail list in the bottom pane, each inside its own
      // scroll pane.
      JScrollPane treePanel = new JScrollPane(deadlockTree); //****SWING SPECIFIC****
      splitterPanel.setTopComponent(treePanel); //****SWING SPECIFIC****
      extendedInfo = new DeadlockExtendedInfo(); //****SWING SPECIFIC****
      JScrollPane detailsPanel = new JScrollPane(extendedInfo); //****SWING SPECIFIC****
      splitterPanel.setBottomComponent(detailsPanel); //****SWING SPECIFIC****
      add(splitterPanel, BorderLayout.CENTER); //****SWING SPECIFIC****
    }

    //display the newest deadlock by default
    deadlockTree.selectNewestDeadlock();
    // The selection listener fires only when the selection changes, so this call fills the list
    // even when the newest deadlock was already selected.
    deadlockTree.displayExtendedInfo();
  }

  /**
   * Adds the deadlock and its causing threads, then repaints so they show at once.
   */
  public void addDeadlockToTree(Deadlock deadlock) {
    deadlockTree.addDeadlock(deadlock);
    deadlockTree.repaint(); //****SWING SPECIFIC****
  }

  public void addAffectedThreadToTree(Deadlock.ThreadDescription thread) {
    deadlockTree.addAffectedThread(thread);
    deadlockTree.repaint(); //****SWING SPECIFIC****
  }

  /**
   * Each call hands exactly one queued message to the event dispatch thread, and invokeLater keeps
   * calls in order. Example: msgList [end-deadlock, end-trace] and objectList [deadlock, thread]
   * give addDeadlockToTree(deadlock) and then addAffectedThreadToTree(thread). A message of any
   * other type is dropped without taking an object.
   */
  public void processMsg() {
    //Execute this code later, because it must be executed on the event dispatch thread!
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        final FormattedMsgJDK15 msg = (FormattedMsgJDK15) msgList.remove(0);
        // The deadlock has to be queued before its affected threads, because addAffectedThread
        // looks up nodes that addDeadlock registers.
        switch (msg.type) {
          case JPMessage.DEADLOCK_END_DEADLOCK_MSG:
            Deadlock deadlock = (Deadlock) objectList.remove(0);
            addDeadlockToTree(deadlock);
            break;
          case JPMessage.DEADLOCK_END_TRACE_MSG:
          case JPMessage.DEADLOCK_THREAD_NO_TRACE_MSG:
            Deadlock.ThreadDescription thread = (Deadlock.ThreadDescription) objectList.remove(0);
            addAffectedThreadToTree(thread);
            break;
        }
      }
    });
  }

  public int getTabLocation() {
    return TabLocations.DEADLOCK_VIEW_LOCATION;
  }

  public String getViewName() {
    return DEADLOCK_VIEW_NAME;
  }

  public String getTabTooltip() {
    return JPResourceManager.getInstance().getString("DeadlockViewTooltip");
  }

  public void initState() {
  }

  public void storeState() {
  }

  public String getTabTitle() {
    return JPResourceManager.getInstance().getTitle(DEADLOCK_VIEW_NAME);
  }

  public Icon getTabIcon() {
    return JPResourceManager.getInstance().getIcon(ShowDeadlockViewAction.ACTION_NAME);
  }

  /**
   * The view is offered during live profiling and not for snapshots.
   */
  public boolean isRuntimeView() {
    return true;
  }

  public boolean isSnapshotView() {
    return false;
  }

  public static class ShowDeadlockViewAction extends JPAction {
    public static final String ACTION_NAME = "showDeadlocks";

    public ShowDeadlockViewAction() {
      super(ACTION_NAME);
    }

    /**
     * Whether or not the view already exists, this builds the UI if needed, selects the newest
     * deadlock again and hands the singleton to the view manager.
     */
    static synchronized void show() {//****SWING SPECIFIC****
      // make the view appear
      if (JPConsole.prof.getViewManager().viewExists(DEADLOCK_VIEW_NAME)) {
        JPConsole.prof.getViewManager().showView(DEADLOCK_VIEW_NAME);
      }

      DeadlockView deadlockView = DeadlockView.getInstance();
      deadlockView.createUI();
      JPConsole.prof.getViewManager().addView(DeadlockView.thisInstance);
    }

    public void actionPerformed(ActionEvent actionEvent) {
      show();
    }
  }

  /**
   * The root is hidden; its children are deadlocks, their children are the causing threads, and
   * each affected thread is nested under the node of the thread that blocks it.
   */
  class DeadlockTree extends JPTree implements PDFReportWriter {

    final private JPTreeNode root;

    //****SWING SPECIFIC****
    public DeadlockTree(JPTreeNode node) {
      super(node);
      root = node;
      setRootVisible(false);
      setShowsRootHandles(true);

      // All three icons are null, so each row shows text only.
      final DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
      defaultRenderer.setLeafIcon(null);
      defaultRenderer.setOpenIcon(null);
      defaultRenderer.setClosedIcon(null);
      setCellRenderer(defaultRenderer);

      setPopupMenu(new TreePopupMenu());
      //Listen for when the selection changes.
      addTreeSelectionListener(new TreeSelectionListener() {
        public void valueChanged(TreeSelectionEvent e) {
          displayExtendedInfo();
        }
      });
    }

    /**
     * Every tree node's user object is one of the DeadlockNode subclasses. The call does nothing
     * when no node is selected or the list is not built yet, and otherwise scrolls the refilled
     * list back to its first row.
     */
    public void displayExtendedInfo() {
      //****SWING SPECIFIC****
      JPTreeNode selectedNode =
              (JPTreeNode) getLastSelectedPathComponent();

      if (selectedNode == null) return;

      if (extendedInfo != null) {
        DeadlockNode node = (DeadlockNode) selectedNode.getUserObject();
        extendedInfo.displayExtendedInfo(node);
        extendedInfo.ensureIndexIsVisible(0);//****SWING SPECIFIC****
      }
    }

    //****SWING SPECIFIC****
    public void selectNewestDeadlock() {
      if (extendedInfo != null) {
        JPTreeNode newestChild = (JPTreeNode) getModel().getChild(root, root.getChildCount() - 1);
        Object treePath[] = newestChild.getPath();
        setSelectionPath(new TreePath(treePath));
      }
    }

    /**
     * The deadlock node gets one child for each causing thread. makeVisible expands the ancestors
     * so the new rows show, and the final selection fires the listener, which fills the detail
     * list.
     */
    public void addDeadlock(Deadlock deadlock) {
      DeadlockInfoNode deadlockNode = new DeadlockInfoNode(deadlock);
      JPTreeNode node = new JPTreeNode();
      node.setUserObject(deadlockNode);
      root.add(node);
      makeVisible(new TreePath(node.getPath()));

      final List causingThreads = deadlock.getCausingThreads();
      for (int i = 0; i < causingThreads.size(); i++) {
        final Deadlock.ThreadDescription t = (Deadlock.ThreadDescription) causingThreads.get(i);
        DeadlockCausingThreadNode threadNode = new DeadlockCausingThreadNode(t);
        JPTreeNode threadJPTreeNode = new JPTreeNode();
        threadJPTreeNode.setUserObject(threadNode);
        node.add(threadJPTreeNode);
        // Records the thread's node in its description, so that addAffectedThread can later find
        // the parent for threads blocked by this one.
        t.setTreeNode(threadJPTreeNode);
        makeVisible(new TreePath(threadJPTreeNode.getPath()));
      }
      selectNewestDeadlock();
    }

    /**
     * The parent is whichever node was registered for the blocking thread's id, either a causing
     * thread or an affected thread added earlier, so chains nest deeper. The blocker has to be in
     * the tree already.
     */
    public void addAffectedThread(Deadlock.ThreadDescription thread) {
      JPTreeNode parent =
              thread.getDeadlockOwner().getTreeNodeForThread(thread.getThreadIdBlockingMe());
      DeadlockAffectedThreadNode threadNode = new DeadlockAffectedThreadNode(thread);
      JPTreeNode threadJPTreeNode = new JPTreeNode();
      threadJPTreeNode.setUserObject(threadNode);
      parent.add(threadJPTreeNode);
      thread.setTreeNode(threadJPTreeNode);
      makeVisible(new TreePath(threadJPTreeNode.getPath()));

      //update displayed info if the selected deadlock is the parent of this affected thread...
      JPTreeNode selectedNode =
              (JPTreeNode) getLastSelectedPathComponent();

      if (selectedNode == null) return;

      // When the owning deadlock node itself is selected, its info is shown again because adding
      // this thread may have changed it. A selected child node is not refreshed.
      if (selectedNode.getUserObject() instanceof DeadlockInfoNode && extendedInfo != null) {//****SWING SPECIFIC****
        if (((DeadlockInfoNode) selectedNode.getUserObject()).getDeadlockID() ==
                thread.getDeadlockOwnerID().intValue())
          extendedInfo.displayExtendedInfo((DeadlockNode) selectedNode.getUserObject());
      }
    }

    /**
     * Writes an underlined title and the (empty) preamble, then walks the tree from its hidden
     * root.
     */
    public void writePDFReport(JCDocument doc, JCFlow flow, Options options) {
      flow.setCurrentTextStyle(PrintReportGenerator.UNDERLINED_STYLE); //****SWING SPECIFIC****
      flow.newLine(); //****SWING SPECIFIC****
      flow.print(getDisplayName()); //****SWING SPECIFIC****
      flow.setCurrentTextStyle(PrintReportGenerator.DEFAULT_STYLE);
      flow.newLine(); //****SWING SPECIFIC****
      writePDFPreamble(doc, flow, options);

      flow.newLine();
      JPTreeNode rootNode = (JPTreeNode) getModel().getRoot(); //****SWING SPECIFIC****
      TreePath rootPath = new TreePath(rootNode);

      //Now print each node, with level indention
      printNode(flow, rootPath, false);
    }


    /**
     * Walks the tree depth-first without printing the root. Indent depth is path length minus two:
     * a deadlock (length 2) prints bare, a causing thread (3) prints after "|--", and a thread
     * under it (4) after "|----".
     */
    private void printNode(JCFlow flow,
                           TreePath nodePath, boolean indentNode) {
      //the root is not visible, so indent by one less than the nodePath count
      JPTreeNode node = (JPTreeNode) nodePath.getLastPathComponent();

      if (indentNode) {
        //to show where each node is indented to go left or right, draw a "|"
        //unless the root node is being drawn
        int indentAmount = nodePath.getPathCount() - 2;

        //don't draw '|' if we are dealing with the same level as the root
        if (indentAmount != 0) flow.print("|");

        for (int i = 0; i < indentAmount; i++)
          flow.print("--");  //each "--" will represent one indention

        flow.print(node.toString());
        flow.newLine();
      }

      //children of a collapsed node are not printed
      if (!isExpanded(nodePath)) return;

      //get the child nodes and print them
      int children = getModel().getChildCount(node); //****SWING SPECIFIC****


      // The children of a collapsed node are skipped, so the report matches what is expanded on
      // screen.
      for (int i = 0; i < children; i++) {
        // Call yourself for all child nodes
        printNode(flow, nodePath.pathByAddingChild((JPTreeNode)
                getModel().getChild(node, i)), true);
      }
    }

    public String getDisplayName() {
      return JPResourceManager.getInstance().getLabel("deadlockTree");
    }

    public void writePDFPreamble(JCDocument doc, JCFlow flow, Options options) {
      //no preamble needed
    }

    /**
     * The tree counts as printable even when it holds no deadlocks.
     */
    public boolean isPDFable() {
      return true;
    }
  }


  /**
   * Only the subclasses below are stored in the tree, and each one overrides this to return its
   * own info.
   */
  class DeadlockNode {
    public Vector getExtendedInfo() {
      return null;
    }
  }

  class DeadlockInfoNode extends DeadlockNode {
    final private Deadlock deadlock;

    public DeadlockInfoNode(Deadlock deadlock) {
      this.deadlock = deadlock;
    }

    public int getDeadlockID() {
      return deadlock.getDeadlockID();
    }

    /**
     * Example text: prefix, space, "2", space, causing label, ", ", "1", space, affected label.
     */
    public String toString() {
      StringBuffer buf = new StringBuffer(100);
      buf.append(DEADLOCK_INFO_PREFIX);
      buf.append(' ');
      buf.append(deadlock.getNumCausingThreads());
      buf.append(' ');
      buf.append(DEADLOCK_INFO_CAUSING_THREADS);
      buf.append(", ");
      buf.append(deadlock.getNumAffectedThreads());
      buf.append(' ');
      buf.append(DEADLOCK_INFO_AFFECTED_THREADS);

      return buf.toString();
    }

    public Vector getExtendedInfo() {
      return deadlock.getExtendedInfo();
    }
  }

  class DeadlockCausingThreadNode extends DeadlockNode {
    final private Deadlock.ThreadDescription thread;

    public DeadlockCausingThreadNode(Deadlock.ThreadDescription thread) {
      this.thread = thread;
    }

    /**
     * Gives: thread label "A" blocked-by label thread label "B", where A is this thread's name and
     * B is the name of its blocker.
     */
    public String toString() {
      StringBuffer buf = new StringBuffer(100);
      buf.append(LITTLE_THREAD);
      buf.append(" \"");
      buf.append(thread.getName());
      buf.append("\" ");
      buf.append(DEADLOCK_BLOCKED_BY);
      buf.append(' ');
      buf.append(LITTLE_THREAD);
      buf.append(" \"");
      buf.append(thread.getThreadNameBlockingMe());
      buf.append('"');

      return buf.toString();
    }

    public Vector getExtendedInfo() {
      return thread.getExtendedInfo();
    }
  }

  class DeadlockAffectedThreadNode extends DeadlockNode {
    final private Deadlock.ThreadDescription thread;

    public DeadlockAffectedThreadNode(Deadlock.ThreadDescription thread) {
      this.thread = thread;
    }

    /**
     * Same layout as a causing-thread row, but with the stalled label in place of the blocked-by
     * label.
     */
    public String toString() {
      StringBuffer buf = new StringBuffer(100);
      buf.append(LITTLE_THREAD);
      buf.append(" \"");
      buf.append(thread.getName());
      buf.append("\" ");
      buf.append(DEADLOCK_STALLED);
      buf.append(' ');
      buf.append(LITTLE_THREAD);
      buf.append(" \"");
      buf.append(thread.getThreadNameBlockingMe());
      buf.append('"');

      return buf.toString();
    }

    public Vector getExtendedInfo() {
      return thread.getExtendedInfo();
    }
  }

  /**
   * The menu holds one entry, looked up by its key.
   */
  protected static class TreePopupMenu extends JPPopupMenu {
    public TreePopupMenu() {
      addMenu("NoCSVSaveTable");
    }
  }

  /**
   * Lists the extended info of the selected tree node, and exports exactly what the list holds at
   * that moment as text, HTML or PDF.
   */
  class DeadlockExtendedInfo extends JList implements PDFReportWriter, TextReportWriter, HTMLReportWriter {

    /**
     * The exports cast every element to String, so the info vectors are expected to hold strings.
     */
    final private DefaultListModel model = new DefaultListModel();

    public DeadlockExtendedInfo() {
      setModel(model);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      //set a non-bolded version of the table font
      Font theFont = getFont();
      // Keeps the inherited face and size but makes it plain.
      Font newFont = new Font(theFont.getName(), Font.PLAIN, theFont.getSize());
      setFont(newFont);

      // The renderer ignores isSelected and focus, so every row uses the list's own colors, font
      // and a no-focus border.
      setCellRenderer(new DefaultListCellRenderer() {
        public Component getListCellRendererComponent(JList list, Object value, int modelIndex,
                                                      boolean isSelected, boolean cellHasFocus) {

          this.setComponentOrientation(list.getComponentOrientation());
          this.setBackground(list.getBackground());
          this.setForeground(list.getForeground());

          this.setIcon(null);

          this.setText((value == null) ? "" : value.toString());

          this.setEnabled(list.isEnabled());
          this.setFont(list.getFont());
          this.setBorder(noFocusBorder);

          return this;
        }
      });

      // Together with the renderer, this keeps a selected row looking like every other row.
      setSelectionBackground(getBackground());
    }

    /**
     * Replaces the whole contents rather than appending to them.
     */
    public void displayExtendedInfo(DeadlockNode node) {
      Vector info = node.getExtendedInfo();
      model.clear();
      for (int i = 0; i < info.size(); i++) {
        model.addElement(info.elementAt(i));
      }
      repaint();
    }

    public void writeTextReport(BufferedWriter bufferedWriter) throws IOException {
      String name = getDisplayName();
      bufferedWriter.write(name);
      bufferedWriter.newLine();
      // The underline has as many dashes as the heading has characters; for example, a
      // 13-character heading gets 13 dashes.
      for (int i = 0; i < name.length(); i++) { // write the correct underline
        bufferedWriter.write("-");
      }
      bufferedWriter.newLine();
      bufferedWriter.newLine();

      String preamble = getTextExportPreamble();
      if (preamble != null) {
        bufferedWriter.write(preamble);
        bufferedWriter.newLine();
      }
      for (int i = 0; i < model.size(); i++) {
        bufferedWriter.write((String) model.get(i));
        bufferedWriter.newLine();
      }
    }

    public String getTextExportPreamble() {
      return null;
    }

    public boolean isExportableToText() {
      return true;
    }

    public boolean isExportableToHTML() {
      return true;
    }

    /**
     * Each row is escaped for HTML and followed by a line break inside a single paragraph.
     */
    public void writeHTMLReport(BufferedWriter bufferedWriter) {
      StringBuffer buf = new StringBuffer();
      buf.append("<h4>");
      buf.append(getDisplayName());
      buf.append("</h4>");
      JPUtil.writeLine(bufferedWriter, buf.toString());

      String preamble = getHTMLExportPreamble();
      if (preamble != null) {
        JPUtil.writeLine(bufferedWriter, preamble);
      }

      JPUtil.writeLine(bufferedWriter, "<p>");

      for (int i = 0; i < model.size(); i++) {
        JPUtil.writeLine(bufferedWriter, JPUtil.replaceSpecialHTMLchars((String) model.get(i)));
        JPUtil.writeLine(bufferedWriter, "<br />");

      }
    }

    public String getHTMLExportPreamble() {
      return null;
    }

    public void writePDFReport(JCDocument jcDocument, JCFlow jcFlow, Options options) {
      jcFlow.setCurrentTextStyle(PrintReportGenerator.UNDERLINED_STYLE);
      jcFlow.newLine();
      jcFlow.print(getDisplayName());
      jcFlow.setCurrentTextStyle(PrintReportGenerator.DEFAULT_STYLE);
      jcFlow.newLine();
      writePDFPreamble(jcDocument, jcFlow, options);

      jcFlow.newLine();
      for (int i = 0; i < model.size(); i++) {
        jcFlow.print((String) model.get(i));
        jcFlow.newLine();
      }
    }

    public String getDisplayName() {
      return JPResourceManager.getInstance().getLabel("extendedInfo");
    }

    public void writePDFPreamble(JCDocument doc, JCFlow flow, Options options) {
      //no preamble needed
    }

    //can only print if a part of the tree has been selected (and cause us to get loaded with values)
    public boolean isPDFable() {
      // Reads the view's current tree, so after newTree this reflects the new tree's selection.
      TreePath path = deadlockTree.getSelectionPath();

      if (path == null) return false;
      else return true;
    }
  }
}
