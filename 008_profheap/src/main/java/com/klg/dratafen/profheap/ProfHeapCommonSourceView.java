/*
 * Shows one class's source file as a table of numbered lines inside a tabbed view, with an
 * optional combo of the class's methods that jumps to each method's start line. Action.show reuses
 * an open view registered as "source" plus the class's source name, or else creates one through
 * the console and adds it only if at least one line was read. The constructor stores the initial
 * method and line, and init reads the file, fills the table model and lays out the components.
 * initState later restores table settings and selects that method or line, and storeState saves
 * the settings and drops the table. Positions are 1-based line numbers, mapped to 0-based table
 * rows.
 */
package com.klg.dratafen.profheap;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPSourceFile;
import com.klg.dratafen.JPSourceView;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.JPComboBox;
import com.klg.dratafen.components.JPFlowPanel;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.table.JPDefaultSourceTable;
import com.klg.dratafen.table.JPDefaultSourceTableModel;
import com.raldaro.commonui.table.TableScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.swing.Icon;

/**
 *  View used to display source code.  This includes an optional combo box to display a list of methods
 *  within this source, the classes source method list (no weighted source, just a flat
 *  list), and a scrollable list that can jump to source lines on request.  If the source
 *  cannot be read, the view stays empty.
 */
public class ProfHeapCommonSourceView extends JPSourceView implements ItemListener, JPTabbedView {  

    /**
     * Method names used for instance and static initializers; setMethods leaves entries with these
     * names, and grouped methods, out of the combo.
     */
    private static final String CONSTRUCTOR_NAME = "<init>";
    private static final String STATIC_CONSTRUCTOR_NAME = "<clinit>";

    /**
     * getViewName and getTabTitle read this class's source and short name, so they need a class to
     * be set.
     */
    protected JPClass sourceClass;
    // a table used to display source
    protected JPDefaultSourceTable codeTable;
    /**
     * Filled by init with one SourceData row per line of the file; hasSource counts its rows.
     */
    protected JPDefaultSourceTableModel tableModel;

    //  method combo and the methods behind its entries
    protected JPComboBox methodChoiceList;
    /**
     * Kept methods in combo order; entry i of the combo carries value i, so itemStateChanged
     * indexes this array directly with the combo value.
     */
    protected JPMethod methodComboValues[];

    //  the snapshot associated with this source request, which will be the current snapshot
    protected Snapshot sourceSnapshot;

    /**
     * Target applied by initState: a line of -1 means no line was given, and the method is then
     * used if one is set.
     */
    private JPMethod initMethod;
    private int initLine;

    /**
     *  Action used to show source.  The static show methods are wrappers around the view's
     *  show calls.
     */
    public static class Action extends JPAction {

        /**
         * Name handed to JPAction; the action is created disabled.
         */
        public static final String ACTION_NAME = "profHeapSource";

        public Action() {
            super(ACTION_NAME);
            setEnabled(false);
        }

        /**
         * A null method does nothing; otherwise the method's own class is shown, with no line,
         * reusing an open view.
         */
        public static void show(JPMethod jpm) {
            if ( jpm != null)
                show(jpm.getClazz(), jpm, -1, true, null);
        }

        public static void show(JPClass jpc) {
            show(jpc,-1,true);
        }

        public static void show(JPClass jpc, int line, boolean useExisting)
        {
            show(jpc,null,line,useExisting, null);
        }

        public static void show(JPClass jpc, JPMethod method, int line, boolean useExisting) {
            show(jpc, method, line, useExisting, null);
        }        

        /**
         * Beeps when the class is null or has no source. With useExisting and an open view of the
         * same name, it selects that tab and moves to the method when line is -1, otherwise to the
         * line; with neither, only the tab is shown. Otherwise it uses the given view or creates
         * one, and adds it only if it read at least one line, so an empty or unreadable file gives
         * no tab.
         */
        public static void show(JPClass jpc, JPMethod method, int line, boolean useExisting, ProfHeapCommonSourceView sourceView) {

            if (jpc != null && jpc.hasSource()) {
                // Same key getViewName builds when the source name is non-empty, which is how a
                // later request finds this view.
                String sourceViewName = "source" + jpc.getSource();
                if (useExisting && JPConsole.instance.getSelectedViewManager().viewExists(sourceViewName)) {
                    ProfHeapCommonSourceView view = (ProfHeapCommonSourceView) JPConsole.instance.getSelectedViewManager().getView(sourceViewName);
                    JPConsole.instance.getSelectedViewManager().showView(sourceViewName);                    
                    if (line == -1 && method != null) 
                        view.showMethod(method);
                    else  if (line != -1)
                        view.showLine(line);
                    return;
                }

                if (sourceView == null) {
                    // create a new view 
                    sourceView = (ProfHeapCommonSourceView)JPConsole.instance.createSourceView(jpc, method, line);
                }
                if (!sourceView.hasSource())
                    return;
                JPConsole.instance.getSelectedViewManager().addView(sourceView);

            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        /**
         * Prefers the focused component when it can show source and sits on the selected tab;
         * otherwise asks the view manager, and does nothing if no listener is found.
         */
        public void actionPerformed(ActionEvent ae) {
            /* use the focused component if it can show source, */
            /* otherwise ask the view manager for a listener     */
            if (JPConsole.instance.getFocusComponent() instanceof JPSourceView.SourceActionListener && JPConsole.instance.getSelectedViewManager().isComponentOnSelectedTab((Component) JPConsole.instance.getFocusComponent())) {
                ( (JPSourceView.SourceActionListener) JPConsole.instance.getFocusComponent()).showSource();
            } else {                   
                JPSourceView.SourceActionListener sourceListener =
                   (JPSourceView.SourceActionListener)JPConsole.instance.getSelectedViewManager()
                      .getListener( JPSourceView.SourceActionListener.class );
                if ( sourceListener != null )
                    sourceListener.showSource();
            } 
        }
    } /* Action */

    public ProfHeapCommonSourceView() {
        this(null,null, -1);
    }

    public ProfHeapCommonSourceView(JPClass sourceClass, JPMethod initMethod, int initLine) {
        this(sourceClass, false,new JPDefaultSourceTableModel(), initMethod, initLine);
    }

    public ProfHeapCommonSourceView(JPClass sourceClass, boolean showMethods,JPDefaultSourceTableModel tableModel, JPMethod initMethod, int initLine) {
        this(sourceClass, showMethods, tableModel,initMethod, initLine,false);
    }

    public ProfHeapCommonSourceView(JPClass sourceClass, boolean showMethods, JPDefaultSourceTableModel tableModel,  JPMethod showMethod, int showLine, boolean loadFromDisk) {        
        super("Source");
        // The target is only stored here; initState applies it once the view is set up.
        this.initMethod = showMethod;
        this.initLine = showLine;
        this.tableModel = tableModel;
        init(sourceClass, showMethods);
    }

    /**
     * When the file cannot be read, the method returns before the table or any component exists,
     * so codeTable stays null and the view is empty.
     */
    protected void init(JPClass sourceClass, boolean showMethodList) {
        setLayout(new BorderLayout());
        this.sourceClass=sourceClass;        

        // Must be set before createSourceTable runs, because the table is built with this
        // snapshot's ini file.
        this.sourceSnapshot =JPConsole.instance.getCurrentSnapshot(JPConsole.instance.getSelectedAnalysisType());
        if (sourceSnapshot != null)
            setName(sourceSnapshot.getSourceName());

        Vector dataList=readSourceFile(this.sourceClass);
        if (dataList==null)
            return;
        tableModel.setDataList(dataList);
        codeTable = createSourceTable();
        TableScrollPane scrollPane = new TableScrollPane();
        scrollPane.setViewportView(codeTable);
        // The table's popup listener is also attached to the scroll pane itself.
        scrollPane.addMouseListener(codeTable.getTablePopupMouseListener());        

        codeTable.setSourceName(sourceClass.getSource());

        if (showMethodList) {
            JPPanel panel = new JPFlowPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
            panel.add(new JPLabel("SRCMethods"));

            // setMethods has to run first: getMethodNames and getMethodValues build their arrays
            // from methodComboValues.
            setMethods(sourceClass.getMethods());

            String methodNames[] = getMethodNames();
            int methodValues[] = getMethodValues();

            // Names and values are parallel arrays: entry i shows the full name of
            // methodComboValues[i] and carries value i.
            methodChoiceList = new JPComboBox("methodCombo", methodNames, methodValues);
            methodChoiceList.setEditable(false);
            methodChoiceList.addItemListener(this);
            panel.add(methodChoiceList);
            add(BorderLayout.NORTH, panel);
        }

        add(BorderLayout.CENTER, scrollPane);
    }

    public JPDefaultSourceTable createSourceTable() {
        return new JPDefaultSourceTable(tableModel,false,sourceSnapshot.getIniFile());
    }

     // tells if this source could be read (and is currently in the table)
    public boolean hasSource() {
        // True only when at least one line was read; an empty file counts as no source.
        return tableModel.getRowCount()==0?false:true;
    }

    /**
     * Two passes with the same test: the first counts kept methods to size the array exactly, the
     * second copies them in vector order. Example: [foo, <init>, null, bar] gives count 2 and the
     * array [foo, bar]. The two tests must change together, or the array is too short or left with
     * null slots.
     */
    public void setMethods(Vector methodsVector) {
        int count = 0;
        int vectorSize = methodsVector.size();
        for (int i = 0; i < vectorSize; i++) {
            JPMethod jpm = (JPMethod) methodsVector.get(i);
            if (jpm != null && !jpm.getName().equals(CONSTRUCTOR_NAME) && !jpm.getName().equals(STATIC_CONSTRUCTOR_NAME) && !jpm.isGrouped())
                count++;
        }
        methodComboValues = new JPMethod[count];
        int index = 0;
        for (int i = 0; i < vectorSize; i++) {
            JPMethod jpm = (JPMethod) methodsVector.get(i);
            if (jpm != null && !jpm.getName().equals(CONSTRUCTOR_NAME) && !jpm.getName().equals(STATIC_CONSTRUCTOR_NAME) && !jpm.isGrouped()) {
                methodComboValues[index] = jpm;
                index++;
            }
        }
    }

    public String[] getMethodNames() {
        String methodNames[] = new String[methodComboValues.length];
        for (int i = 0; i < methodComboValues.length; i++)
            methodNames[i] = methodComboValues[i].getFullName();
        return methodNames;
    }

    public int[] getMethodValues() {
        int[] methodValues = new int[methodComboValues.length];
        for (int i = 0; i < methodComboValues.length; i++)
            methodValues[i] = i;
        return methodValues;
    }  

    /**
     * A start line of 0 or below means no known line, so the selection is cleared rather than
     * moved.
     */
    public void showMethod(JPMethod jpm) {
        if (jpm.getStartLine() > 0)
            showLine(jpm.getStartLine());
        else {
            codeTable.clearSelection();
        }
    }

    public void showLine(int lineNum) {
        // line numbers start at 1, table rows at 0
        codeTable.selectRow(lineNum - 1);
        codeTable.scrollRowToView(lineNum - 1);
    }

    /**
     * Only SELECTED events act; blank entries are ignored. The method is taken from the combo's
     * value, not looked up by its displayed name.
     */
    public void itemStateChanged(ItemEvent e) {
        switch (e.getStateChange()) {
        case ItemEvent.SELECTED:
            String methodName = e.getItem().toString().trim();
            if (methodName.length() <= 0)
                return;
            JPMethod jpm = methodComboValues[methodChoiceList.getValue()];
            showMethod(jpm);
            break;
        default:
            break;
        }
    }

    public void editSource()  {
    }

    protected  Vector readSourceFile(JPClass sourceClass) {      
        File sourceFile=openSourceFile(sourceClass);
        return readSourceFile(sourceFile);
    }

    /**
     * Each line becomes a SourceData holding the line with tabs replaced and a 1-based line
     * number. On an IOException the whole result becomes null, so rows read before the failure are
     * dropped and init shows nothing.
     */
    protected Vector readSourceFile(File sourceFile) {
        if (sourceFile==null)
            return null;
        Vector dataList=new Vector();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(sourceFile));
            String line = null;
            short lineNum = 1;
            while ( (line = reader.readLine()) != null) {
                JPDefaultSourceTableModel.SourceData data=new JPDefaultSourceTableModel.SourceData();
                dataList.addElement(data);
                data.setSource(replaceTabs(line));
                data.setLine(lineNum);
                lineNum++;
            }
            reader.close();
        } catch (IOException exc) {
            dataList=null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeExc) {
                }
            }
        }
        // Runs after both a successful and a failed read, deleting the file when JPSourceFile
        // allows it.
        if (JPSourceFile.canDeleteSourceFile(sourceFile))
            sourceFile.delete();
        return dataList;
    }

    public int getTabLocation() {
        return TabLocations.COMMON_SOURCE_VIEW_LOCATION;
    }    

    /**
     * Falls back to the short name when the source name is null or empty.
     */
    public String getViewName() {        
        if (sourceClass.getSource() != null && sourceClass.getSource().length() != 0)
            return "source" + sourceClass.getSource();
        else
            return "source" + sourceClass.getShortName();
    }

    public String getTabTooltip() {
        return JPResourceManager.getInstance().getString("sourceTooltip");
    }

    /**
     * Table settings are read from the ini before the initial selection is made; with no table,
     * the settings step is skipped. The same rule as Action.show applies: the method when the line
     * is -1, otherwise the line.
     */
    public void initState() {
        if (codeTable!=null)
            codeTable.readIni(true,false);
        if (initLine==-1 && initMethod!=null)
            showMethod(initMethod);
        else if (initLine!=-1)
            showLine(initLine);
    }

    /**
     * Saves table settings, frees the popup and drops the table and snapshot references, so the
     * view holds no table after this call.
     */
    public void storeState() {
        sourceSnapshot =null;
        codeTable.writeIni();
        codeTable.releasePopupMenu();
        codeTable=null;
    }

    /**
     * Same choice of title as getViewName, without the "source" prefix.
     */
    public String getTabTitle() {
        if (sourceClass.getSource() != null && sourceClass.getSource().length() != 0)
            return sourceClass.getSource();
        else
            return sourceClass.getShortName();
    }

    public Icon getTabIcon() {
        return JPResourceManager.getInstance().getIcon("source");
    }

    /**
     * Marks the view as belonging to a snapshot, not to a running program.
     */
    public boolean isSnapshotView() {return true;  }

    public boolean isRuntimeView() {  return false; }
}
