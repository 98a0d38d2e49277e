package com.klg.dratafen.coverage;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPSourceFile;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.Print;
import com.klg.dratafen.SnapshotXMLHandler;
import com.klg.dratafen.coverage.table.SourceTableModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.IllegalDataException;

/**
 * This class handles creating authorable XML documents for coverage snapshots.
 */
public class CoverageSnapshotXMLHandler extends SnapshotXMLHandler { 

  /**
   * Receives info messages when a method's line range is adjusted or skipped against the source
   * file.
   */
  private static final Logger COV_REPORT_LOG
                              = Logger.getLogger(JPLogger.COV_REPORT.getName());

  // the report model from the snapshot
  private final ReportModel reportModel;
  // flag whether line data was recorded in the snapshot
  private final boolean showSrcLines; 
  // flag whether source code text exists for the snapshot
  private final boolean showSrcText; 
  // path to search for source, if text needs to be obtained 
  private String sourcePath;
  // classpath to search for source, if text needs to be obtained
  private final String classPath;

  // A list of warning messages issued while exporting the snapshot
  // This list will be null unless there are actually messages to add to it
  private List warningMsgList = null;

  // Node and attribute names
  private static final String COV_DATA;
  private static final String COV_DATA_CALLS;       // boolean for lines/methods
  private static final String COV_DATA_HIT_CLASS;
  private static final String COV_DATA_TOT_CLASS;
  private static final String COV_DATA_HIT_METH;
  private static final String COV_DATA_TOT_METH;
  private static final String COV_DATA_HIT_LINE;
  private static final String COV_DATA_TOT_LINE;
  private static final String COV_DATA_HIT_COND;
  private static final String COV_DATA_TOT_COND;
  private static final String COV_DATA_COND;
  private static final String COV_DATA_COND_OPCODE;
  private static final String COV_DATA_COND_TRUE;
  private static final String COV_DATA_COND_FALSE;
  private static final String COV_DATA_SWITCH;
  private static final String COV_DATA_SWITCH_DEFAULT;
  private static final String COV_DATA_CASE;
  private static final String COV_DATA_CASE_CASE;
  private static final String COV_DATA_CASE_COUNT;

  static {
    // Element and attribute names come from resource labels, so the exported XML tags depend on
    // the resource bundle and not on these constant names.
    JPResourceManager res = JPResourceManager.getInstance();
    COV_DATA = res.getLabel("SNPDCovData");
    COV_DATA_CALLS = res.getLabel("SNPDCovDataCalls");
    COV_DATA_HIT_CLASS = res.getLabel("SNPDCovDataHitClass");
    COV_DATA_TOT_CLASS = res.getLabel("SNPDCovDataTotClass");
    COV_DATA_HIT_METH = res.getLabel("SNPDCovDataHitMeth");
    COV_DATA_TOT_METH = res.getLabel("SNPDCovDataTotMeth");
    COV_DATA_HIT_LINE = res.getLabel("SNPDCovDataHitLine");
    COV_DATA_TOT_LINE = res.getLabel("SNPDCovDataTotLine");
    COV_DATA_HIT_COND = res.getLabel("SNPDCovDataHitCond");
    COV_DATA_TOT_COND = res.getLabel("SNPDCovDataTotCond");
    COV_DATA_COND = res.getLabel("SNPDCovDataCond");
    COV_DATA_COND_OPCODE = res.getLabel("SNPDCovDataCondOpCode");
    COV_DATA_COND_TRUE = res.getLabel("SNPDCovDataCondTrue");
    COV_DATA_COND_FALSE = res.getLabel("SNPDCovDataCondFalse");
    COV_DATA_SWITCH = res.getLabel("SNPDCovDataSwitch");
    COV_DATA_SWITCH_DEFAULT = res.getLabel("SNPDCovDataSwitchDefault");
    COV_DATA_CASE = res.getLabel("SNPDCovDataCase");
    COV_DATA_CASE_CASE = res.getLabel("SNPDCovDataCaseCase");
    COV_DATA_CASE_COUNT = res.getLabel("SNPDCovDataCaseCount");
  }

  /**
   * Construct a CoverageSnapshotXMLHandler which will build and export
   * an authorable XML View of the specified snapshot
   *
   * @param file the name of the file to write to
   * @param snapshot the coverage snapshot to get data from
   * @param showSrcLines flag whether line data was recorded in the snapshot
   * @param showSrcText flag whether source code text exists for the
   *                    snapshot
   * @param sourcePath paths to search for source code of the application.
   * @param classPath class path used when searching for source code.
   */
  public CoverageSnapshotXMLHandler(String file, CoverageSnapshot snapshot,
                                    boolean showSrcLines, boolean showSrcText,
                                    String sourcePath, String classPath) {
    super(file, snapshot);
    this.reportModel = new ReportModel(snapshot);
    this.showSrcLines = showSrcLines;
    this.showSrcText = showSrcText;
    this.sourcePath = sourcePath;
    this.classPath = classPath;
  }

  /**
   * Get the list of warning messages, if any.
   * @return list of warning message Strings, empty if there are none.
   */
  public List getWarningMessages() {
    // The list is created on first request, so callers get an empty list instead of null. Messages
    // added later go into this same list.
    if (warningMsgList == null) {
      warningMsgList = new ArrayList();                
    }
    return warningMsgList;
  }

  /**
   * Constructs a new Document based on the snapshot used in the
   * constructor.
   *
   * @return false if there is no report model, true otherwise
   */
  protected boolean buildDocument() {
    if(reportModel == null) {
      return false;
    }

    // The snapshot-wide summary is added to the root before any package, so it is always the first
    // child.
    Element root = getRootElem();

    // Add data extracted from the ReportTree root node
    root.addContent(exportNodeData(reportModel.getRoot()));

    // Export package-level data from ReportTree
    exportPackages(root);

    return true;
  }

  /**
   * Export package and class level data from the ReportTree
   *
   * @param root the Document root Element
   */
  private void exportPackages(Element root) {
    // Output nests package, class and method elements. Each element's data child is added before
    // its own child elements.
    List packages = reportModel.getRoot().getChildren();

    // Get package-level data from ReportTree
    // For each package, get class-level data from ReportTree
    // For each class, get method-level data from ReportTree
    ReportModel.ReportPackageNode p;
    Element packages_elem, temp;
    for(int i = 0, sz = packages.size(); i < sz; i++) {
      p = (ReportModel.ReportPackageNode)packages.get(i);
      packages_elem = createPackageElem(p.toString());
      root.addContent(packages_elem);

      // get the data from the package node
      temp = exportNodeData(p);
      packages_elem.addContent(temp);

      // get data from the classes of this package
      exportClasses(p, packages_elem);
    }
  }

  /**
   * Export data for classes in a package
   *
   * @param p the ReportTree node for the package
   * @param packages_elem the XML Element representing the package
   */
  private void exportClasses(ReportModel.ReportPackageNode p, Element packages_elem) {
    List classes = p.getChildren();
    Element classes_elem, temp;
    ReportModel.ReportClassNode c;
    for(int i = 0, sz = classes.size(); i < sz; i++) {
      c = (ReportModel.ReportClassNode)classes.get(i);
      // The class's source name is stored on the class element. exportLines reads it back from a
      // method element's parent when it reports a warning.
      classes_elem = createClassElem(c.toString(),
                                     ((JPClass)c.userData).getSource());
      packages_elem.addContent(classes_elem);

      // get the data from the class node
      temp = exportNodeData(c);
      classes_elem.addContent(temp);

      // get the data from the methods of this class
      exportMethods(c, classes_elem);
    }
  }

  /**
   * Export data and line data for methods in a class
   *
   * @param c the ReportTree node for the class
   * @param classes_elem the XML Element representing the class
   */
  private void exportMethods(ReportModel.ReportClassNode c, Element classes_elem) {
    List methods = c.getChildren();
    Element methods_elem, temp;
    ReportModel.ReportMethodNode m;

    boolean addText = false;
    java.util.List sourceList = null;

    // Source is read once per class and shared by all of its methods. It is read only when both
    // line data and source text are wanted.
    if(showSrcLines && showSrcText) {
      // We want to also export source code
      // So first get the source for this file
      JPClass jpc = (JPClass)c.userData;

      sourceList = CoverageSourceView.readSourceFile(jpc, 0, 0, sourcePath,
                                                     classPath);
      // look for additional source paths set
      sourcePath = JPSourceFile.getNewAdditionalSourcePath(sourcePath);
      // If the source cannot be read, this class is exported without text but its line data still
      // goes out. This warning is shown or printed but is not added to warningMsgList.
      if(sourceList != null && sourceList.size() != 0) {
        addText = true;
      } else {
        String msg = new StringBuffer().append(JPResourceManager.getInstance()
                         .getLabel("REPORTXExpErr")).append(" ")
                         .append(jpc.getName()).toString();

        // The viewer shows a dialog. Otherwise the message goes to Print.err.
        if(JPApplication.isViewer()) {
          String title = JPResourceManager.getInstance().getTitle("REPORTXExpErr");
          JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), msg,
                                        title, JOptionPane.WARNING_MESSAGE);
        } else {
          Print.err(msg);
        }
      }
    }

    for(int i = 0, sz = methods.size(); i < sz; i++) {
      m = (ReportModel.ReportMethodNode)methods.get(i);
      methods_elem = createMethodElem(m.toString());
      classes_elem.addContent(methods_elem);

      // get the data from the method node
      temp = exportNodeData(m);
      methods_elem.addContent(temp);

      // get the line data from the method
      if(showSrcLines) {
        // showText is false when this class's source could not be read, so its lines are exported
        // without text.
        exportLines(m, methods_elem, sourceList, addText && showSrcText);
      }
    }
  }

  /**
   * Export line (and optionally source text) data for lines in a method
   *
   * @param m the ReportTree node for the method
   * @param methods_elem the XML Element representing the method
   * @param sourceList contains all the source lines for the file. This is only
   *                   used if showText is true.
   * @param showText true if the source code should be also be put in the
   *                 XML document
   */
  private void exportLines(ReportModel.ReportMethodNode m, Element methods_elem,
                           java.util.List sourceList, boolean showText) {
    // We have to get the line data from the method node
    JPMethodNode mdata = (JPMethodNode)m.userData;
    // Methods with no node data or no lines produce no line elements.
    if( mdata == null || mdata.getTotalLines() <= 0) {
      return;
    }

    JPMethod method = mdata.getMethod();

    Element lines_elem;
    int startLine = method.getStartLine();
    // The loop below includes endLine, so startLine 10 with 5 lines visits lines 10 through 15.
    int endLine = startLine + method.getNumLines();
    // The line range in the class file may not exist in the source file,
    // so keep the range within the source lines we have.
    int sourceLineCount = 0;
    SourceTableModel.SourceData source = null;

    if(showText) {
      // sourceLineCount stays 0 without text and is used for clamping only when showText is true.
      sourceLineCount = sourceList.size();
    }

    // we sometimes get a line values of 0 so adjust it
    if(startLine == 0) {
      COV_REPORT_LOG.info(new StringBuffer().append("Method ")
                                             .append(method)
                                             .append(" got illegal line ")
                                             .append(startLine)
                                             .toString());
      // Moving line 0 to 1 keeps sourceList.get(lineNumber-1) from using index -1.
      ++startLine;
    }
    // Clamping keeps the list lookup in range. With 120 source lines and endLine 130, the loop
    // stops at 120.
    if(showText && endLine > sourceLineCount) {
      COV_REPORT_LOG.info(new StringBuffer().append("Method ")
                                           .append(method)
                                           .append(" has more lines than we have data for")
                                           .toString());
      endLine = sourceLineCount;
    }

    // For special methods such as <init>, lines without line data are skipped
    boolean checkForLine0 = method.getName().charAt(0) == '<';

    for(int lineNumber = startLine; lineNumber <= endLine; ++lineNumber) {
      if(showText) {
        // Line numbers start at 1 and list indexes start at 0.
        source = (SourceTableModel.SourceData)sourceList.get(lineNumber-1);
      }

      // testing showText is not enough. We need to know if
      // we got valid line data from the source file
      if(showText && null == source) {
        // we got new line info in the class file that is invalid in the
        // current version of the source file. Skip it.
        COV_REPORT_LOG.info(new StringBuffer().append("Method ")
                                              .append(method)
                                              .append(" has no line info for line ")
                                              .append(lineNumber)
                                              .toString());
        continue;
      }

      JPLineData line = mdata.getLineData(lineNumber);

      // For methods whose name starts with '<', lines without line data are left out. For other
      // methods every line in the range gets an element, even with no data.
      if( line != null || !checkForLine0) {
        lines_elem = createLineElem(lineNumber);

        if(line != null) {
          Element temp = new Element(COV_DATA);
          Attribute att = new Attribute(COV_DATA_CALLS,
                                        Boolean.toString(line.wasHit()));
          temp.setAttribute(att); // always export calls
          lines_elem.addContent(temp);

          // -1 means the line has no condition data. Hit count is total minus missed, so 4 total
          // with 1 missed gives 3.
          int tot = mdata.getTotalConditionCount(lineNumber);
          // if there is condition data, then we add this info to temp
          if(tot != -1) {
            int missed_branches = mdata.getMissedConditionCount(lineNumber);
            att = new Attribute(COV_DATA_HIT_COND,
                                Integer.toString(tot - missed_branches));
            temp.setAttribute(att);

            att = new Attribute(COV_DATA_TOT_COND, Integer.toString(tot));
            temp.setAttribute(att);
          }

          // export condition data (if any)
          exportConditionElem(temp, lineNumber, mdata);
        }

        if(showText) {
          try {
            // JDOM rejects text that is illegal in CDATA. The line element is still added, just
            // without its text.
            lines_elem.addContent(new CDATA(source.getSource()));
          } catch (IllegalDataException e) {
           // Source file has characters that are illegal in a CDATA section.
           // Log a warning, but continue exporting
          String set =  methods_elem.getParentElement().getAttribute(
                            JPResourceManager.getInstance().getLabel("SNPDClassSrc")
                        ).getValue();
          // The file name is read from the class element that encloses this method element.
          String msg = new StringBuffer()
                        .append("WARNING! Unable to export text of source file ")
                        .append(set)
                        .append("\n     line ")
                        .append(lineNumber)
                        .append(", because it has characters which are")
                        .append(" illegal in a CDATA section")
                        .toString();
            Print.err(msg);
            addWarningMessage(msg);
          }
        } // end showText
        // Added last, so any data and text are already inside the line element.
        methods_elem.addContent(lines_elem);
      } // end if line !=null
    }
  }

    /**
     * Export the data for conditions at the current line, if any
     *
     * @param lineElement the line XML Element
     * @param lineIndex the current line number
     * @param jpMethod the JPMethodNode having the data
     */
    private void exportConditionElem(Element lineElement, int lineIndex,
                                     JPMethodNode jpMethod) {
      // Returns early when the method has no condition data at all.
      if(!jpMethod.hasConditionData()) {
        return;
      }

      Iterator iter = jpMethod.getConditionData(lineIndex);

      Element cond, temp, _case;
      Attribute att;
      // Every item that is not a ConditionalData is treated as a SwitchData; any other type would
      // raise ClassCastException at the cast.
      while(iter.hasNext()) {
        Object obj = iter.next();
        ConditionalData c;
        SwitchData s;
        if(obj instanceof ConditionalData) {
          c = (ConditionalData)obj;
          cond = new Element(COV_DATA_COND);
          att = new Attribute(COV_DATA_COND_OPCODE,
                              ConditionDataView.getOpCodeString(c.getOpCode()));
          cond.setAttribute(att);
          att = new Attribute(COV_DATA_COND_TRUE,
                              Boolean.toString(c.wasTrueHit()));
          cond.setAttribute(att);
          att = new Attribute(COV_DATA_COND_FALSE,
                              Boolean.toString(c.wasFalseHit()));
          cond.setAttribute(att);
          lineElement.addContent(cond);
        } else {
          s = (SwitchData)obj;
          temp = new Element(COV_DATA_SWITCH);
          att = new Attribute(COV_DATA_SWITCH_DEFAULT,
                              Boolean.toString(s.wasDefaultHit()));
          temp.setAttribute(att);

          Object _obj;
          for(Iterator i = s.getCaseData().iterator(); i.hasNext(); ) {
            _obj = i.next();
            CaseData cData = (CaseData)_obj;
            _case = new Element(COV_DATA_CASE);
            att = new Attribute(COV_DATA_CASE_CASE,
                              Integer.toString(cData.getCase()));
            _case.setAttribute(att);
            // This attribute holds the case's hit flag as true or false.
            att = new Attribute(COV_DATA_CASE_COUNT,
                                Boolean.toString(cData.wasHit()));
            _case.setAttribute(att);
            temp.addContent(_case);
          }
          lineElement.addContent(temp);
        }
      } // end iterator loop
    }

  /**
   * Export the Coverage data for a node to an XML Element so it can be added
   * to an XML document.
   *
   * @param wrapper ReportTree node
   * @return Element to be added to another Element.
   */
  private Element exportNodeData(ReportModel.ReportNode wrapper) {
    // The calls flag is true when wasHit is above 0. Which counters follow depends on the node
    // level.
    Element data = new Element(COV_DATA);

    // boolean value used for gui representation
    Attribute att = new Attribute(COV_DATA_CALLS,Boolean.toString(wrapper.wasHit>0));
    data.setAttribute(att);

    // Do not add them for method-level or class-level nodes
    if (! (wrapper instanceof ReportModel.ReportClassNode)
            && ! (wrapper instanceof ReportModel.ReportMethodNode)) {

      data.setAttribute(new Attribute(COV_DATA_HIT_CLASS,
                        Integer.toString(wrapper.hitClasses)));

      data.setAttribute(new Attribute(COV_DATA_TOT_CLASS,
                        Integer.toString(wrapper.totalClasses)));
    }

    // Do not add hit/total methods to method elements
    if(!(wrapper instanceof ReportModel.ReportMethodNode)) {
      data.setAttribute(new Attribute(COV_DATA_HIT_METH,
                                      Integer.toString(wrapper.hit_methods)));

      data.setAttribute(new Attribute(COV_DATA_TOT_METH,
                                      Integer.toString(wrapper.total_methods)));
    }

    int tot = wrapper.total_lines;
    // A total of -1 means the counts were not recorded, so both hit and total attributes are left
    // out.
    if(tot != -1) {
      data.setAttribute(new Attribute(COV_DATA_HIT_LINE,
                                      Integer.toString(wrapper.hit_lines)));

      data.setAttribute(new Attribute(COV_DATA_TOT_LINE,
                                      Integer.toString(tot)));
    }

    tot = wrapper.total_conditions;
    if(tot != -1) {
      data.setAttribute(new Attribute(COV_DATA_HIT_COND,
                                      Integer.toString(wrapper.hit_conditions)));
      data.setAttribute(new Attribute(COV_DATA_TOT_COND,
                                      Integer.toString(tot)));
    }

    return data;
  }

 /**
  * Add a warning message to the msg list. This message will be displayed
  * once the export has completed writing out the authorable XML file.
  */
  private void addWarningMessage(String warningMsg) {
    // The list is created only when the first message arrives.
    if (warningMsgList == null) {
      warningMsgList = new ArrayList();                
    }
    warningMsgList.add(warningMsg);
  }

}
