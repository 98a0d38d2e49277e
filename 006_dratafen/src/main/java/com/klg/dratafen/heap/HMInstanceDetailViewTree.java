package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.components.JPButton;
import com.klg.dratafen.components.JPInfoTextField;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPPopupMenu;
import com.klg.dratafen.components.JPTree;
import com.klg.dratafen.components.JPTreeNode;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.options.DisplayDataOptions;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.profheap.ProfHeapCommonSourceView;
import com.klg.dratafen.report.PDFReportWriter;
import com.klg.dratafen.report.PrintReportGenerator;
import com.raldaro.commonui.settings.SettingsEvent;
import com.raldaro.commonui.settings.SettingsListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The tree display inside the Instance Detail View frame.  This includes the
 * Referrer and Reference trees.
 */
public class HMInstanceDetailViewTree extends JPPanel implements ActionListener
{
    /**
     * These values are also the indexes in the tree type combo box.
     */
    public static final int REFERRER_TREE = 0;
    public static final int REFERENCE_TREE = 1;

    private static Icon rootIcon;
    private static Icon staticRootIcon;
    private static Icon objInUseCaseIcon;
    private static Icon objOutsideUseCaseIcon;
    private static Icon blankIcon;
    private static Icon circularReferenceIcon;

    private Box cumulativeStatPanel;
    private JPInfoTextField cumulativeMemoryResult;
    private JPButton calculateTotalMemoryButton;
    private DetailViewTree refTree;
    private JScrollPane treePane;
    private int currentTreeType;
    /**
     * 0 means that no instance is shown.
     */
    private long rootAbstractId = 0;    // nothing at startup.
    private JComboBox treeType;
    private final String[] treeTypeList = {JPResourceManager.getInstance().getLabel("referrerTree"), JPResourceManager.getInstance().getLabel("referenceTree")};
    private HeapDataSource data;
    private HMInstanceDetailView ownerIDV;

    static
    {
        JPResourceManager resMgr = JPResourceManager.getInstance();
        rootIcon = resMgr.getIcon("root");
        staticRootIcon = resMgr.getIcon("staticRoot");
        objInUseCaseIcon = resMgr.getIcon("inusecase");
        objOutsideUseCaseIcon = resMgr.getIcon("outsideusecase");
        blankIcon = resMgr.getIcon("blankTreeIcon");
        circularReferenceIcon = resMgr.getIcon("circularReference");
    }

    public HMInstanceDetailViewTree(HMInstanceDetailView owner, HeapDataSource data)
    {
        this.setLayout(new BorderLayout());
        this.data = data;
        this.ownerIDV = owner;
        // The referrer tree is offered only when a heap dump is present. Without one, there is no
        // type selector and the view stays on the reference tree.
        this.currentTreeType = data.containsHeapDump() ? REFERRER_TREE : REFERENCE_TREE;

        if (data.containsHeapDump())
        {
            JPPanel treeTypePanel = new JPPanel();
            treeTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT));

            treeTypePanel.add(new JPLabel("treeType"));
            this.treeType = new JComboBox();

            for (int i = 0; i < this.treeTypeList.length; i++)
            {
                this.treeType.addItem(this.treeTypeList[i]);
            }
            this.treeType.setEditable(false);
            treeTypePanel.add(this.treeType, BorderLayout.EAST);
            this.treeType.addActionListener(this);
            this.add(treeTypePanel, BorderLayout.NORTH);
        }
        this.cumulativeStatPanel = new Box(BoxLayout.X_AXIS);
        this.cumulativeStatPanel.setBorder(new EmptyBorder(2, 3, 2, 3));
        JPLabel tmpLabel = new JPLabel("totalMemory", 13);
        tmpLabel.setInsets(new Insets(0, 0, 0, 3));
        this.cumulativeStatPanel.add(tmpLabel);

        this.cumulativeMemoryResult = new JPInfoTextField("-- / --", 40, this.getBackground());
        this.cumulativeStatPanel.add(cumulativeMemoryResult);

        calculateTotalMemoryButton = new JPButton("totalMemoryCalculate");
        this.calculateTotalMemoryButton.addActionListener(this);
        this.cumulativeStatPanel.add(calculateTotalMemoryButton);

        // The initial root has no user object, so nothing can be shown or selected until resetTree
        // installs a real root.
        this.refTree = new DetailViewTree(new JPTreeNode());      // create an empty tree initially

        this.treePane = new JScrollPane();
        this.treePane.setViewportView(this.refTree);
        this.add(this.treePane, BorderLayout.CENTER);
        this.add(this.cumulativeStatPanel, BorderLayout.SOUTH);
    }

    /**
     * Reset the tree for the selected instance.  Check to see if the instance
     * has changed before doing anything.
     *
     * @param   i   The instance id.
     */
    public void resetTree(long i)
    {
        // The tree is rebuilt only when a different instance is passed. At startup rootAbstractId
        // is 0, so resetTree(0) leaves the empty initial tree unchanged.
        if (i != this.rootAbstractId)
        {
            this.refTree.resetTree(i);
        }
    }

    /**
     * When the Instance Detail View frame has been opened, set up all of the
     * listeners.
     */
    public void frameOpened()
    {
        // Each registration here is undone in frameClosed.
        ToolTipManager.sharedInstance().registerComponent(this.refTree);
        JPApplication.appl.addListeners(this);
        DrataFen.app.getOptions().getDisplayDataOptions().addSettingsListener(this.refTree);
    }

    /**
     * When the Instance Detail View frame has been closed, clean up all of the
     * listeners.
     */
    public void frameClosed()
    {
        if (this.refTree != null)
        {
            // Clean up the tree and release all of the children. The tree gets an empty root,
            // since its nodes name instances through data, which is released below while the
            // tree may still be laid out as its tab is removed.
            ((JPTreeNode)this.refTree.getModel().getRoot()).removeAllChildren();
            ((DefaultTreeModel)this.refTree.getModel()).setRoot(new JPTreeNode());

            // The tooltip and settings listeners are removed before refTree is set to null,
            // because removing them needs the reference.
            ToolTipManager.sharedInstance().unregisterComponent(this.refTree); // Remove tooltips
            DrataFen.app.getOptions().getDisplayDataOptions().removeSettingsListener(this.refTree);	// remove config listener

            this.refTree.cleanPopupMenus();
            this.refTree = null;
        }

        JPApplication.appl.removeListeners(this); // remove update listener
        this.data = null;
    }

    /**
     * Has to listen to actions from the Tree Type combo box and the Calculate
     * Total Memory button.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == this.treeType)
        {
            // The selected index is used directly as the tree type, so the order of treeTypeList
            // must match REFERRER_TREE = 0 and REFERENCE_TREE = 1.
            int newTreeType = this.treeType.getSelectedIndex();

            if (this.currentTreeType != newTreeType)
            {
                this.currentTreeType = newTreeType;
                // A change of tree type rebuilds for the same instance, so it calls the inner
                // resetTree directly and bypasses the outer same-id check.
                this.refTree.resetTree(this.rootAbstractId);
            }
        }
        else if (e.getSource() == calculateTotalMemoryButton)
        {
            // Memory totals exist only for reference nodes; the cast in calculateCumulativeMemory
            // would fail on a referrer node.
            if (this.currentTreeType == REFERENCE_TREE)
            {
                JPTreeNode node = this.refTree.getSelectedNode();

                if (node != null)
                    this.refTree.calculateCumulativeMemory(node);
            }
        }
    }

    /**
     * This class controls the popup menu on the trees within the Instance Detail
     * View.  Its items come from the popup resource named by the constructor
     * argument.
     */
    protected class TreePopupMenu extends JPPopupMenu
    {
        public TreePopupMenu(final String treeType)
        {
            super();

            // The popup resource is a comma-separated list of item names. A separator and the
            // table-save submenu follow it.
            this.addItems(JPResourceManager.getInstance().getPopup(treeType).split(","));
            this.addItems(new String[]{"-"});
            this.addMenu("NoCSVSaveTable");
        }

        public void actionPerformed(ActionEvent e)
        {
            String ae = e.getActionCommand();

            if (ae.equals("treeSource") || ae.equals("treeMakeRoot"))
            {
                TreePath path = HMInstanceDetailViewTree.this.refTree.getSelectionPath();

                if (path != null)
                {
                    JPTreeNode selectedNode = (JPTreeNode)path.getLastPathComponent();
                    DetailTreeNode node = (DetailTreeNode)selectedNode.getUserObject();

                    if (ae.equals("treeSource"))
                    {
                        long classId = HMInstanceDetailViewTree.this.data.getInstanceClassId(node.getInstanceId());
                        ProfHeapCommonSourceView.Action.show(HMInstanceDetailViewTree.this.data.getJPClass(classId));
                    }
                    else // treeMakeRoot
                    {
                        HMInstanceDetailViewTree.this.ownerIDV.addInstanceToTable(node.getInstanceId());
                    }
                }
            }
            else if (ae.equals("treeAllocatedAtSource"))
            {
                // This uses allocation row 0, which the tree's selection listener selects whenever
                // the selection changes.
                HMInstanceDetailViewTree.this.ownerIDV.showSourceForAllocationPanelRow(0);
            }
        }
    }

    /**
     * Each node in the tree has a shared body of code.  The children of the
     * base node are either Referrers or References depending upon the type of
     * tree.
     */
    public class DetailTreeNode
    {
        protected long instanceId;
        protected long parentId;
        protected int indexIntoReferences;
        protected boolean nodePreviouslyExpanded;

        public DetailTreeNode(long instanceId, long parentId, int indexIntoReferences)
        {
            this.instanceId = instanceId;
            this.parentId = parentId;
            this.indexIntoReferences = indexIntoReferences;
            this.nodePreviouslyExpanded = false;
        }

        public long getInstanceId()
        {
            return this.instanceId;
        }

        public boolean isNodePreviouslyExpanded()
        {
            return this.nodePreviouslyExpanded;
        }

        public void setNodePreviouslyExpanded(boolean b)
        {
            this.nodePreviouslyExpanded = b;
        }
    }

    /**
     * There can be Referrers to each Referrer in the Referrer Tree.
     */
    public class DetailTreeReferrerNode extends DetailTreeNode
    {
        public DetailTreeReferrerNode(long instanceId, long parentId, int indexIntoReferences)
        {
            super(instanceId, parentId, indexIntoReferences);
        }

        public String toString()
        {
            String suffix;
            String pkg;
            boolean showPackages = DrataFen.app.getOptions().getDisplayDataOptions().getShowPackageNames();

            // The root node and GC roots show only the instance name, with no field and no
            // package.
            if ((this.parentId == 0) || HMInstanceDetailViewTree.this.data.isRoot(this.getInstanceId()))
            {
                suffix = "";
                pkg = "";
            }
            else
            {
                if (HMInstanceDetailViewTree.this.data.containsFieldInfo())
                {
                    // For a referrer node, the field belongs to this node's own instance (the
                    // referrer), at the index found in addReferrerChildren. For example, this
                    // gives "pkg.Name (field)".
                    suffix = new StringBuffer().append(" (").append(HMInstanceDetailViewTree.this.data.getInstanceFieldName(this.instanceId, this.indexIntoReferences)).append(")").toString();
                }
                else
                {
                    suffix = "<unknown>";
                }
                pkg = showPackages ? HMInstanceDetailViewTree.this.data.getInstancePackage(this.getInstanceId()) : "";
                if ((pkg != null) && (pkg.length() != 0))
                    pkg = new StringBuffer().append(pkg).append(".").toString();
            }

            return new StringBuffer()
                        .append(pkg)
                        .append(HMInstanceDetailViewTree.this.data.getInstanceName(this.getInstanceId()))
                        .append(suffix)
                        .toString();
        }
    }

    /**
     * There can be References to each Reference in the Reference Tree.
     */
    class DetailTreeReferenceNode extends DetailTreeNode
    {
        private long cumulativeMemory;
        private long pinnedMemory;
        private boolean cumulativeMemorySet;

        public DetailTreeReferenceNode(long instanceId, long parentId, int indexIntoReferences)
        {
            super(instanceId, parentId, indexIntoReferences);
        }

        public boolean isCumulativeMemorySet()
        {
            return this.cumulativeMemorySet;
        }

        public long getCumulativeMemory()
        {
            return this.cumulativeMemory;
        }

        public long getPinnedMemory()
        {
            return this.pinnedMemory;
        }

        public void setCumulativeMemory(long mem)
        {
            this.cumulativeMemory = mem;
            this.cumulativeMemorySet = true;
        }

        public void setPinnedMemory(long mem)
        {
            this.pinnedMemory = mem;
            // Either setter marks the node as calculated.
            this.cumulativeMemorySet = true;
        }

        public String toString()
        {
            String prefix;
            String pkg;
            boolean showPackages = DrataFen.app.getOptions().getDisplayDataOptions().getShowPackageNames();

            // The root node and GC roots show only the instance name, with no field and no
            // package.
            if ((this.parentId == 0) || HMInstanceDetailViewTree.this.data.isRoot(this.getInstanceId()))
            {
                prefix = "";
                pkg = "";
            }
            else
            {
                if (HMInstanceDetailViewTree.this.data.containsFieldInfo())
                {
                    // For a reference node, the field belongs to the parent (the holder), so
                    // parentId is used, not instanceId. The trailing space gives " (field)
                    // pkg.Name".
                    prefix = new StringBuffer().append(" (").append(HMInstanceDetailViewTree.this.data.getInstanceFieldName(this.parentId, this.indexIntoReferences)).append(")").append(' ').toString();
                }
                else
                {
                    prefix = "<unknown>";
                }
                pkg = showPackages ? HMInstanceDetailViewTree.this.data.getInstancePackage(this.getInstanceId()) : "";
                if ((pkg != null) && (pkg.length() != 0))
                    pkg = new StringBuffer().append(pkg).append(".").toString();
            }
            return new StringBuffer()
                        .append(prefix)
                        .append(pkg)
                        .append(HMInstanceDetailViewTree.this.data.getInstanceName(this.getInstanceId()))
                        .toString();
        }
    }

    /**
     * Calculates the cumulative and pinned memory of a reference node in the
     * background and shows the result.
     */
    public class CumulativeMemThread implements Runnable
    {
        private DetailTreeReferenceNode node;
        private HMIDVCalculateStatusDialog dialog;

        public void setNode(DetailTreeReferenceNode node)
        {
            this.node = node;
        }

        public void setDialog(HMIDVCalculateStatusDialog dialog)
        {
            this.dialog = dialog;
        }

        public void run()
        {
            MDSession.SizeInfo sizeInfo = HMInstanceDetailViewTree.this.data.getCumulativeMemory(this.node.getInstanceId(), this.dialog);

            // The node, the text and the button change, and the dialog closes, only when a result
            // comes back.
            if (sizeInfo != null)
            {
                this.node.setCumulativeMemory(sizeInfo.getCumulativeSize());
                this.node.setPinnedMemory(sizeInfo.getKeepAliveSize());
                final String smem = MemoryAnalysis.formatMemory(sizeInfo.getCumulativeSize());
                final String pmem = MemoryAnalysis.formatMemory(sizeInfo.getKeepAliveSize());

                // On the event thread: the button must not race the click that is still ending
                // there, and the dialog is closed after it has shown.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        HMInstanceDetailViewTree.this.cumulativeMemoryResult.setText(new StringBuffer().append(smem).append(" / ").append(pmem).toString());
                        // Once stored, the result is reused for this node, so the button is turned off.
                        HMInstanceDetailViewTree.this.calculateTotalMemoryButton.setEnabled(false);
                        if (CumulativeMemThread.this.dialog != null)
                        {
                            CumulativeMemThread.this.dialog.dispose();
                        }
                    }
                });
            }
        }
    }

    /**
     * The tree used to show either References or Referrers depending on its state.
     */
    class DetailViewTree extends JPTree implements PDFReportWriter, SettingsListener, JPApplication.UpdateListener
    {
        private final TreePopupMenu refTreePopup;
        private TreePopupMenu treePopup;
        private boolean showPackageNames;
        private JPTreeNode refRoot;

        public DetailViewTree(JPTreeNode root)
        {
            super(root);

            this.setRootVisible(true);
            this.setShowsRootHandles(true);

            this.refTreePopup = new TreePopupMenu("instanceDetailViewSwitchTo");

            // This is kept so settingsChanged can tell whether the package-name option really
            // changed.
            this.showPackageNames = DrataFen.app.getOptions().getDisplayDataOptions().getShowPackageNames();

            this.addTreeWillExpandListener(new TreeWillExpandListener()
            {
                public void treeWillExpand(javax.swing.event.TreeExpansionEvent treeExpansionEvent)
                {
                    JPTreeNode selectedNode = (JPTreeNode)treeExpansionEvent.getPath().getLastPathComponent();
                    DetailTreeNode node = (DetailTreeNode)selectedNode.getUserObject();

                    // don't expand a node if it has been expanded previously
                    if (node.isNodePreviouslyExpanded())
                        return;

                    // The fake child added by addReferrerNode/addReferenceNode must go before the
                    // real children are filled in. Nodes already expanded keep their children, so
                    // collapsing and re-expanding never reloads them.
                    selectedNode.removeAllChildren();
                    if (HMInstanceDetailViewTree.this.currentTreeType == REFERRER_TREE)
                        addReferrerChildren(selectedNode);
                    else if (HMInstanceDetailViewTree.this.currentTreeType == REFERENCE_TREE)
                        addReferenceChildren(selectedNode);
                }

                public void treeWillCollapse(javax.swing.event.TreeExpansionEvent treeExpansionEvent)
                {
                }
            });

            this.addTreeSelectionListener(new TreeSelectionListener()
            {
                public void valueChanged(TreeSelectionEvent e)
                {
                    // This is null when the selection is cleared, for example while the root is
                    // being replaced.
                    TreeNode root = (TreeNode)DetailViewTree.this.getLastSelectedPathComponent();

                    if (root == null)
                        return;
                    DetailTreeNode selectedNode = (DetailTreeNode)((JPTreeNode)root).getUserObject();

                    // Always reset to the selected instance when a new selection is made; it is
                    // the console's current instance, which the graph actions open on.
                    JPConsole.heap.setCurrentInstanceID(selectedNode.getInstanceId());
                    HMInstanceDetailViewTree.this.ownerIDV.setAllocationData(selectedNode.getInstanceId());
                    // Row 0 is selected to match the new instance; treeAllocatedAtSource reads
                    // that same row.
                    HMInstanceDetailViewTree.this.ownerIDV.selectAllocationPanelRow(0);

                    if (HMInstanceDetailViewTree.this.currentTreeType == REFERENCE_TREE)
                    {
                        JPTreeNode selectedJPNode = (JPTreeNode)root;

                        // A circular node shows no totals and cannot be calculated.
                        if (selectedJPNode.getIcon() == circularReferenceIcon)
                        {
                            HMInstanceDetailViewTree.this.cumulativeMemoryResult.setText("--/--");

                            HMInstanceDetailViewTree.this.calculateTotalMemoryButton.setEnabled(false);
                        }
                        else if (((DetailTreeReferenceNode)selectedNode).isCumulativeMemorySet())
                        {
                            DetailTreeReferenceNode refNode = (DetailTreeReferenceNode)selectedNode;
                            String smem = MemoryAnalysis.formatMemory(refNode.getCumulativeMemory());
                            String pmem = MemoryAnalysis.formatMemory(refNode.getPinnedMemory());

                            HMInstanceDetailViewTree.this.cumulativeMemoryResult.setText(new StringBuffer().append(smem).append(" / ").append(pmem).toString());
                            HMInstanceDetailViewTree.this.calculateTotalMemoryButton.setEnabled(false);
                        }
                        else
                        {
                            HMInstanceDetailViewTree.this.cumulativeMemoryResult.setText("-- / --");
                            HMInstanceDetailViewTree.this.calculateTotalMemoryButton.setEnabled(true);
                        }
                    }
                }
            });
        }

        public void cleanPopupMenus()
        {
            // treePopup and refTreePopup are the same menu once resetTree has run, so it is
            // released twice; before that, treePopup is null and is skipped.
            this.releasePopupMenu(this.treePopup);
            this.releasePopupMenu(this.refTreePopup);
        }

        /**
         * Reset the tree to reflect the appropriate information for the passed
         * in instance.
         * @param rootId The instance id for the root instance in this tree.
         */
        protected void resetTree(long rootId)
        {
            // This is stored before the nodes are built, because the node constructors below read
            // rootAbstractId.
            HMInstanceDetailViewTree.this.rootAbstractId = rootId;

            try
            {
                DrataFen.app.setWaitCursor(true);

                this.refRoot = new JPTreeNode();

                if (HMInstanceDetailViewTree.this.currentTreeType == REFERRER_TREE)
                {
                    // A parentId of 0 marks the root, and toString then shows no field name or
                    // package.
                    DetailTreeReferrerNode refinfo = new DetailTreeReferrerNode(rootAbstractId, 0, 0);
                    this.refRoot.setUserObject(refinfo);
                    addReferrerChildren(this.refRoot);

                    // Totals apply only to the reference tree, so the panel is hidden here and
                    // shown for the reference tree.
                    HMInstanceDetailViewTree.this.cumulativeStatPanel.setVisible(false); // not displayed on the Referrer tree view
                    this.setPopupMenu(this.refTreePopup);
                    this.treePopup = this.refTreePopup;
                }
                else if (HMInstanceDetailViewTree.this.currentTreeType == REFERENCE_TREE)
                {
                    DetailTreeReferenceNode refinfo = new DetailTreeReferenceNode(rootAbstractId, 0, 0);
                    this.refRoot.setUserObject(refinfo);
                    addReferenceChildren(this.refRoot);

                    HMInstanceDetailViewTree.this.cumulativeStatPanel.setVisible(true); // bring it up
                    this.setPopupMenu(this.refTreePopup);
                    this.treePopup = this.refTreePopup;
                }
                this.refRoot.setIcon(blankIcon);
                ((DefaultTreeModel)HMInstanceDetailViewTree.this.refTree.getModel()).setRoot(this.refRoot);
                HMInstanceDetailViewTree.this.refTree.setSelectionRow(0);

                // If we have an abstract id of zero, the tree won't contain anything.
                if (rootAbstractId == 0)
                {
                    this.setRootVisible(false);
                }
                else
                {
                    this.setRootVisible(true);
                }
            }
            finally
            {
                // The wait cursor is cleared even if building the tree throws.
                DrataFen.app.setWaitCursor(false);
            }
        }

        /**
         * Adds a child node for every referrer of the instance in the supplied
         * parent.
         * @param root The parent
         */
        protected void addReferrerChildren(JPTreeNode root)
        {
            DetailTreeReferrerNode nodeinfo = (DetailTreeReferrerNode)root.getUserObject();
            long instanceId = nodeinfo.getInstanceId();

            // Get all referrers to this instance.  There can be many.
            long[] referrers = HMInstanceDetailViewTree.this.data.getInstanceReferrers(instanceId);

            for (int i = 0; i < referrers.length; i++)
            {
                // create a node using the instanceId and the index from that referrer
                long[] refs = HMInstanceDetailViewTree.this.data.getInstanceReferences(referrers[i]);

                for (int j = 0; j < refs.length; j++)
                {
                    if (instanceId == refs[j])
                    {
                        // A referrer that holds this instance in several fields gets one child per
                        // field. For example, if referrer R has references [A, X, A] and the
                        // instance is A, R appears twice, with field indexes 0 and 2.
                        this.addReferrerNode(root, referrers[i], j);
                    }
                }
            }
            nodeinfo.setNodePreviouslyExpanded(true);
        }

        /**
         * Adds child nodes based on the instanceId and index into the supplied
         * parent.
         * @param root The parent
         */
        protected void addReferenceChildren(JPTreeNode root)
        {
            DetailTreeReferenceNode nodeinfo = (DetailTreeReferenceNode)root.getUserObject();
            long instanceId = nodeinfo.getInstanceId();

            long[] refs = HMInstanceDetailViewTree.this.data.getInstanceReferences(instanceId);
            for (int i = 0; i < refs.length; i++)
            {
                // Zero entries are skipped, but the loop index is still passed, so each child
                // keeps its real field position. For example, references [0, B, C] give B at index
                // 1 and C at index 2.
                if (refs[i] != 0)
                    this.addReferenceNode(root, refs[i], i);
            }
            nodeinfo.setNodePreviouslyExpanded(true);
        }

        private Vector getPathToRoot(JPTreeNode node)
        {
            TreeNode[] path = node.getPath();
            Vector pathVector = new Vector(path.length);

            // The last path element is the node being added, so it is left out; the root is kept,
            // so a reference back to the root instance counts as circular.
            for (int i = 0; i < (path.length - 1); i++) // exclude the current reference...
            {
                pathVector.addElement(((DetailTreeNode)((JPTreeNode)path[i]).getUserObject()).getInstanceId());
            }
            return pathVector;
        }

        private boolean isCircularReference(final long newInstanceId, Vector path)
        {
            //see if we have a circular reference...
            for (int i = 0; i < path.size(); i++)
            {
                //see if it is a circular reference
                if (newInstanceId == ((Long)path.elementAt(i)).longValue())
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Adds a node based on the supplied instanceId and index into the given
         * parent node based on an instanceId and the index into that reference.
         *
         * @param parent The parent node to attach this node
         * @param instanceId The instanceId that this is a reference into
         * @param index The index for this field
         */
        protected void addReferrerNode(JPTreeNode parent, final long instanceId, final int index)
        {
            long referencingInstance = ((DetailTreeReferrerNode)parent.getUserObject()).getInstanceId();
            DetailTreeReferrerNode nodeinfo = new DetailTreeReferrerNode(instanceId, referencingInstance, index);
            JPTreeNode newNode = new JPTreeNode();

            newNode.setUserObject(nodeinfo);
            this.setIconType(newNode);

            // The node must be attached before its path is taken; otherwise getPathToRoot would
            // see only the new node and never detect a cycle.
            parent.add(newNode);

            Vector path = getPathToRoot(newNode);

            if (isCircularReference(instanceId, path))
            {
                // A circular node gets no fake child, so it cannot be expanded and the recursion
                // stops. This icon replaces the one set by setIconType, and other code tests for
                // it by identity.
                newNode.setIcon(circularReferenceIcon);
                return;
            }
            else if (HMInstanceDetailViewTree.this.data.hasReferrers(instanceId))
            {
                // always expandable if this has referrers
                // need to add a fake subnode so it will show up as expandable
                newNode.add(new JPTreeNode());
            }
        }

        /**
         * Adds a node based on the supplied instanceId and index into the given
         * parent node based on an instanceId and the index into that reference.
         *
         * @param parent The parent node to attach this node
         * @param instanceId The instanceId that this is a reference to
         * @param index The index for this field
         */
        protected void addReferenceNode(JPTreeNode parent, final long instanceId, final int index)
        {
            long referencingInstance = ((DetailTreeReferenceNode)parent.getUserObject()).getInstanceId();
            DetailTreeReferenceNode nodeinfo = new DetailTreeReferenceNode(instanceId, referencingInstance, index);
            JPTreeNode newNode = new JPTreeNode();

            newNode.setUserObject(nodeinfo);
            this.setIconType(newNode);
            parent.add(newNode);

            Vector path = getPathToRoot(newNode);

            if (isCircularReference(instanceId, path))
            {
                newNode.setIcon(circularReferenceIcon);
                return;
            }
            else if (HMInstanceDetailViewTree.this.data.hasReferences(instanceId))
            {
                // always expandable if this has references
                // need to add a fake subnode so it will show up as expandable
                newNode.add(new JPTreeNode());
            }
        }

        protected void setIconType(JPTreeNode newNode)
        {
            long instanceId = ((DetailTreeNode)newNode.getUserObject()).getInstanceId();

            if (HMInstanceDetailViewTree.this.data.isStaticRoot(instanceId))
            {
                newNode.setIcon(staticRootIcon);
            }
            else if (HMInstanceDetailViewTree.this.data.isRoot(instanceId))
            {
                newNode.setIcon(rootIcon);
            }
            else
            {
                // determine if this is in use case
                if (HMInstanceDetailViewTree.this.data.getInstanceCreationTime(instanceId) > 0)
                {
                    newNode.setIcon(objInUseCaseIcon);
                }
                else
                {
                    newNode.setIcon(objOutsideUseCaseIcon);
                }
            }
        }

        /**
         * Releases all resources for the given popup menu.
         */
        public void releasePopupMenu(JPopupMenu pm)
        {
            if (pm == null)
                return;

            MenuElement[] toplevel = pm.getSubElements();

            for (int i = 0; i < toplevel.length; i++)
            {
                if (toplevel[i] instanceof JMenu)
                {
                    MenuElement[] elements = ((JMenu)toplevel[i]).getSubElements();
                    for (int j = 0; j < elements.length; j++)
                    {
                        if (elements[j] instanceof JPopupMenu)
                        {
                            MenuElement[] items = ((JPopupMenu)elements[j]).getSubElements();
                            for (int k = 0; k < items.length; k++)
                            {
                                if (items[k] instanceof JMenuItem)
                                {
                                    JPApplication.getActionManager().removeComponent((JMenuItem)items[k]);
                                }
                            }
                        }
                    }
                }
                else if (toplevel[i] instanceof JMenuItem)
                    JPApplication.getActionManager().removeComponent((JMenuItem)toplevel[i]);
            }
        }

        public void settingsChanged(SettingsEvent e)
        {
            DisplayDataOptions ddo = DrataFen.app.getOptions().getDisplayDataOptions();
            // The tree is rebuilt only when the package-name option actually changes. The rebuild
            // discards all expansions and stored memory totals.
            if (ddo.getShowPackageNames() != this.showPackageNames)
            {
                this.showPackageNames = ddo.getShowPackageNames();
                HMInstanceDetailViewTree.this.refTree.resetTree(HMInstanceDetailViewTree.this.rootAbstractId);
            }
        }

        /**
         * Calculates the cumulative memory for this instance on a separate
         * thread while a status dialog is shown.
         *
         * @param node The selected tree node
         */
        public void calculateCumulativeMemory(JPTreeNode node)
        {
            DetailTreeReferenceNode refNode = (DetailTreeReferenceNode)node.getUserObject();

            // Results already stored on the node are shown again without recalculating.
            if (refNode.isCumulativeMemorySet())
            {
                String smem = MemoryAnalysis.formatMemory(refNode.getCumulativeMemory());
                String pmem = MemoryAnalysis.formatMemory(refNode.getPinnedMemory());

                HMInstanceDetailViewTree.this.cumulativeMemoryResult.setText(new StringBuffer().append(smem).append(" / ").append(pmem).toString());
                return;
            }
            if (node.getIcon() == HMInstanceDetailViewTree.circularReferenceIcon)
            {
                String smem;

                // A circular node is recorded with 0 cumulative memory and shown as "0 / 0". Its
                // pinned memory is left at its default of 0.
                refNode.setCumulativeMemory(0);
                smem = MemoryAnalysis.formatMemory(0);
                HMInstanceDetailViewTree.this.cumulativeMemoryResult.setText(new StringBuffer().append(smem).append(" / ").append(smem).toString());
            }
            else
            {
                CumulativeMemThread cmt = new CumulativeMemThread();
                cmt.setNode(refNode);
                HMIDVCalculateStatusDialog statusDialog = new HMIDVCalculateStatusDialog(JPResourceManager.getInstance().getTitle("totalMemoryDialog"), HMInstanceDetailViewTree.this.data);
                cmt.setDialog(statusDialog);
                Thread t = new Thread(cmt);
                // The thread starts before the dialog is shown, so the calculation runs while the
                // dialog is up. The thread disposes of the dialog itself.
                t.start();
                statusDialog.setVisible(true);
            }
        }

        /**
         * Write the Root Name and tree contents onto the flow.
         *
         * @param docs
         * @param flow
         * @param o
        */
        public void writePDFReport(JCDocument docs, JCFlow flow, Options o)
        {
           //print out tree name and contents
           flow.setCurrentTextStyle(PrintReportGenerator.UNDERLINED_STYLE);
           flow.newLine();
           flow.print(this.getDisplayName());
           flow.setCurrentTextStyle(PrintReportGenerator.DEFAULT_STYLE);
           flow.newLine();
           this.writePDFPreamble(docs, flow, o);
           JPTreeNode root = (JPTreeNode) this.getModel().getRoot();
           flow.newLine();
           printNode(flow, new TreePath(root));
        }

        /**
         * Used to write each node on the flow.
         *
         * @param flow
         * @param nodePath
         */
        private void printNode(JCFlow flow, TreePath nodePath)
        {
            //print flow model control characters to display
            //the tree hierarchy.
            int level = nodePath.getPathCount() - 1;
            if (level != 0)
            {
                flow.print("|");
            }
            for (int i = 0; i < level; i++)
            {
                flow.print("--");
            }
            JPTreeNode nodeObj = (JPTreeNode) nodePath.getLastPathComponent();
            String name = nodeObj.toString();
            flow.print(name);
            flow.newLine();
            //Only expand nodes if its children are visible
            if (!this.isExpanded(nodePath))
            {
                return;
            }
            //Print each child in turn.
            int count = this.getModel().getChildCount(nodeObj);
            for (int i = 0; i < count; i++)
            {
                JPTreeNode child = (JPTreeNode) this.getModel().getChild(nodeObj, i);
                printNode(flow, nodePath.pathByAddingChild(child));
            }
        }

        /**************************************************
         * PDFReportWriter interface implementation
         **************************************************/

        /**
         * Only the content of the tree view gets printed.
         *
         * @return Returns a string describing the tree contents.
        */
        public String getDisplayName()
        {
           // The name follows whichever tree type is currently shown.
           switch (currentTreeType)
           {
              case REFERENCE_TREE:
                 return JPResourceManager.getInstance().getLabel("referenceTree");
              case REFERRER_TREE:
                 return JPResourceManager.getInstance().getLabel("referrerTree");
              default:
                 return "Tree";
           }
        }

        /** Do nothing. */
        public void writePDFPreamble(JCDocument d, JCFlow f, Options o)
        {
        }

        /**
         * @return true to process the content of the report
        */
        public boolean isPDFable()
        {
          return true;
        }
    }
}
