/*
 * Builds a JDOM XML tree that describes one snapshot and writes it out as text. startDocument
 * creates the root element with a version attribute, adds an execution-log element filled from the
 * snapshot's execution-log properties, then hands over to the subclass's buildDocument, which can
 * add package, class, method and line elements through the protected factory methods.
 * outputDocument then pretty-prints the whole tree, with a doctype, to the writer given to
 * setOutputStream. Because of that order, startDocument and setOutputStream must both be called
 * before outputDocument. All element and attribute names come from resource labels.
 */
package com.klg.dratafen;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public abstract class SnapshotXMLHandler {

    /**
     * Stays null until startDocument runs, so outputDocument and getRootElem depend on that call
     * having happened first.
     */
    private Element rootElem;
    private Snapshot snapshot;
    /**
     * Stays null until setOutputStream is called, and outputDocument writes straight to it.
     */
    private BufferedWriter opStream = null;
    private String prodName;

    private static final String EXEC_LOG;
    private static final String EXEC_LOG_GEN;
    private static final String EXEC_LOG_PRG;
    private static final String EXEC_LOG_PRG_STRT;
    private static final String EXEC_LOG_CREATED;
    private static final String EXEC_LOG_ELAPSED;
    private static final String EXEC_LOG_MACH;
    private static final String EXEC_LOG_OS;
    private static final String EXEC_LOG_OS_VER;

    private static final String PKG;
    private static final String PKG_NAME;
    private static final String CLASS;
    private static final String CLASS_NAME;
    private static final String CLASS_SRC;
    private static final String METHOD;
    private static final String METHOD_NAME;
    private static final String LINE;
    private static final String LINE_NUM;

    private static final String OS_UNKNOWN;
    private static final String PROGRAM_UNKNOWN;

    private static final String DEFAULT_ENCODING = "UTF-8";

    static {
        // The labels are read once, when the class loads, so every handler instance uses the same
        // element and attribute names.
        JPResourceManager mgr = JPResourceManager.getInstance();
        EXEC_LOG = mgr.getLabel("SNPDExecLog");
        EXEC_LOG_GEN = mgr.getLabel("SNPDExecLogGen");
        EXEC_LOG_PRG = mgr.getLabel("SNPDExecLogPrg");
        EXEC_LOG_PRG_STRT = mgr.getLabel("SNPDExecLogPrgStrt");
        EXEC_LOG_CREATED = mgr.getLabel("SNPDExecLogCreated");
        EXEC_LOG_ELAPSED = mgr.getLabel("SNPDExecLogElapsed");
        EXEC_LOG_MACH = mgr.getLabel("SNPDExecLogMach");
        EXEC_LOG_OS = mgr.getLabel("SNPDExecLogOS");
        EXEC_LOG_OS_VER = mgr.getLabel("SNPDExecLogOSVer");

        PKG = mgr.getLabel("SNPDPkg");
        PKG_NAME = mgr.getLabel("SNPDPkgName");
        CLASS = mgr.getLabel("SNPDClass");
        CLASS_NAME = mgr.getLabel("SNPDClassName");
        CLASS_SRC = mgr.getLabel("SNPDClassSrc");
        METHOD = mgr.getLabel("SNPDMethod");
        METHOD_NAME = mgr.getLabel("SNPDMethodName");
        LINE = mgr.getLabel("SNPDLine");
        LINE_NUM = mgr.getLabel("SNPDLineNum");

        OS_UNKNOWN = mgr.getLabel("SNPDOsUnknown");
        PROGRAM_UNKNOWN = mgr.getLabel("SNPDProgramUnknown");
    }

    /**
     * The snapshot must not be null because createExecutionLogElem reads its execution log;
     * prodName becomes the first word of the generator attribute.
     */
    public SnapshotXMLHandler(String prodName, Snapshot snapshot) {
        if (snapshot == null) {
            throw new IllegalArgumentException("null snapshot not allowed");
        }

        this.snapshot = snapshot;
        this.prodName = prodName;
    }

    /**
     * The execution log is added before buildDocument runs, so it is always the first child of the
     * root; the result is whatever buildDocument returns.
     */
    public boolean startDocument() {
        JPResourceManager mgr = JPResourceManager.getInstance();

        rootElem = new Element(mgr.getLabel("SNPDRoot")).setAttribute(
                new Attribute(mgr.getLabel("SNPDRootVersion"), mgr.getLabel("SNPDRootVersionValue")));

        // write out execution log
        rootElem.addContent(createExecutionLogElem());

        return buildDocument();
    }

    public void outputDocument(String encodingStr) throws IOException {
        StringBuffer indent = new StringBuffer();
        Document doc = new Document(rootElem, new DocType(JPResourceManager.getInstance().getLabel("SNPDDocType"),
                JPResourceManager.getInstance().getLabel("SNPDDocTypeSys")));

        // the indent width comes from the resources
        short indentSize = Short.parseShort(JPResourceManager.getInstance().getLabel("SNPDIndentSize"));
        // The indent width comes from a resource label: a value of 4 makes this loop append four
        // spaces, so each nesting level is indented by four spaces.
        for (short i = 0; i < indentSize; i++) {
            indent.append(' ');
        }

        // With a Writer as the target, the encoding only sets the XML declaration; the writer
        // itself decides the real character set.
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setIndent(indent.toString()).setEncoding(
                encodingStr));

        outputter.output(doc, opStream);
    }

    /**
     * Same as the one-argument form, with UTF-8 as the declared encoding.
     */
    public void outputDocument() throws IOException {
        outputDocument(DEFAULT_ENCODING);
    }

    /**
     * @param opStream The opStream to set.
     */
    public void setOutputStream(BufferedWriter opStream) {
        this.opStream = opStream;
    }

    /**
     * @return Returns the rootElem.
     */
    public Element getRootElem() {
        return rootElem;
    }

    protected abstract boolean buildDocument();

    protected Element createPackageElem(String pkgName) {
        return new Element(PKG).setAttribute(new Attribute(PKG_NAME, pkgName));
    }

    protected Element createClassElem(String className, String srcFilename) {
        Element element = new Element(CLASS).setAttribute(new Attribute(CLASS_NAME, className));
        // The source attribute is left out when the file name is null or empty.
        if (srcFilename != null && srcFilename.length() != 0) {
            element.setAttribute(new Attribute(CLASS_SRC, srcFilename));
        }

        return element;
    }

    protected Element createMethodElem(String methodName) {
        return new Element(METHOD).setAttribute(new Attribute(METHOD_NAME, methodName));
    }

    protected Element createLineElem(int lineNum) {
        // The line number is stored as a decimal string.
        return new Element(LINE).setAttribute(new Attribute(LINE_NUM, Integer.toString(lineNum)));
    }

    private Element createExecutionLogElem() {
        Properties generalProps = snapshot.getExecutionLog();
        // Uses the default locale and time zone, so the same snapshot can show different date text
        // on different machines.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();

        // NOTE: 1/1000000 is millisecods per nanosecond...
        Element element = new Element(EXEC_LOG);
        element.setAttribute(new Attribute(EXEC_LOG_GEN, prodName + " "
                + generalProps.getProperty("dratafen.general.version")));
        String program = generalProps.getProperty("dratafen.general.program");
        if (program == null) {
            // this is okay...
            program = PROGRAM_UNKNOWN;
        }
        element.setAttribute(new Attribute(EXEC_LOG_PRG,
                program));

        // The start time is stored as a string of nanoseconds since the epoch, and dividing by
        // 1,000,000 turns it into the milliseconds that Date expects. If the property is missing,
        // Long.valueOf receives null and throws NumberFormatException.
        long startTimeNanos = Long.valueOf((String) generalProps.get("dratafen.general.start_time"))
                .longValue();
        element.setAttribute(new Attribute(EXEC_LOG_PRG_STRT, dateFormat.format(new Date(startTimeNanos / 1000000))));

        // the snapshot time is relative to the program start
        long snapshotTimeNanos = Long.valueOf((String) generalProps.get("dratafen.general.snapshot_time"))
                .longValue();
        // Both values are in nanoseconds and are added before converting. For example, a start of
        // 2,000,000,000 ns plus a snapshot offset of 3,000,000,000 ns gives 5,000 ms after the
        // epoch.
        element.setAttribute(new Attribute(EXEC_LOG_CREATED, dateFormat.format(new Date(
                (startTimeNanos + snapshotTimeNanos) / 1000000))));

        element.setAttribute(new Attribute(EXEC_LOG_MACH, generalProps.getProperty("dratafen.general.hostname")));

        // If the log has no os.name, the attribute gets the unknown-OS label instead. The host
        // name and OS version have no such fallback.
        String os = generalProps.getProperty("os.name");
        if (os == null) {
            os = OS_UNKNOWN;
        }
        element.setAttribute(new Attribute(EXEC_LOG_OS, os));

        element.setAttribute(new Attribute(EXEC_LOG_OS_VER, generalProps.getProperty("os.version")));

        return element;
    }
}
