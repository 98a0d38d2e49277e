package com.klg.jclass.sreport;

import com.klg.jclass.sreport.adobe.pdf.JCPDFPrinter;
import com.klg.jclass.sreport.resources.LocaleBundle;
import com.klg.jclass.sreport.rtf.JCRTFPrinter;
import com.klg.jclass.sreport.xml.XMLReportParser;
import com.klg.jclass.util.RuntimeLicenseException;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.tree.TreeModel;

import org.xml.sax.InputSource;

/**
 * A JCDocument object represents a complete report document and is the base
 * object in the object tree. All output is generated from the JCDocument to
 * the outputStream.
 * <P><B>Important Notes for License Management.</B> The license is checked
 * whenever a JCDocument is created. The computed license value is then cached.<P>
 */
public class JCDocument {

    
    protected String name = null;
    
    /**
     * A constant used with setOutputType() and getOutputType() to specify no 
     * printer type. A printer must be explicitly set and the output type will 
     * be determined from the type of the printer.
     */
    public static final int NO_PRINTER = -1;
    /**
     * A constant used with setOutputType() and getOutputType() to specify that the
     * printed output type is PDF.
     */
    public static final int PDF_PRINTER = 0;
    /**
     * A constant used with setOutputType() and getOutputType() to specify that the
     * printed output type is RTF.
     */
    public static final int RTF_PRINTER = 1;

    /**
     * Null only when the document is built with NO_PRINTER and no printer object.
     */
    protected JCPrinter printer = null;

    /**
     * A constant used to specify the the <code>JCDocument</code>
     * will explicitly control page layout and in so doing, 
     * preserve this layout in the output.
     */
    public static final int FIXED_OUTPUT = 0;
    
    /**
     * A constant used to specify that the <code>JCDocument</code>
     * will not explicitly control page layout and therefore 
     * will not preserve this layout in the output. This is used 
     * with a fluid layout, such as <code>RTF</code>. 
     */
    public static final int FLUID_OUTPUT = 1;

    protected int outputType = FIXED_OUTPUT;
    protected int printerType = PDF_PRINTER;

    protected JCSecurity security = null;

    /**
     * A constant used with setUnsupportedOperationAction() and getUnsupportedOperationAction()
     * to specify that JCDesigner printer operations that are not supported by the current
     * printer type should be ignored and the current operation skipped (NO-OP). 
     */
    public static final int UNSUPPORTED_OP_DO_NOTHING    = 0;
    
    /**
     * A constant used with setUnsupportedOperationAction() and getUnsupportedOperationAction()
     * to specify that JCDesigner printer operations that are not supported by the current
     * printer type should be mapped to a similar or related printer operation supported
     * for this printer types. An example is converting a bezier curve into a series of line
     * operations when using the RTF printer. 
     */
    public static final int UNSUPPORTED_OP_TRY_RELATED   = 1;

    /**
     * A constant used with setUnsupportedOperationAction() and getUnsupportedOperationAction()
     * to specify that JCDesigner printer operations that are not supported by the current
     * printer type should throw an exception. 
     */
    public static final int UNSUPPORTED_OP_THROW_EXCEPTION   = 2;
    
    /**
     * The UnsupportedOperationAction determines how the report will handle a printer operation
     * that does not have a direct mapping to the target output format.  The default is 
     * UNSUPPORTED_OP_TRY_RELATED.<P>
     * @see #UNSUPPORTED_OP_DO_NOTHING
     * @see #UNSUPPORTED_OP_TRY_RELATED
     * @see #UNSUPPORTED_OP_THROW_EXCEPTION
     */
    
    protected int unsupportedOperationAction = UNSUPPORTED_OP_TRY_RELATED;

    /**
     * suppressWarnings is true if warning messages about printer operations that
     * the desired printer type can not support should be suppressed. By default
     * this flag is set to false.
     */
    protected boolean suppressWarnings = false;

    /**
     * templatePages contains the JCPage templates of the document
     */
    protected List templatePages;

    /**
     * pageList contains a set of JCPage objects
     */
    protected List pageList;

    /**
     * pageCount keeps track of the number of pages in the Document
     */
    protected int pageCount = 0;

    /**
     * - a paging object that is used by the XMLReportParser to map data
     *   to the pages in the structure being built as well as handle the 
     *   printing of pages to the output.
     */
    protected JCFlow flow;
    
    protected OverflowRules overflowRules = new OverflowRules();

    /**
     * Never null through setXMLLoadProperties, which swaps null for defaults.
     */
    protected XMLLoadProperties xmlLoadProperties = new XMLLoadProperties();

    /**
     * outputProperties set additional output parameters when using certain printer
     * types, for example the RTFOutputProperties
     */
    protected OutputProperties outputProperties = null;

    /**
     * userObject is available for tracking and reporting on a variety of
     * user aspects.
     */
    protected Object userObject = null;

    /**
     * flushPolicy determines when pages should be removed from the Document.
     * Documents should be kept in memory unless the amount of memory becomes
     * a concern.
     */
    protected int flushPolicy;

    /**
     * outputPolicy determines when JCPage objects will be sent out to the
     * output stream.
     */
    protected int outputPolicy;

    /**
     * indicates the number of the first page.
     */
    protected int startPage = 1;

    /**
     * lastPage stores the index of the last printed page.
     */
    protected int lastPage;

    /**
     * Whether the headers and footers of the templates are laid out for facing
     * pages. The default is false.
     */
    protected boolean facingPages = false;
    
    /**
     * The Locale describes the currently used Locale.  The default will be set
     * when the JCDocument is created.
     */    
    protected Locale locale = Locale.getDefault();
    
    /**
     * The styleSet that will hold pieces and parts of the report
     */
    protected Map textStyleInstanceCollection;
    /**
     * The styleSet that will hold pieces and parts of the report
     */
    protected Map drawStyleInstanceCollection;
    /**
     * The styleSet that will hold pieces and parts of the report
     */
    protected Map tableStyleInstanceCollection;

    /**
     * FLUSH_POLICY_ALWAYS_SAVE is is used to designate that the Document will NOT
     * remove pages once they have been printed to an output.  This keep the document
     * intact in most cases. Once the object is deleted, pages will be removed.
     * *
     * FLUSH_POLICY_ON_OUTPUT is used to designate that pages should be removed
     * from the document (deleted) after they have been printed to the output. This
     * will mean that the document will no longer have a complete page
     */
    public static final int FLUSH_POLICY_ALWAYS_SAVE = 1;
    public static final int FLUSH_POLICY_ON_OUTPUT   = 2;

    /**
     * OUTPUT_POLICY_ON_REQUEST will only output a document when the print(), or
     * other output operation is specifically called.
     * OUTPUT_POLICY_IMMEDIATE will be used on output when a document is being
     * created incrementally, i.e. parsing a document and the elements in it are
     * added into new pages that are immediately ready to be printed.  In this
     * case, a page will be printed (output) contigutiously.  The Document will
     * then only store the pages as long as necessary and the stored Document
     * will be very small once the full Document has been parsed and output
     */
    public static final int OUTPUT_POLICY_ON_REQUEST = 1;
    public static final int OUTPUT_POLICY_IMMEDIATE  = 2;

    /**
     * Each blank layout gives the paper width, height and margin in its unit: inches for the US
     * sizes, centimetres for the A sizes. BLANK_11X8p5 is letter paper in landscape, with width
     * and height swapped.
     */
    public static final List BLANK_8p5X11          = new BlankTemplate( JCUnit.INCHES, 8.5,  11, 0.75 );
    public static final List BLANK_8p5X14          = new BlankTemplate( JCUnit.INCHES, 8.5,  14, 0.75 );
    public static final List BLANK_11X17           = new BlankTemplate( JCUnit.INCHES,  11,  17, 0.75 );
    public static final List BLANK_A3              = new BlankTemplate( JCUnit.CM,    29.7,  42, 1.5 );
    public static final List BLANK_A4              = new BlankTemplate( JCUnit.CM,       21,  29.7, 1.5 );
    public static final List BLANK_A5              = new BlankTemplate( JCUnit.CM,     14.8,    21, 1.5 );
    public static final List BLANK_11X8p5          = new BlankTemplate( JCUnit.INCHES, 11,  8.5, 0.75 );

    /**
     * Shared cache for getValue. 0 means not yet computed.
     */
    private static int curValue = 0;

    public JCDocument() {
        this((String) null);
    }

    public JCDocument(String name) {
        this(name, null, PDF_PRINTER, null, null);
    }

    public JCDocument(List templates) {
        this(null, null, PDF_PRINTER, templates, null);
    }

    public JCDocument(OutputStream outputStream) {
        this(null, outputStream, PDF_PRINTER, null, null);
    }

    public JCDocument(OutputStream outputStream, List templates) {
        this(null, outputStream, PDF_PRINTER, templates, null);
    }

    public JCDocument(String name, OutputStream outputStream) {
        this(name, outputStream, PDF_PRINTER, null, null);
    }

    public JCDocument(String name, OutputStream outputStream, List templates) {
        this(name, outputStream, PDF_PRINTER, templates, null);
    }

    public JCDocument(OutputStream outputStream, int printerType) {
        this(null, outputStream, printerType, null, null);
    }

    public JCDocument(OutputStream outputStream, List templates, int printerType) {
        this(null, outputStream, printerType, templates, null);
    }

    public JCDocument(String name, OutputStream outputStream, List templates, int printerType) {
        this(name, outputStream, printerType, templates, null);
    }

    public JCDocument(JCPrinter theJCPrinter) {
        this(null, null, NO_PRINTER, null, theJCPrinter);
    }

    private JCDocument(String name, OutputStream outputStream, int printerType,
            List templates, JCPrinter theJCPrinter) {
        super();

        // Check license before anything else is done
        if (Redir.isValid() != getValue()) {

            String msg;
            // Only this flag changes the exception text below. The lines already written to
            // System.err always use the generic message.
            boolean isTimeLimited = (Redir.isExpired() != getValue());
            boolean isEval = (Redir.isEval() != getValue()) && isTimeLimited;
            
            msg = LocaleBundle.string("Invalid License");

            System.err.println(msg);
            System.err.println("http://www.reportvendor.example");

            String[] m = Redir.getLicenseExceptionMessage();

            for (int i = 0; i < m.length; i++) {
                if (m[i] != null) {
                    System.err.println(m[i]);
                }
            }

            if (isTimeLimited) {
                msg = LocaleBundle.string("Expired time limited copy");
            }
            throw new RuntimeLicenseException(msg);
        }

        if (name != null) {
            // The name is copied. A null name leaves the field null, and getName then returns
            // null.
            this.name = new String(name);
        }

        pageList = new java.util.Vector();
        pageCount = 0;

        // By default each page is printed as soon as it is ready and deleted once it has been
        // written, so a finished document holds few pages.
        flushPolicy = FLUSH_POLICY_ON_OUTPUT;
        outputPolicy = OUTPUT_POLICY_IMMEDIATE;

        // A printer is built here only when none is passed in. With NO_PRINTER and a null printer,
        // the document has no printer, and every method that delegates to it needs one set first.
        if ((printerType == PDF_PRINTER) && (theJCPrinter == null)) {
            theJCPrinter = new JCPDFPrinter(outputStream);
        } else if ((printerType == RTF_PRINTER) && (theJCPrinter == null)) {
            theJCPrinter = new JCRTFPrinter(outputStream);
            // RTF output needs RTFOutputProperties, so the RTF case creates them with the printer.
            outputProperties = new RTFOutputProperties();
        }
        // This must run after the printer is chosen, because it also fixes outputType and passes
        // on the security settings.
        setPrinter(theJCPrinter);

        // Passed templates are cloned and attached to this document. Without templates the list
        // starts empty, and findFirstTemplate cannot be used until some are set.
        if (templates != null) {
            setTemplates(templates);
        } else {
            templatePages = new java.util.ArrayList();
        }
        
        // create the styleInstanceCollections map
        textStyleInstanceCollection = Collections.synchronizedMap(new TreeMap());
        drawStyleInstanceCollection = Collections.synchronizedMap(new TreeMap());
        tableStyleInstanceCollection = Collections.synchronizedMap(new TreeMap());

        flow = null;

    }

    /**
     * Gets the named attribute of the JCDocument
     * @return java.lang.String
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the printer used with the JCDocument.
     * @return JCPrinter
     * @see setPrinter
     */
    public JCPrinter getPrinter() {
        return printer;
    }

    /**
     * Sets the printer used with the JCDocument.  This forces setting the OutputType
     * as well.
     * @param newPrinter a JCPrinter object
     * @see getPrinter
     */
    public void setPrinter(JCPrinter newPrinter) {
        // outputType follows the printer's class: PDF_PRINTER or RTF_PRINTER. A printer of any
        // other class leaves outputType unchanged.
        printer = newPrinter;

        if (newPrinter != null) {
            if (newPrinter instanceof JCPDFPrinter) {
                outputType = PDF_PRINTER;
            } else if (newPrinter instanceof JCRTFPrinter) {
                outputType = RTF_PRINTER;
                // Existing RTFOutputProperties are kept. Anything else, including null, is
                // replaced with defaults.
                if ((outputProperties == null) || !(outputProperties instanceof RTFOutputProperties)) {
                    outputProperties = new RTFOutputProperties();
                }
            }

            // Security settings are pushed to every new printer, so setSecurityParameters and
            // setPrinter can be called in either order.
            printer.setSecurityParameters(security);
		}
		
    }

    /**
     * Gets the type of printer used with the JCDocument output. This can be useful
     * for determining which printer is being used during typical operation. Users
     * can also control this to easily change the output format without changing
     * a printer object.
     * @return PrinterType
     * @see setOutputType
     */
    public int getOutputType() {
        return outputType;
    }

    /**
     * setOutputType sets the type of printer used with the JCDocument. This can be
     * used to determine which printer is being used. Valid values are
     * RTF_PRINTER or PDF_PRINTER
     * @param newOutputType a valid OutputType
     * @see getOutputType
     * @see setPrinter
     */
    public void setOutputType(int newOutputType) {
        // Only PDF_PRINTER and RTF_PRINTER are accepted. The printer object itself is not
        // replaced.
        if ((newOutputType != PDF_PRINTER) && (newOutputType != RTF_PRINTER)) {
            throw new IllegalArgumentException("Unrecognised Output Type");
        }

        outputType = newOutputType;
    }

    /**
     * Some printer operations cannot be supported by other printer types.  This
     * sets whether warnings about such operations are suppressed. The default
     * is false.
     * @param newSuppressWarnings true if warnings should be suppressed
     * @see getSuppressWarningMessages()
     */
    public void setSuppressWarningMessages(boolean newSuppressWarnings) {
        suppressWarnings = newSuppressWarnings;
    }

    /**
     * Some printer operations cannot be supported by other printer types.  This
     * tells whether warnings about such operations are suppressed. The default
     * is false.
     * @return boolean representing if warnings should be suppressed
     * @see setSuppressWarningMessages(boolean)
     */
    public boolean getSuppressWarningMessages() {
        return suppressWarnings;
    }

    /**
     * Sets how printer operations that are not supported by the printer type are handled.
     * @param newUnsupportedOperationAction one of the UNSUPPORTED_OP constants
     * @see getUnsupportedOperationAction
     */
    public void setUnsupportedOperationAction(int newUnsupportedOperationAction) {
        // Any value other than the three UNSUPPORTED_OP constants is rejected, and the stored
        // action stays as it was.
        if ((newUnsupportedOperationAction != UNSUPPORTED_OP_DO_NOTHING) && 
                (newUnsupportedOperationAction != UNSUPPORTED_OP_TRY_RELATED) && 
                (newUnsupportedOperationAction != UNSUPPORTED_OP_THROW_EXCEPTION)) {
            throw new IllegalArgumentException("Unrecognised UnsupportedOperationAction");
        }

        unsupportedOperationAction = newUnsupportedOperationAction;
    }

    /**
     * Gets how printer operations that are not supported by the printer type are handled.
     * @return one of the UNSUPPORTED_OP constants
     * @see setUnsupportedOperationAction
     */
    public int getUnsupportedOperationAction() {
        return (unsupportedOperationAction);
    }

    /**
     * setLocale sets the current Locale for the report.  Locale sensitive
     * operations are then preformed using this setting
     */
    public void setLocale(Locale locale) {
        // A null locale falls back to the platform default, so getLocale never returns null after
        // this call.
        if (locale == null) {
            locale = Locale.getDefault();
        }

        this.locale = locale;
    }

    /**
     * getLocale gets the current Locale for the report.  Locale sensitive
     * operations are then preformed using this setting
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Set the OverflowRules object which describes how the the flow algorithm will
     * create new pages and other style elements as it handles overflow
     */
    public void setOverflowRules(OverflowRules newOverflowRules) {
        overflowRules = newOverflowRules;
    }

    /**
     * Get the OverflowRules object which describes how the the flow algorithm will
     * create new pages and other style elements as it handles overflow
     */
    public OverflowRules getOverflowRules() {
        return overflowRules;
    }

    /**
     * Adds a font package to the FontLibrary.
     */
    public void addFontPackage(String defaultFontPackage) {
        FontLibrary.addFontPackage(defaultFontPackage);
    }

    /**
     * Gets the output stream of the printer used with the JCDocument.
     * @return java.io.OutputStream
     * @see setOutputStream
     */
    public OutputStream getOutputStream() {
        // This and the other printer-delegating methods below need a printer to be set.
        return printer.getOutputStream();
    }

    /**
     * Sets the output stream of the printer used with the JCDocument.
     * @param newOutputStream
     * @see getOutputStream
     */
    public void setOutputStream(OutputStream newOutputStream) {
        printer.setOutputStream(newOutputStream);
    }

    /**
     * Gets the graphics context associated with the printer used with the plot.
     * This can be used to obtain font metrics information.
     * @see java.awt.Graphics
     */
    public Graphics getPrinterGraphics() {
        return printer.getGraphics();
    }

    /**
     * Sets whether the output will be compressed.
     */
    public void setCompressed(boolean compressed) {
        printer.setCompressed(compressed);
    }

    /**
     * Gets whether the output will be compressed.
     * @see setCompressed
     */
    public boolean isCompressed() {
        return printer.isCompressed();
    }

    /**
     * Gets the list that contains layout templates associated with the JCDocument.
     * @return java.util.List
     * @see setTemplates
     */
    public List getTemplates() {
        return templatePages;
    }

    /**
     * Sets the list that contains layout templates associated with the JCDocument.
     * This list is cloned
     * @param newTemplates a previously initialized list
     * @see getTemplates
     */
    public void setTemplates(List newTemplates) {
        setTemplates(newTemplates, true);
    }

    /**
     * Sets the list that contains layout templates associated with the JCDocument.
     * The templates in the list are always cloned.
     * @param list a previously initialized list
     * @param doClone not used
     * @see getTemplates
     */
    public void setTemplates(List list, boolean doClone) {
        // An empty list is rejected as well as null, so the document always has at least one
        // template after this call.
        if ((list == null) || (list.size() == 0)) {
            throw new IllegalArgumentException("templates list may not be null");
        }

        int len = list.size();
        templatePages = new java.util.ArrayList(len);

        for (int i = 0; i < len; i++) {
            JCPage template = (JCPage) list.get(i);
            JCPage page;
            try {
                // Each template is cloned and attached to this document, so the caller's list and
                // pages are left as they were. If cloning fails, the original page is used and
                // attached here instead.
                page = (JCPage) template.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                // Should never reach here
                page = template;
            }
            templatePages.add(page);
            page.setDocument(this);
        }

        // this is needed to resolve section, header/footer and additional tags
        // in the templates so they remain linked once cloned
        for (int i = 0; i < len; i++) {
            JCPage page = (JCPage) templatePages.get(i);
            page.resolveClone(list, templatePages);
        }

        //Resolve facing pages
        applyFacingPagesToTemplates(facingPages, templatePages);
    }

    /**
     * determine whether the document uses facing pages or not
     */
    public boolean hasFacingPages() {
        return facingPages;
    }

    /**
     * Sets the document to use facing pages
     */
    public void setFacingPages(boolean facingPages) {
        this.facingPages = facingPages;
        // The change applies to the templates already present. It is a no-op while there are none.
        applyFacingPagesToTemplates(facingPages, templatePages);
    }

    /**
     * applyFacingPagesToTemplates is called when the templates are set or
     * the facingPages setting is explicity set.
     * This takes all header and footers and properly assigns them to either
     * left or right side of the facing pages
     */

    protected void applyFacingPagesToTemplates(boolean facingPages, List templates) {
        if ((templates == null) || (templates.size() == 0)) {
            return;
        }
        int len = templates.size();
        for (int i = 0; i < len; i++) {
            JCPage template = (JCPage) templates.get(i);
            template.applyFacingPagesToHeaderFooters(template.getHeaderFrameList(), facingPages);
            template.applyFacingPagesToHeaderFooters(template.getFooterFrameList(), facingPages);
        }
    }

    /**
     * Call dispose() to actively reduce resources used by this object and then it should
     * be properly handled by the Garbage Collector.
     * 
     * Calling dispose() clears the style collections of this document.
     * Dereference the templates to remove the backlinks from the children to allow
     * the GC to properly collect the JCDocument
     */
    public void dispose() {
        int len;
        // Templates are detached from the document before the list is dropped. The page list and
        // printer are not touched.
        if (templatePages != null) {
            len = templatePages.size();
            for (int i = 0; i < len; i++) {
                JCPage page = (JCPage) templatePages.get(i);
                page.setDocument(null);
            }
            templatePages = null;
        }
        textStyleInstanceCollection.clear();
        drawStyleInstanceCollection.clear();
        tableStyleInstanceCollection.clear();
    }

    /**
     * findFirstTemplate is used as part of the XML parsing process.  This will
     * locate the template marked as first template in the report, or the first
     * template in the list if none is marked
     */
    public JCPage findFirstTemplate() {
        // The first template marked as first is returned; otherwise the one at index 0. With no
        // templates, get(0) throws IndexOutOfBoundsException.
        JCPage curTemplate = null;
        int len = templatePages.size();
        for (int i = 0; i < len; i++) {
            JCPage template = (JCPage) templatePages.get(i);
            if (template.isFirstTemplate()) {
                curTemplate = template;
                break;
            }
        }

        if (curTemplate == null) {
            curTemplate = (JCPage) templatePages.get(0);
        }

        return curTemplate;
    }

    /**
     * setStartingPageNumber sets the starting page to use.  This is a publically
     * exposed version of this functionality for use by the document builder.
     */
    public void setStartingPageNumber(int pageNumber) {
        startPage = pageNumber;
    }

    /**
     * getStartingPageNumber returns the starting page to use. This is a publically
     * exposed version of this functionality for use by the document builder.
     */
    public int getStartingPageNumber() {
        return startPage;
    }

    /**
     * By default the flow is advanced to the new page and no related pages are reused.
     */
    public void addPage(JCPage newPage) {
        addPage(newPage, true, false);
    }

    /**
     * Adds a page to the Document (pageList).
     */
    public void addPage(JCPage newPage, boolean advanceToNewPage, boolean reuseRelatedPages) {
        // The page is always appended and counted. The flow is told only when one is set and
        // advanceToNewPage is true. It then either defers counting the new page or, when related
        // pages are reused, updates page numbers.
        pageList.add(newPage);

        // increment the flow's pageFormatter appropriately
        if ((flow != null) && advanceToNewPage) {
            if (!reuseRelatedPages) {
                flow.deferCountingNewPage(newPage);
            } else {
                flow.updatePageNumbers(newPage);
            }
        }

        pageCount++;
        newPage.setDocument(this);
    }

    /**
     * getPageCount returns the number of pages that are currently in the document.
     * @return int the number of pages in the document
     * @see getPages
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * getPages returns the list containing the pages for the document.
     * @return a list of pages
     * @see getPageCount
     */
    public List getPages() {
        return pageList;
    }

    /**
     * Gets the flow object associated with this document. The flow object is
     * responsible for interpreting the marking formatting within the various
     * elements and inserting new material in the proper location as well as
     * managing other activities related to the contents of the document.
     * @return JCFlow
     * @see JCFlow
     */
    public JCFlow getFlow() {
        return flow;
    }

    /**
     * Sets the flow object associated with this document. The flow object is
     * responsible for interpreting the marking formatting within the various
     * elements and inserting new material in the proper location as well as
     * managing other activities related to the contents of the document.
     * @param newFlow JCFlow which should be incorporated into this document.
     * @see JCFlow
     */
    public void setFlow(JCFlow newFlow) {
        flow = newFlow;
    }

    /**
     * Gets the flush policy.  This indicated if Pages should be kept in
     * memory or removed after they have been written to the output (streamed)
     */
    public int getFlushPolicy() {
        return flushPolicy;
    }

    /**
     * Sets the flush policy.  This indicated if Pages should be kept in
     * memory or removed after they have been written to the output (streamed)
     */
    public void setFlushPolicy(int newFlushPolicy) {
        // Only FLUSH_POLICY_ALWAYS_SAVE (1) and FLUSH_POLICY_ON_OUTPUT (2) pass this range check.
        if ((newFlushPolicy <= 0) || (newFlushPolicy > FLUSH_POLICY_ON_OUTPUT)) {
            throw new IllegalArgumentException("Unrecognised document flush policy");
        }

        flushPolicy = newFlushPolicy;
    }

    /**
     * Gets the current output policy.  This indicated if output should happen
     * on request or as pages are added to the Document as the structure
     * is being built (via the JCFlow).
     */
    public int getOutputPolicy() {
        return outputPolicy;
    }

    /**
     * Sets the output policy.  This indicated if output should happen on request
     * or as pages are added to the Document as the structure is being
     * built (via the JCFlow).
     */
    public void setOutputPolicy(int newOutputPolicy) {
        // Only OUTPUT_POLICY_ON_REQUEST (1) and OUTPUT_POLICY_IMMEDIATE (2) pass this range check.
        if ((newOutputPolicy <= 0) || (newOutputPolicy > OUTPUT_POLICY_IMMEDIATE)) {
            throw new IllegalArgumentException("Unrecognised document output policy");
        }

        outputPolicy = newOutputPolicy;
    }

    /**
     * stringToTemplate converts a template name into a JCPage object.  Used
     * during the parsing process.
     */
    public JCPage stringToTemplate(String template) {
        // Returns the first template whose name equals the argument. If none matches,
        // NoSuchElementException is thrown rather than returning null.
        Iterator iter = templatePages.iterator();

        while (iter.hasNext()) {
            JCPage templatePage = (JCPage) iter.next();
            if (templatePage.getName().equals(template)) {
                return templatePage;
            }
        }

        throw new NoSuchElementException("Page Template not Found: " + template);
    }

    /**
     * setOutputProperties changes the current OutputProperties set for the
     * document. An RTF printer requires RTFOutputProperties; a PDF printer
     * accepts no OutputProperties.
     */
    public void setOutputProperties(OutputProperties newOutputProperties) {
        // An RTF printer accepts only RTFOutputProperties. A PDF printer accepts only null.
        // Without a printer, any value is stored.
        if ((printer != null) && (printer instanceof JCRTFPrinter)) {
            if (!(newOutputProperties instanceof RTFOutputProperties)) {
                throw new IllegalArgumentException("RTFOutputProperties requires RTF Printer");
            } else if (newOutputProperties == null) {
                newOutputProperties = new RTFOutputProperties();
            }
        } else if ((printer != null) && (printer instanceof JCPDFPrinter)) {
            if (newOutputProperties != null) {
                throw new IllegalArgumentException("PDF Printer does not currently use Output Properties");
            }
        }

        outputProperties = newOutputProperties;
    }

    /**
     * getOutputProperties gets the current OutputProperties set for the
     * document.
     */
    public OutputProperties getOutputProperties() {
        return outputProperties;
    }

    /**
     * setXMLLoadProperties changes the current XMLLoadProperties set for the
     * document. A null value is replaced by default XMLLoadProperties.
     */
    public void setXMLLoadProperties(XMLLoadProperties newXMLLoadProperties) {
        // Null is replaced by defaults, so xmlLoadProperties is never null here and
        // loadDocumentStyles can clone it.
        if (newXMLLoadProperties == null) {
            newXMLLoadProperties = new XMLLoadProperties();
        }

        xmlLoadProperties = newXMLLoadProperties;
    }

    /**
     * getXMLLoadProperties gets the current XMLLoadProperties set for the
     * document.
     * @return XMLLoadProperties
     * @see setXMLLoadProperties
     */
    public XMLLoadProperties getXMLLoadProperties() {
        return xmlLoadProperties;
    }

    /**
     * loadXML loads a Document definition into this object.
     */
    public void loadXML(InputStream inputStream, javax.servlet.ServletContext servletContext) throws org.xml.sax.SAXException, javax.xml.parsers.ParserConfigurationException, java.io.IOException {
        loadXML(inputStream, servletContext, null);
    }

    /**
     * loadXML loads a Document definition into this object.
     */
    public void loadXML(InputSource inputSource, javax.servlet.ServletContext servletContext) throws org.xml.sax.SAXException, javax.xml.parsers.ParserConfigurationException, java.io.IOException {
        loadXML(inputSource, servletContext, null);
    }

    public void loadXML(InputStream inputStream, javax.servlet.ServletContext servletContext, java.lang.Class parserClass) throws org.xml.sax.SAXException, javax.xml.parsers.ParserConfigurationException, java.io.IOException {
        loadXML( new InputSource(inputStream), servletContext, parserClass );
    }

    /**
     * Each call uses a new parser that fills in this document.
     */
    public void loadXML(InputSource is, javax.servlet.ServletContext servletContext, java.lang.Class parserClass) throws org.xml.sax.SAXException, javax.xml.parsers.ParserConfigurationException, java.io.IOException {
        new XMLReportParser(this).parseXML( is, servletContext, parserClass );
    }

    /**
     * loadXML loads a Document definition into this object.
     */
    public void loadXML(InputStream inputStream) throws org.xml.sax.SAXException, javax.xml.parsers.ParserConfigurationException, java.io.IOException {
        loadXML(inputStream, null, null);
    }

    public void loadXML(InputSource is) throws org.xml.sax.SAXException, javax.xml.parsers.ParserConfigurationException, java.io.IOException {
        loadXML(is, null, null);
    }

    /**
     * loadDocumentStyles loads page templates, text styles, draw styles and
     * table styles into this object.
     */
    public void loadDocumentStyles(InputStream inputStream) throws org.xml.sax.SAXException, javax.xml.parsers.ParserConfigurationException, java.io.IOException {
        // The whole stream is read into one string, decoded with the platform default charset.
        // readLine drops line ends, so text on either side of a line break is joined with no
        // separator.
        LineNumberReader reader = new LineNumberReader(new InputStreamReader(inputStream));

        String line;
        String content = "";

        line = reader.readLine();
        while (line != null) {
            content += line;
            line = reader.readLine();
        }

        // copy the Document's XMLLoadProperties
        XMLLoadProperties loadProps = (XMLLoadProperties) xmlLoadProperties.clone();
        if (loadProps == null) {
            loadProps = new XMLLoadProperties();
        }

        // Styles with no scope given are scoped to this document.
        if (loadProps.getStyleScope() == null) {
            loadProps.setStyleScope(this);
        }

        // After the first nextToken(">"), '>' is the only delimiter. Each token is the text up to
        // a '>' without it, which is why '>' is appended back. For example,
        // "<x><text-styles><text-style name="a"/></text-styles>" yields "<x", "<text-styles",
        // "<text-style name="a"/" and "</text-styles". The block from the second token to the
        // fourth becomes one fragment.
        StringTokenizer st = new StringTokenizer(content);
        while (st.hasMoreTokens()) {
            String token = st.nextToken(">");
            // A block is found by a token ending in the element name, so attributes on the opening
            // tag make it miss. If the closing tag never appears, nextToken throws
            // NoSuchElementException.
            if (token.endsWith("page-template")) {
                // Each block is wrapped as its own XML document with a DOCTYPE naming its DTD by
                // system id, so it can be parsed alone.
                String fragment = "<?xml version=\"1.0\"?>" + "<!DOCTYPE page-template SYSTEM \"ServerReportPageTemplate.dtd\"> " + token + ">";
                token = st.nextToken(">");
                // A page-template block ends at the first token ending in "template", which is its
                // closing tag.
                while (!token.endsWith("template")) {
                    fragment += token + ">";
                    token = st.nextToken(">");
                }
                fragment += token + ">";
                token = "";

                InputSource inputSource = new InputSource(new StringReader(fragment));
                List templates = JCPageTemplate.loadTemplates(inputSource);
                // these will be cloned at the setTemplate function anyway
                this.setTemplates(templates, false);
            } else if (token.endsWith("text-styles")) {
                String fragment = "<?xml version=\"1.0\"?>" + "<!DOCTYPE text-styles SYSTEM \"ServerReportTextStyle.dtd\">" + token + ">";
                token = st.nextToken(">");
                while (!token.endsWith("text-styles")) {
                    fragment += token + ">";
                    token = st.nextToken(">");
                }
                fragment += token + ">";
                token = "";

                InputSource inputSource = new InputSource(new StringReader(fragment));
                // Text, draw and table styles are loaded with the copied properties, so by default
                // they are scoped to this document.
                JCTextStyle.loadTextStyles(inputSource, loadProps);
            } else if (token.endsWith("draw-styles")) {
                String fragment = "<?xml version=\"1.0\"?>" + "<!DOCTYPE draw-styles SYSTEM \"ServerReportDrawStyle.dtd\">" + token + ">";
                token = st.nextToken(">");
                while (!token.endsWith("draw-styles")) {
                    fragment += token + ">";
                    token = st.nextToken(">");
                }
                fragment += token + ">";
                token = "";

                InputSource inputSource = new InputSource(new StringReader(fragment));
                JCDrawStyle.loadDrawStyles(inputSource, loadProps);
            } else if (token.endsWith("table-styles")) {
                String fragment = "<?xml version=\"1.0\"?>" + "<!DOCTYPE table-styles SYSTEM \"ServerReportTableStyle.dtd\">" + token + ">";
                token = st.nextToken(">");
                while (!token.endsWith("table-styles")) {
                    fragment += token + ">";
                    token = st.nextToken(">");
                }
                fragment += token + ">";
                token = "";

                InputSource inputSource = new InputSource(new StringReader(fragment));
                JCTableStyle.loadTableStyles(inputSource, loadProps);
            }
        }
    }

    /**
     * loadDocumentStyles loads page templates, text styles, draw styles and
     * table styles from the byte stream of the input source into this object.
     */
    public void loadDocumentStyles(InputSource inputSource) throws org.xml.sax.SAXException, javax.xml.parsers.ParserConfigurationException, java.io.IOException {
        // Only the byte stream is read. A source with just a character stream or a system id gives
        // a null stream here.
        InputStream inputStream = inputSource.getByteStream();

        loadDocumentStyles(inputStream);
    }

    /**
     * Allows a user to set the bookmark tree model for the printer
     * if specified by the serializedReport
     * @param treeModel - the treeModel is, by default, 
     * a reference to a <code>BookmarkTreeModel</code> object
     */
    public void setBookmarkTree( TreeModel treeModel ) {
        printer.setBookmarkTree(treeModel);
    }

    /**
     * Returns the bookmark tree model for the printer
     * if specified by the serializedReport
     * @return TreeModel - the treeModel is, by default, 
     * a reference to a <code>BookmarkTreeModel</code> object
     */
    public TreeModel getBookmarkTree() {
        return( printer.getBookmarkTree() );
    }

    /**
     * Modify the visibility of the parsed bookmark tree
     * @param isVisible default is false
     */
    public void setBookmarkTreeVisible( boolean isVisible ) {
        printer.setBookmarkTreeVisible( isVisible );
    }

    /**
     * Determine the visibility of the parsed bookmark tree
     * @see setBookmarkTreeVisible(boolean isVisible)
     */
    public boolean isBookmarkTreeVisible() {
        return( printer.isBookmarkTreeVisible() );
    }

    /**
     * setUserObject allows a user to set any object they desire.  This can be
     * reused with a modified data structure if necessary.  So, it can be used
     * as a way to link multiple reports in a reuseable manner
     * @param newUserObject - an Object, can be null
     */
    public void setUserObject(Object newUserObject) {
        userObject = newUserObject;
    }

    /**
     * Allows a user to retrieve the object they set
     * @return Object - the user created object
     */
    public Object getUserObject() {
        return userObject;
    }
  
  
  
    /**
     * Prints the JCDocument to the output defined by the default printer.<p>
     *
     */
    public void print() {
    	print( printer );
    }
    
    /**
     * Prints the JCDocument to the output using the passed printer.<p>
     *
     */
    public void print( JCPrinter toPrinter ) {
        // A negative start is treated as 0. An end of -1, or past the last page, means the last
        // page. For example, with 5 pages, start 2 and end -1 print pages 2 to 4. With no pages,
        // start 0 is greater than end -1, so nothing is opened.
        int startPage = toPrinter.getOutputPageStart();
        if (startPage < 0) startPage = 0;
        int listSize = pageList.size();
        int endPage = toPrinter.getOutputPageEnd();
        if (endPage == -1 || endPage >= listSize) endPage = listSize - 1;
        if (startPage > endPage) return;
        print(toPrinter, startPage, endPage);
    }
      
    /**
     * Prints the specified JCPages to the output.<p>
     *
     * @param startPage - the page (in pageList) to start printing from
     * @param endPage - the page (in pageList) to stop printing after
     * 
     */
    public void print(int startPage, int endPage) {
    	print( printer, startPage, endPage );
    }

    /**
     * Prints the specified JCPages to the output.<p>
     *
     * @param startPage - the page (in pageList) to start printing from
     * @param endPage - the page (in pageList) to stop printing after
     */
    public void print(JCPrinter toPrinter, int startPage, int endPage) {
    	int increment = 1;
    	// An active flow is ended first, so pages it still holds are added before the range is
    	// read.
    	if( flow != null && flow.isFlowActive() )
    		flow.endFlow();

    	// A full pass is made when output is on request, or whenever the printer has no open
    	// document. Otherwise pages were already going out one by one, so only the rest are sent.
    	if (((outputPolicy != OUTPUT_POLICY_IMMEDIATE) && (outputType != FLUID_OUTPUT))
    		|| !toPrinter.isDocumentOpen()) {

    		int count = pageList.size();

    		// Indexes are clamped to the page list. They refer to list positions, not printed page
    		// numbers.
    		if (startPage < 0)
    			startPage = 0;
    		if (endPage >= count)
    			endPage = count - 1;
    		if ((endPage < startPage) && (count > 0))
    			return;

    		boolean doCollate = toPrinter.getCollate();
    		boolean doReverseOrder = toPrinter.getReverseOrder();	
    		int numCopies = toPrinter.getNumCopies();
    		// For reverse order the bounds swap and the step becomes -1. A range of 1 to 3 prints
    		// 3, 2, 1.
    		if( doReverseOrder ) {
    			int tmp = startPage;
    			startPage = endPage;
    			endPage = tmp;
    			increment = -1;
    		}

    		// The first page in print order sets the size and orientation the document is opened
    		// with.
    		JCPage page = (JCPage) pageList.get(startPage);

    		Rectangle2D pageSize = page.getPageSize();
    		toPrinter.setOrientation(page.getOrientation());
    		// Open the actual document
    		toPrinter.openDocument(pageSize, this);
    		// Collated copies repeat the whole range numCopies times, with one copy of each page
    		// per pass. Uncollated copies make one pass with numCopies of each page in a row. For
    		// 3 pages and 2 copies: collated 1,2,3,1,2,3; uncollated 1,1,2,2,3,3.
    		for (int k = 0; (doCollate || k == 0) && k < numCopies; k++ ) {
    			for (int i = startPage; (increment > 0) ? i <= endPage : i >= endPage; i+=increment) {

    				JCPage curPage = (JCPage) pageList.get(i);
    				
    				// Even page numbers get side 2 and odd ones side 1. This uses the page's own
    				// number, not its list index.
    				if( curPage.getPageNumber() % 2 == 0 )
    					curPage.setSide( 2 );
    				else
    					curPage.setSide( 1 );
    				pageSize = curPage.getPageSize();
    				toPrinter.setOrientation(curPage.getOrientation());
    				// uncollated copies are printed page by page
    				for (int j = 0; (!doCollate || j == 0) && j < numCopies; j++ ) {
    					toPrinter.beginPage(curPage);
    					curPage.draw((Graphics2D)toPrinter.getGraphics());
    					toPrinter.endPage(pageSize);
    				}
    				// A page is flushed only after its last copy. Collated pages stay until the
    				// final pass, because earlier passes print them again.
    				if( !doCollate || (k + 1) == numCopies)
    					checkFlushPage(curPage);
    			}
    		}
    		// The document is closed with the size of the last page printed.
    		toPrinter.closeDocument(pageSize);
    	} else {
    		// pageSize starts from the last printed page (or the first, if none was printed), so
    		// closeDocument has a size even when no new pages are left.
    		JCPage page = (JCPage) pageList.get((lastPage < 0) ? 0 : lastPage);
    		Rectangle2D pageSize = page.getPageSize();
    		// Now print out the new pages
    		while (++lastPage < pageCount) {
    			page = (JCPage) pageList.get(lastPage);
    			toPrinter.setOrientation(page.getOrientation());
    			pageSize = page.getPageSize();	
    			if( page.getPageNumber() % 2 == 0 )
    				page.setSide( 2 );
    			else
    				page.setSide( 1 );
    			int numCopies = toPrinter.getNumCopies();
    			for (int j = numCopies; j > 0;j--) {				
    				toPrinter.beginPage(page);
    				page.draw((Graphics2D)toPrinter.getGraphics());
    				toPrinter.endPage(pageSize);
    			}
    			checkFlushPage(page);
    		}
    		toPrinter.closeDocument(pageSize);
    	}
    }
    
    /**
     * This is used to support the OUTPUT_POLICY_IMMEDIATE.  This is called by the flow
     * or data-input layer to print out a page immediately
     */
    public void checkOutputPage(JCPage page) {
        // Used only with OUTPUT_POLICY_IMMEDIATE. With any other policy, pages wait for print().
        if (outputPolicy != OUTPUT_POLICY_IMMEDIATE) {
            return;
        }

        // The first page seen opens the printer, using its size, and resets lastPage to -1.
        checkPrinterOpen(page);
        Rectangle2D pageSize = page.getPageSize();
        int pos = pageList.indexOf(page);
        // Only the page right after the last printed one goes out, so output stays in list order.
        // Pages that arrive early, or that are not in the list, are left for print() to send
        // later.
        if (pos != lastPage + 1) {
            return;
        }

        printer.setOrientation(page.getOrientation());
        if( page.getPageNumber() % 2 == 0 )
        	page.setSide( 2 ); 	
        else
        	page.setSide( 1 );
        // Now look at copies
        int numCopies = printer.getNumCopies();
        // Each copy of the page is sent back to back, since pages cannot be collated while still
        // being produced.
        for (int j = numCopies; j > 0; j--) {
        	printer.beginPage(page);
        	page.draw((Graphics2D)printer.getGraphics());
        	printer.endPage(pageSize);
        }
        checkFlushPage(page);

        // remember the last printed page
        lastPage = pos;
    }

    protected void checkPrinterOpen(JCPage page) {
        Rectangle2D pageSize = page.getPageSize();
        if (!printer.isDocumentOpen()) {

            // The document is opened with the size of the page that triggered it. lastPage -1
            // means nothing from this document has been printed yet.
            printer.openDocument(pageSize, this);

            lastPage = -1;
        }
    }

    private void checkFlushPage(JCPage curPage) {
        // With FLUSH_POLICY_ON_OUTPUT the page is deleted right after output. With
        // FLUSH_POLICY_ALWAYS_SAVE it is kept.
        if (flushPolicy == JCDocument.FLUSH_POLICY_ON_OUTPUT) {
            curPage.delete();
        }
    }

    /**
     * Set the Security parameter for the JCDocument.  Also sets the parameters
     * to the printer if set. If not set, the parameters will be transfered
     * when the printer is set
     * @param params
     * @see com.klg.jclass.sreport.JCSecurity
     */
    public void setSecurityParameters(JCSecurity params) {
        // The settings are stored even without a printer, so setPrinter can pass them on later.
        this.security = params;
        if (this.printer != null) {
            this.printer.setSecurityParameters(this.security);
        }
    }

    public JCSecurity getSecurityParameters() {
        return this.security;
    }
    
    

    /**
     * Computed once and cached in a static field shared by all documents. 0 means not yet
     * computed. For a non-negative time value the result is never 0, so the cache is filled only
     * once.
     */
    private final static int getValue() {
        if ( curValue == 0) {
            long v = Redir.getTimeValue();
            
            long n = 1;
            // n goes up in steps of 10 past the square root, then back down by 1, ending at
            // floor(sqrt(v)). For v = 100, n goes 1, 11, then 10.
            while(n*n <= v)
                n += 10;
            while(n*n > v) 
                n -= 1;
            
            long x = 0;
            int k = 1;
            // Sums the first 11 divisors (at most) of v from 2 to n. For v = 100 these are 2, 4, 5
            // and 10, giving 21.
            for(int i = 2; k < 12 && i <= n; i++) {
                if((v % i) == 0L) {
                    x += i;
                    k++;
                }
            }

            // If no divisor is found, the result is v % 100 + 19. For example, v = 0 gives 19.
            curValue = x == 0L ? (int)(v % 100L + 19L) : (int)x;
        }
        return curValue;
    }
    
    /**
     * For debugging. Prints the license trace to std out.
     */
    public static void printLicenseTrace() {
        // An IOException here is printed, not thrown, so this overload never fails.
        try { Redir.printLicenseTrace(System.out); } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * For debugging. Prints the license trace to the passed OutputStream
     */
    public static void printLicenseTrace(OutputStream os) throws IOException {
        Redir.printLicenseTrace(os);
    }  
    
    
    /**
     * A one-page template list used by the BLANK_ constants. setTemplates works on clones of its
     * page, so documents do not attach the shared constant pages themselves.
     */
    private static class BlankTemplate extends ArrayList {
    	public BlankTemplate(JCUnit unit, double width, double height, double margin) {
    		JCPage page = new JCPage( "blank", new JCUnit.Point( unit, 0.0, 0.0 ), new JCUnit.Dimension( unit, width, height ) );
    		// The blank page serves as its own flow section template and flow page template.
    		page.setFlowSectionTemplate( page );
    		page.setFlowPageTemplate( page );
    		page.setPageType( 1 );
    		
    		// The body frame is inset by the margin on every side. For 8.5 x 11 inches with a 0.75
    		// margin, it starts at (0.75, 0.75) and is 7 x 9.5 inches.
    		final JCFrame bodyFrame = new JCFrame( "blank", new JCUnit.Point( unit, margin, margin ), new JCUnit.Dimension( unit, width - (2 * margin), height - (2 * margin) ) );
          // The same Vector serves as both the frame list and the flow frame list.
          Vector v1 = new Vector(1);
          v1.add(bodyFrame);
          page.setFrameList(v1);
          page.setFlowFrameList(v1);
          
    		this.add( page );
    	}
    } 
     
}
