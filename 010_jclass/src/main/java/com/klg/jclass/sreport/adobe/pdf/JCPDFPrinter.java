/*
 * Writes a PDF file piece by piece as a report is printed. openDocument writes the header and the
 * shared objects. Each beginPage/endPage pair wraps one page's content stream and then writes its
 * patterns, link annotations and page object. closeDocument writes the fonts, pages tree, named
 * destinations, outline, catalog, info dictionary, xref table and trailer. Every object takes its
 * number from the one counter objectNumber and records its byte offset with storeObjectReference
 * in the active StreamInfo, which is how the xref table is built. Cached components are drawn into
 * a side buffer whose StreamInfo is pushed on a stack, and endPage copies that buffer into the
 * file. Compressed streams are collected in memory, then deflated and, when security asks for it,
 * encrypted in endStream.
 */
package com.klg.jclass.sreport.adobe.pdf;

import com.klg.jclass.sreport.BookmarkNode;
import com.klg.jclass.sreport.FontLibrary;
import com.klg.jclass.sreport.Graphics2DBase;
import com.klg.jclass.sreport.HyperlinkInfo;
import com.klg.jclass.sreport.JCPage;
import com.klg.jclass.sreport.JCPrinter;
import com.klg.jclass.sreport.JCSecurity;
import com.klg.jclass.sreport.PrintException;
import com.klg.jclass.sreport.TrueTypeFontProperties;
import com.klg.jclass.sreport.adobe.postscript.CharMetricPS;
import com.klg.jclass.sreport.adobe.postscript.FontPS;
import com.klg.jclass.util.SeqRangeCollector;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.zip.DeflaterOutputStream;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The <B>JCPDFPrinter</B> class implements the PDF printer interface.
 */
public class JCPDFPrinter extends JCPrinter {

    /**
     * Highest object number handed out so far; each new object takes ++objectNumber, and
     * closeDocument sizes the xref table from the final value, so each number taken must later get
     * exactly one storeObjectReference call.
     */
    protected int objectNumber;

    /**
     * Object number of the root Pages node, reserved as 1 in openDocument but written only by
     * writePagesTree at close, because its /Count needs the total page count.
     */
    protected int rootPagesReference;

    /**
     * Object number of the leaf Pages node that collects pages of the current size; each page's
     * /Parent points here, and beginPage replaces it when the page size changes.
     */
    protected int pagesReference;

    /**
     * Running sum of the Kids counts of the leaf Pages nodes written so far, used as the root
     * node's /Count.
     */
    protected int totalPageCount = 0;

    /**
     * Object number reserved for the page being drawn; addHyperlinkLocation records it so that
     * named destinations point at this page.
     */
    protected int currentPageObjectNumber = -1;

    /**
     * Object number of the custom Encoding dictionary that non-TrueType fonts reference.
     */
    protected int encodingObj;

    /**
     * Reserved object number of the resources dictionary of the cached component being drawn; it
     * is written in endDrawCachedComponent.
     */
    protected int drawJavaComponentResourcesObjectNumber = -1;

    /**
     * Object number of the ExtGState dictionary exposed as /GSDOC in every resources dictionary.
     */
    protected int graphicsDictionaryObj;

    /**
     * Page object numbers belonging to the current leaf Pages node; cleared when a new leaf node
     * starts.
     */
    protected Vector pageList = new Vector();

    /**
     * Object numbers of finished leaf Pages nodes, which become the Kids of the root Pages node.
     */
    protected Vector pagesList = new Vector();

    /**
     * Content stream object numbers of the current page, written as its /Contents array.
     */
    protected Vector contentsList = new Vector();

    /**
     * Link annotation object numbers of the current page, written as its /Annots array.
     */
    protected Vector annotationList = new Vector();

    /**
     * Document-wide map from font name to AcroFontEntry; the entries gather character usage and
     * object numbers across pages and are written out at close.
     */
    protected Hashtable fontList = new Hashtable();

    /**
     * Page rectangle stored as x, y, x+width, y+height, so its width and height slots hold the far
     * corner coordinates that the /CropBox array needs.
     */
    protected Rectangle2D bounds = new Rectangle2D.Double();

    /**
     * Size shared by the pages in the current leaf Pages node; null until the first beginPage.
     */
    protected Rectangle2D oldPageSize = null;

    /**
     * Rectangle of the page being drawn, used to flip destination y coordinates into PDF space.
     */
    protected Rectangle2D currentPageSize = null;

    protected boolean docOpen = false;

    /**
     * Maps a BufferedImage to its image index, the number in its /Im name; weak keys let an entry
     * drop once the image is no longer referenced elsewhere.
     */
    protected WeakHashMap imageCache = new WeakHashMap();

    /**
     * Object numbers of the form XObjects created for cached components in this document.
     */
    protected Vector docImageList = new Vector();

    protected boolean useAutoStrokeAdjustment = true;

    /**
     * Object number of the form XObject for the component currently being cached.
     */
    protected int drawJavaComponentObjectNumber = -1;

    /**
     * Object number of the separate length object of that form's stream, written after the stream
     * once its size is known.
     */
    protected int drawJavaComponentLengthObjectNumber = -1;

    /**
     * True between beginDrawCachedComponent and endDrawCachedComponent.
     */
    protected boolean drawingJavaComponent = false;

    /**
     * Bookkeeping for the stream being written now: its target stream, byte offset, xref entries
     * and the resources it uses.
     */
    protected StreamInfo streamInfo;

    /**
     * Saved StreamInfo objects of outer streams while a cached component writes into its own
     * buffer.
     */
    protected Stack streamStack;

    /**
     * One reference list per buffered XObject stream, parallel by index to pageXObjectStreams; the
     * offsets in each list are relative to the start of its buffer.
     */
    protected Vector pageXObjectReferences;

    /**
     * Buffered XObject bytes that endPage appends to the file after the page object.
     */
    protected Vector pageXObjectStreams;

    /**
     * Security settings; null means no encryption.
     */
    protected JCPDFSecurity security = null;

    /**
     * Object number of the Encrypt dictionary, or -1 when none was written; stream writers and the
     * trailer test it before encrypting.
     */
    protected int encryptionDictionaryObjectNumber = -1;

    /**
     * Encryptor created in writeEncryptionDictionary, used for stream data and for the trailer's
     * file IDs.
     */
    protected PDFEncryption encryption = null;

    /**
     * Link rectangles in top-down page coordinates, parallel by index to hyperlinkInfoList;
     * endPage clears both.
     */
    protected Vector annotationRectangles = new Vector();

    protected Vector hyperlinkInfoList = new Vector();

    /**
     * Document-wide map from hyperlink destination string to the object number of its URI action,
     * so each distinct destination gets one action object.
     */
    protected Hashtable hyperlinkObjects = new Hashtable();

    /**
     * Named destination token to its position in PDF coordinates; a TreeMap, so closeDocument
     * emits the names in sorted order, as the Names array of a PDF name tree requires.
     */
    protected TreeMap annoInternalLocations = new TreeMap();

    /**
     * Named destination token to the object number of the page it lies on.
     */
    protected Hashtable annoInternalPages = new Hashtable();

    /**
     * Tiling pattern requested by addPattern: its resource name, the image painted in its cell,
     * and the object number that writePatternDescription assigns when it writes the pattern.
     */
    protected class PatternInfo {
        protected String patternName;

        protected int patternObjectNumber;

        protected int imageObjectNumber;

        protected BufferedImage img;

        protected PatternInfo() {
        }

        protected PatternInfo(String patternName, BufferedImage img) {
            this.patternName = patternName;
            this.img = img;
        }
    }


    // Contains an acrobat cross reference entry suitable for comparisons
    // so that entries can be sorted.
    protected class AcroReference implements Comparable {
        protected int number;
        protected long offset;

        public AcroReference() {
        }

        public AcroReference(int n, long o) {
            number = n;
            offset = o;
        }

        /**
         * Orders by object number only, so sorting referenceList puts the xref entries in 1, 2, 3,
         * ... order whatever order the objects were written in.
         */
        public int compareTo(Object o) {
            AcroReference op = (AcroReference) o;
            return (number - op.number);
        }
    }

    /**
     * Create a PDF printer that outputs to the specified stream.
     *
     * @param pdf Any OutputStream
     */
    public JCPDFPrinter(OutputStream pdf) {
        // The document stream's StreamInfo writes straight to the given stream; buffers for cached
        // components are created later by switchToNewStream.
        super();
        os = pdf;
        streamInfo = new StreamInfo();
        streamInfo.os = os;
        streamStack = new Stack();
        pageXObjectReferences = new Vector();
        pageXObjectStreams = new Vector();
        // Font metrics must be available before any text is measured or any font is added.
        FontLibrary.initFontLibrary();


    }

    /**
     * Set the output stream for this printer.
     *
     * @param pdf Any OutputStream
     */

    public void setOutputStream(OutputStream pdf) {
        super.setOutputStream(pdf);
        // switchBackToOldStream restores os from streamInfo.os, so the saved stream has to follow
        // the replacement.
        streamInfo.os = pdf;
    }

    /**
     * Set the auto stroke adjustment value for this document. The default is
     * to set auto stroke adjustment to "true".
     * <BR>
     * Auto stroke adjustment adjusts the width literal line widths to the
     * nearest device pixel. This improves the appearance of line art, but
     * might slow down rendering. The default works with most documents.
     *
     * @param useAutoStrokeAdjustment Whether or not to enable auto stroke adjustment.
     */
    public void setAutoStrokeAdjustment(boolean useAutoStrokeAdjustment) {
        // Takes effect only for documents opened afterwards, because openDocument writes the
        // ExtGState dictionary that holds /SA.
        this.useAutoStrokeAdjustment = useAutoStrokeAdjustment;
    }

    /**
     * Return whether or not to use auto stroke adjustment for this document.
     *
     * @return Whether or not to enable auto stroke adjustment.
     * @see #setAutoStrokeAdjustment
     */
    public boolean getAutoStrokeAdjustment() {
        return useAutoStrokeAdjustment;
    }

    /**
     * Return whether or not a document is currently open.  A document is open
     * between a call to openDocument and closeDocument.
     *
     * @return True if the document is open else false.
     */
    public boolean isDocOpen() {
        return docOpen;
    }

    public void setup() {
    }

    public boolean isImageScalable() {
        return true;
    }

    /**
     * Initialize the printer. This includes copying the underlying graphics to
     * cache the graphics state during initialization. As the printer is
     * subclassed, extra code can be added to this routine to initialize
     * routines which are printer specific. The rectangle bounding the document
     * is passed to avoid object creation when creating the cache bounding
     * rectangle.
     * <BR>
     * It is not called by the programmer, but by the printJob method in the
     * JCReport class.
     *
     * @param r A <B>Rectangle2D</B> object specifying the
     *          bounding rectangle of the document being printed.
     */
    public void openDocument(Rectangle2D r) {

        // Call the base class open document function.
        super.openDocument(r);

        // Each open starts page counting, offsets and all per-document lists from scratch.
        totalPageCount = 0;
        // Resets fileOffset to 0, so every offset stored for the xref is measured from the first
        // byte of the "%PDF" header.
        streamInfo.openDocument();

        pageList.clear();
        pagesList.clear();
        contentsList.clear();
        annoInternalLocations.clear();
        annoInternalPages.clear();

        annotationRectangles.clear();
        hyperlinkInfoList.clear();
        hyperlinkObjects.clear();
        annotationList.clear();

        imageCache.clear();
        docImageList.clear();

        output("%PDF-1.4");
        // The second comment line holds bytes above 127, the PDF convention that marks the file as
        // containing binary data.
        output(new byte[]{'%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\n'});

        // Objects in increasing order
        //
        objectNumber = 0;
        // Object 1 is the root Pages node and object 2 the first leaf Pages node; both are only
        // reserved here and are written at close, once their kids are known.
        rootPagesReference = ++objectNumber;
        pagesReference = ++objectNumber;

        // The Encoding dictionary (object 3) and the document ExtGState (object 4) follow in
        // order, and each number is read back from objectNumber right after its write.
        writeFontEncoding();
        encodingObj = objectNumber;

        writeDocGraphicsDictionary();
        graphicsDictionaryObj = objectNumber;

        // Adds the Encrypt dictionary as object 5 when encryption applies; it has to come before
        // any stream, since stream writers encrypt only once its number is set.
        writeEncryptionDictionary();

        docOpen = true;
    }

    /**
     * End the document. This writes all the font descriptors, and the document
     * information dictionary.  The cache is emptied, as are rudimentary
     * checks for whether a font has been used more than once.  It is not
     * called by the programmer, but by the printJob method in the JCReport class.
     *
     * @param r A Rectangle2D object specifying the
     *          bounding rectangle of the document being printed.
     */
    public void closeDocument(Rectangle2D r) {
        // The pages tree is written first, after the last endPage, so that the final leaf Pages
        // node and the root can list every page.
        writePagesTree(r);
        Graphics2DPDF g = (Graphics2DPDF) getGraphics();

        // Named destinations produce one array object per name, then a dictionary holding the
        // /Names array, then a name dictionary with /Dests that the catalog points at.
        boolean needAnnoDestObject = !annoInternalLocations.isEmpty();
        int annoDestsObject = -1;
        int annoDestsCatalogEntry = -1;

        if (needAnnoDestObject) {
            // Create the Dests objects
            Hashtable locationRef = new Hashtable();
            for (Iterator i = annoInternalLocations.keySet().iterator(); i.hasNext();) {
                String destName = (String) i.next();
                Point2D.Double location = (Point2D.Double) annoInternalLocations.get(destName);
                Integer pageNum = (Integer) annoInternalPages.get(destName);
                // Each destination is [page /XYZ left top 0], where a zoom of 0 leaves the
                // viewer's zoom as it is. Example: a token at (72, 692) on page object 9 gives "[
                // 9 0 R /XYZ 72 692 0 ]", with the numbers formatted by truncateDecimalDigits.
                storeObjectReference(++objectNumber, getCurrentOffset());
                locationRef.put(destName, new Integer(objectNumber));
                output(objectNumber + " 0 obj");
                output("[ " + pageNum.intValue() + " 0 R /XYZ " +
                        g.truncateDecimalDigits(location.x) +
                        " " + g.truncateDecimalDigits(location.y) + " 0 ]");
                output("endobj");
            }
            annoDestsObject = ++objectNumber;
            storeObjectReference(annoDestsObject, getCurrentOffset());
            output(annoDestsObject + " 0 obj\n<<");
            output("/Names [");
            // Keys come out of the TreeMap in sorted order, which keeps the Names array sorted as
            // a name tree needs.
            for (Iterator i = annoInternalLocations.keySet().iterator(); i.hasNext();) {
                String destName = (String) i.next();
                Integer objRef = (Integer) locationRef.get(destName);
                output("(" + escapeLiteral(destName) + ") " + objRef.intValue() + " 0 R");
            }
            output("]");
            output(">> \nendobj");

            annoDestsCatalogEntry = ++objectNumber;
            storeObjectReference(annoDestsCatalogEntry, getCurrentOffset());
            output(annoDestsCatalogEntry + " 0 obj\n<<");
            output("/Dests " + annoDestsObject + " 0 R");
            output(">> \nendobj");
        }
        annoInternalLocations.clear();
        annoInternalPages.clear();

        boolean hasBookmarkTree = false;
        int bookmarkTreeEntry = -1;
        // The outline root takes its number before its children, so outputBookmarkTree can number
        // the children after it.
        if (bookmarkTree != null) {
            hasBookmarkTree = true;
            bookmarkTreeEntry = ++objectNumber;
            outputBookmarkTree((DefaultMutableTreeNode) bookmarkTree.getRoot(),
                    bookmarkTreeEntry);
        }
        // Write font descriptors
        AcroFontEntry key;
        // Font objects are written only here, after all pages, because only now is the set of
        // characters used by each font complete.
        for (Enumeration k = fontList.elements(); k.hasMoreElements();) {
            key = (AcroFontEntry) k.nextElement();
            writeFontDescription(key);
        }

        // Write catalog
        //
        storeObjectReference(++objectNumber, getCurrentOffset());
        int catalog = objectNumber;
        output(objectNumber + " 0 obj\n<<");
        output("/Type /Catalog");
        output("/Pages " + rootPagesReference + " 0 R");
        if (needAnnoDestObject) {
            output("/Names " + annoDestsCatalogEntry + " 0 R");
        }
        if (hasBookmarkTree) {
            output("/Outlines " + bookmarkTreeEntry + " 0 R");
            // /PageMode /UseOutlines makes viewers open with the bookmark panel showing.
            if (isBookmarkTreeVisible()) {
                output("/PageMode /UseOutlines");
            }
        }
        output(">> \nendobj");

        // Write the document information dictionary
        //
        storeObjectReference(++objectNumber, getCurrentOffset());
        int info = objectNumber;
        output(objectNumber + " 0 obj\n<<");
        output("/Creator (Acme Software's ServerReport 5.0.0)");

        // Be careful when changing this!
        //
        GregorianCalendar cal;
        StringBuffer s;
        // The creation date is written only when isCreationDateIncluded allows it, in the local
        // time zone of the running machine.
        if (isCreationDateIncluded()) {
            cal = new GregorianCalendar();
            s = new StringBuffer("/CreationDate (D:");

            // D:YYYYMMDDHHmmSS, each field in its full width, the month from 1, a 24-hour clock
            s.append(String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", cal));
            s.append(") ");

            output(s.toString());
        }
        output(">> \nendobj");

        // startxref records the byte offset of the "xref" keyword, which readers use to find the
        // table.
        long startxref = getCurrentOffset();
        output("xref");
        // Entry 0 is the head of the free list, with generation 65535, and the single subsection
        // covers objects 0 through objectNumber.
        output("0 " + (objectNumber + 1) + "\n0000000000 65535 f ");

        // Objects must be sorted in file order.  Don't remove the sorting!
        Collections.sort(streamInfo.referenceList);
        // Requires referenceList to hold exactly one entry for each number from 1 to objectNumber,
        // so that after sorting, element i belongs to object i+1; each line is a ten-digit offset,
        // generation 00000 and the in-use flag n.
        for (int i = 0; i < objectNumber; i++) {
            AcroReference ref = (AcroReference) streamInfo.referenceList.elementAt(i);
            output(pad10(ref.offset) + " 00000 n ");
        }

        // /Size is one more than the highest object number, because object 0 counts.
        output("trailer\n<<\n/Size " + (objectNumber + 1));
        output("/Root " + catalog + " 0 R");
        output("/Info " + info + " 0 R");

        // /Encrypt and /ID appear only when an Encrypt dictionary was actually written; both
        // halves of the ID come from the encryptor.
        if (doEncryption() && encryptionDictionaryObjectNumber > -1) {
            output("/Encrypt " + encryptionDictionaryObjectNumber + " 0 R\n" +
                    "/ID [<" + encryption.getFileID(1) + ">" +
                    "<" + encryption.getFileID(2) + ">]\n");
        }

        output(">>");
        output("startxref\n" + startxref + "\n%%EOF");
        // After the base class closes, graphics is disposed and dropped so that the next
        // document's getGraphics builds a fresh one, and the font table is emptied.
        super.closeDocument(r);
        graphics.dispose();
        graphics = null;
        fontList.clear();
        docOpen = false;
    }

    /**
     * Writes the outline dictionary at the given number, then all its descendants. The children
     * take the next childCount numbers as one block, so siblings are consecutive and /Prev and
     * /Next can use objNum-1 and objNum+1. Deeper levels take numbers as the recursion reaches
     * them. /Count sums the second value returned by the expanded top-level children only.
     * Example: two expanded children with two leaves each return (3, 3) apiece, so the root writes
     * /Count 6.
     */
    protected void outputBookmarkTree(DefaultMutableTreeNode node, int parent) {
        int childCount = node.getChildCount();
        int first = objectNumber + 1;
        int last = objectNumber + childCount;

        objectNumber += childCount;
        int size = 0;
        for (int index = 0; index < childCount; index++) {
            Point p = outputBookmarkTreeNode((DefaultMutableTreeNode)
                            node.getChildAt(index),
                    first + index,
                    (index == 0), (index == childCount - 1), parent);
            Object obj = ((DefaultMutableTreeNode)
                    node.getChildAt(index)).getUserObject();
            if (obj instanceof BookmarkNode &&
                    ((BookmarkNode) obj).isExpanded()) {
                size += p.y;
            }
        }

        storeObjectReference(parent, getCurrentOffset());
        output(parent + " 0 obj\n<<");
        output("/Type /Outlines");
        output("/First " + first + " 0 R");
        output("/Last " + last + " 0 R");
        if (size > 0) {
            output("/Count " + size);
        }
        output(">> \nendobj");
    }



    /**
     * Writes one outline item and its subtree and returns Point(x, y) for its parent's counts. A
     * leaf returns (1, 1). An expanded item writes /Count as the sum of its children's y values
     * and returns both sums plus one. A collapsed item writes /Count as minus the sum of its
     * children's x values and returns (1, 0). Example: a collapsed item with two leaves writes
     * /Count -2 and returns (1, 0).
     */
    protected Point outputBookmarkTreeNode(DefaultMutableTreeNode treeNode,
                                           int objNum, boolean first,
                                           boolean last, int parent) {
        int childCount = -1, first2 = -1, last2 = -1;
        int size = 0, openSize = 0;
        if (!treeNode.isLeaf()) {
            childCount = treeNode.getChildCount();
            first2 = objectNumber + 1;
            last2 = objectNumber + childCount;
            objectNumber += childCount;

            for (int index = 0; index < childCount; index++) {
                Point p =
                        outputBookmarkTreeNode((DefaultMutableTreeNode)
                                        treeNode.getChildAt(index),
                                first2 + index, (index == 0),
                                (index == childCount - 1), objNum);

                size += p.x;
                openSize += p.y;
            }
        }

        // Tree nodes whose user object is not a BookmarkNode get an empty title and destination
        // and are treated as collapsed.
        String title = "";
        String target = "";
        boolean open = false;
        Object obj = treeNode.getUserObject();
        if (obj instanceof BookmarkNode) {
            BookmarkNode node = (BookmarkNode) obj;
            title = node.getBookmarkText();
            target = node.getDestinationName();
            open = node.isExpanded();
        }

        storeObjectReference(objNum, getCurrentOffset());
        output(objNum + " 0 obj\n<<");
        output("/Title (" + escapeLiteral(title) + ")");
        output("/Parent " + parent + " 0 R");
        if (!first) {
            output("/Prev " + (objNum - 1) + " 0 R");
        }
        if (!last) {
            output("/Next " + (objNum + 1) + " 0 R");
        }
        // /Dest names a destination, resolved through the /Dests name tree that closeDocument
        // writes.
        output("/Dest (" + escapeLiteral(target) + ")");
        if (!treeNode.isLeaf()) {
            output("/First " + first2 + " 0 R");
            output("/Last " + last2 + " 0 R");
            if (open) {
                output("/Count " + openSize);
                size += 1;
                openSize += 1;
            } else {
                output("/Count " + -size);
                size = 1;
                openSize = 0;
            }
        } else {
            size += 1;
            openSize += 1;
        }
        output(">> \nendobj");

        return new Point(size, openSize);
    }

    /**
     * Escapes backslashes and parentheses for use inside a PDF literal string.
     */
    private String escapeLiteral(String s) {
        // A null input is returned as null. Example: a(b)\c becomes a\(b\)\\c, so the text can sit
        // inside ( ) without ending the string early.
        if (s == null) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' || ch == '(' || ch == ')') {
                sb.append('\\');
            }
            sb.append(ch);
        }
        return sb.toString();
    }


    /**
     * Start a new page.
     *
     * @param r      A Rectangle2D object specifying the bounding
     *               rectangle of the page being entered.
     * @param pgnum  The page number
     * @param jcpage Current JCPage object
     */
    public void beginPage(Rectangle2D r, int pgnum, JCPage jcpage) {
        super.beginPage(r, pgnum, jcpage);

        // If the page size has changed we must close the current pages
        // object and start a new one.

        if (pageChanged(r)) {
            writePagesObject(pagesReference, pageList, rootPagesReference, oldPageSize);
            pageList.clear();
            pagesList.add(new Integer(pagesReference));
            pagesReference = ++objectNumber;
            oldPageSize = (Rectangle2D) r.clone();
        }

        // The per-page resource lists in streamInfo are cleared, so the page's resources
        // dictionary lists only what this page uses.
        streamInfo.beginPage();
        contentsList.clear();
        annotationList.clear();

        pageXObjectReferences.clear();
        pageXObjectStreams.clear();

        // The page number is reserved before beginPageStream takes the content stream numbers, so
        // the page object, written last in endPage, still has the lowest of the three.
        currentPageObjectNumber = ++objectNumber;
        currentPageSize = r;

        // With compression on, all later output is buffered until endStream.
        beginPageStream();

        // q saves the graphics state that endPage's Q restores, and /GSDOC applies the document's
        // stroke-adjustment setting.
        output("q");
        output("/GSDOC gs");
        // Moves the origin to the page's top-left corner at y + height, so the page area lies
        // below the origin, as the clip rectangle shows. Example: a 612x792 page at (0, 0) gives
        // "1 0 0 1 0.0 792.0 cm".
        StringBuffer s = new StringBuffer("1 0 0 1 ");
        s.append(r.getX());
        s.append(" ");
        s.append(r.getHeight() + r.getY());
        s.append(" cm");
        output(s.toString());
        // clip editing to the page width
        s = new StringBuffer("0 0 ");
        s.append(r.getWidth());
        s.append(" ");
        s.append(-r.getHeight());
        s.append(" re W n");
        output(s.toString());

        bounds.setRect(r.getX(), r.getY(),
                r.getWidth() + r.getX(), r.getHeight() + r.getY());

    }

    /**
     * Finish the page. This outputs the page directory entry and the page
     * contents as streams. These are done separately so that the stream length
     * can be determined.  The ProcSets are written as well as all the indirect
     * references to the fonts and xobjects used on the page.
     *
     * @param r A Rectangle2D object specifying the bounding
     *          rectangle of the page being printed.
     */
    public void endPage(Rectangle2D r) {

        int i;

        // End the contents stream
        output("Q");

        // Closes the content stream; with compression it deflates the buffered page content and
        // then writes it together with its length object.
        endStream();

        // Creates one URI action per distinct destination string for the whole document;
        // hyperlinkObjects persists across pages, so later pages reuse actions made earlier.
        for (int j = 0; j < hyperlinkInfoList.size(); j++) {
            HyperlinkInfo hi = (HyperlinkInfo) hyperlinkInfoList.get(j);
            String url = hi.getDestination();
            Integer n = (Integer) hyperlinkObjects.get(url);
            if (n == null) {
                storeObjectReference(++objectNumber, getCurrentOffset());
                hyperlinkObjects.put(url, new Integer(objectNumber));
                output(objectNumber + " 0 obj\n<<\n/Type /Action"); // Action Object
                output("/S /URI"); // Target URI
                output("/URI (" + escapeLiteral(url) + ")"); // ascii string
                output(">>\nendobj");
            }
        }

        // Patterns are written before the page object, so their numbers already exist when
        // writeResourcesPatternList names them.
        for (Iterator iter = streamInfo.patternList.iterator(); iter.hasNext();) {
            writePatternDescription((PatternInfo) iter.next());
        }

        // Each rectangle pairs with the hyperlinkInfoList entry at the same index. Its y is
        // measured down from the top, so it flips to PDF space: lly = page height - y - h and ury
        // = page height - y. Example: height 792, y 100 and h 20 give lly 672 and ury 692.
        for (int j = 0; j < annotationRectangles.size(); j++) {
            Rectangle2D.Double r2d = (Rectangle2D.Double)
                    annotationRectangles.get(j);
            storeObjectReference(++objectNumber, getCurrentOffset());
            annotationList.add(new Integer(objectNumber));
            output(objectNumber + " 0 obj\n<<\n/Type /Annot");
            output("/Subtype /Link");
            // Restrict border width
            output("/Border [ 0 0 0 ] ");
            // Link hilight type
            output("/H /I");
            output("/Rect [ " + r2d.getX() + " " +
                    (r.getHeight() - r2d.getY() - r2d.getHeight()) +
                    " " + (r2d.getX() + r2d.getWidth()) +
                    " " + (r.getHeight() - r2d.getY()) + " ] ");

            HyperlinkInfo hi = (HyperlinkInfo)
                    hyperlinkInfoList.get(j);
            String dest = hi.getDestination();
            // External links use the URI action made above; internal ones name a destination
            // registered by addHyperlinkLocation.
            if (hi.isExternal()) {
                Integer n = (Integer) hyperlinkObjects.get(dest);
                output("/A " + n.intValue() + " 0 R");
            } else {
                // It's a string
                output("/Dest (" + escapeLiteral(dest) + ")");
            }
            output(">>\nendobj");
        }

        annotationRectangles.clear();
        hyperlinkInfoList.clear();

        //Create any necessary font objects

        createNecessaryFontObjects(streamInfo.fontList);

        // Save the page directory entry (not written yet)
        //
        storeObjectReference(currentPageObjectNumber, getCurrentOffset());
        pageList.add(new Integer(currentPageObjectNumber));
        output(currentPageObjectNumber + " 0 obj\n<<\n/Type /Page");
        // Include a CropBox in case another application is used to process
        // the resultant PDF file.
        output("/CropBox [ " + bounds.getX() + " " + bounds.getY() +
                " " + bounds.getWidth() + " " + bounds.getHeight() + " ] ");
        // /Parent is the leaf Pages node that is current at the end of the page, which is the one
        // beginPage set up for this page's size.
        output("/Parent " + pagesReference + " 0 R");

        // Write the resources dictionary with all the attached fonts
        // and objects.  Fonts directly available are xobjects for the
        // image stuff, and the fonts indexed by font name.
        //
        output("/Resources <<");
        writeResourcesDictionary();
        output(">>");

        // Include the references to the page contents
        //
        int p = contentsList.size();
        if (p > 0) {
            output("/Contents [");
            for (i = 0; i < p; i++) {
                int objOffset = ((Integer) contentsList.elementAt(i)).intValue();
                output(objOffset + " 0 R");
            }
            output("]");
        }

        int annos = annotationList.size();
        if (annos > 0) {
            output("/Annots [");
            for (i = 0; i < annos; i++) {
                int objOffset = ((Integer) annotationList.elementAt(i)).intValue();
                output(objOffset + " 0 R");
            }
            output("]");
        }

        output(">>\nendobj");

        // Write the ByteArrayOutputStream to the actual stream (contains all xobjects)
        // and update the reference numbers to refer to the proper place in the file.
        //
        for (i = 0; i < pageXObjectStreams.size(); i++) {
            ByteArrayOutputStream bais = (ByteArrayOutputStream)
                    pageXObjectStreams.elementAt(i);
            Vector myReferenceList = (Vector)
                    pageXObjectReferences.elementAt(i);

            // The buffer's offsets were measured from its own start, since a fresh StreamInfo
            // begins at 0, so each is shifted by the file offset where the buffer lands. Example:
            // an object at buffer offset 120, written at file offset 5000, is recorded at 5120.
            long image_offset_mark = streamInfo.fileOffset;
            int size_of_object = bais.size();

            try {
                bais.writeTo(os);
                streamInfo.fileOffset += size_of_object;

                for (int j = 0; j < myReferenceList.size(); j++) {
                    AcroReference ref = (AcroReference)
                            myReferenceList.elementAt(j);

                    ref.offset = ref.offset + image_offset_mark;
                    streamInfo.referenceList.addElement(ref);
                }
            } catch (IOException e) {
                throw new PrintException(e.toString());
            }
        }

        super.endPage(r);
    }

    /**
     * Writes the body of a resources dictionary from the current streamInfo, for either a page or
     * a cached component. xObjectList and imageList are parallel, so entry i is named /Im followed
     * by imageList[i] and refers to object xObjectList[i]. Colour spaces are named CS0, CS1, ...
     * by list position.
     */
    protected void writeResourcesDictionary() {
        // Write the image descriptions for the page
        int size = streamInfo.xObjectList.size();
        if (size > 0) {
            output("/XObject <<");
            for (int i = 0; i < size; i++) {
                int xOffset = ((Integer) streamInfo.xObjectList.elementAt(i)).intValue();
                int imgNumber = ((Integer) streamInfo.imageList.elementAt(i)).intValue();
                output("/Im" + imgNumber + " " + xOffset + " " + "0 R");
            }
            output(">>");
        }

        int cSize = streamInfo.colorSpaceList.size();
        if (cSize > 0) {
            output("/ColorSpace <<");
            for (int i = 0; i < cSize; i++) {
                int xOffset = ((Integer) streamInfo.colorSpaceList.elementAt(i)).intValue();
                output("/CS" + i + " " + xOffset + " " + " 0 R");
            }
            output(">>");
        }

        // Write the fonts for the page
        writeResourcesFontList(streamInfo.fontList);

        writeResourcesPatternList();

        // Write other objects for the page

        output("/ExtGState << /GSDOC " + graphicsDictionaryObj + " 0 R >>");

        // Write procsets
        //
        StringBuffer buff = new StringBuffer("/ProcSet [ /PDF ");
        // /PDF is always listed; the other procedure sets appear only when this stream flagged
        // them.
        if (streamInfo.textPresent) buff.append(" /Text ");
        if (streamInfo.imagePresent) buff.append(" /ImageC ");
        if (streamInfo.maskPresent) buff.append(" /ImageB ");
        if (streamInfo.indexImage) buff.append(" /ImageI ");
        buff.append("]");
        output(buff.toString());
    }

    /**
     * Cause this document to be secured using the specified security object.
     * If secure is null then this document is not secured.
     *
     * @param aSecurity The security object to use.
     */
    public void setSecurityParameters(JCSecurity aSecurity) {
        // null is accepted and turns security off, while any other JCSecurity type is rejected; it
        // must be set before openDocument, which is where the Encrypt dictionary is written.
        if (aSecurity != null && !(aSecurity instanceof JCPDFSecurity))
            throw new IllegalArgumentException("Cannot set " + aSecurity + " onto a " + "PDFPrinter.");
        security = (JCPDFSecurity) aSecurity;
    }

    /**
     * Get the current security setting for this document.
     *
     * @return Security attribute set for document.  Null means nothing secured.
     */
    public JCSecurity getSecurityParameters() {
        return security;
    }


    /**
     * True when security is set and at least one of the two passwords is non-null.
     */
    private boolean isPasswordProtected() {
        String ownerPassword = null;
        String userPassword = null;
        if (security != null) {
            ownerPassword = security.getOwnerPassword();
            userPassword = security.getUserPassword();
        }

        // Protected if either password is set
        return (ownerPassword != null || userPassword != null);
    }

    /**
     * True when any of the seven permission flags is off.
     */
    private boolean isActionRestricted() {
        // Default is that no restrictions apply
        return (security != null && (!security.getAllowPrint() ||
                !security.getAllowEditContent() ||
                !security.getAllowCopyContent() ||
                !security.getAllowEditAnnotation() ||
                !security.getAllowPrintAtFullQuality() ||
                !security.getAllowCopyForAccessibility() ||
                !security.getAllowAssemble()));
    }

    /**
     * Encryption needs the encrypt flag plus either a password or a restriction; with the flag
     * alone the file is written unencrypted.
     */
    protected boolean doEncryption() {
        // Determine if we need any encryption
        if (security != null && security.getEncrypt()) {
            return (isPasswordProtected() || isActionRestricted());
        }
        return false; // Default
    }

    /**
     * The encryptor is told the number the dictionary is about to take (objectNumber + 1) before
     * it is built. If construction, init or toPDF throws, the exception is printed and
     * encryptionDictionaryObjectNumber stays -1, so neither the stream writers nor the trailer
     * encrypt.
     */
    protected void writeEncryptionDictionary() {

        encryptionDictionaryObjectNumber = -1;
        if (doEncryption()) {
            try {
                encryption = new PDFEncryption(security, (objectNumber + 1));
                encryption.init();

                byte[] ed = encryption.toPDF();
                encryptionDictionaryObjectNumber = ++objectNumber;
                storeObjectReference(objectNumber, getCurrentOffset());
                output(ed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The values of the per-stream map are document font names. Each font gets its ANSI and
     * Unicode object numbers the first time any stream uses it and keeps them for the rest of the
     * document.
     */
    protected void createNecessaryFontObjects(Hashtable fontList) {
        //Create any necessary font objects
        Enumeration fkeys = fontList.elements();
        while (fkeys.hasMoreElements()) {
            String fontName = (String) fkeys.nextElement();
            AcroFontEntry fe = (AcroFontEntry) this.fontList.get(fontName);
            if (fe.usingAnsi && fe.number == -1) {
                fe.number = ++objectNumber;
            }

            if (fe.usingUnicode && fe.unicodeNumber == -1) {
                fe.unicodeNumber = ++objectNumber;
            }
        }
    }

    /**
     * Keys are the resource names used in the stream and values the document font names. A key
     * ending in "-Unicode" maps to resource /<abbrev>U and the Type0 font object; any other key
     * maps to /<abbrev> and the simple font object. Example: abbreviation F2 gives /F2 and /F2U.
     */
    protected void writeResourcesFontList(Hashtable fontList) {
        if (fontList.size() > 0) {
            output("/Font <<");
            Enumeration fkeys = fontList.keys();
            while (fkeys.hasMoreElements()) {
                String font = (String) fkeys.nextElement();
                String afont = (String) fontList.get(font);
                AcroFontEntry fe = (AcroFontEntry) this.fontList.get(afont);
                String unicodeFont = "";

                //Write the ANSI font if there is one
                if (!font.endsWith("-Unicode")) {
                    if (fe.usingAnsi) {
                        output("/" + fe.abbrev + " " + fe.number +
                                " " + "0 R");
                    }
                }
                //Write the Unicode font
                else if (font.endsWith("-Unicode")) {
                    if (fe.usingUnicode) {
                        output("/" + fe.abbrev + "U " + fe.unicodeNumber +
                                " " + "0 R");
                    }
                }
            }
            output(">>");
        }
    }

    /**
     * patternName is written as it is, both here and as the pattern's /Name, so it has to carry
     * its own leading slash.
     */
    protected void writeResourcesPatternList() {
        if (streamInfo.patternList.size() > 0) {
            output("/Pattern <<");
            for (Iterator iter = streamInfo.patternList.iterator(); iter.hasNext();) {
                PatternInfo pi = (PatternInfo) iter.next();
                output(pi.patternName + " " + pi.patternObjectNumber + " 0 R");
            }
            output(">>");
        }
    }

    /**
     * Get the graphics object representing this printer.
     *
     * @return Graphics context for this printer.
     */
    public Graphics getGraphics() {
        // Created lazily on the current os and cached until closeDocument disposes it.
        if (graphics == null) {
            graphics = new Graphics2DPDF(os, this);
            ((Graphics2DBase) graphics).setFrameRoot();
        }
        return graphics;
    }

    public boolean supportsHyperlinks() {
        return true;
    }

    /**
     * Only queued here; endPage turns each rectangle and info pair into a Link annotation, so this
     * must be called between beginPage and endPage of the page that holds the link.
     */
    public void addHyperlink(Rectangle2D.Double bounds, HyperlinkInfo hi) {
        annotationRectangles.add(bounds);
        hyperlinkInfoList.add(hi);
    }

    /**
     * Converts y from top-down page space to PDF's bottom-up space using the current page height
     * and ties the token to the current page, so a page must be open. Example: on a 792-high page,
     * (72, 100) is stored as (72, 692). A repeated token keeps only its latest location.
     */
    public void addHyperlinkLocation(Point2D.Double position,
                                     String token) {
        Point2D.Double pdfPos = new Point2D.Double(position.x,
                (currentPageSize.getHeight() -
                        position.y));
        annoInternalLocations.put(token, pdfPos);
        annoInternalPages.put(token, new Integer(currentPageObjectNumber));
    }

    /**
     * Begin drawing a cached component to the document. This will create
     * a new stream for the component, and return the index assigned to the
     * component in the table of images.
     * <P>
     * Calls should always be paired to endDrawCachedComponent.
     * After this routine returns, the document's stream will be switched to
     * the new stream, and the page streams will begin to collect all the
     * resource references which are used inside of this component's stream.
     * <BR>
     * Note: The handling of resources for this component will be dealt with
     * when the resources for the page are written out.
     *
     * @param c The component being drawn to the document.
     * @return The index associated with this component in the XObject array of the
     * page on which it is being drawn.
     */
    public int beginDrawCachedComponent(Component c) {

        int index = super.beginDrawCachedComponent(c);

        // From here on, all output, offsets and resource tracking go to a fresh buffer, which
        // endPage later copies into the file.
        switchToNewStream();

        // Three numbers are reserved together: the form XObject, its length object and its
        // resources dictionary; the last two are written only once their contents are known.
        drawJavaComponentObjectNumber = ++objectNumber;
        drawJavaComponentLengthObjectNumber = ++objectNumber;
        drawJavaComponentResourcesObjectNumber = ++objectNumber;

        docImageList.add(new Integer(drawJavaComponentObjectNumber));

        storeObjectReference(drawJavaComponentObjectNumber,
                getCurrentOffset());
        output((drawJavaComponentObjectNumber) + " 0 obj");
        output("<<");
        output("/Type /XObject");
        output("/Subtype /Form");
        output("/Name /Im" + index);
        // The form's box runs from y = -height up to 0, matching content drawn below the origin.
        // Example: a 200x50 component gives [ 0 -50.0 200.0 0 ].
        output("/BBox [ 0 " + (-c.getSize().getHeight()) + " " +
                c.getSize().getWidth() + " 0 ]");
        output("/Resources " +	drawJavaComponentResourcesObjectNumber +	" 0 R");
        output("/Length " + drawJavaComponentLengthObjectNumber + " 0 R");
        // Uses the same test that beginNonPageStream applies when deciding to buffer and deflate,
        // so the declared filter matches the data; with a fresh streamInfo, collectStream is false
        // and only compressed decides.
        if (!streamInfo.collectStream && compressed) {
            output("/Filter /FlateDecode");
        }
        output(">>");

        // endStream and writeCompressedStreamBody read these numbers for the length object and for
        // encryption.
        streamInfo.objectNumber = drawJavaComponentObjectNumber;
        streamInfo.lengthObjectNumber =	drawJavaComponentLengthObjectNumber;
        beginNonPageStream();

        drawingJavaComponent = true;

        return index;
    }

    /**
     * Called once the component has been drawn to the cache to finish drawing in
     * the cache, and reset the streamInfo.
     *
     * @param c The component being printed to the document.
     */
    public void endDrawCachedComponent(Component c){

        drawingJavaComponent = false;

        // Closes the form stream inside the buffer; its length object follows in the same buffer.
        endStream();
        // Write the resources dictionary for the component's stream
        createNecessaryFontObjects(streamInfo.fontList);

        // The resources dictionary comes after the stream, because only now does the buffer's
        // streamInfo know every font, image and pattern the component used.
        storeObjectReference(drawJavaComponentResourcesObjectNumber,
                getCurrentOffset());
        output((drawJavaComponentResourcesObjectNumber) + " 0 obj");
        output("<<");
        writeResourcesDictionary();
        output(">>");
        output("endobj");

        super.endDrawCachedComponent(c);

        // Switching back comes last, so that the buffer, including the resources object, and its
        // reference list go onto the lists that endPage copies.
        switchBackToOldStream();
    }

    /**
     * Looks an image number up in the parallel imageList and xObjectList of the current stream;
     * returns -1 when the image is not used in this stream.
     */
    private int getXObjectNumber(int imageObjectNumber) {
        int index = streamInfo.imageList.indexOf(new Integer(imageObjectNumber));
        if ((index >= 0) && (index < streamInfo.xObjectList.size())) {
            return ((Integer) streamInfo.xObjectList.elementAt(index)).intValue();
        }
        return -1;
    }

    /**
     * Writes a tiling pattern whose cell paints the cached image /Im<index>. It writes something
     * only when the image is in imageCache with an index of 0 or more and that image is already
     * among the current stream's XObjects; otherwise the pattern is not written.
     */
    protected void writePatternDescription(PatternInfo pi) {

        BufferedImage img = pi.img;
        int width = img.getWidth();
        int height = img.getHeight();
        // The cell is scaled to 11 units high, with the width following the image's aspect ratio.
        // Example: a 20x10 pixel image gives a Matrix of [ 22.0 0 0 11.0 0 0 ].
        double imageHeight = 11;
        double imageWidth = imageHeight * width / height;

        Integer i = (Integer) imageCache.get(img);
        if (i != null) {
            int index = i.intValue();
            if (index >= 0) {

                String im = "/Im" + index;

                int nameRef = getXObjectNumber(index);

                if (nameRef >= 0) {

                    String patternPrefix =
                            "/Type /Pattern\n" +
                            "/PatternType 1\n" +
                            "/Name " + pi.patternName + "\n" +
                            "/PaintType 1\n" +
                            "/TilingType 1\n" +
                            "/Matrix [ " + imageWidth + " 0 0 " + imageHeight + " 0 0 ]\n" +
                            "/BBox [ 0 0 " + width + " " + height + " ]\n" +
                            "/Resources <<\n" +
                            "/ProcSet [ /PDF /Text /ImageC ]\n" +
                            "/XObject << " + im + " " + nameRef + " 0 R >>\n" +
                            ">>\n" +
                            "/XStep 1\n" +
                            "/YStep 1"; // Hardcoded
                    // The cell content only draws the image, between q and Q.
                    String patternStream = "q ";
                    patternStream += im + " Do";
                    patternStream += " Q";
                    // The pattern object takes this number, and the stream writer takes the next
                    // one for the length object.
                    ++objectNumber;
                    pi.patternObjectNumber = objectNumber;
                    if (compressed) {
                        writeCompressedStreamObject(objectNumber,
                                patternStream.getBytes(),
                                patternPrefix);
                    } else {
                        writeUncompressedStreamObject(objectNumber,
                                patternStream,
                                patternPrefix);
                    }
                }
            }
        }
    }

    /**
     * Writes the font objects for the given entry to the file, including the
     * font descriptors and, for proportional fonts, the character width table.
     * The first and last are computed and a width table written.
     */
    protected void writeFontDescription(AcroFontEntry fe) {

        int firstChar = -1;
        int lastChar = -1;
        FontPS font = fe.font;
        int i;
        int fontDescObjNum = -1;
        int fontDescObjNumUnicode = -1;


        // Numbers are assigned here as well, for fonts whose numbers were not reserved while pages
        // were written.
        if (fe.usingAnsi && fe.number == -1) {
            fe.number = ++objectNumber;
        }

        if (fe.usingUnicode && fe.unicodeNumber == -1) {
            fe.unicodeNumber = ++objectNumber;
        }

        // Embedded fonts get a tag of six random capital letters plus '+', the PDF convention for
        // subset font names; a new tag is drawn on every call.
        String subsetPrefix = "";
        if (fe.embeddingRules != TrueTypeFontProperties.DO_NOT_EMBED) {
            Random rand = new Random();
            String sixLetters = "";
            for (int ii = 0; ii < 6; ii++) {
                sixLetters += (char) (rand.nextInt(26) + 'A');
            }
            subsetPrefix = sixLetters + '+';
        }

        // TrueType names lose their spaces and other names get underscores instead. Example:
        // "Times New Roman" becomes "TimesNewRoman" for TrueType and "Times_New_Roman" otherwise.
        String fontName;
        if (fe.usingTTF) {
            StringBuffer sb = new StringBuffer();
            char[] chars = fe.name.toCharArray();
            for (int ii = 0; ii < chars.length; ii++) {
                if (chars[ii] != ' ') {
                    sb.append(chars[ii]);
                }
            }
            fontName = subsetPrefix + sb.toString();
        } else {
            fontName = subsetPrefix + fe.name.replace(' ', '_');
        }

        // Write ANSI character mapping if used

        if (fe.usingAnsi) {
            storeObjectReference(fe.number, getCurrentOffset());
            output(fe.number + " 0 obj\n<<");

            if (fe.usingTTF) {
                output("/Type /Font\n/Subtype /TrueType");
            } else {
                output("/Type /Font\n/Subtype /Type1");
            }
            output("/Name /" + fe.abbrev + "\n/BaseFont /" + fontName);

            // Type 1 fonts use the document's Encoding dictionary with its Differences; TrueType
            // fonts use plain WinAnsiEncoding.
            if (!fe.usingTTF) {
                output("/Encoding " + encodingObj + " 0 R");
            } else {
                output("/Encoding /WinAnsiEncoding");
            }

            //Base fonts like Times-Roman, Helvetica and Courier need no
            //descriptor or width table.
            if (!fe.usingTTF && isBaseFont(fe.name)) {
                output(">>\nendobj");
            } else {
                // The descriptor number is taken now, but the descriptor itself is written near
                // the end of this method, after the Unicode objects.
                fontDescObjNum = ++objectNumber;
                output("/FontDescriptor " + fontDescObjNum + " 0 R");

                // Every code starts at the space width, so unused codes between FirstChar and
                // LastChar still get a width.
                int widthMapping[] = new int[256];

                int spaceWidth =
                        font.getCharMetric(' ').getWx();

                i = 0;
                for (i = 0; i < 256; i++) {
                    widthMapping[i] = spaceWidth;
                }

                // Proportional fonts cover the range from the lowest to the highest used code,
                // with the top clamped to 255, and codes outside 0..255 are skipped. The used set
                // must not be empty, since TreeSet.first and last throw NoSuchElementException on
                // an empty set.
                if (!font.isFixedPitch()) {
                    firstChar = ((Integer) fe.ansiCharactersUsed.first()).intValue();
                    lastChar = ((Integer) fe.ansiCharactersUsed.last()).intValue();

                    //don't let the last char go too far
                    if (lastChar > 255) {
                        lastChar = 255;
                    }

                    //compute widths of all glyphs that are used
                    Iterator it = fe.ansiCharactersUsed.iterator();

                    while (it.hasNext() ) {
                        int charIdx = ((Integer) it.next()).intValue();
                        if (charIdx < 0 || charIdx > 255) {
                            continue;
                        }

                        //get the width of this glyph in WinAnsi encoding
                        CharMetricPS cm;
                        // In WinAnsiEncoding, code 0x80 is the euro sign, so TrueType fonts look
                        // that glyph up by its Unicode value 0x20AC.
                        if ((charIdx == 0x80) && fe.usingTTF) {
                            cm = font.getCharByCode(0x20ac);
                        } else {
                            cm = font.getCharByCode(charIdx);
                        }

                        widthMapping[charIdx] = cm.getWx();
                    }
                } else {
                    //just do the first one
                    firstChar = ((Integer) fe.ansiCharactersUsed.first()).intValue();
                    // Fixed-pitch fonts write a single width, the one of the first used code, so
                    // FirstChar equals LastChar.
                    lastChar = firstChar;
                    widthMapping[firstChar] = font.getCharByCode(firstChar).getWx();
                }

                //Output character widths
                output("/FirstChar " + firstChar);
                output("/LastChar " + (lastChar));

                // The widths are provided as an indirect reference to the
                // object that follows.
                output("/Widths " + (objectNumber + 1) + " 0 R");
                output(">>\nendobj");


                //Width Table
                storeObjectReference(++objectNumber, getCurrentOffset());
                output(objectNumber + " 0 obj");
                output("[");

                // Widths are written 16 to a line. Example: codes 32 to 126 give 95 widths, as
                // five full lines of 16 and a last line of 15.
                int writeCount = 0;

                StringBuffer sb = new StringBuffer();
                for (int chr = firstChar; chr <= lastChar; ++chr) {

                    sb.append(widthMapping[chr]);
                    writeCount++;
                    if ((writeCount % 16) == 0) {
                        output(sb.toString());
                        sb.delete(0, sb.length());
                    } else {
                        sb.append(" ");
                    }
                }

                output(sb.toString());
                output("]");
                output("endobj");
            }
        }

        // Write Unicode character mapping if used and if
        // font is TrueType

        if (fe.usingTTF && fe.usingUnicode) {
            storeObjectReference(fe.unicodeNumber, getCurrentOffset());
            output(fe.unicodeNumber + " 0 obj\n<<");

            output("/Type /Font\n" + "/Subtype /Type0");
            output("/Name /" + fe.abbrev + "U");
            output("/BaseFont /" + fontName);
            output("/Encoding /Identity-H");

            //Output line for descendent font.
            int descendantFontRef = ++objectNumber;
            output("/DescendantFonts [ " + descendantFontRef + " 0 R ]");

            //Output line for the CMap if included
            int toUnicodeRef = -1;
            if (fe.includeUnicodeMap) {
                toUnicodeRef = ++objectNumber;
                output("/ToUnicode " + toUnicodeRef + " 0 R");
            }
            output(">>\nendobj");

            //Description of descendant font
            storeObjectReference(descendantFontRef, getCurrentOffset());
            output(descendantFontRef + " 0 obj\n<<");

            output("/Type /Font\n/Subtype /CIDFontType2");
            output("/BaseFont /" + fontName);

            int cidFontRef = ++objectNumber;
            fontDescObjNumUnicode = ++objectNumber;
            output("/CIDSystemInfo " + cidFontRef + " 0 R");
            output("/FontDescriptor " + fontDescObjNumUnicode + " 0 R");

            if (!font.isFixedPitch()) {
                //output character width table
                Integer defaultWidth = null;
                if (fe.unicodeWidths.size() <= fe.unicodeCharactersUsed.size() / 2) {
                    int maxCount = -1;
                    Enumeration iter = fe.unicodeWidths.keys();
                    while (iter.hasMoreElements()) {
                        Integer i2 = (Integer) iter.nextElement();
                        Integer cnt = (Integer) fe.unicodeWidths.get(i2);
                        if (cnt.intValue() > maxCount) {
                            maxCount = cnt.intValue();
                            defaultWidth = i2;
                        }
                    }
                }
                if (defaultWidth != null) {
                    output("/DW " + defaultWidth);
                }

                // The /W entries walk the sorted glyph codes. A run of consecutive codes stays
                // open in rstart..rend, and rslave marks where the run's trailing tail of equal
                // widths starts. When the run ends, a tail of three or more codes is written as
                // "first last width" and any part before it as an array; otherwise the whole run
                // is one array. Glyphs with the default width close an open run and are otherwise
                // skipped.
                output("/W [");

                Iterator iterX = fe.unicodeCharactersUsed.iterator();

                //ranges we're working with: rstart, rslave, rend
                //keep rstart and rend the same until we write_range
                Integer rstart = null, rslave = null, rend = null;
                int finalWidth = -1;
                int currentWidth = -1;
                boolean need_write_range = false;
                // The loop goes on after the iterator is exhausted while a run is still open, so
                // the last run is flushed. Example: codes 10, 11, 12 and 13 with widths 500, 600,
                // 600 and 600 end up as "10 [ 500 ]" followed by "11 13 600".
                while (iterX.hasNext() || rstart != null) {
                    Integer v = null;
                    if (iterX.hasNext()) {
                        v = (Integer) iterX.next();
                        //get the glyph for this mapping
                        currentWidth = font.ttfParser.getGlyphWidthByGlyphCode(v.intValue());
                        if (defaultWidth != null && currentWidth == defaultWidth.intValue()) {
                            if (rstart != null) {
                                need_write_range = true;
                                v = null;
                            } else {
                                continue;
                            }
                        } else if (rstart == null) { //new range: init both rstart and rend
                            rend = rslave = rstart = v;
                            finalWidth = currentWidth;
                        } else if (v.intValue() == rend.intValue() + 1) {
                            if (currentWidth == finalWidth) {
                                //advance the current range
                                rend = v;
                            } else if ((rend.intValue() - rslave.intValue()) >= 2) {
                                //slave advanced ok, so write out range
                                need_write_range = true;
                            } else {
                                //just move up the slave for now
                                rslave = v;
                                finalWidth = currentWidth;
                                rend = v;
                            }
                        } else { // done with that range, write it out
                            // A gap in the codes ends the run, and the current code opens the next
                            // one after the flush.
                            need_write_range = true;
                        }
                    } else { // no more pairs, write it out
                        v = null;
                        need_write_range = true;
                    }

                    if (need_write_range) {
                        if ((rend.intValue() - rslave.intValue()) >= 2) {
                            if (rstart.intValue() < rslave.intValue()) {
                                writeCharRangeDiffWidth(
                                        font, rstart, rslave.intValue() - 1);
                            }
                            writeCharRangeSameWidth(font, rslave, rend);
                        } else {
                            writeCharRangeDiffWidth(font, rstart, rend);
                        }
                        need_write_range = false;
                        // The code that caused the flush opens the next run; it is null for a
                        // default-width code or at the end, which leaves no run open.
                        rend = rslave = rstart = v;
                        finalWidth = currentWidth;
                    }
                }

                output("]");
            } else { // isFixedPitch()
                // Fixed pitch: one default width, taken from the first used glyph, and no /W
                // array.
                Integer i2 = (Integer) fe.unicodeCharactersUsed.first();
                output("/DW " + font.ttfParser.getGlyphWidthByGlyphCode(i2.intValue()));
            }

            output(">>\nendobj");

            // The Adobe/Identity/0 system info is the one that pairs with Identity-H.
            storeObjectReference(cidFontRef, getCurrentOffset());
            output(cidFontRef + " 0 obj\n<<");

            output("/Type /CIDSystemInfo");
            output("/Registry (Adobe)");
            output("/Ordering (Identity)");
            output("/Supplement 0");
            output(">>\nendobj");

            if (fe.includeUnicodeMap) {
                writeToUnicodeCMap(toUnicodeRef, fe, font);
            }
        }

        //The FontDescriptor object is the same for both Unicode and
        // Ansi font options
        if (fontDescObjNum >= 0) {
            writeFontDescriptor(fontDescObjNum, fe, font, fontName);
        }
        if (fontDescObjNumUnicode >= 0) {
            writeFontDescriptor(fontDescObjNumUnicode, fe,
                    font, fontName);
        }
        // The font file must take the number right after the descriptors, because
        // writeFontDescriptor pointed /FontFile2 at objectNumber + 1; no object number may be
        // taken between the descriptors and this stream. Reduced embedding passes only the used
        // ANSI and Unicode sets, and /Length1 gives the uncompressed font size.
        if( fe.embeddingRules != TrueTypeFontProperties.DO_NOT_EMBED ) {
            Object fontFile = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if( fe.embeddingRules == TrueTypeFontProperties.EMBED_ENTIRE_FONT ){
                font.ttfParser.writeFont( baos );
            }
            else if( fe.embeddingRules == TrueTypeFontProperties.EMBED_NEEDED ){
                font.ttfParser.writeReducedFont( baos,
                            fe.usingAnsi ? fe.ansiCharactersUsed : null,
                            fe.usingUnicode ? fe.unicodeCharactersUsed : null );
            }

            ++objectNumber;

            writeCompressedStreamObject(objectNumber, baos,
                    "/Length1 " + baos.size());
        }
    }

    /**
     * Writes a descriptor shared in form by the ANSI and Unicode variants of a font. It takes no
     * object number itself, which keeps objectNumber + 1 pointing at the embedded font file that
     * writeFontDescription writes next.
     */
    protected void writeFontDescriptor(int fontDescObjNum,
                                       AcroFontEntry fe, FontPS font, String fontName) {
        Object fontFile = null;
        int extra = 0;
        storeObjectReference(fontDescObjNum, getCurrentOffset());
        output(fontDescObjNum + " 0 obj\n<<");
        output("/Type /FontDescriptor");
        output("/Ascent " + font.getAscender());
        output("/CapHeight " + font.getCapHeight());
        output("/Descent " + font.getDescender());

        // For fixed-pitch ANSI fonts, /MissingWidth is the width of the first used code, which
        // covers every code outside the one-entry width table.
        if (fe.usingAnsi && font.isFixedPitch()) {
            int so = ((Integer) fe.ansiCharactersUsed.first()).intValue();
            CharMetricPS cm = font.getCharByCode(so);
            output("/MissingWidth " + cm.getWx());
        }

        // Get flags
        int flags = 0;
        if (font.isFixedPitch()) flags |= 1;
        if (font.isSerif()) flags |= 2;
        if (font.getName().equals("Symbol") ||
                font.getName().equals("ZapfDingbats") ||
                (!font.getEncodingScheme().equals("AdobeStandardEncoding")
                        && !font.getEncodingScheme().equals("Unicode"))) {
            flags |= 4;
        } else {
            flags |= 0x20;
        }
        // A slant of more than 4 degrees either way counts as italic.
        if (Math.abs(font.getItalicAngle()) > 4.0) flags |= 0x40;

        flags |= 0x40000;

        output("/Flags " + flags);
        output("/FontBBox [ " + font.getFontBBox().llx + " " + font.getFontBBox().lly +
                " " + font.getFontBBox().urx + " " + font.getFontBBox().ury + " ]");
        output("/FontName /" + fontName);
        // The cast truncates toward zero, so -12.5 is written as -12.
        output("/ItalicAngle " + (int) font.getItalicAngle());

        double stemV = font.getStdVW();

        // Without a StemV from the font, estimate it from the '!' glyph.
        if (stemV <= 0) {
            CharMetricPS cm = font.getCharMetric('!');
            double a, b, c;

            // The estimate is the width of the '!' bounding box, less the horizontal shift of its
            // height at the italic angle, less 4. Example: an upright glyph box 100 units wide
            // gives a StemV of 96.
            a = cm.getCharBBox().urx - cm.getCharBBox().llx;
            if (font.getItalicAngle() != 0.0f) {
                b = cm.getCharBBox().ury - cm.getCharBBox().lly;
                c = Math.tan(Math.toRadians(font.getItalicAngle()));
                a -= (b * c);
            }
            a -= 4.0;

            stemV = a;
        }

        output("/StemV " + (int) stemV);

        // Points at the next object number, which writeFontDescription gives to the embedded font
        // stream right after the descriptors.
        if (fe.embeddingRules != TrueTypeFontProperties.DO_NOT_EMBED) {
            output("/FontFile2 " + (objectNumber + 1) + " 0 R");
        }

        output(">>\nendobj");
    }

    /**
     * Builds a ToUnicode CMap that maps each used glyph code to the first Unicode value the font's
     * parser lists for it, using two-byte codes in <0001>..<FFFF>. Glyph codes are grouped into
     * ranges by SeqRangeCollector; a range whose end exceeds its start by more than one goes
     * through bfrange entries, and shorter ones give one bfchar entry per glyph.
     */
    protected void writeToUnicodeCMap(int toUnicodeRef,
                                      AcroFontEntry fe, FontPS font) {
        StringBuffer sb = new StringBuffer();

        sb.append("/CIDInit /ProcSet findresource begin\n");
        sb.append("12 dict begin\n");
        sb.append("begincmap\n");

        sb.append("/CIDSystemInfo\n");
        sb.append("<< /Registry (Adobe)\n");
        sb.append("/Ordering (UCS)\n");
        sb.append("/Supplement 0\n");
        sb.append(">> def\n");

        sb.append("/CMapName /Adobe-Identity-UCS def\n");
        sb.append("/CMapType 2 def\n");

        sb.append("1 begincodespacerange\n");
        sb.append("<0001> <FFFF>\n");
        sb.append("endcodespacerange\n");

        Vector bfrangeEntries = new Vector();
        Vector bfcharEntries = new Vector();

        // Get unicode codes and group by id
        SeqRangeCollector rc = new SeqRangeCollector();
        rc.setRangeBreak(1);

        Iterator iter = fe.unicodeCharactersUsed.iterator();
        while (iter.hasNext()) {
            rc.addItem((Integer) iter.next());
        }
        rc.done();

        List ranges = rc.getRanges();
        //go through sequental ranges and know what to write

        for (int i = 0; i < ranges.size(); ++i) {

            SeqRangeCollector.Range r = (SeqRangeCollector.Range) ranges.get(i);
            // For a long glyph range, the first Unicode of each glyph is grouped into ranges of
            // its own; writtenCount counts how many glyphs from r.start are already covered, which
            // gives the source code of the next entry.
            if ((r.end - r.start) > 1) {
                //collect all these unicodes into ranges
                SeqRangeCollector rc2 = new SeqRangeCollector();
                for (int j = r.start; j <= r.end; ++j) {
                    List v = font.ttfParser.glyphCodeToUnicodes(j);
                    //use the first unicode mapped to this glyph
                    if (v == null || v.size() == 0) continue;
                    rc2.addItem((Integer) v.get(0));
                }
                rc2.done();

                List llr = rc2.getRanges();
                //in this case we'll need to possibly get into more mapping records
                int writtenCount = 0;
                // let's now output "bfrange"s
                for (int i2 = 0; i2 < llr.size(); ++i2) {
                    SeqRangeCollector.Range postmappingRange =
                            (SeqRangeCollector.Range) llr.get(i2);

                    // Consecutive short Unicode ranges are merged into one bfrange whose
                    // destination is an array with one hex value per glyph. Example: if glyphs
                    // 0x10 to 0x12 map to ranges holding 0x41, 0x43 and 0x45 alone, the entry is
                    // "<0010> <0012> [ <0041> <0043> <0045> ]".
                    if ((postmappingRange.end - postmappingRange.start) <= 1) {
                        //runs of short ranges: one bfrange with an array of destinations
                        StringBuffer sb2 = new StringBuffer();
                        sb2.append("<");
                        //the initial glyph encoding in this range
                        sb2.append(formatHexString(r.start + writtenCount, 4));
                        sb2.append("> ");
                        StringBuffer sb3 = new StringBuffer();
                        int currentWritten = 0;
                        SeqRangeCollector.Range r2 = postmappingRange;
                        while (i2 < llr.size() && (r2.end - r2.start) <= 1) {
                            for (int i3 = r2.start; i3 <= r2.end; ++i3) {
                                sb3.append("<");
                                sb3.append(formatHexString(i3, 4));
                                sb3.append(">");
                                sb3.append(" ");
                                ++currentWritten;
                            }
                            ++i2;
                            if (i2 < llr.size()) {
                                r2 = (SeqRangeCollector.Range) llr.get(i2);
                            }
                        }
                        // Steps back one so that the outer loop's ++i2 lands on the first range
                        // that was not merged.
                        --i2;

                        sb2.append("<");
                        sb2.append(formatHexString(r.start +
                                writtenCount +
                                currentWritten - 1, 4));
                        writtenCount += currentWritten;

                        sb2.append("> ");
                        sb2.append("[ ");
                        // The array text is wrapped every 49 characters, seven "<xxxx> " items,
                        // with each continuation line indented 16 spaces.
                        while (sb3.length() > 49) {
                            sb2.append(sb3.substring(0, 49));
                            sb2.append("\n");
                            sb2.append("                ");
                            sb3 = new StringBuffer(sb3.substring(49));
                        }
                        sb2.append(sb3.toString());
                        sb2.append("]\n");
                        bfrangeEntries.add(sb2.toString());
                    } else {
                        //contiguous mapping: a single bfrange
                        bfrangeEntries.add("<" +
                                formatHexString(r.start + writtenCount, 4) + "> " +
                                "<" +
                                formatHexString(r.start + writtenCount +
                                        postmappingRange.size - 1, 4) + "> " +
                                "<" +
                                formatHexString(postmappingRange.start, 4) + ">\n");
                        writtenCount += postmappingRange.size;
                    }
                }
            } else {
                // Glyphs that the parser maps to no Unicode value get no entry.
                for (int j = r.start; j <= r.end; ++j) {
                    List v = font.ttfParser.glyphCodeToUnicodes(j);
                    //use the first unicode mapped to this glyph
                    if (v == null || v.size() == 0) continue;

                    bfcharEntries.add("<" +
                            formatHexString(j, 4) + "> " +
                            "<" +
                            formatHexString(((Integer) v.get(0)).intValue(), 4) + ">\n");
                }
            }
        }

        // Entries go out in sections of at most 100, the CMap limit per begin/end section.
        // Example: 250 bfrange entries give sections of 100, 100 and 50.
        int writtenInRange = 0;
        for (int i = 0; writtenInRange < bfrangeEntries.size(); ++i) {
            writtenInRange += 100;

            sb.append("" +
                    Math.min(bfrangeEntries.size() - (i * 100), 100) +
                    " beginbfrange\n");
            for (int j = 0; j < 100 && (i * 100 + j) < bfrangeEntries.size(); ++j) {
                sb.append((String) bfrangeEntries.get(i * 100 + j));
            }
            sb.append("endbfrange\n");
        }

        for (int i = 0; (i * 100) < bfcharEntries.size(); ++i) {
            sb.append("" +
                    Math.min(bfcharEntries.size() - (i * 100), 100) +
                    " beginbfchar\n");
            for (int j = 0; j < 100 && (i * 100 + j) < bfcharEntries.size(); ++j) {
                sb.append((String) bfcharEntries.get(i * 100 + j));
            }
            sb.append("endbfchar\n");
        }

        sb.append("endcmap\n");
        sb.append("CMapName currentdict /CMap defineresource pop\n");
        sb.append("end\n");
        sb.append("end");

        if (compressed) {
            byte[] bytes = null;
            try {
                // The CMap text is plain ASCII; the default charset is used only if US-ASCII is
                // unavailable.
                bytes = sb.toString().getBytes("US-ASCII");
            } catch (UnsupportedEncodingException e) {
                bytes = sb.toString().getBytes();
            }
            writeCompressedStreamObject(toUnicodeRef, bytes,
                    null);
        } else {
            writeUncompressedStreamObject(toUnicodeRef,
                    sb.toString(),
                    null);
        }


    }

    /**
     * Lowercase hex, left-padded with zeros to minLen; longer values are not cut. Example: (255,
     * 4) gives "00ff" and (0x12345, 4) gives "12345".
     */
    public String formatHexString(int v, int minLen) {
        StringBuffer sb = new StringBuffer();
        sb.append(Integer.toHexString(v));
        while (sb.length() < minLen) sb.insert(0, '0');
        return sb.toString();
    }

    protected void writeCompressedStreamObject(int streamNumber,
                                               ByteArrayOutputStream baos,
                                               String dictEntries) {
        byte[] bytes = baos.toByteArray();
        writeCompressedStreamObject(streamNumber, bytes, dictEntries);
    }

    /**
     * Writes a complete Flate stream object at streamNumber, followed by its length object, which
     * takes the next object number because the compressed size is known only after writing.
     */
    protected void writeCompressedStreamObject(int streamNumber,
                                               byte[] bytes, String dictEntries) {
        int lengthNumber = ++objectNumber;

        //write header
        writeCompressedStreamHeader(streamNumber, lengthNumber, dictEntries);
        int bodyLength = writeCompressedStreamBody(streamNumber, bytes);
        writeCompressedStreamFooter(lengthNumber, bodyLength);
    }

    protected void writeCompressedStreamHeader(int objectNumber,
                                               int lengthNumber,
                                               String dictEntries) {
        storeObjectReference(objectNumber, getCurrentOffset());
        output(objectNumber + " 0 obj\n<<");
        output("/Filter /FlateDecode");
        output("/Length " + lengthNumber + " 0 R");
        if (dictEntries != null) {
            output(dictEntries);
        }
        output(">>");
        output("stream");
    }

    /**
     * Deflates the whole body in memory, encrypts the deflated bytes with the given object number
     * and generation 0 when an Encrypt dictionary exists, writes them and returns the byte count
     * measured from the offset change. Deflate errors are printed, not thrown. Encrypting after
     * compressing matches readers, which decrypt before applying /FlateDecode.
     */
    protected int writeCompressedStreamBody(int objectNumber, byte[] bytes) {

        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(baos2);
        try {
            deflater.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            deflater.finish();
            deflater.flush();
            deflater.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        long startOffset = getCurrentOffset();

        bytes = baos2.toByteArray();

        if (doEncryption() && encryptionDictionaryObjectNumber > -1) {
            bytes = encryption.encryptData(bytes, objectNumber, 0);
        }

        output(bytes, 0, bytes.length);

        // Raw bytes carry no trailing newline, so the length is exactly the bytes written.
        long endOffset = getCurrentOffset();
        return (int) (endOffset - startOffset);
    }

    protected void writeCompressedStreamFooter(int lengthNumber,
                                               int bodyLength) {
        // The newline before endstream is not counted in the stream length.
        output("\nendstream\nendobj");
        //the length object holds the length of the stream
        storeObjectReference(lengthNumber, getCurrentOffset());
        output(lengthNumber + " 0 obj\n" +
                bodyLength + " \nendobj");
    }

    protected void writeUncompressedStreamObject(int streamNumber,
                                                 String contents, String dictEntries) {

        int lengthNumber = ++objectNumber;
        writeUncompressedStreamHeader(streamNumber, lengthNumber, dictEntries);

        long startOffset = getCurrentOffset();
        if (doEncryption() && encryptionDictionaryObjectNumber > -1) {
            byte[] bytes = null;
            try {
                bytes = contents.getBytes("US-ASCII");
            } catch (UnsupportedEncodingException e) {
                bytes = contents.getBytes();
            }
            bytes = encryption.encryptData(bytes, streamNumber, 0);
            output(bytes, 0, bytes.length);
            // The empty line adds a line end after the raw bytes, so both branches finish with one
            // extra byte, which the -1 below removes.
            output("");
        } else {
            output(contents);
        }

        // endstream\nendobj
        int length = (int) (getCurrentOffset() - startOffset - 1);
        writeUncompressedStreamFooter(lengthNumber, length);
    }

    protected void writeUncompressedStreamHeader(int objectNumber,
                                                 int lengthNumber,
                                                 String dictEntries) {

        storeObjectReference(objectNumber, getCurrentOffset());
        output(objectNumber + " 0 obj\n<<");
        output("/Length " + lengthNumber + " 0 R");
        //Apply any entries (not null) sent to this function
        if (dictEntries != null) {
            output(dictEntries);
        }
        output(">>");
        output("stream");
    }

    protected void writeUncompressedStreamFooter(int lengthNumber,
                                                 int length) {
        output("\nendstream\nendobj");
        //the length object holds the length of the stream

        storeObjectReference(lengthNumber, getCurrentOffset());
        output(lengthNumber + " 0 obj\n" + length + " \nendobj");
    }

    /**
     * Writes a /W entry "first last width", with the width read at the first code; the caller's
     * run logic has already made all codes in the range share it. Example: "    11 13 600".
     */
    protected void writeCharRangeSameWidth(FontPS f,
                                           int rslave,
                                           int rend) {
        StringBuffer sb = new StringBuffer();
        sb.append("    " + rslave);
        sb.append(" " + rend);
        int glyphWidth = f.ttfParser.getGlyphWidthByGlyphCode(rslave);
        sb.append(" " + glyphWidth);

        String s = sb.toString();
        output(s);
    }

    /**
     * Writes "first [ w1 w2 ... ]" with one width per code, 12 to a line, and indents continuation
     * lines one column past the '['. Example: first code 10 gives "    10 [" with '[' at index 7,
     * so later lines start with 8 spaces.
     */
    protected void writeCharRangeDiffWidth(FontPS f,
                                           int rstart,
                                           int rend) {
        StringBuffer sb = new StringBuffer();
        sb.append("    " + rstart + " [");
        int c = 0;
        //the number of spaces in the string up until '['
        int indent = sb.toString().indexOf('[');
        for (int l = rstart; l <= rend; ++l) {
            sb.append(" " + f.ttfParser.getGlyphWidthByGlyphCode(l));
            c++;
            if (((c % 12) == 0) &&
                    (l != rend)) {
                output(sb.toString());
                sb.delete(0, sb.length());

                for (int i = 0; i <= indent; ++i) {
                    sb.append(' ');
                }
            }
        }
        sb.append(" ]");

        output(sb.toString());
    }

    /**
     * WinAnsiEncoding with a Differences array that gives a few codes other glyph names and marks
     * several positions .notdef; Type 1 fonts reach it through encodingObj.
     */
    protected void writeFontEncoding() {
        storeObjectReference(++objectNumber, getCurrentOffset());
        output(objectNumber + " 0 obj\n<<");
        output("/Type /Encoding \n/BaseEncoding /WinAnsiEncoding");
        output("/Differences [");
        output("39 /quoteright 45 /minus 96 /quoteleft");

        //flesh out the windows ones
        output("127 /.notdef");
        output("129 /.notdef /.notdef /.notdef /.notdef");
        output("   /.notdef /.notdef /.notdef /.notdef /.notdef /.notdef");
        output("   /.notdef /.notdef /.notdef /.notdef /.notdef");
        output("144 /dotlessi /grave /acute /circumflex /tilde /macron /breve");
        output("   /dotaccent /dieresis");
        output("153 /.notdef");
        output("154 /ring /cedilla");
        output("156 /.notdef");
        output("157 /hungarumlaut /ogonek /caron ]");

        output(">>\nendobj");

    }

    /**
     * /SA reflects useAutoStrokeAdjustment as it stood when openDocument ran.
     */
    protected void writeDocGraphicsDictionary() {
        storeObjectReference(++objectNumber, getCurrentOffset());
        output(objectNumber + " 0 obj\n<<");
        output("/Type /ExtGState");
        if (useAutoStrokeAdjustment) {
            output("/SA true");
        } else {
            output("/SA false");
        }
        output(">>\nendobj");
    }

    /**
     * The final leaf node is closed with the rectangle passed to closeDocument as its MediaBox,
     * and then the root lists every leaf. The root must come last because its /Count is
     * totalPageCount, which is summed as the leaves are written.
     */
    protected void writePagesTree(Rectangle2D r) {
        writePagesObject(pagesReference, pageList, rootPagesReference, r);

        pagesList.add(new Integer(pagesReference));
        writePagesObject(rootPagesReference, pagesList, 0, null);
    }

    /**
     * Write the pages objects........
     */
    protected void writePagesObject(int ref, Vector v, int parentRef, Rectangle2D r) {
        // A leaf (non-zero parentRef) counts its kids, adds them to totalPageCount and names its
        // parent; parentRef 0 marks the root, which gets the total and no parent. The MediaBox is
        // [x y x+width y+height]; for example, a 612x792 page at (0, 0) gives [ 0.0 0.0 612.0
        // 792.0 ].
        storeObjectReference(ref, getCurrentOffset());
        output(ref + " 0 obj");

        output("<<\n" + "/Type /Pages\n" + "/Kids [");

        int kids = v.size();
        int i;
        for (i = 0; i < kids; i++) {
            int objOffset = ((Integer) v.elementAt(i)).intValue();
            output(objOffset + " 0 R");
        }

        if (parentRef != 0) {
            output("]\n/Count " + kids);
            totalPageCount += kids;
        } else {
            output("]\n/Count " + totalPageCount);
        }

        if (parentRef != 0) {
            output("/Parent " + parentRef + " 0 R");
        }

        // If we were sent a rectangle, it was a leaf
        if (r != null) {
            output("/MediaBox [ " + r.getX() + " " + r.getY() + " " + (r.getWidth() + r.getX()) +
                    " " + (r.getHeight() + r.getY()) + " ]");
        }
        output(">>\nendobj");
    }

    /**
     * Returns whether the page size has changed.
     */
    protected boolean pageChanged(Rectangle2D r) {
        // The first call only records the size and reports no change, so the first pages join leaf
        // node 2. Rectangle2D.equals compares position as well as size, so a moved page with the
        // same size also starts a new node.
        if (oldPageSize == null) {
            oldPageSize = (Rectangle2D) r.clone();
            return false;
        }
        return !oldPageSize.equals(r);
    }

    /*
     * Checks whether the font is one of the base fonts like Times-Roman,
     * Helvetica and Courier.  Such fonts are associated with an encoding
     * so that the Acrobat copy and paste feature works properly.
     */

    public boolean isBaseFont(String name) {
        // Splits at the first '-' into family and style. Courier and Helvetica count bare or with
        // Bold, Oblique or BoldOblique; Times needs Roman, Bold, Italic or BoldItalic; Symbol and
        // ZapfDingbats count with any style. Example: "Helvetica-Bold" and "Courier" are base
        // fonts, but "Times" alone is not.
        String fontName = null;
        String fontStyleName = null;
        if (name.indexOf('-') != -1) {
            fontStyleName = name.substring(name.indexOf('-') + 1,
                    name.length());
            fontName = name.substring(0, name.indexOf('-'));
        } else {
            fontName = name;
        }
        if (fontName.equals("Courier") || fontName.equals("Helvetica")) {
            if (fontStyleName == null ||
                    fontStyleName.equals("Bold") ||
                    fontStyleName.equals("Oblique") ||
                    fontStyleName.equals("BoldOblique")) {
                return true;
            } else {
                return false;
            }
        } else if (fontName.equals("Times")) {
            if (fontStyleName != null && (fontStyleName.equals("Roman") ||
                    fontStyleName.equals("Bold") ||
                    fontStyleName.equals("Italic") ||
                    fontStyleName.equals("BoldItalic"))) {
                return true;
            } else {
                return false;
            }
        } else if (fontName.equals("Symbol") || fontName.equals("ZapfDingbats")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Start a new stream. This saves away the information about the previous stream
     * and creates a new ByteArrayOutputStream as a target for the stream.
     * <P>
     * This new stream information is held separate to concentrate the entries for the image,
     * and the data which precedes the image stream. It also provides the ability to
     * hide the references used only within this stream to the page on which it is drawn.
     * <P>
     * Do not use this for page level streams. It is more for developing text or image object
     * streams which will be referenced elsewhere.
     */
    protected void switchToNewStream() {

        // The new StreamInfo starts at offset 0 with empty lists, so offsets recorded in the
        // buffer are relative to it and its resources are tracked apart from the page's.
        streamStack.push(streamInfo);
        os = new ByteArrayOutputStream();
        streamInfo = new StreamInfo();
        streamInfo.os = os;

    }

    /**
     * Finish off the stream which has just been used.
     * <P>
     * This call will save the reference list off to the page's reference list.
     * The ByteArrayOutputStream representing the XObject will be kept for writing
     * out to the new file.
     */
    protected void switchBackToOldStream() {

        // The buffer and its references are queued for endPage, which writes them after the page
        // object; then the outer stream's state and output stream come back.
        pageXObjectReferences.addElement(streamInfo.referenceList);
        pageXObjectStreams.addElement(os);

        streamInfo = (StreamInfo) streamStack.pop();
        os = streamInfo.os;
    }

    /**
     * The offset is relative to the current stream: absolute in the document stream, and relative
     * to the buffer start inside a cached component.
     */
    protected void storeObjectReference(int ObjectNumber, long fileOffset) {
        AcroReference ref = new AcroReference();
        ref.number = ObjectNumber;
        ref.offset = fileOffset;
        streamInfo.referenceList.add(ref);
    }

    protected long getCurrentOffset() {
        return streamInfo.fileOffset;
    }

    protected long getStreamStart() {
        return streamInfo.contentsStart;
    }

    protected void setStreamStart() {
        streamInfo.contentsStart = streamInfo.fileOffset;
    }

    protected String pad10(long offset) {
        // Pads to the ten digits of a fixed-width xref entry; for example, 1234 becomes
        // "0000001234".
        StringBuffer buf = new StringBuffer(Long.toString(offset));
        for (int i = buf.length(); i < 10; i++) {
            buf.insert(0, 0);
        }
        return buf.toString();
    }

    /**
     * Writes beginning with the header for the page stream and a new object
     * number is created for it.
     */
    protected void beginPageStream() {
        // Takes the numbers of the content stream and its length object and adds the stream to
        // /Contents. Compressed: the header is written now and the body is buffered in
        // collectedStream until endStream. Uncompressed: contentsStart marks where the body
        // begins, for the length that endStream computes.
        streamInfo.objectNumber = ++objectNumber;
        streamInfo.lengthObjectNumber = ++objectNumber;

        contentsList.add(new Integer(streamInfo.objectNumber));

        if (!streamInfo.collectStream && compressed) {
            writeCompressedStreamHeader(streamInfo.objectNumber,
                    streamInfo.lengthObjectNumber,
                    null);
            streamInfo.collectStream = true;
            streamInfo.collectedStream = new ByteArrayOutputStream();
        } else {
            writeUncompressedStreamHeader(streamInfo.objectNumber,
                    streamInfo.lengthObjectNumber,
                    null);
            setStreamStart();
        }
    }

    protected void beginNonPageStream() {
        //The header has already been collected

        output("stream");

        // beginDrawCachedComponent already wrote the dictionary, so only the stream keyword is
        // written here, before buffering begins.
        if (!streamInfo.collectStream && compressed) {
            streamInfo.collectStream = true;
            streamInfo.collectedStream = new ByteArrayOutputStream();
        } else {
            setStreamStart();
        }
    }

    protected void endStream() {

        // collectStream is cleared before the body is written, so the deflated bytes go to the
        // real stream rather than back into the buffer being flushed.
        if (streamInfo.collectStream && compressed) {
            streamInfo.collectStream = false;
            int length = writeCompressedStreamBody(streamInfo.objectNumber,
                    streamInfo.collectedStream.toByteArray());

            writeCompressedStreamFooter(streamInfo.lengthObjectNumber,
                    length);
            streamInfo.collectedStream = null;
        } else {
            // endstream\nendobj

            int length = (int) (streamInfo.fileOffset -
                    streamInfo.contentsStart - 1);

            writeUncompressedStreamFooter(streamInfo.lengthObjectNumber,
                    length);
        }

    }

    protected void output(String s) {

        // Nothing is written unless the base class reports the document open.
        if (!isDocumentOpen()) {
            return;
        }

        // Direct output moves fileOffset by the character count plus one for the line end, one
        // byte per character. While buffering, the text goes to collectedStream as US-ASCII plus
        // '\n', and fileOffset stays put until endStream writes the deflated bytes; getBytes turns
        // characters outside ASCII into '?'.
        if (!streamInfo.collectStream) {
            streamInfo.fileOffset += s.length() + 1;
            super.output(s);
        } else {
            try {
                try {
                    streamInfo.collectedStream.write(s.getBytes("US-ASCII"));
                } catch (UnsupportedEncodingException e) {
                    streamInfo.collectedStream.write(s.getBytes());
                }
                streamInfo.collectedStream.write('\n');
            } catch (IOException e) {
                throw new PrintException(e.toString());
            }
        }
    }

    protected void output(byte[] b) {

        if (!isDocumentOpen()) {
            return;
        }

        // Raw bytes get no line end, so the offset moves by exactly their count.
        if (!streamInfo.collectStream) {
            streamInfo.fileOffset += b.length;
            super.output(b);
        } else {
            try {
                streamInfo.collectedStream.write(b);
            } catch (IOException e) {
                throw new PrintException(e.toString());
            }
        }
    }

    protected void output(byte[] b, int off, int len) {

        if (!isDocumentOpen()) {
            return;
        }

        // Only the len bytes from off are counted and written.
        if (!streamInfo.collectStream) {
            streamInfo.fileOffset += len;
            super.output(b, off, len);
        } else {
            streamInfo.collectedStream.write(b, off, len);
        }
    }

    protected void output(byte b) {

        if (!isDocumentOpen()) {
            return;
        }

        if (!streamInfo.collectStream) {
            streamInfo.fileOffset += 1;
            super.output(b);
        } else {
            streamInfo.collectedStream.write(b);
        }
    }

    /**
     * The font must already have been added by addFontToList; a name not in the table yields a
     * NullPointerException.
     */
    protected String getFontAbbreviation(String font) {
        AcroFontEntry fe = (AcroFontEntry)
                (fontList.get(font));
        return fe.abbrev;
    }

    protected AcroFontEntry getFontEntry(String font) {
        return (AcroFontEntry) (fontList.get(font));
    }

    /**
     * Abbreviations are F1, F2, ... following the table size at the time of adding. TrueType fonts
     * take their character range, embedding rules and ToUnicode choice from the FontLibrary
     * properties: ANSI turns on ANSI only, UNICODE turns on Unicode only, and any other range
     * leaves both off. Other fonts are ANSI-only and never embedded. Object numbers start at -1,
     * meaning not yet assigned.
     */
    protected void addFontToList(FontPS font) {
        String abbrev = "F" + (fontList.size() + 1);
        AcroFontEntry fe = new AcroFontEntry();

        fe.font = font;
        fe.name = font.getName();

        if (font.usingTTF) {
            fe.usingTTF = true;

            TrueTypeFontProperties prop =
                    FontLibrary.lookupTrueTypeFontProperties(fe.name);

            fe.expectedCharacterRange = prop.getCharacterRange();

            // Any range other than ANSI or UNICODE leaves both off.
            if (fe.expectedCharacterRange == TrueTypeFontProperties.ANSI) {
                fe.usingAnsi = true;
                fe.usingUnicode = false;
            } else if (fe.expectedCharacterRange == TrueTypeFontProperties.UNICODE) {
                fe.usingAnsi = false;
                fe.usingUnicode = true;
            } else if (fe.expectedCharacterRange == TrueTypeFontProperties.AUTO_DETECT) {
                fe.usingAnsi = false;
                fe.usingUnicode = false;
            } else { //assume null
                fe.usingAnsi = false;
                fe.usingUnicode = false;
            }

            fe.embeddingRules = prop.getEmbeddingRules();

            fe.ansiCharactersUsed = new TreeSet();
            fe.unicodeCharactersUsed = new TreeSet();
            fe.unicodeWidths = new Hashtable();

            fe.includeUnicodeMap = prop.getIncludeUnicodeMap();
        } else {
            fe.usingTTF = false;
            fe.expectedCharacterRange = TrueTypeFontProperties.ANSI;
            fe.usingAnsi = true;
            fe.usingUnicode = false;
            fe.embeddingRules = TrueTypeFontProperties.DO_NOT_EMBED;

            fe.ansiCharactersUsed = new TreeSet();
            fe.unicodeCharactersUsed = null;
            fe.unicodeWidths = null;

            fe.includeUnicodeMap = false;
        }

        fe.abbrev = abbrev;
        fe.number = -1;
        fe.unicodeNumber = -1;

        fontList.put(fe.name, fe);
    }

    protected void addPattern(String pattern, BufferedImage img) {
        // Queued on the current stream; endPage writes the pattern and writeResourcesPatternList
        // lists it.
        PatternInfo pi = new PatternInfo(pattern, img);
        streamInfo.patternList.add(pi);
    }

    /**
     * Per-stream bookkeeping: the document stream has one, and each cached component buffer gets
     * its own, so resources and offsets stay separate.
     */
    public class StreamInfo {
        protected OutputStream os;

        /**
         * Image numbers used in this stream, parallel by index to the XObject object numbers in
         * xObjectList.
         */
        protected Vector imageList;
        protected Vector xObjectList;
        /**
         * Resource font name used in this stream mapped to the document font name.
         */
        protected Hashtable fontList;
        protected Vector patternList;

        /**
         * Bytes this stream has written to os, which is the base of every offset it stores.
         */
        protected long fileOffset;
        /**
         * Offset where an uncompressed body began, used for its length in endStream.
         */
        protected long contentsStart;
        /**
         * Xref entries for the objects written to this stream.
         */
        protected Vector referenceList;
        protected int objectNumber;
        protected int lengthObjectNumber;

        protected boolean textPresent;
        protected boolean imagePresent;
        protected boolean maskPresent;
        protected boolean indexImage;

        protected Vector colorSpaceList;

        /**
         * True while output is buffered in collectedStream for later deflating.
         */
        protected boolean collectStream;
        protected ByteArrayOutputStream collectedStream;

        public StreamInfo() {
            this.os = null;
            imageList = new Vector();
            xObjectList = new Vector();
            fontList = new Hashtable();
            patternList = new Vector();
            fileOffset = 0L;
            contentsStart = 0L;
            referenceList = new Vector();
            objectNumber = 0;
            lengthObjectNumber = 0;
            textPresent = false;
            imagePresent = false;
            maskPresent = false;
            indexImage = false;
            colorSpaceList = new Vector();
            collectStream = false;
            collectedStream = null;
        }

        /**
         * Resets the offset and the document-level lists for a new document.
         */
        public void openDocument() {
            fileOffset = 0L;
            xObjectList.clear();
            fontList.clear();
            referenceList.clear();
            colorSpaceList.clear();
            patternList.clear();
        }

        /**
         * Clears the per-page resource lists and flags; referenceList and fileOffset carry on,
         * since they span the whole file.
         */
        public void beginPage() {
            xObjectList.clear();
            imageList.clear();
            fontList.clear();
            colorSpaceList.clear();
            patternList.clear();
            imagePresent = false;
            indexImage = false;
            maskPresent = false;
            textPresent = false;
        }
    }


}
