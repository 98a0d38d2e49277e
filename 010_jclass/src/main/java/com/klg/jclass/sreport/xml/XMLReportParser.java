/*
 * Builds report content in a JCDocument by acting as the SAX content handler for a report XML
 * document. parseXML sets up a validating parser with this object as its handler, and the
 * startElement, characters and endElement callbacks then do all the work. Style and page-template
 * sections are not interpreted here. Their markup is re-serialized into xmlString and handed to
 * the matching style or template loader when the section closes. Every other element is dispatched
 * by name to a builder that prints text, rules, macros, images, charts and tables into either the
 * current flow or the current frame. Nested tables, embeds, hyperlinks and user text styles live
 * on parallel stacks, and each start handler's push must be matched by its end handler's pop.
 */
package com.klg.jclass.sreport.xml;

import com.klg.jclass.sreport.AbstractPageTable;
import com.klg.jclass.sreport.BookmarkNode;
import com.klg.jclass.sreport.EndOfFrameException;
import com.klg.jclass.sreport.ExternalCodeHandler;
import com.klg.jclass.sreport.HyperlinkInfo;
import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCDrawStyle;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCFlowTable;
import com.klg.jclass.sreport.JCFrame;
import com.klg.jclass.sreport.JCPage;
import com.klg.jclass.sreport.JCPageTable;
import com.klg.jclass.sreport.JCPageTemplate;
import com.klg.jclass.sreport.JCTableStyle;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.ObjectWillNotFitException;
import com.klg.jclass.sreport.OverflowRules;
import com.klg.jclass.sreport.TextMacro;
import com.klg.jclass.sreport.XMLLoadProperties;
import com.klg.jclass.sreport.resources.LocaleBundle;
import com.klg.jclass.util.JCTypeConverter;
import com.klg.jclass.util.io.LoadServerProperties;
import com.klg.jclass.util.server.JCServerUtilities;
import com.klg.jclass.util.swing.JCSwingTypeConverter;
import com.klg.jclass.util.xml.JCXMLDTDResolver;
import com.klg.jclass.util.xml.JCXMLErrorPrinter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * All parse state lives in mutable fields shared by every callback, so one instance cannot serve
 * two parses at once. The callbacks read and update one cursor: whether output goes to the flow or
 * a frame, which table, row and column are current, which text style applies, and which embed,
 * hyperlink and bookmark are open.
 */
public class XMLReportParser extends SRDefaultHandler{

    /**
     * Target of the parse. It receives templates, bookmarks, overflow rules and document
     * properties, and it is passed to every flow and table created here.
     */
    protected JCDocument document               = null;
    /**
     * Set by parseXML for the length of one parse and read by getSourceObject. The context
     * resolves servlet-resource paths and fileResolvingClass resolves class-resource paths. When
     * either is null, that source type yields null.
     */
    protected ServletContext fileResolvingContext = null;
    protected Class fileResolvingClass  = null;
    /**
     * Load options taken from the document. They supply the error handler, the local system id,
     * the resolvers, the chart load properties and the relative URL prefix. Through
     * ignoreExternalResourceExceptions they also decide whether a failing resource aborts the
     * parse with a SAXException or only prints a warning.
     */
    protected XMLLoadProperties documentParseProperties = null;
    /**
     * Copy of the document options whose style scope is forced to a non-null value. This copy is
     * what the text, table and draw style loaders receive when a style section ends.
     */
    protected XMLLoadProperties styleParseProperties = null;
    /**
     * Ordered scopes searched when a style name is looked up: the style scope first, then the
     * optional document lookup scope, then a null entry. Every stringToStyleFromScopeList call in
     * this parser passes this list.
     */
    protected List styleScopeList = null;
    
    /**
     * Created by each flow element. While inFlow is true, text and items print into the flow
     * instead of into frame.
     */
    protected JCFlow flow           = null;
    /**
     * Print target when inFlow is false: a document frame, a header or footer frame, or the frame
     * of the current table cell.
     */
    protected JCFrame frame         = null;
    /**
     * Holds the frame that was current when a table's first row or header began. endPageTable and
     * endFlowTable pop it to restore the print target after the cell frames were used.
     */
    protected Stack frameStack      = new Stack();

    /**
     * Base style restored whenever a doc, header or footer frame ends. It is also cloned as the
     * fallback when no style is available for a bold or italic change.
     */
    protected JCTextStyle defaultTextStyle= JCTextStyle.stringToStyle("default text");
    /**
     * Base style used when userTextStyles is empty. It starts as a clone because bold and italic
     * edits mutate mutable styles in place, and this keeps defaultTextStyle unchanged.
     */
    protected JCTextStyle textStyle  = (JCTextStyle)defaultTextStyle.clone();

    /**
     * True only while the current cell has pushed a style onto userTextStyles, so endCell pops
     * exactly the entry that startCell pushed.
     */
    protected boolean cellText                                  = false;
    /**
     * Records that addMacro pushed a temporary style that must be popped once the macro is
     * printed.
     */
    protected boolean macroText                                 = false;
    /**
     * Whitespace state shared by characters and the element handlers. firstspace means a word or
     * item was just output, so the next whitespace may become a separator. lastspace means one
     * separator space is pending and will be printed before the next word or item.
     */
    protected boolean firstspace                                = false;
    protected boolean lastspace                                 = false;
    /**
     * Saves textStyle when a table starts, so the table's end can restore the style that applied
     * outside it.
     */
    protected Stack cacheTextStyle                              = new Stack();
    /**
     * Nested user styles. When the stack is non-empty, its top overrides textStyle in
     * correctTextStyle. Pushes from use-text-style elements, cells and macros are each matched by
     * a pop at the corresponding end.
     */
    protected Stack userTextStyles                              = new Stack();
    /**
     * Saves the whole userTextStyles stack while a table is open, because each table starts with
     * an empty stack of its own.
     */
    protected Stack cacheUserTextStyles                         = new Stack();
    /**
     * Markup buffer for a draw, text or table style section or a page template. startElement
     * re-serializes the section root and its nested subElements into it. The matching end handler
     * parses the buffer and resets it to null.
     */
    protected String xmlString                                  = null;
    
    //Source types for embedded or floated images and charts
    protected static final int SOURCE_SERVLET_RESOURCE                  = 0;
    /**
     * Index into the source string arrays. makeEmbeddedOrFloatedItem and makeChartData try the
     * indexes in this numeric order and stop at the first source that yields an item.
     */
    protected static final int SOURCE_CLASS_RESOURCE            = 1;
    protected static final int SOURCE_FILE                      = 2;
    protected static final int SOURCE_URL                       = 3;
    protected static final int SOURCE_RELATIVE_URL    = 4;
    protected static final int NUM_SOURCE_TYPES            = 5;
    /**
     * One slot per source type. parseSourceAttributes fills the slots from the current element,
     * and the same arrays are reused across elements. A null slot means that source was not given.
     */
    protected String[] imageSourceStrings               = new String[ NUM_SOURCE_TYPES ];
    protected String[] chartSourceStrings               = new String[ NUM_SOURCE_TYPES ];
    protected String[] chartDataSourceStrings           = new String[ NUM_SOURCE_TYPES ];
    
    //Types of embedded item including images and charts
    protected static final int IMAGE                    = 0;
    protected static final int CHART                    = 1;


    //Types of alignment for embedded and floated items
    protected static final int EMBED                    = 0;
    /**
     * EMBED selects vertical alignment parsing and FLOAT selects horizontal alignment parsing in
     * makeEmbeddedOrFloatedItem.
     */
    protected static final int FLOAT								= 1;




    //List of elements through which subElements will be parsed for
    //inclusion in the XMLString that will be paresed for new Doc Data
    protected boolean inEmbed = false;
    /**
     * Class name and accumulated text of an external-java-code element. While inExec is true,
     * characters appends text to executableParams instead of printing it, and endExternalCode
     * consumes both values.
     */
    protected String className                    = null;
    protected String executableParams              = null;
    /**
     * Names of elements inside a style or template section that are copied into xmlString instead
     * of being interpreted. startElement and endElement test membership with contains.
     */
    protected Vector subElements                = new Vector();
    protected boolean inExec                              = false;
    /**
     * Last horizontal alignment parsed for a table; it is passed to that table's setAlignment.
     */
    protected int alignment                                 = -1;

    //Table variables
    protected int columns                         = 0;
    /**
     * columnStack, countStack and rowStack save the enclosing table's cursor while a nested table
     * is parsed. storePreviousTables pushes them together and popOldTable pops them together.
     */
    protected Stack columnStack                   = new Stack();
    /**
     * Column index of the current cell within its row. startRow and addRow reset it to 0, endCell
     * and addColumnWidth advance it, and checkForSpans moves it past spanned slots.
     */
    protected int count                           = 0;
    protected Stack countStack                    = new Stack();
    /**
     * Index of the current row. It is -1 before the first row, so startRow's increment yields 0.
     * It is saved and reset to -1 when a nested table begins.
     */
    protected int row                             = -1;
    protected Stack rowStack                      = new Stack();

    //Flow variables
    protected boolean inFlow                              = false;

  //Embedded and floated item variables
    protected EmbedState embedState                 = null;
    protected Stack embedStack                      = new Stack();



    //Spanned cell constant for the page rows vector
    protected static final String SPANNED_CELL          = "SPANNED_CELL";

    //Array of rows stored as arrays of cells that will be added to the table
    protected Vector pageRows                   = null;
    /**
     * pageRows holds one String array per row of a page or header table, so that a row span can
     * mark slots in rows not yet reached. pageRowsStack keeps the enclosing table's list while a
     * nested table is parsed.
     */
    protected Stack pageRowsStack               = new Stack();

    //JCFlowTable
    protected JCFlowTable flowTable             = null;

    //JCPageTable
    protected JCPageTable pageTable             = null;
    
    //Fit to frame variables
    protected boolean fitToFramePending         = false;

    //Table pending variable
    protected boolean tablePending              = false;
    /**
     * tablePending is set when a table element starts and cleared by the first row or header,
     * which calls handlePendingTable. tableStack holds enclosing tables; an empty stack means the
     * current table is the outermost one.
     */
    protected Stack tableStack                  = new Stack();

    //Headers
    protected JCPageTable headTable             = null;
    /**
     * headTable is non-null only between the start and end of header-table. Row and cell handlers
     * check it before pageTable, so header cells go to the header table.
     */
    protected Stack headTableStack              = new Stack();

    //Row management array
    protected String[] cells;
    /**
     * cells marks the current row's slots and is sized to columns. cellStack keeps the enclosing
     * table's row as a List while a nested table is parsed.
     */
    protected Stack cellStack                   = new Stack();

    //Bookmarks
    protected TreeModel bookmarkTree            = null;
    /**
     * Node under which the next bookmark is added. addBookmark descends into the new node and
     * endBookmark climbs back to the parent, so nested bookmark elements become nested tree nodes.
     */
    protected TreeNode currentBookmark          = null;

    //Hyperlinks
    protected Stack hyperlinkStack              = new Stack();

    //Unit parsing data
    protected JCUnit varUnit = JCUnit.INCHES;
    protected double width=0.0;
    protected double height=0.0;
    
    //This flag indicates that an erroneous JCFlowTable has been found in the
    //middle of parsing a table inside the scope of its allowed operations
    //(tables,frames). The nestedInvalidTables integer is used to keep 
    //track of any tables nested withing this table.
    protected boolean inInvalidTable = false;    
    /**
     * Number of table elements opened inside the rejected flow table and not yet closed. The
     * rejected table's own end element arrives when this count is back to 0.
     */
    protected int nestedInvalidTablesCount = 0;
    
    /**
     * Cached Class objects for the reflective chart factory signatures. classForName fills them
     * lazily on first use, and they are shared by all instances.
     */
    static Class readerClass = null;
    static Class loadServerPropertiesClass = null;
    static Class stringClass = null;
    static Class objectClass = null;
    
    /**
     * Captures the document's load options and builds the style scope list and the subElements
     * set. Nothing is parsed until parseXML is called.
     */
    public XMLReportParser(JCDocument document){
    	
    	this.document = document;
    	//Get the XML parse properties from the document.
    	documentParseProperties = document.getXMLLoadProperties();
    	// The user object is copied onto the document only when the options carry one and also ask
    	// for it to be stored.
    	if(documentParseProperties.getUserObject()!=null 
    			&& documentParseProperties.getStoreUserObject()){
    		document.setUserObject(documentParseProperties.getUserObject());
    	}
		
		//If the document properties don't specify a style scope, use the document.
		styleParseProperties = (XMLLoadProperties)documentParseProperties.clone();
		// If the clone comes back null, default options are used instead.
		if(styleParseProperties==null)
			styleParseProperties = new XMLLoadProperties();
		
		// When no scope is configured, styles defined in the report are registered on the document
		// itself.
		if(styleParseProperties.getStyleScope()==null){
			styleParseProperties.setStyleScope(this.document);
		}
		styleScopeList = new Vector();
		styleScopeList.add(styleParseProperties.getStyleScope());
		//If there is a lookup scope for additional scopes, use it
		if(styleParseProperties.getDocumentStyleLookupScope()!=null){
			styleScopeList.add(styleParseProperties.getDocumentStyleLookupScope());
		}
		//Default LookupScope
		styleScopeList.add(null);
    	// Build up the list of subelements that will be parsed for inclusion in xmlString.
    	subElements.add("tab-stop");
    	subElements.add("page");
    	subElements.add("simple-page");
    	subElements.add("frame");
    	subElements.add("location");
    	subElements.add("fixed-location");
    	subElements.add("size");
    	subElements.add("fixed-size");
    	subElements.add("border");
    	subElements.add("column");
    	subElements.add("first-page-different");
    	subElements.add("gutter");
    	subElements.add("margin");
    	subElements.add("flow-frame");
    	subElements.add("flow-page");
    	subElements.add("flow-section");
    	subElements.add("header");
    	subElements.add("body");
    	subElements.add("footer");
    	subElements.add("draw-style"); 
    	subElements.add("text-style"); 
    	subElements.add("table-style"); 
    	subElements.add("alternate");
    	
    }

	/**
	 * Role: The standard includes parseXML method that will be used by all classes that extend this Parser.
	 * 		 It creates a new SAXParser and sets the contentHandler to this Parser.
	 * 		 The SAXParser proceeds to parse the input source.
	 * 
	 * @param source        The input source being parsed.
	 */
	public void parseXML(InputSource source)
    	throws SAXException, ParserConfigurationException, IOException{
    	// Passing nulls makes the overload below take the servlet context and resolving class from
    	// the document's load options.
    	parseXML(source, null, null);
    }

	/**
	 * Role: The method creates a SAXParser for the object, that sets up a DTD resolver.
	 * 		 It also assigns an error handler to the SAXParser.
	 *
	 * @param source        The input source being parsed.
     * @param context       The servlet context used to resolve file references, if any.
     * @param theClass       The Class used to resolve file references, if any.
	 */
	public void parseXML(InputSource source, ServletContext context, Class theClass)
    	 throws SAXException, ParserConfigurationException, IOException{

		// Arguments given here take priority over the load options. getSourceObject reads the
		// resulting fields during the callbacks that parse triggers.
		if(context==null){
			fileResolvingContext = documentParseProperties.getResolvingServletContext();
		}else{
			fileResolvingContext = context;
		}
		if(theClass==null){
			fileResolvingClass = documentParseProperties.getResolvingClass();
		}else{
			fileResolvingClass = theClass;
		}
		
		ErrorHandler errorHandler = null;
		XMLReader reader = null;
		SAXParserFactory factory = SAXParserFactory.newInstance();
    	// Validation is on, so structural errors are reported to the error handler chosen below.
    	factory.setValidating(true);
    	// Do not pull in external general entities referenced by the document.
    	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // A source without a system id gets the one from the load options, which gives relative
        // references a base to resolve against.
        if(source.getSystemId()==null)
        	source.setSystemId(documentParseProperties.getLocalEntitySystemId());
    	SAXParser saxParser   = factory.newSAXParser();
        reader = saxParser.getXMLReader();
        reader.setContentHandler(this);
        errorHandler = documentParseProperties.getXmlErrorHandler();
        // When the options provide no handler, a JCXMLErrorPrinter reports parse errors.
        if(errorHandler==null)
        	errorHandler = new JCXMLErrorPrinter();
        reader.setErrorHandler(errorHandler);
    	// Set up the DTD resolver.
        reader.setEntityResolver(new JCXMLDTDResolver("JCServerReport.dtd",this.getClass()));
       
		// Parsing is synchronous: every startElement, characters and endElement callback runs
		// before this call returns.
		reader.parse(source);
		
		//Reset the class and the servlet context
		fileResolvingContext = null;
		fileResolvingClass = null;
		
    }

	/**
	 * Role: Defining actions to happen on parseXML encountering the starting of an element.
	 *       The Elements are used as identifing tags of the documentData and the attributes fill out
	 *       the information to be used in construction.
	 *
	 */
    public void startElement(String uri, String localName,
 		String qName, Attributes attrs) throws SAXException{
 			
 		// The four section roots start a fresh xmlString buffer. Inside a section, listed
 		// subElements are appended to the buffer, and all other elements are dispatched to
 		// parseDocumentData.
 		if( !qName.equals("draw-styles")&&!qName.equals("text-styles")&&!qName.equals("page-template") && !qName.equals("table-styles")){
 			if(subElements.contains(qName)){
 				// The tag is left open here; parseAttributes adds the attributes and the closing
 				// '>'.
 				xmlString = xmlString + "<"+ qName;
 				if (attrs == null) {
 					xmlString = xmlString + ">" ;
 				}else{
 					parseAttributes(attrs);
 				}
 			}else{
 				parseDocumentData(qName, attrs);
 			}
 		}else{
	 		// Opening a section root discards any earlier buffer content.
	 		xmlString = new String ("<"+ qName);
	 		if (attrs == null) {
	              xmlString = xmlString + ">" ;
	          }else{
	              parseAttributes(attrs);
	          }
 		}
 	}

	/**
	 * Role: Builds the Document Data according to the elements of the XML StartElement.
	 *
	 * @param elementName       The name of the element.
	 * @param attributes        The attributes of the element.
	 */
	 protected void parseDocumentData( String elementName, Attributes attributes) throws SAXException{
	
	   //This flag indicates that there is an erroneous table is being parsed, and
	   //therefore the parser should consume the content of the table so that it
	   //doesn't try to add it to the flow or frame. The flag is not consulted when
	   //handling the end elements for a page table or a flow table. 
	   //This logic prevents problems resulting from nested tables. Only the first 
	   //error is handled and the subsequent table elements are discarded until
	   //the end table element for the erroneous table is encountered.    
	   if(inInvalidTable && !elementName.equals("page-table") && !elementName.equals("flow-table"))
	   	return;
		
		// alt-flow depth is counted before the skip test below. This way alt-flow elements nested
		// inside a skipped one still balance the decrements made in endElement.
		if(embedState!=null && elementName.equals("alt-flow")){
    		++embedState.inAlt;
    	}else if(embedState!=null && embedState.inAlt>0 && !embedState.allowAlt){
			//If we are embedding or flowing an item and its successful, 
			//just skip any alt-flow elements.
			return;
		}else if(elementName.equals("doc-frame")){
	       // Each remaining branch maps one element name to its handler. Element names without a
	       // branch are ignored.
	       handleDocFrame(attributes);
	   }else if (elementName.equals("header-frame")){
	       handleHeaderFooterFrame(attributes, true); 
	   }else if (elementName.equals("footer-frame")){
	       handleHeaderFooterFrame(attributes, false);	       
	   }else if (elementName.equals("flow")){
	       createFlow(attributes);
	   }else if (elementName.equals("new-paragraph") || elementName.equals("paragraph")){
	       makeParagraph();
		   }else if (elementName.equals("section") || elementName.equals("new-section")){
	       // Section breaks, page breaks and new paragraphs drop any pending separator space, so
	       // it is not carried across the break.
	       flow.newSection();
	       lastspace = false;
	   }else if (elementName.equals("new-line")){
	       startLine();
	   }else if (elementName.equals("new-column")){
	       startColumn();
	   }else if (elementName.equals("new-page")){
	       flow.newPage();
	       lastspace = false;
	   }else if (elementName.equals("tab")){
	       nextTab();
	   }else if (elementName.equals("horizontal-rule")){
	       horizontalRule(attributes);
	   }else if(elementName.equals("current-text-style"))	{
	   	newCurrentTextStyle(attributes);
	   }else if(elementName.equals("use-text-style"))	{
	   	newUserTextStyle(attributes);
	   }else if (elementName.equals("bold")){
	       makeBold();
	   }else if (elementName.equals("italic")){
	       makeItalic();
	   }else if (elementName.equals("external-java-code")){
	       makeExternalCode(attributes);
	   }else if (elementName.equals("embed-image")){
           // The EMBED or FLOAT and IMAGE or CHART arguments choose the alignment parser and the
           // source attribute prefix. The item itself is placed later by the matching end handler.
           makeEmbeddedOrFloatedItem(attributes, EMBED, IMAGE);
	   }else if (elementName.equals("float-image")){
           makeEmbeddedOrFloatedItem(attributes, FLOAT, IMAGE);
	   }else if (elementName.equals("embed-chart")){
           makeEmbeddedOrFloatedItem(attributes, EMBED, CHART);
	   }else if (elementName.equals("float-chart")){
           makeEmbeddedOrFloatedItem(attributes, FLOAT, CHART);
	   }else if (elementName.equals("chart-data")){
           makeChartData(attributes);
	   }else if(elementName.equals("macro")){ 	    
	 	   addMacro(attributes);
 	}else if (elementName.equals("flow-table")){
       makeFlowTable(attributes);
   }else if (elementName.equals("page-table")){
       makePageTable(attributes);
   }else if (elementName.equals("row")){
       startRow(attributes);
   }else if (elementName.equals("cell")){
       startCell(attributes);
	}else if (elementName.equals("header-table")){
       makeHeadTable(attributes);
   }else if (elementName.equals("column-info")){
       addColumnWidth(attributes);
	}else if (elementName.equals("space")){
		    addSpace();
	}else if (elementName.equals("hyperlink")){
		    addHyperlink(attributes);
	}else if(elementName.equals("mark-location")){
		addLocationMarker(attributes);
	}else if(elementName.equals("bookmark-tree")){
		addBookmarkTree(attributes);
	}else if(elementName.equals("bookmark")){
		addBookmark(attributes);
	}else if (elementName.equals("overflow-rules")){
		    addOverflowRules(attributes);
	}else if (elementName.equals("document-properties")){
		    addDocumentProperties(attributes);
	}else if (elementName.equals("unsupported-operation")){
		    handleUnsupportedOperation(attributes);
	}
	       
	}

    /**
     * Replaces the base textStyle with a named style. An unknown name leaves the current style in
     * place. The local variable shadows the field, so the assignment to this.textStyle is the only
     * lasting effect.
     */
    protected void newCurrentTextStyle(Attributes attributes){
    	JCTextStyle textStyle = null;
    	if( (textStyle = JCTextStyle.stringToStyleFromScopeList(attributes.getValue("name"), styleScopeList)) !=null)
    	this.textStyle = textStyle;    	
    	textStyle = null;
    }
    
    /**
     * Pushes exactly one entry every time, so the pop at the end of use-text-style stays balanced.
     * The entry is the named style if it resolves; otherwise the base style when the stack is
     * empty; otherwise a repeat of the current top.
     */
    protected void newUserTextStyle(Attributes attributes){
    	JCTextStyle textStyle = null;
    	if( (textStyle = JCTextStyle.stringToStyleFromScopeList(attributes.getValue("name"), styleScopeList)) !=null){
    		userTextStyles.push(textStyle);
    	}else if(userTextStyles.empty()){
    		userTextStyles.push(this.textStyle);
    	}else{
    		userTextStyles.push(userTextStyles.peek());
    	}
    	textStyle = null;
    }

    /**
     * Prints an explicit space. If whitespace in the text already left a separator pending, both
     * are printed, giving two spaces. Setting firstspace lets whitespace that follows produce
     * another separator.
     */
    protected void addSpace(){
    	String space = " ";
		if (lastspace){
  			space += " ";
		}
   		if ( inFlow ) {
   		    flow.setCurrentTextStyle(correctTextStyle());
   		    flow.print(space);
   		} else if ( frame != null ) {
   		    try {frame.print(correctTextStyle(), space);}
   		    catch (EndOfFrameException exc) {exc.printStackTrace();}
   		}
   		firstspace = true;
   		lastspace = false;
   }
    
    /**
     * A pending separator is printed before the link begins, so the space falls outside the linked
     * text.
     */
    protected void addHyperlink(Attributes attributes){
    	if (lastspace){
    		if ( inFlow ) {
    			flow.setCurrentTextStyle(correctTextStyle());
    			flow.print(" ");
    		} else if ( frame != null ) {
    			try {frame.print(correctTextStyle(), " ");}
    			catch (EndOfFrameException exc) { exc.printStackTrace(); }
			}
			}
		lastspace = false;

		//1. Destination name
		String destinationName = attributes.getValue("destination-name"); //E.g. file or URL
		
		//2. External
		//If null, or equal to "external", the default value of true is used.
		String destinationType = attributes.getValue("destination-type");
		// The link is external unless destination-type is exactly internal. Any other value, or no
		// attribute, keeps the default of external.
		boolean external = true;
		if(destinationType!=null && destinationType.equals("internal"))
			external = false;
			
		//3. Default style   
		String autoStyleString = attributes.getValue("auto-style");
		// Auto styling defaults to true. A resolvable link-text-style-name turns it off only when
		// the auto-style attribute is absent, so an explicit auto-style value is kept.
		boolean autoStyle = getBool(autoStyleString, true);
    	
    	//4. Link style: used if autoStyle=false.	
    	JCTextStyle linkStyle = null;
    	if(attributes.getIndex("link-text-style-name")>-1)
    		linkStyle = JCTextStyle.stringToStyleFromScopeList(attributes.getValue("link-text-style-name"), this.styleScopeList);	
    	//If we have a link text style, then auto style must be false.
		if(linkStyle!=null && autoStyleString==null)
			autoStyle = false;
    	beginHyperlink(destinationName, external, autoStyle, linkStyle);
    	
    	
    }
    
	/**
	 * Starts the link in the flow or the frame and records it on hyperlinkStack, so endHyperlink
	 * can reopen an enclosing link. With neither a flow nor a frame, nothing is started or
	 * recorded.
	 */
	protected void beginHyperlink(String destination, boolean external,
								  boolean auto, JCTextStyle linkStyle){
		HyperlinkInfo link = null;
		if(inFlow){
			if(auto){
				flow.beginHyperlink(destination, external, auto);
				link = new HyperlinkInfo(destination, external, auto, null);
			}else{
				flow.beginHyperlink(destination, external, linkStyle);
				link = new HyperlinkInfo(destination, external, false, linkStyle);
			}
		}else if(frame!=null){
			if(auto){
				frame.beginHyperlink(destination, external, auto);
				link = new HyperlinkInfo(destination, external, auto, null);
			}else{
				frame.beginHyperlink(destination, external, linkStyle);
				link = new HyperlinkInfo(destination, external, false, linkStyle);
			}
		}
		if(link!=null)
			hyperlinkStack.push(link);
			
			
		return;
	}
    
    /**
     * Closes the innermost link, then reopens the enclosing one if there is one. Example: link B
     * opened inside link A leaves the stack as [A, B]. Ending B pops B and ends it, then pops A
     * and begins A again, which pushes A back and leaves [A].
     */
    protected void endHyperlink(){
    	if(!hyperlinkStack.empty())
			hyperlinkStack.pop();
		
    	if(inFlow){
			flow.endHyperlink();
		}else if(frame!=null){
			frame.endHyperlink();
		}
		if(!hyperlinkStack.empty()){
			HyperlinkInfo link = (HyperlinkInfo)hyperlinkStack.pop();
			beginHyperlink(link.getDestination(), link.isExternal(), link.isAutoStyle(), link.getLinkStyle()); 
		}
		return;
    }
    
    protected void addLocationMarker(Attributes attributes){
    	String name = attributes.getValue("location-name");
		String type = attributes.getValue("location-type");

		// A marker needs a non-empty name and a type; otherwise the element is ignored.
		if (name == null || name.equals("") || type == null)
			return;

		if(type.equals("next")){
			if(inFlow){
				flow.markNextLocation(name);
			}else if(frame!=null){
				frame.markNextLocation(name);
			}
		}else if(type.equals("current")){
			if(inFlow){
				flow.markCurrentLocation(name);
			}else if(frame!=null){
				frame.markCurrentLocation(name);
			}
		}else if(type.equals("next-float")){
			if(inFlow){
				flow.markNextFloatLocation(name);
			}else if(frame!=null){
				frame.markNextFloatLocation(name);
			}
		}else if(type.equals("exact-frame") || type.equals("exact-page")){
			// Exact positions default to 0 inches when the attributes are absent or cannot be
			// parsed. The local varUnit shadows the field, so the table unit is not touched.
			double x=0.0, y=0.0;
			if(attributes.getIndex("exact-location-x")>-1)
				x = JCTypeConverter.toDouble(attributes.getValue("exact-location-x"), 0.0);
			
			if(attributes.getIndex("exact-location-y")>-1)
				y = JCTypeConverter.toDouble(attributes.getValue("exact-location-y"), 0.0);
			
			JCUnit varUnit = JCUnit.INCHES;
			
			if(attributes.getIndex("unit")>-1)
				varUnit = getUnit(attributes.getValue("unit"));

			JCUnit.Point position = new JCUnit.Point(varUnit, x, y);
			// exact-frame calls markExactFrameLocation on a flow but markExactLocation on a frame.
			if(type.equals("exact-frame")){
				if(inFlow){
					flow.markExactFrameLocation(name, position);
				}else if(frame!=null){
					frame.markExactLocation(name, position);
				}
			}else if(type.equals("exact-page")){
				if(inFlow){
					flow.markExactPageLocation(name, position);
				}else if(frame!=null){
					frame.markExactPageLocation(name, position);
				}
			}
		}
    }
    
    protected void addBookmarkTree(Attributes attributes){
    	// Visibility defaults to false. A new unlabeled root replaces any earlier tree, and the
    	// tree is handed to the document only when bookmark-tree ends.
    	boolean visible = getBool(attributes.getValue("visible"), false);
		document.setBookmarkTreeVisible(visible);

		currentBookmark = new DefaultMutableTreeNode("");
		bookmarkTree = new DefaultTreeModel(currentBookmark);
    }
    
    protected void addBookmark(Attributes attributes){
    	String text = attributes.getValue("bookmark-text");
		String dest = attributes.getValue("destination-name");
		
		// A bookmark without text or a destination, or one outside a bookmark tree, adds no node
		// and does not move currentBookmark.
		if ((bookmarkTree == null) || (text == null) || (dest == null))
		    return;
	    
	    boolean expanded = getBool(attributes.getValue("expanded"), false);
	    DefaultMutableTreeNode node = 
			new DefaultMutableTreeNode(new BookmarkNode(text, dest, expanded));
	    ((DefaultMutableTreeNode)currentBookmark).add(node);
	    // Descending here makes bookmark elements nested inside this one become its children.
	    // endBookmark moves back up to the parent.
	    currentBookmark = node;
    }
    
    protected void endBookmark(){
    	if (currentBookmark != null)
	    	currentBookmark = currentBookmark.getParent();
    }
    
    /**
     * Hands the finished tree to the document and clears the bookmark cursor.
     */
    protected void endBookmarkTree(){
    	document.setBookmarkTree(bookmarkTree);
    	currentBookmark = null;
    }
    
    /**
     * Builds a fresh OverflowRules object from the attributes and replaces the document's rules
     * with it. Attributes that are absent keep the defaults of the new OverflowRules object.
     */
    protected void addOverflowRules(Attributes attributes){
    	OverflowRules overflowRules = new OverflowRules();
    	
    	if(attributes.getIndex("method")>-1)
			overflowRules.setMethod(parseOverflowMethod(attributes.getValue("method")) );
				
		// Placement is tracked locally and defaults to AUTOMATIC, because threshold-percentage,
		// threshold-measure and threshold-placement are read only when placement is THRESHOLD.
		int placement = OverflowRules.AUTOMATIC;
		if(attributes.getIndex("placement")>-1){
			placement = pasteOverflowPlacement(attributes.getValue("placement"),true);
			overflowRules.setPlacement(placement);
		}
		
		// One unit applies to every measure in the element; when it is absent, inches are used. An
		// unparsable number becomes 0.
		JCUnit varUnit = JCUnit.INCHES;
		if(attributes.getIndex("unit")>-1)
			varUnit = getUnit(attributes.getValue("unit"));
		
		if(placement==OverflowRules.THRESHOLD){
			if(attributes.getIndex("threshold-percentage")>-1)
				overflowRules.setThresholdPercentage(JCTypeConverter.toDouble(attributes.getValue("threshold-percentage"), 0.0));

			if(attributes.getIndex("threshold-measure")>-1)
				overflowRules.setThresholdMeasure
					(new JCUnit.Measure(varUnit, JCTypeConverter.toDouble(attributes.getValue("threshold-measure"), 0.0)));

			// Nested threshold placements pass false, so a value of threshold there becomes
			// AUTOMATIC and cannot nest further.
			if(attributes.getIndex("threshold-placement")>-1)
				overflowRules.setThresholdPlacement(pasteOverflowPlacement(attributes.getValue("threshold-placement"),false));
		}
		
		if(attributes.getIndex("next-item-placement")>-1){
			int nextItemPlacement = pasteOverflowPlacement(attributes.getValue("next-item-placement"),true);
			overflowRules.setNextItemPlacement(nextItemPlacement);
			// The next-item threshold settings likewise apply only when next-item-placement is
			// threshold.
			if(nextItemPlacement==OverflowRules.THRESHOLD){
				if(attributes.getIndex("next-item-threshold-percentage")>-1)
					overflowRules.setNextItemThresholdPercentage
						(JCTypeConverter.toDouble(attributes.getValue("next-item-threshold-percentage"), 0.0));
				if(attributes.getIndex("next-item-threshold-measure")>-1){
					overflowRules.setNextItemThresholdMeasure
						(new JCUnit.Measure(varUnit, JCTypeConverter.toDouble(attributes.getValue("next-item-threshold-measure"), 0.0)));
				}
				if(attributes.getIndex("next-item-threshold-placement")>-1){
					overflowRules.setNextItemThresholdPlacement
						(pasteOverflowPlacement(attributes.getValue("next-item-threshold-placement"),false));
				}
								
			}
		}
		
		// Float settings are read regardless of the placement values.
		if(attributes.getIndex("float-method")>-1)
			overflowRules.setFloatMethod(parseOverflowMethod(attributes.getValue("float-method")));
		
		if(attributes.getIndex("float-threshold-percentage")>-1)
			overflowRules.setFloatThresholdPercentage
				(JCTypeConverter.toDouble(attributes.getValue("float-threshold-percentage"), 0.0));
		
		if(attributes.getIndex("float-threshold-measure")>-1)
			overflowRules.setFloatThresholdMeasure
				(new JCUnit.Measure(varUnit, JCTypeConverter.toDouble(attributes.getValue("float-threshold-measure"), 0.0)));
			
		document.setOverflowRules(overflowRules);
    }
    
    /**
     * Maps overflow method names. An unrecognized name yields FIT_MAINTAIN_ASPECT instead of
     * raising an error.
     */
    protected int parseOverflowMethod(String f){
    	if (f.equals("truncate")) {
    	    return OverflowRules.TRUNCATE;
    	} else if (f.equals("fit")) {
    	    return OverflowRules.FIT;
    	} else if (f.equals("fit-maintain-horizontal")) {
    	    return  OverflowRules.FIT_MAINTAIN_HORIZONTAL;
    	} else if (f.equals("fit-maintain-vertical")) {
    	    return  OverflowRules.FIT_MAINTAIN_VERTICAL;
    	} else if (f.equals("fit-maintain-aspect")) {
    	    return  OverflowRules.FIT_MAINTAIN_ASPECT;
    	} else if (f.equals("divide-horizontal")) {
    	    return OverflowRules.DIVIDE_HORIZONTAL;
    	} else if (f.equals("divide-vertical")) {
    	    return OverflowRules.DIVIDE_VERTICAL;
    	}else 
	        return OverflowRules.FIT_MAINTAIN_ASPECT;
    }
    
    /**
     * Maps placement names. An unrecognized name yields AUTOMATIC, and so does threshold when
     * allowThreshold is false.
     */
    protected int pasteOverflowPlacement(String p, boolean allowThreshold){
    	if (p.equals("automatic"))
	        return OverflowRules.AUTOMATIC;
    	else if (p.equals("new-line"))
	        return  OverflowRules.NEW_LINE;
    	else if (p.equals("new-column"))
	        return  OverflowRules.NEW_COLUMN;
    	else if (p.equals("new-frame"))
	        return  OverflowRules.NEW_FRAME;
    	else if (p.equals("new-page"))
	        return  OverflowRules.NEW_PAGE;
    	else if (p.equals("next-section"))
	        return OverflowRules.NEXT_SECTION;
    	else if (allowThreshold && p.equals("threshold"))
    		return OverflowRules.THRESHOLD;
    
    	else
    	    return OverflowRules.AUTOMATIC;
    }
    
    protected void addDocumentProperties(Attributes attributes){
    
    	// Only facing-pages is read; without it the document is left unchanged.
    	if(attributes.getIndex("facing-pages")>-1){
			document.setFacingPages(getBool(attributes.getValue("facing-pages")));
		}
		
		return;
    }
    
    protected void handleUnsupportedOperation(Attributes attributes){
    
    	// Without an action attribute, the document's setting is unchanged. Unrecognized values
    	// become try-related in parseUnsupportedOperationAction.
    	if(attributes.getIndex("action")>-1)
			document.setUnsupportedOperationAction( 
						parseUnsupportedOperationAction(attributes.getValue("action")) );
	
		return;
    }
    
    /**
     * Applies one column-info element to column count and then advances count, so column-info
     * elements describe columns 0, 1, 2 in order from the reset the table start makes. The unit
     * goes into the shared varUnit field.
     */
    protected void addColumnWidth(Attributes attributes){

	if (attributes.getIndex("unit") > -1) {
	    varUnit = getUnit(attributes.getValue("unit"));
	} else {
	    varUnit = JCUnit.INCHES;
	}

	double width = 0;
	if (attributes.getIndex("width") > -1) {
	    // A width that cannot be parsed becomes 1.0 in the chosen unit. A width is set only when
	    // the attribute exists.
	    width = JCTypeConverter.toDouble(attributes.getValue("width"), 1.0);
	    if (pageTable != null) {
	        pageTable.setColumnWidth(count, new JCUnit.Measure(varUnit, width));
	    } else if (flowTable != null) {
	        flowTable.setColumnWidth(count, new JCUnit.Measure(varUnit, width));
	    }
	}
	if (attributes.getIndex("left-border-style-name") > -1) {
	    JCDrawStyle drawStyle = 
	    	JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("left-border-style-name"), 
	    					                                                this.styleScopeList);
	    if (drawStyle != null) {
	        if (pageTable != null) {
	            pageTable.getColumn(count).setLeftBorderStyle(drawStyle);
	        } else if (flowTable != null) {
	            flowTable.getColumn(count).setLeftBorderStyle(drawStyle);
	        }
	    }
	    drawStyle = null;
	}
	if (attributes.getIndex("border-style-name") > -1) {
	    JCDrawStyle drawStyle = 
	    	JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("border-style-name"), 
	    						                                        this.styleScopeList);
	    if (drawStyle != null) {
	        if (pageTable != null) {
	            pageTable.getColumn(count).setBorderStyle(drawStyle);
	        } else if (flowTable != null) {
	            flowTable.getColumn(count).setBorderStyle(drawStyle);
	        }
	    }
	    drawStyle = null;
	}
	if (attributes.getIndex("color") > -1) {
	    Color color = JCSwingTypeConverter.toColor(attributes.getValue("color"));

	    if (color != null) {
	        if (pageTable != null) {
	            pageTable.getColumn(count).setBackgroundColor(color);
	        } else if (flowTable != null) {
	            flowTable.getColumn(count).setBackgroundColor(color);
	        }
	    }
	}

	// count is advanced even when no attribute applied, so an empty column-info still uses up one
	// column position.
	count++;
    }
    
    /**
     * Places count on the next free column, then applies the span, style, border and color
     * attributes, and points frame at the cell's frame so the following text prints into the cell.
     * Example: a cell in row 0, column 0 with row-span 2 stores SPANNED_CELL in slot 0 of pageRows
     * row 1. The first cell of row 1 then starts at count 0, finds the marker, and checkForSpans
     * moves count to 1.
     */
    protected void startCell(Attributes attributes){
    	//From spanning up or down, an empty cell must first be checked for.
		if(cells[count]!=null && cells[count].equals(SPANNED_CELL)) 
			checkForSpans();
		
	    // A text-style-name attribute always pushes one entry, as newUserTextStyle does, and sets
	    // cellText so endCell pops it. Without the attribute nothing is pushed.
	    if (attributes.getIndex("text-style-name") > -1) {
		JCTextStyle textStyle=null;
		if ((textStyle = JCTextStyle.stringToStyleFromScopeList(attributes.getValue("text-style-name"), this.styleScopeList)) != null) {
		    userTextStyles.push(textStyle);
		} else if (userTextStyles.empty()) {
		    userTextStyles.push(this.textStyle);
		} else {
		    userTextStyles.push(userTextStyles.peek());
		}
		textStyle = null;
		cellText = true;
	    }
	    // Either attribute turns spanning on. A missing or unparsable value counts as 1.
	    int rowspan = 1, colspan = 1;
	    if (attributes.getIndex("row-span") > -1 || attributes.getIndex("column-span") > -1) {
			rowspan = JCTypeConverter.toInt(attributes.getValue("row-span"), 1);
			colspan = JCTypeConverter.toInt(attributes.getValue("column-span"), 1);
			
			// Page and header tables can span in both directions. headTable is checked first
			// because header rows belong to the header table even while pageTable is still set.
			if (pageTable != null || headTable != null) {
			    if (headTable != null) {
			        headTable.spanCells(row, count, rowspan, colspan);
			    } else {
			        pageTable.spanCells(row, count, rowspan, colspan);
			    }
			    
			    //Maintain the pageRows Vector for row spanning purposes
			    for (int rowDown = row; rowDown < row+rowspan; rowDown++) {
			        String[] rowDownList;
			        if (rowDown > row) {
			            if (pageRows.size() <= rowDown) {
			                //No row exists yet
			                pageRows.add(new String[columns]);
			            }
			            //There IS already a row I must alter
			            rowDownList = (String[])pageRows.elementAt(rowDown);
			            for(int colRight=count; colRight < count+colspan; colRight++){
			                rowDownList[colRight] = SPANNED_CELL;
			            }
			            //Officialise the changes
			            pageRows.setElementAt(rowDownList, rowDown);
			        }else{
			            for (int rowAccross = count+1; rowAccross < count+colspan; rowAccross++) {
			                cells[rowAccross] = SPANNED_CELL;
			            }
			        }
			    }
			}
			// A flow table body cell spans only across columns; row-span is not used here. The
			// covered slots to the right are marked so later cells skip them.
			if (flowTable != null && headTable == null) {
			    flowTable.spanCells(count, colspan);
			    for (int rowAccross = count+1; rowAccross < count+colspan; rowAccross++)
			        cells[rowAccross] = SPANNED_CELL;
			}
		}	    
	    
		JCDrawStyle topDrawStyle=null;
	    JCDrawStyle leftDrawStyle=null;
	    JCDrawStyle rightDrawStyle=null;
	    JCDrawStyle bottomDrawStyle=null;
	    if (attributes.getIndex("top-border-style-name") > -1) {
			topDrawStyle = 
				JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("top-border-style-name"), 
													                                this.styleScopeList);
	    }
	    if (attributes.getIndex("left-border-style-name") > -1) {
			leftDrawStyle = 
				JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("left-border-style-name"), 
													                                this.styleScopeList);
	    }
	    if (attributes.getIndex("right-border-style-name") > -1) {
			rightDrawStyle = 
				JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("right-border-style-name"), 
													                                this.styleScopeList);
	    }
	    if (attributes.getIndex("bottom-border-style-name") > -1) {
			bottomDrawStyle = 
				JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("bottom-border-style-name"), 
													                                this.styleScopeList);
	    }
	    
	    //Attributes to do with border precedence
	    int bottomPrecedence = -1;
	    int rightPrecedence = -1;
	    if (attributes.getIndex("bottom-border-precedence") > -1) {
			bottomPrecedence = parseBorderPrecedence(attributes.getValue("bottom-border-precedence"));
	    }
	    if (attributes.getIndex("right-border-precedence") > -1) {
			rightPrecedence = parseBorderPrecedence(attributes.getValue("right-border-precedence"));
	    }
	    
	    Color color = null;
	    if (attributes.getIndex("color") > -1) {
			color = JCSwingTypeConverter.toColor(attributes.getValue("color"));
	    }
	    
	    // The cell's frame becomes the print target. Because handlePendingTable cleared inFlow,
	    // characters and the other handlers write into this cell until the next cell replaces
	    // frame.
	    if (headTable != null) {
			//Frame
			frame = headTable.getCellFrame(row, count);
			if(topDrawStyle!=null)
				headTable.getCell(row, count).setTopBorderStyle(topDrawStyle);
			if(leftDrawStyle!=null)
				headTable.getCell(row, count).setLeftBorderStyle(leftDrawStyle);
			if(rightDrawStyle!=null)
				headTable.getCell(row, count).setRightBorderStyle(rightDrawStyle);
			if(bottomDrawStyle!=null)
				headTable.getCell(row, count).setBottomBorderStyle(bottomDrawStyle);
			
			if(bottomPrecedence>0)
				headTable.getCell(row, count).setBottomBorderPrecedence(bottomPrecedence);
			if(rightPrecedence>0)
				headTable.getCell(row, count).setRightBorderPrecedence(rightPrecedence);
			
			if(color!=null)
				headTable.getCell(row, count).setBackgroundColor(color);

	    } else if (pageTable != null) {
	    	
			//Frame
			frame = pageTable.getCellFrame(row, count);
			
			if(topDrawStyle!=null)
				pageTable.getCell(row, count).setTopBorderStyle(topDrawStyle);
			if(leftDrawStyle!=null)
				pageTable.getCell(row, count).setLeftBorderStyle(leftDrawStyle);
			if(rightDrawStyle!=null)
				pageTable.getCell(row, count).setRightBorderStyle(rightDrawStyle);
			if(bottomDrawStyle!=null)
				pageTable.getCell(row, count).setBottomBorderStyle(bottomDrawStyle);
			
			if(bottomPrecedence>0)
				pageTable.getCell(row, count).setBottomBorderPrecedence(bottomPrecedence);
			if(rightPrecedence>0)
				pageTable.getCell(row, count).setRightBorderPrecedence(rightPrecedence);
			
			if(color!=null)
				pageTable.getCell(row, count).setBackgroundColor(color);
			
	    } else if ( flowTable != null ) {
	    	
			//Frame
			frame = flowTable.getCellFrame(count);
			
			if(topDrawStyle!=null)
				flowTable.getCell(count).setTopBorderStyle(topDrawStyle);
			if(leftDrawStyle!=null)
				flowTable.getCell(count).setLeftBorderStyle(leftDrawStyle);
			if(rightDrawStyle!=null)
				flowTable.getCell(count).setRightBorderStyle(rightDrawStyle);
			if(bottomDrawStyle!=null)
				flowTable.getCell(count).setBottomBorderStyle(bottomDrawStyle);
			
			if(bottomPrecedence>0)
				flowTable.getCell(count).setBottomBorderPrecedence(bottomPrecedence);
			if(rightPrecedence>0)
				flowTable.getCell(count).setRightBorderPrecedence(rightPrecedence);
			
			if(color!=null)
				flowTable.getCell(count).setBackgroundColor(color);

	    }
	    // Cleared so that whitespace just after the cell start produces no leading space.
	    firstspace = false;
	    lastspace = false;
    }
    
    /**
     * The first row of a new table settles the pending table, and then row advances. For page and
     * header tables, the row's slot array comes from pageRows, where a span from an earlier row
     * may already have marked it.
     */
    protected void startRow(Attributes attributes){
    	
    	if ( tablePending ) {
          	handlePendingTable();
	    		tablePending = false;
        }
		
		row++;
		if(headTable!=null){
			// A row array created earlier by a row span is reused so its SPANNED_CELL marks take
			// effect; otherwise a blank array is appended.
			if(pageRows.size()>row){
	    	    cells = (String[])pageRows.elementAt(row);
			}else{
			    cells = new String[columns];
			    pageRows.add(cells);
			}
			
			if (attributes.getIndex("border-style-name") > -1) {
			JCDrawStyle drawStyle=null;
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("border-style-name"), this.styleScopeList))!=null)
		    	headTable.getRow(row).setBorderStyle(drawStyle);
		    drawStyle = null;
		    }
		    if (attributes.getIndex("top-border-style-name") > -1) {
		    JCDrawStyle drawStyle=null;
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("top-border-style-name"), this.styleScopeList))!=null)
		    	headTable.getRow(row).setTopBorderStyle(drawStyle);
		    drawStyle = null;
		    }
		    if (attributes.getIndex("color") > -1) {
		    	Color color;
		    	if ( (color = JCSwingTypeConverter.toColor(attributes.getValue("color"))) != null )
		    	    headTable.getRow(row).setBackgroundColor(color);
			}
			
		}else if(pageTable!=null){
			if(pageRows.size()>row){
	    	    cells = (String[])pageRows.elementAt(row);
			}else{
			    cells = new String[columns];
			    pageRows.add(cells);
			}
			
			if (attributes.getIndex("border-style-name") > -1) {
		    	JCDrawStyle drawStyle=null;
		    	if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("border-style-name"), this.styleScopeList)) != null)
		    	    pageTable.getRow(row).setBorderStyle(drawStyle);
		    	drawStyle = null;
			}
			if (attributes.getIndex("top-border-style-name") > -1 ) {
				JCDrawStyle drawStyle=null;
				if ( (drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("top-border-style-name"), this.styleScopeList)) != null)
				    pageTable.getRow(row).setTopBorderStyle(drawStyle);
		    	drawStyle = null;
			}
			if ( attributes.getIndex("color") > -1 ) {
				Color color;
				if ( (color = JCSwingTypeConverter.toColor(attributes.getValue("color"))) != null )
				    pageTable.getRow(row).setBackgroundColor(color);
			}
			
		}else if(flowTable!=null){
			// Flow table rows always start blank. addRow on the table creates the row that getRow
			// returns for the attributes below.
			cells = new String[columns];
			
			flowTable.addRow();
			
			if (attributes.getIndex("border-style-name") > -1) {
		    	JCDrawStyle drawStyle=null;
		    	if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("border-style-name"), this.styleScopeList)) != null)
		    	    flowTable.getRow().setBorderStyle(drawStyle);
		    	drawStyle = null;
			}
			if (attributes.getIndex("top-border-style-name") > -1 ) {
				JCDrawStyle drawStyle = null;
				if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("top-border-style-name"), this.styleScopeList)) != null)
				    flowTable.getRow().setTopBorderStyle(drawStyle);
		    	drawStyle = null;
			}
			if ( attributes.getIndex("color") > -1 ) {
				Color color;
				if ( (color = JCSwingTypeConverter.toColor(attributes.getValue("color"))) != null )
				    flowTable.getRow().setBackgroundColor(color);
			}
		}
		
		// Each row starts at column 0; startCell then skips any spanned slots.
		count = 0;
    }
    
    /**
     * A header can begin the table, so it also settles the pending table first. The header belongs
     * to whichever table is current.
     */
    protected void makeHeadTable(Attributes attributes){
	 	if ( tablePending ) {
       	handlePendingTable();
   	    tablePending = false;
    	}
    	
    	//HeadTables can be added to PageTables and FlowTables...
    	if(flowTable!=null){
    		headTable = flowTable.createHeaders();
	    	// A flow table has no pageRows of its own, so one is created for the header's spans. A
	    	// page table's existing list is reused here and replaced when the header ends.
	    	pageRows = new Vector();
		}else if(pageTable!=null){
			headTable = pageTable.createHeaders();
		}
		
		// Header text starts from the header's default style. An immutable style is cloned so the
		// bold and italic handlers can mutate it.
		textStyle = headTable.getDefaultStyle();
		if(!textStyle.isMutable())
			textStyle = (JCTextStyle)textStyle.clone();
		
		JCDrawStyle drawStyle=null;
	 	if (attributes.getIndex("top-border-style-name") > -1) {
	    	drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("top-border-style-name"), this.styleScopeList);
	    	if(drawStyle!=null)
	    		headTable.setTopBorder(drawStyle);
	    	drawStyle = null;
		}
		if (attributes.getIndex("top-border-enabled") > -1) {
			headTable.setTopBorderEnabled(
				getBool(attributes.getValue("top-border-enabled")));
		}
		if (attributes.getIndex("left-border-style-name") > -1) {
	    	drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("left-border-style-name"), this.styleScopeList);
	    	if(drawStyle!=null)
	    		headTable.setLeftBorder(drawStyle);
	    	drawStyle = null;
		}
		if (attributes.getIndex("left-border-enabled") > -1) {
			headTable.setLeftBorderEnabled(
				getBool(attributes.getValue("left-border-enabled")));
		}
		if (attributes.getIndex("right-border-style-name") > -1) {
	    	drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("right-border-style-name"), this.styleScopeList);
	    	if(drawStyle!=null)
	    		headTable.setRightBorder(drawStyle);
	    	drawStyle = null;
		}
		if (attributes.getIndex("right-border-enabled") > -1) {
			headTable.setRightBorderEnabled(
				getBool(attributes.getValue("right-border-enabled")));
		}
    }
    
    protected void makePageTable(Attributes attributes){
    
    	// Inside a rejected flow table, nested tables are only counted, so their end elements can
    	// be told apart from the rejected table's own end.
    	if(inInvalidTable){
    		++nestedInvalidTablesCount;
    		return;
    	}
    	
    	//Save any pending tables.
		storePreviousTables();
		
    	//If there is a table style name attribute use it, else use the default.
    	JCTableStyle pageTableStyle = JCTableStyle.STYLE_DEFAULT;
    	if(attributes.getIndex("table-style-name")>-1){
    		JCTableStyle namedTableStyle = null;
    		if ((namedTableStyle = JCTableStyle.stringToStyleFromScopeList(attributes.getValue("table-style-name"), this.styleScopeList)) != null) {
			pageTableStyle = namedTableStyle;
    		}
    		namedTableStyle = null;
		}
		
    	//Use  the specified number of columns or assume 1 column.
		columns = JCTypeConverter.toInt(attributes.getValue("num-columns"), 1);
			
    	// The table gets a clone of the style, so the setters below do not alter the shared named
    	// or default style.
    	pageTable = new JCPageTable(document, columns, (JCTableStyle)pageTableStyle.clone());
    	// Fitting is deferred to handlePendingTable, which runs at the first row or header and
    	// fits the table to the frame it will print into.
    	if (attributes.getIndex("fit-to-frame") > -1 && getBool(attributes.getValue("fit-to-frame"))) {
    	    fitToFramePending = true;
    	}	
    	
    	JCDrawStyle drawStyle=null;
		if (attributes.getIndex("border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("border-style-name"), this.styleScopeList)) != null) {
		        pageTable.setAllBorders(drawStyle);
		    }
		    drawStyle = null;
		}
		
		if (attributes.getIndex("align") > -1) {
		    alignment = parseHorizontalAlignment(attributes.getValue("align"));
		    pageTable.setAlignment(alignment);
		}
		
		if (attributes.getIndex("color") > -1) {
		    pageTable.setBackgroundColor(
		    	JCSwingTypeConverter.toColor(attributes.getValue("color")));
		}

		if (attributes.getIndex("border-mode") > -1) {
		    String m = attributes.getValue("border-mode");
		
		    if (m.equals("internal"))
		        pageTable.setBorderMode(AbstractPageTable.BORDER_USE_INTERNAL);
		    else if (m.equals("external"))
		        pageTable.setBorderMode(AbstractPageTable.BORDER_USE_EXTERNAL);
		}
		
		if (attributes.getIndex("row-column-dominance") > -1) {
		    String m = attributes.getValue("row-column-dominance");
		
		    if (m.equals("row"))
		        pageTable.setRowColumnDominance(AbstractPageTable.ROW_DOMINANCE);
		    else if (m.equals("column"))
		        pageTable.setRowColumnDominance(AbstractPageTable.COLUMN_DOMINANCE);
		}
		
		if (attributes.getIndex("overflow-mode") > -1) {
		    String m = attributes.getValue("overflow-mode");
		    
		    if (m.equals("clip-columns"))
		        pageTable.setOverflowMode(AbstractPageTable.OVERFLOW_CLIP_COLUMNS);
		    else if (m.equals("wrap-columns"))
		        pageTable.setOverflowMode(AbstractPageTable.OVERFLOW_WRAP_COLUMNS);
		    else if (m.equals("wrap-columns-next"))
		        pageTable.setOverflowMode(AbstractPageTable.OVERFLOW_WRAP_COLUMNS_NEXT);
		}

		// Margins use this unit, and an unparsable margin becomes 1.0. The unit is stored in the
		// shared varUnit field.
		if (attributes.getIndex("unit") > -1) {
	    	varUnit = getUnit(attributes.getValue("unit"));
		} else {
	    	varUnit = JCUnit.INCHES;
		}
	
		double value = 0;
		if (attributes.getIndex("default-bottom-margin") > -1) {
	    	value = JCTypeConverter.toDouble(attributes.getValue("default-bottom-margin"), 1.0);
	    	pageTable.setDefaultBottomMargin(new JCUnit.Measure(varUnit, value));
		}
		if (attributes.getIndex("default-top-margin") > -1) {
	    	value = JCTypeConverter.toDouble(attributes.getValue("default-top-margin"), 1.0);
	    	pageTable.setDefaultTopMargin(new JCUnit.Measure(varUnit, value));
		}
		if (attributes.getIndex("default-left-margin") > -1) {
	    	value = JCTypeConverter.toDouble(attributes.getValue("default-left-margin"), 1.0);
	    	pageTable.setDefaultLeftMargin(new JCUnit.Measure(varUnit, value));
		}
		if (attributes.getIndex("default-right-margin") > -1) {
	    	value = JCTypeConverter.toDouble(attributes.getValue("default-right-margin"), 1.0);
	    	pageTable.setDefaultRightMargin(new JCUnit.Measure(varUnit, value));
		}

		if (attributes.getIndex("default-text-style-name") > -1) {
	    	JCTextStyle textStyle=null;
	    	if ((textStyle = JCTextStyle.stringToStyleFromScopeList(attributes.getValue("default-text-style-name"), this.styleScopeList)) != null) {
				pageTable.setDefaultStyle(textStyle);
	    	}
	    	textStyle = null;
		}
		
		
		if (attributes.getIndex("default-cell-alignment") > -1) {
	    	String cellAlign = attributes.getValue("default-cell-alignment");
	    	// Unrecognized values leave the table's default cell alignment unchanged.
	    	if (cellAlign.equals("none")){
				pageTable.setDefaultCellAlignment(AbstractPageTable.CELL_ALIGNMENT_NONE);
	    	}
	    	else if (cellAlign.equals("center")){
				pageTable.setDefaultCellAlignment(AbstractPageTable.CELL_ALIGNMENT_CENTER);
	    	}
	    	else if (cellAlign.equals("bottom")){
				pageTable.setDefaultCellAlignment(AbstractPageTable.CELL_ALIGNMENT_BOTTOM);
	    	}
	    	else if (cellAlign.equals("top")){
				pageTable.setDefaultCellAlignment(AbstractPageTable.CELL_ALIGNMENT_TOP);
	    	}
	    		
		}
		
	
		// Border attributes are applied in source order: horizontal, vertical and edge borders,
		// then the edge-enabled flag, internal borders, each side with its enabled flag, and
		// finally the header border.
		if (attributes.getIndex("horizontal-border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("horizontal-border-style-name"), this.styleScopeList)) != null) {
		        pageTable.setHorizontalBorders(drawStyle);
		    }
		    drawStyle = null;
		}
		if (attributes.getIndex("vertical-border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("vertical-border-style-name"), this.styleScopeList)) != null) {
		        pageTable.setVerticalBorders(drawStyle);
		    }
		    drawStyle = null;
		}
		if (attributes.getIndex("edge-border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("edge-border-style-name"), this.styleScopeList)) != null) {
		        pageTable.setEdgeBorders(drawStyle);
		    }
		    drawStyle = null;
		}

		if (attributes.getIndex("edge-border-enabled") > -1) {
		    pageTable.setEdgeBordersEnabled(
		    	getBool(attributes.getValue("edge-border-enabled")));
		}

		if (attributes.getIndex("internal-border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("internal-border-style-name"), this.styleScopeList)) != null) {
		        pageTable.setInternalBorders(drawStyle);
		    }
		    drawStyle = null;
		}

		if (attributes.getIndex("top-border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("top-border-style-name"), this.styleScopeList)) != null) {
		        pageTable.setTopBorder(drawStyle);
		    }
		    drawStyle = null;
		}
		if (attributes.getIndex("top-border-enabled") > -1) {
		    pageTable.setTopBorderEnabled(getBool(attributes.getValue("top-border-enabled")));
		}

		if (attributes.getIndex("bottom-border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("bottom-border-style-name"), this.styleScopeList)) != null) {
		        pageTable.setBottomBorder(drawStyle);
		    }
		    drawStyle = null;
		}
		if (attributes.getIndex("bottom-border-enabled") > -1) {
		    pageTable.setBottomBorderEnabled(getBool(attributes.getValue("bottom-border-enabled")));
		}
		if (attributes.getIndex("left-border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("left-border-style-name"), this.styleScopeList)) != null) {
		        pageTable.setLeftBorder(drawStyle);
		    }
		    drawStyle = null;
		}
		if (attributes.getIndex("left-border-enabled") > -1) {
		    pageTable.setLeftBorderEnabled(getBool(attributes.getValue("left-border-enabled")));
		}
		if (attributes.getIndex("right-border-style-name") > -1 ) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("right-border-style-name"), this.styleScopeList)) != null) {
		    pageTable.setRightBorder(drawStyle);
		    }
		    drawStyle = null;
		}
		if (attributes.getIndex("right-border-enabled") > -1) {
		    pageTable.setRightBorderEnabled(getBool(attributes.getValue("right-border-enabled")));
		}

		if (attributes.getIndex("header-border-style-name") > -1 ) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("header-border-style-name"), this.styleScopeList)) != null) {
		    pageTable.setHeaderBorder(drawStyle);
		    }
		    drawStyle = null;
		}
		if (attributes.getIndex("header-border-enabled") > -1) {
		    pageTable.setHeaderBorderEnabled(getBool(attributes.getValue("header-border-enabled")));
		}
		
    	//Manage a little bookkeeping
    	pageRows = new Vector();
		count = 0;
		
		// The table stays pending until its first row or header element arrives.
		tablePending = true;
		
		// The outer style context is saved, and the table starts from its own default style and an
		// empty user stack. endPageTable restores both.
		cacheTextStyle.push(textStyle);
		textStyle = pageTable.getDefaultStyle();
		if(!textStyle.isMutable())
			textStyle = (JCTextStyle)textStyle.clone();
			
		cacheUserTextStyles.push(userTextStyles);
		userTextStyles = new Stack();
    }
    
    //******************************************************
    //** Handling of Pending JCFlowTables and JCPageTables
    //******************************************************/
    protected void handlePendingTable(){
    	// Runs once per table, at its first row or header. It applies any deferred fit-to-frame,
    	// then switches output from the flow or enclosing frame to the cells by clearing inFlow
    	// and parking frame on frameStack.
    	if (fitToFramePending) {
    	    fitToFramePending = false;
    	    
    	    AbstractPageTable table = null;
    	   
    	    if ( pageTable != null ) {
    	        table = pageTable;
    	    } else if ( flowTable != null ) {
    	        table = flowTable;
    	    }
    	    // Fitting targets the frame the table will print into: the flow's current frame, or
    	    // frame for a table placed in a frame or a cell.
    	    if ( table != null ) {
    	        if ( inFlow ) {
    						table.fitToFrame(flow.getCurrentFrame()
				     						  ,correctTextStyle());
		    } 
		    else {
    			    table.fitToFrame(frame
    			     						  ,correctTextStyle());
    	   	  }
		      }
 	    }
 	    // Cleared unconditionally. endPageTable and endFlowTable set it again only if a flow
 	    // exists and no enclosing table remains.
 	    inFlow = false;
		
    	//Store the frame on the frameStack to keep our orientation. 
    	if(frame!=null){
			// frame is pushed only when it is set, which is why the end handlers pop only from a
			// non-empty stack.
			frameStack.push(frame);
			frame = null;
		}
    }
   
		private void storePreviousTables(){
    	// When a table is already current, pushes it and its cursor (header, cells, count, row,
    	// pageRows and columns) onto the parallel stacks, then clears them so the new table starts
    	// clean. With no current table, nothing is pushed. popOldTable restores the same items.
    	AbstractPageTable currentTable = null;
    	if(pageTable!=null){
			currentTable = pageTable;
			pageTable = null;
		}
		if(flowTable!=null){
			currentTable = flowTable;
			flowTable = null;
    	}
    	if(currentTable!=null){
				tableStack.push(currentTable);
				//Save headTable.
				if(headTable!=null){	
					headTableStack.push(headTable);
					headTable = null;
				}
	      	// The row array is stored as a List view; popOldTable copies it back into an array.
	      	cellStack.push(Arrays.asList(cells));
	      	countStack.push(new Integer(count));
	      	count = 0;
	      	rowStack.push(new Integer(row));
	      	//Start from row=-1 each time.
	      	row=-1;
	      	pageRowsStack.push(pageRows);
	      	pageRows=null;
	      	columnStack.push(new Integer(columns));
	    }
    }
    
    protected void makeFlowTable(Attributes attributes){

    	// As in makePageTable, tables nested inside a rejected flow table are only counted.
    	if(inInvalidTable){
    		++nestedInvalidTablesCount;
    		return;
    	}
    	
      //There is no point in creating a flow table if 1) there is no flow or
	    //2) there is a pending table. If this occurs the doc is erroneous.
	    //Flow tables can only be added to the flow
		if(tableStack.empty() && pageTable==null && flowTable==null && flow!=null){
	
		//Save the pending table.
		storePreviousTables();
		
    	//If there is a table style name attribute use it, else use the default.
    	JCTableStyle flowTableStyle = JCTableStyle.STYLE_DEFAULT;
    	if(attributes.getIndex("table-style-name")>-1){
    		JCTableStyle namedTableStyle = null;
    		if ((namedTableStyle = JCTableStyle.stringToStyleFromScopeList(attributes.getValue("table-style-name"), this.styleScopeList)) != null) {
			flowTableStyle = namedTableStyle;
    		}
    		namedTableStyle = null;
		}
		
    	//Use  the specified number of columns or assume 1 column.
		columns = JCTypeConverter.toInt(attributes.getValue("num-columns"), 1);
				
		// A flow table is accepted only at the top level of an existing flow, with no enclosing,
		// current or pending table; anything else leads to the warning branch below. The style is
		// cloned to keep per-table settings out of the shared style.
		flowTable = new JCFlowTable(document, columns, (JCTableStyle)flowTableStyle.clone());
		if (attributes.getIndex("fit-to-frame") > -1 && getBool(attributes.getValue("fit-to-frame"))) {
		    fitToFramePending = true;
		}
		JCDrawStyle drawStyle=null;
		if (attributes.getIndex("border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("border-style-name"),styleScopeList)) != null) {
		        flowTable.setAllBorders(drawStyle);
		    }
		    drawStyle = null;
		}
		if (attributes.getIndex("align") > -1) {
		    alignment = parseHorizontalAlignment(attributes.getValue("align"));
		    flowTable.setAlignment(alignment);
		}
		if (attributes.getIndex("color") > -1) {
		    flowTable.setBackgroundColor(JCSwingTypeConverter.toColor(attributes.getValue("color")));
		}
		if (attributes.getIndex("border-mode") > -1) {
		    String m = attributes.getValue("border-mode");
		    if (m.equals("internal"))
		        flowTable.setBorderMode(AbstractPageTable.BORDER_USE_INTERNAL);
		    else if (m.equals("external"))
		        flowTable.setBorderMode(AbstractPageTable.BORDER_USE_EXTERNAL);
		}
		if (attributes.getIndex("row-column-dominance") > -1) {
		    String m = attributes.getValue("row-column-dominance");
		    if (m.equals("row"))
		        flowTable.setRowColumnDominance(AbstractPageTable.ROW_DOMINANCE);
		    else if (m.equals("column"))
		        flowTable.setRowColumnDominance(AbstractPageTable.COLUMN_DOMINANCE);
		}
		
		if (attributes.getIndex("unit") > -1) {
	    	varUnit = getUnit(attributes.getValue("unit"));
	    	
		} else {
	    	varUnit = JCUnit.INCHES;
		}
	
		double value = 0;
		if (attributes.getIndex("default-bottom-margin") > -1) {
	    	value = JCTypeConverter.toDouble(attributes.getValue("default-bottom-margin"), 1.0);
	    	flowTable.setDefaultBottomMargin(new JCUnit.Measure(varUnit, value));
		}
		if (attributes.getIndex("default-top-margin") > -1) {
	    	value = JCTypeConverter.toDouble(attributes.getValue("default-top-margin"), 1.0);
	    	flowTable.setDefaultTopMargin(new JCUnit.Measure(varUnit, value));
		}
		if (attributes.getIndex("default-left-margin") > -1) {
	    	value = JCTypeConverter.toDouble(attributes.getValue("default-left-margin"), 1.0);
	    	flowTable.setDefaultLeftMargin(new JCUnit.Measure(varUnit, value));
		}
		if (attributes.getIndex("default-right-margin") > -1) {
	    	value = JCTypeConverter.toDouble(attributes.getValue("default-right-margin"), 1.0);
	    	flowTable.setDefaultRightMargin(new JCUnit.Measure(varUnit, value));
		}

		if (attributes.getIndex("default-text-style-name") > -1) {
	    	JCTextStyle textStyle=null;
	    	if ((textStyle = JCTextStyle.stringToStyleFromScopeList(attributes.getValue("default-text-style-name"), this.styleScopeList)) != null) {
				flowTable.setDefaultStyle(textStyle);
	    	}
	    	textStyle = null;
		}
		
		
		if (attributes.getIndex("default-cell-alignment") > -1) {
	    	String cellAlign = attributes.getValue("default-cell-alignment");
	    	if (cellAlign.equals("none")){
				flowTable.setDefaultCellAlignment(AbstractPageTable.CELL_ALIGNMENT_NONE);
	    	}
	    	else if (cellAlign.equals("center")){
				flowTable.setDefaultCellAlignment(AbstractPageTable.CELL_ALIGNMENT_CENTER);
	    	}
	    	else if (cellAlign.equals("bottom")){
				flowTable.setDefaultCellAlignment(AbstractPageTable.CELL_ALIGNMENT_BOTTOM);
	    	}
	    	else if (cellAlign.equals("top")){
				flowTable.setDefaultCellAlignment(AbstractPageTable.CELL_ALIGNMENT_TOP);
	    	}
	    		
		}
		
		if (attributes.getIndex("horizontal-border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("horizontal-border-style-name"), this.styleScopeList)) != null) {
		        flowTable.setHorizontalBorders(drawStyle);
		    }
		    drawStyle = null;
		}
		if (attributes.getIndex("vertical-border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("vertical-border-style-name"), this.styleScopeList)) != null) {
		        flowTable.setVerticalBorders(drawStyle);
		    }
		    drawStyle = null;
		}
		if (attributes.getIndex("edge-border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("edge-border-style-name"), this.styleScopeList)) != null) {
		        flowTable.setEdgeBorders(drawStyle);
		    }
		    drawStyle = null;
		}

		if (attributes.getIndex("edge-border-enabled") > -1) {
		    flowTable.setEdgeBordersEnabled(
		    	getBool(attributes.getValue("edge-border-enabled")));
		}
		if (attributes.getIndex("internal-border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("internal-border-style-name"), this.styleScopeList)) != null) {
		        flowTable.setInternalBorders(drawStyle);
		    }
		    drawStyle = null;
		}
		if (attributes.getIndex("top-border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("top-border-style-name"), this.styleScopeList)) != null) {
		        flowTable.setTopBorder(drawStyle);
		    }
		    drawStyle = null;
		}
		if (attributes.getIndex("top-border-enabled") > -1) {
		    flowTable.setTopBorderEnabled(getBool(attributes.getValue("top-border-enabled")));
		}

		if (attributes.getIndex("bottom-border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("bottom-border-style-name"), this.styleScopeList)) != null) {
		        flowTable.setBottomBorder(drawStyle);
		    }
		    drawStyle = null;
		}
		if (attributes.getIndex("bottom-border-enabled") > -1) {
		    flowTable.setBottomBorderEnabled(getBool(attributes.getValue("bottom-border-enabled")));
		}

		if (attributes.getIndex("left-border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("left-border-style-name"), this.styleScopeList)) != null) {
		        flowTable.setLeftBorder(drawStyle);
		    }
		    drawStyle = null;
		}
		if (attributes.getIndex("left-border-enabled") > -1) {
		    flowTable.setLeftBorderEnabled(getBool(attributes.getValue("left-border-enabled")));
		}
		if (attributes.getIndex("right-border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("right-border-style-name"), this.styleScopeList)) != null) {
		    flowTable.setRightBorder(drawStyle);
		    }
		    drawStyle = null;
		}
		if (attributes.getIndex("right-border-enabled") > -1) {
		    flowTable.setRightBorderEnabled(getBool(attributes.getValue("right-border-enabled")));
		}

		if (attributes.getIndex("header-border-style-name") > -1) {
		    if ((drawStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("header-border-style-name"), this.styleScopeList)) != null) {
		    flowTable.setHeaderBorder(drawStyle);
		    }
		    drawStyle = null;
		}
		if (attributes.getIndex("header-border-enabled") > -1) {
		    flowTable.setHeaderBorderEnabled(getBool(attributes.getValue("header-border-enabled")));
		}
    	
		
		// pageRows is not set up here; makeHeadTable creates one if a header is added.
		count = 0;
		tablePending = true;
		
		// Saves the outer style context, as makePageTable does; endFlowTable restores it.
		cacheTextStyle.push(textStyle);
		textStyle = flowTable.getDefaultStyle();
		if(!textStyle.isMutable())
			textStyle = (JCTextStyle)textStyle.clone();
			
		cacheUserTextStyles.push(userTextStyles);
		userTextStyles = new Stack();
		
	}else{
    	
    	printFlowTableInTableWarning();
    	// From here on, parseDocumentData, characters and endElement drop everything until this
    	// flow table ends. The counter tracks nested table elements so the correct end element
    	// closes this mode.
    	inInvalidTable = true;
    	nestedInvalidTablesCount = 0;
    	}
    }
    
    /**
     * Prints a page or section number macro at the current position. A current-text-style
     * attribute applies a style to this macro only.
     */
    protected void addMacro(Attributes attributes){
    
    	TextMacro textMacro=null;
	    String type = attributes.getValue("name");
		if(type.equals("pageNum"))
		textMacro = TextMacro.PAGE_NUMBER;
	    else if(type.equals("romanPageNum"))
		textMacro = TextMacro.ROMAN_NUMBER;
	    else if(type.equals("sectionNum"))
		textMacro = TextMacro.SECTION_NUMBER;
	    else if(type.equals("pageTotal"))
		textMacro = TextMacro.PAGE_TOTAL;
	    else if(type.equals("sectionPageNum"))
		textMacro = TextMacro.SECTION_PAGE_NUMBER;
	    else if(type.equals("sectionPageTotal"))
		textMacro = TextMacro.SECTION_PAGE_TOTAL;

		// The style is pushed only when it resolves, and macroText records that. This way the pop
		// below does not remove an entry that belongs to an enclosing element.
		if(attributes.getIndex("current-text-style")>-1){
		    JCTextStyle textStyle=null;
		    if ((textStyle = JCTextStyle.stringToStyleFromScopeList(attributes.getValue("current-text-style"), this.styleScopeList)) != null) {
			userTextStyles.push(textStyle);
			macroText = true;
		    }
		    textStyle = null;
		}

	  	if ( inFlow ) {
			flow.setCurrentTextStyle(this.correctTextStyle());
			flow.print(textMacro);
		}else if(frame!=null ) {
			try { frame.print(this.correctTextStyle(), textMacro ); }
			catch (EndOfFrameException exc) { exc.printStackTrace(); }
		}

		if(macroText){
		    try { userTextStyles.pop(); }//replace the original currentTextStyle
		    catch (EmptyStackException exc) { exc.printStackTrace(); }
		    macroText = false;
		}
	}
	
    /** Make an embedded or floated item such as an image or chart and 
     *  determine its alignment.
     *  @param attributes attributes passed from startElement.
     *  @param type whether the item is embedded or floated, EMBED or FLOAT.
     *  @param itemType the kind of item, IMAGE or CHART.
     *  
     *  @throws SAXException.
     */
	protected void makeEmbeddedOrFloatedItem(Attributes attributes, int type, int itemType)
											throws SAXException{

		//Keep track of multiple levels because the state can be nested
		if(embedState!=null)
			embedStack.push(embedState);

		// A pending separator is printed first, so it comes out before the item.
		if (lastspace){
		    if ( inFlow ) {
				flow.setCurrentTextStyle(correctTextStyle());
				flow.print(" ");
		    }else if ( frame != null ) {
				try {frame.print(correctTextStyle(), " ");}
				catch (EndOfFrameException exc) { exc.printStackTrace(); }
		    }
		}
		lastspace = false;
		
		// New state for this element. Unit, size and alignment keep the EmbedState defaults when
		// their attributes are absent, and an unparsable width or height becomes 1.0.
		embedState = new EmbedState();
		if (attributes.getIndex("unit") > -1) {
	    	embedState.varUnit = getUnit(attributes.getValue("unit"));
		}
		if (attributes.getIndex("width") > -1) {
	    	embedState.width = JCTypeConverter.toDouble(attributes.getValue("width"), 1.0);
		}
		if (attributes.getIndex("height") > -1) {
	   	 	embedState.height = JCTypeConverter.toDouble(attributes.getValue("height"), 1.0);
		}

		// Embedded items align relative to the text line and floated items align horizontally, so
		// the same align attribute is parsed differently for each.
		if(type == EMBED){
			if (attributes.getIndex("align") > -1) {
		    	embedState.alignment = parseVerticalAlignment(attributes.getValue("align"));
			}
		} else if (type == FLOAT){
			if (attributes.getIndex("align") > -1) {
		    	embedState.alignment = parseHorizontalAlignment(attributes.getValue("align"));
			}
		}

		//Get the source strings for the image or chart item.
		if ( itemType == IMAGE){
            // Source attributes are read with a prefix per item kind: an image uses source-url,
            // source-file and so on, while a chart uses chart-url, chart-file and so on.
            parseSourceAttributes(attributes, imageSourceStrings, "source-");
		}else if( itemType == CHART){
           	parseSourceAttributes(attributes, chartSourceStrings, "chart-");
		}
		//Firstly initialize the image data before parsing in case nothing can be found.
		embedState.embeddedItem = null;
		Object sourceObject = null;
		if ( itemType == IMAGE){
			//For each of the five potential image locations, create the image and break as soon as found
			for(int index=0; index < NUM_SOURCE_TYPES; index++){
            	if(imageSourceStrings[index]!=null){
                	sourceObject = getSourceObject(index, imageSourceStrings[index]);
                	Image embedImage = createImageFromSource(index, sourceObject);
                	embedState.embeddedItem = embedImage;
                	if(embedState.embeddedItem!=null) {
                    	break;
                	}
            	}
        	}
		}else if( itemType == CHART){
	        	String encoding = null;
	        	// The charset, if given, decodes the chart definition stream. Without it, the
	        	// platform default charset is used.
	        	if (attributes.getIndex("chart-charset") > -1) {
	            	encoding = attributes.getValue("chart-charset");
	        	}
            Object chart=null;
            //For each of the five potential chart locations, create the chart and break as soon as found
            for(int index=0; index < NUM_SOURCE_TYPES; index++){
                if(chartSourceStrings[index]!=null){
                    sourceObject = getSourceObject(index, chartSourceStrings[index]);
                    chart = createChartFromSource(index, sourceObject, encoding);
                    //Once the chart is found, break to stop looking
                    if(chart!=null){
                        break;
                    }
                }
            }
            embedState.embeddedItem = chart;
		}
		
		// When nothing loaded, alt-flow content is processed as the fallback. When the item
		// loaded, parseDocumentData, characters and endElement skip the alt-flow content.
		if(embedState.embeddedItem==null)
			embedState.allowAlt = true;
		else
			embedState.allowAlt = false;
	    return;
	}

    /**
     * Runs inside an embed-chart or float-chart element, reading embedState without a null check,
     * and feeds data into that element's chart. It uses the chart already loaded from a chart
     * source, or creates an empty chart by reflection. The first data source that loads fills the
     * chart.
     */
    protected void makeChartData(Attributes attributes)
    					throws SAXException{
						    
		//Chart Data sources -- only one source string per data file.
		String viewName = null;
		if (attributes.getIndex("data-view-name") > -1) {
		   viewName = attributes.getValue("data-view-name");
		}
		
		//Get the source strings for the chart data.
       	parseSourceAttributes(attributes, chartDataSourceStrings, "data-");

        Component embeddedItem = (Component)embedState.embeddedItem;
        Component component = null;
        if (embeddedItem == null) {
            // create the component
            ChartNewRunner cnr = new ChartNewRunner();
            try {
                JCServerUtilities.invokeAndWait(cnr);
            } catch (InterruptedException exc) {
                exc.printStackTrace();
            } catch (InvocationTargetException exc) {
                Throwable t = exc.getTargetException();
                if (t != null) {
                    t.printStackTrace();
                } else {
                    exc.printStackTrace();
                }
            }
            Exception ce = cnr.getException();
            if (ce != null) {
                // A missing chart class and an uninstantiable or inaccessible one get different
                // warnings. With no component, populateChartDataFromSource loads nothing.
                if (ce instanceof ClassNotFoundException) {
                    printChartNotFoundWarning();
                } else if (ce instanceof InstantiationException) {
                    printChartInconsistentWarning();
                    ce.printStackTrace();
                } else if (ce instanceof IllegalAccessException) {
                    printChartInconsistentWarning();
                    ce.printStackTrace();
                }
            } else {
                component = cnr.getChart();
            }
        } else {
            component = embeddedItem;
        }
        String encoding = null;
        if (attributes.getIndex("data-charset") > -1) {
            encoding = attributes.getValue("data-charset");
        }
        // For each of the five potential chart data locations, get the data and
        // populate the component and break as soon as found.
        for (int index = 0; index < NUM_SOURCE_TYPES; index++){
            // populateChartDataFromSource returns false for a null component or a failed load, so
            // the loop moves on to the next source.
            if (chartDataSourceStrings[index] != null) {
                Object dataFile = getSourceObject(index,
                                                  chartDataSourceStrings[index]);
                boolean populated = populateChartDataFromSource(index, 
                        dataFile, component, viewName, encoding);
                // Once chart is updated, break to stop looking
                if (populated) {
                    embeddedItem = component;
                    break;
                }
            }
        }
        // An unnamed data element targets data view dataViewIndex. The index advances whether or
        // not data loaded, so three unnamed elements address views 0, 1 and 2 in order.
        if (viewName == null) {
            embedState.dataViewIndex++;
        }
        // A chart created here is kept only if some data populated it. A chart loaded earlier from
        // a chart source is kept either way.
        embedState.embeddedItem = embeddedItem;
		if(embedState.embeddedItem==null)
			embedState.allowAlt = true;
		else
			embedState.allowAlt = false;
	    return;
	}
    
    protected void parseSourceAttributes(Attributes attributes, String[] stringArray, String sourceName){

		//Get the source strings for the image or chart item.
		//5 possible sources: 1) ServletResource, 2)ClassResource, 3)File, 4)URL, 5)RelativeURL
		//Users can define any combination of sources and this program will look for them in order.
        stringArray[SOURCE_SERVLET_RESOURCE] = null;
       	if(attributes.getIndex(sourceName + "servlet-resource")>-1)
          	stringArray[SOURCE_SERVLET_RESOURCE]   =  attributes.getValue(sourceName + "servlet-resource");
        stringArray[SOURCE_CLASS_RESOURCE] = null;
		if(attributes.getIndex(sourceName + "class-resource")>-1)
          	stringArray[SOURCE_CLASS_RESOURCE] =  attributes.getValue(sourceName + "class-resource");
        stringArray[SOURCE_FILE] = null;
		if(attributes.getIndex(sourceName + "file")>-1)
          	stringArray[SOURCE_FILE]   =  attributes.getValue(sourceName + "file");
		stringArray[SOURCE_RELATIVE_URL] = null;
		if(attributes.getIndex(sourceName + "relative-url")>-1)
          	stringArray[SOURCE_RELATIVE_URL] =  attributes.getValue(sourceName + "relative-url");
        stringArray[SOURCE_URL] = null;
		if(attributes.getIndex(sourceName + "url")>-1)
          	stringArray[SOURCE_URL] =  attributes.getValue(sourceName + "url");
    }

    protected Object getSourceObject(int sourceNumber, String source)
    			throws SAXException{
    			
		// Resolves one source string into what the image and chart loaders expect. Servlet, class,
		// URL and relative URL sources give a URL; a file source gives the file name as a String;
		// a source that cannot be resolved gives null. Failures throw a SAXException unless
		// resource exceptions are ignored, and some failure cases then print a warning.
		Object returnedObject = null;
		URL sourceURL = null;
		Exception sourceException = null;
		String prefix;
		String compoundURL;
    	switch(sourceNumber){
                case SOURCE_SERVLET_RESOURCE:
                    // Without a servlet context, this source type yields null.
                    if(fileResolvingContext!=null){
                        try{
							// ServletContext.getResource expects a path that starts with a slash,
							// so one is added when it is missing.
							if ( source.charAt(0) != '/' )
								source = '/' + source;
                            sourceURL = fileResolvingContext.getResource(source);
                        }catch (MalformedURLException exc) {
			    	    	sourceException = exc;
					    }catch (IOException exc) {
			    	    	sourceException = exc;
			        	}
			        	if(sourceException!=null && 
               	   				  !documentParseProperties.ignoreExternalResourceExceptions()){
            				throw new SAXException(sourceException.getMessage(), sourceException);
			        	}
    					if(sourceException instanceof MalformedURLException)
    						printFileNotFoundWarning(source);
                    }
                    returnedObject = sourceURL;
                    break;
        	  case SOURCE_CLASS_RESOURCE:
	                //1. Class Resource
	                if(fileResolvingClass!=null){
	                	// The path is resolved against the resolving class. A null result means
	                	// the resource was not found.
	                	sourceURL = fileResolvingClass.getResource(source);
	                	if (sourceURL == null){
			                if(!documentParseProperties.ignoreExternalResourceExceptions()){
				                throw new SAXException(LocaleBundle.string("File Not Found", document.getLocale()) + source);
  				    	    }
	  				    	printFileNotFoundWarning(source);
	                	}
	               	}
        			returnedObject = sourceURL;
		            break;
                case SOURCE_FILE:
         	    String filename = source;
         	    try{
                                // The file is opened and closed only to test that it exists. The
                                // name is returned, not the stream.
                                FileInputStream testingStream = new FileInputStream (new File(filename));
                                testingStream.close();
                                returnedObject = filename;
                            }catch (FileNotFoundException exc) {
                                sourceException = exc;
                                returnedObject = null;
                            }catch(IOException exc){
                                //Only the file's existence is checked here, so an
                                //IOException other than not-found is unlikely.
                                sourceException = exc;
                                returnedObject = null;
                            }
		            if(sourceException!=null && 
                	           !documentParseProperties.ignoreExternalResourceExceptions()){
                                throw new SAXException(sourceException.getMessage(), sourceException);
                      	    }
        	   		if(sourceException instanceof FileNotFoundException)
	  		   		printFileNotFoundWarning(filename);
		            break;
                case SOURCE_RELATIVE_URL:
                    try{
                        prefix = documentParseProperties.getRelativeURLPrefix();
                        // The prefix and source are joined with a single slash when the source has
                        // no leading slash. Example: prefix P and img/a.gif give P/img/a.gif,
                        // while /img/a.gif is appended as it is.
                        if ( source.charAt(0) != '/' ) {
                            prefix = prefix + '/';
                        }
                        compoundURL = prefix  + source;
                        sourceURL = new URL(compoundURL);
                    }catch (MalformedURLException exc) {
                        sourceException = exc;
                    }
        		    if(sourceException!=null && 
            	    	      !documentParseProperties.ignoreExternalResourceExceptions()){
                            throw new SAXException(sourceException.getMessage(), sourceException);
		            }
                    returnedObject = sourceURL;
                    break;
                case SOURCE_URL:
                    try{
                        // A malformed absolute URL throws unless exceptions are ignored; in that
                        // case null is returned.
                        sourceURL = new URL(source);
                    }catch (MalformedURLException exc) {
                        sourceException = exc;
                    }
        		    if(sourceException!=null && 
            	    	      !documentParseProperties.ignoreExternalResourceExceptions()){
                            throw new SAXException(sourceException.getMessage(), sourceException);
		            }
                    returnedObject = sourceURL;
                    break;
            }
    		return returnedObject;
    
    }
    
    protected Image createImageFromSource(int sourceNumber, Object source)
    					throws SAXException{
    					
		// The cast to URL or to a file name String depends on the source type. A null source
		// returns null at once, so the caller tries the next source.
		if(source==null)
			return null;
                
        URL sourceURL = null;
        ImageIcon sourceIcon = null;
        InputStream sourceStream = null;
        Exception sourceException = null;
    	switch(sourceNumber){
    
      		case SOURCE_SERVLET_RESOURCE:
			case SOURCE_CLASS_RESOURCE:
			case SOURCE_URL:
			case SOURCE_RELATIVE_URL:
  			    	try{
  			    	    sourceURL = (URL)source;
                          	sourceStream = sourceURL.openStream();
                    	    sourceIcon = JCServerUtilities.getImageIcon(sourceStream);
	              	}catch(ClassCastException exc){
  			    	    //If the source can't be run as the appropriate class just ignore it and try the next one
  			    	    exc.printStackTrace();
  			    	}catch(IOException exc){
  			    	    //If an IOException occurrs, the file may have become a directory or it may be corrupted.
                    	    //It won't be fixed within the current subprocess. Store the exception and break.
		    		    sourceException = exc;
                    }finally{
                        // The stream is closed in every case, and a failure to close is ignored.
                        try{if (sourceStream != null){sourceStream.close();}
                        }catch(IOException exc){}
                    }
		            break;
                case SOURCE_FILE:
                    try{
                        String filename = (String)source;
                        sourceStream = new FileInputStream(filename);
                        sourceIcon = JCServerUtilities.getImageIcon(sourceStream);
                    }catch(ClassCastException exc){
		    	        //If the source can't be run as the appropriate class just ignore it and try the next one
		    	        exc.printStackTrace();
                    }catch(IOException exc){
                    	    //If an IOException occurrs, the file may have become a directory or it may be corrupted.
                        //It won't be fixed within the current subprocess. Store the exception and break.
                        sourceException = exc;
                    }finally{
                        try{if (sourceStream != null){sourceStream.close();}
                        }catch(IOException exc){}
                    }
		            break;
      	}
		//Test that the item exists
		boolean ignoreExceptions = documentParseProperties.ignoreExternalResourceExceptions();
		// A read failure throws unless resource exceptions are ignored. Otherwise a warning is
		// printed, and the status check below decides the result.
		if(sourceException!=null){
			if(!ignoreExceptions){
				throw new SAXException(LocaleBundle.string("Image Not Found", document.getLocale()) + 
		    	    				   source.toString() + "\n" +
		    	    				   sourceException.getMessage(), sourceException );
	    	}
           	printFileNotFoundWarning(source.toString());
		}
	
		Image image = null;
		// An image is returned only when its icon finished loading completely. Any other outcome
		// yields null, or an exception when resource exceptions are not ignored.
		if(sourceIcon!=null && sourceIcon.getImageLoadStatus()==MediaTracker.COMPLETE){
			image = sourceIcon.getImage();
		}else{
			if(!ignoreExceptions){
				throw new SAXException(LocaleBundle.string("Image Not Found", document.getLocale()) + source.toString());
 			}
		 	printFileNotFoundWarning(source.toString());
		}
		return image;
    }
    
    protected Component createChartFromSource(int sourceNumber, Object source, String encoding)
    					throws SAXException{
    	
        // Builds a chart component from a chart definition. It opens the source, then calls a
        // static factory method found by reflection, so the chart classes only need to be present
        // at run time. Returns null when the source is null or cannot be opened, or when the
        // factory is missing or fails while exceptions are ignored.
        Component chart = null;
        URL sourceURL = null;                
        Exception sourceException = null;

        if(source==null)
            return chart;

        boolean ignoreExceptions = documentParseProperties.ignoreExternalResourceExceptions();

        InputStream sourceStream = null;
        switch(sourceNumber){
        
            case SOURCE_SERVLET_RESOURCE:
            case SOURCE_CLASS_RESOURCE:
            case SOURCE_URL:
            case SOURCE_RELATIVE_URL:
                try{
                    sourceURL = (URL)source;
                    sourceStream = sourceURL.openStream();
                }catch(ClassCastException exc){
                    exc.printStackTrace();
                }catch(FileNotFoundException exc){
                    sourceException = exc;
                }catch(IOException exc){
                    //If an IOException occurrs, the file may have become a directory or it may be corrupted.
                    //It won't be fixed within the current subprocess. Store the exception and break.
                    sourceException = exc;
                }
                // A failure to open the source throws unless resource exceptions are ignored.
                if(sourceException!=null){
                    if(!ignoreExceptions){
                        throw new SAXException(sourceException.getMessage(), sourceException);
                    }else if(sourceException instanceof FileNotFoundException){
                        printFileNotFoundWarning(sourceURL.toString());
                    }
                }
                break;
            case SOURCE_FILE:
                try{
                    String filename = (String)source;
                    sourceStream = new FileInputStream(filename);
                }catch(ClassCastException exc){
		    		exc.printStackTrace();
                }catch(FileNotFoundException exc){
                    sourceException = exc;
		        }catch(IOException exc){
		            sourceException = exc;
                }
                if(sourceException!=null){
                    if(!ignoreExceptions){
                        throw new SAXException(sourceException.getMessage(), sourceException);
                    }else if(sourceException instanceof FileNotFoundException){
  			       	    printFileNotFoundWarning(sourceURL.toString());
                    }
                }
		       break;
                default:
                    break;   
            }

            if (sourceStream != null) {
                try {
                    // Build the component
                    Class factoryClass = Class.forName("com.klg.jclass.schart.JCServerChartFactory");
                    // The factory method takes a Reader, load properties, a String and an int. The
                    // parameter classes are cached in static fields after the first lookup.
                    Method makeChartMethod = factoryClass.getMethod("makeServerChartFromReader", 
                            readerClass == null ? (readerClass = classForName("java.io.Reader")):readerClass, 
                            loadServerPropertiesClass == null ? (loadServerPropertiesClass = classForName("com.klg.jclass.util.io.LoadServerProperties")):loadServerPropertiesClass,
                            stringClass == null ? (stringClass = classForName("java.lang.String")):stringClass,
                            Integer.TYPE);
                    LoadServerProperties properties = documentParseProperties.getChartLoadProperties();
                    // Chart-specific load properties take priority; otherwise the defaults from
                    // the options are used.
                    if (properties == null) properties = documentParseProperties.getDefaultChartLoadProperties();
                    // The chart is always read in the XML format.
                    int format = factoryClass.getField("XML").getInt(null);
                    InputStreamReader reader = encoding == null ?
                        new InputStreamReader(sourceStream) :
                        new InputStreamReader(sourceStream, encoding);
                    BufferedReader bReader = new BufferedReader(reader);
                    // The String argument is passed as null.
                    Object[] params = new Object[]{bReader, properties, null, new Integer(format)};
    				ChartFactoryRunner cfr = new ChartFactoryRunner(makeChartMethod, params);
                    try {
                        // The factory call runs through JCServerUtilities.invokeAndWait. The
                        // runner captures reflective failures, and they are examined after the
                        // call returns.
                        JCServerUtilities.invokeAndWait(cfr);
                    } catch (InterruptedException exc) {
                        exc.printStackTrace();
                    } catch (InvocationTargetException exc) {
                        Throwable t = exc.getTargetException();
                        if (t != null) {
                            t.printStackTrace();
                        } else {
                            exc.printStackTrace();
                        }
                    }
                    Exception ce = cfr.getException();
                    if (ce != null) {
                        if (ce instanceof IllegalAccessException) {
                            printChartInconsistentWarning();
                            ce.printStackTrace();
                        } else if (ce instanceof InvocationTargetException) {
                            printChartProblemWarning();
                            Throwable t = ((InvocationTargetException)ce).getTargetException();
                            if (t instanceof Exception) {
                                if (!ignoreExceptions) {
                                    throw new SAXException(((Exception)t).getMessage(), (Exception)t);
                                }
                            }else{
                                ((InvocationTargetException)ce).printStackTrace();
                            }
                        }
                    } else {
                        chart = cfr.getChart();
                    }
                    sourceStream.close();
                }catch (ClassNotFoundException exc){
                    // A missing factory class prints a warning and leaves the chart null, so the
                    // caller moves on to the next source.
                    printChartNotFoundWarning();
                }catch (NoSuchFieldException exc){
                    printChartInconsistentWarning();
                    exc.printStackTrace();
                }catch (IllegalAccessException exc) {
                    printChartInconsistentWarning();
                    exc.printStackTrace();
                }catch (NoSuchMethodException exc) {
                    printChartInconsistentWarning();
                    exc.printStackTrace();
                }catch(IOException exc){
                    if(!ignoreExceptions){
                        throw new SAXException(exc.getMessage(), exc);
                    }
                }finally{
                    // Closing again in finally covers exits through the catch clauses; close
                    // failures are ignored.
                    try{sourceStream.close();}catch(IOException exc){}
                }
            }
            return chart;	    	    	
        }
    
    protected boolean populateChartDataFromSource(int sourceNumber, Object source, Component component, String viewName, String encoding)
    					throws SAXException{
    	// Loads chart data into component from one source, using the factory's
    	// updateServerChartWithData in the same way createChartFromSource uses its factory.
    	// Returns true only when the call ran without a captured exception.
    	boolean populated = false;
    	
        URL sourceURL = null;                
        Exception sourceException = null;

        if(source==null || component==null)
           	return populated;
        
        boolean ignoreExceptions = 
        			documentParseProperties.ignoreExternalResourceExceptions();
        
        InputStream sourceStream = null;
        switch(sourceNumber){
        
            case SOURCE_SERVLET_RESOURCE:
            case SOURCE_CLASS_RESOURCE:
            case SOURCE_URL:
            case SOURCE_RELATIVE_URL:
            	try{
					sourceURL = (URL)source;
					sourceStream = sourceURL.openStream();
	            }catch(ClassCastException exc){
		    		exc.printStackTrace();
                }catch(FileNotFoundException exc){
                    sourceException = exc;
			    }catch(IOException exc){
			        //If an IOException occurrs, the file may have become a directory or it may be corrupted.
		       		//It won't be fixed within the current subprocess. Store the exception and break.
			    	sourceException = exc;
                }
                if(sourceException!=null){
                    if(!ignoreExceptions){
                        throw new SAXException(sourceException.getMessage(), sourceException);
                    }else if(sourceException instanceof FileNotFoundException){
  			       	    printFileNotFoundWarning(sourceURL.toString());
                    }
                }
   		    	break;
            case SOURCE_FILE:
                try{
                    String filename = (String)source;
                    sourceStream = new FileInputStream(filename);
                }catch(ClassCastException exc){
		    		exc.printStackTrace();
                }catch(FileNotFoundException exc){
                    sourceException = exc;
	   	        }catch(IOException exc){
			        sourceException = exc;
                }
                if(sourceException!=null){
                    if(!ignoreExceptions){
                        throw new SAXException(sourceException.getMessage(), sourceException);
                    }else if(sourceException instanceof FileNotFoundException){
  			       	    printFileNotFoundWarning(sourceURL.toString());
                    }
                }
			    break;
		    default:
		        break;   
        }
        if(sourceStream!=null){
            try{
            Class factoryClass = Class.forName("com.klg.jclass.schart.JCServerChartFactory");
            Class[] methodParameters = new Class[5];
            methodParameters[0] = Class.forName("com.klg.jclass.schart.JCServerChart");
            methodParameters[1] = Integer.TYPE;
            methodParameters[2] = objectClass == null ? (objectClass = classForName("java.lang.Object")):objectClass;
            // The view argument is an int index when no view name is given and a String name
            // otherwise, which selects between the two parameter lists of the factory method.
            // Example: with no data-view-name and dataViewIndex 1, Integer 1 is passed.
            if (viewName == null) {
                methodParameters[3] = Integer.TYPE;
            } else {
                methodParameters[3] = stringClass == null ? (stringClass = classForName("java.lang.String")):stringClass;
            }
            methodParameters[4] = loadServerPropertiesClass == null ? (loadServerPropertiesClass = classForName("com.klg.jclass.util.io.LoadServerProperties")):loadServerPropertiesClass;
        
            Method method = factoryClass.getMethod("updateServerChartWithData", methodParameters);

            // Data is always read in the factory's DATA_FILE_XML format.
            int fileFormat = factoryClass.getField("DATA_FILE_XML").getInt(null);
            
            // Build a BufferedReader
            InputStreamReader reader = encoding == null ?
                new InputStreamReader(sourceStream) :
                    new InputStreamReader(sourceStream, encoding);
                    BufferedReader bReader = new BufferedReader(reader);

                    Object[] params = new Object[5];
                    params[0] = component;
                    params[1] = new Integer(fileFormat);
                    params[2] = bReader;
                    if (viewName == null) {
                        params[3] = new Integer(embedState.dataViewIndex);
                    } else {
                        params[3] = viewName;
                    }
                    LoadServerProperties properties = documentParseProperties.getChartLoadProperties();
                    if (properties == null) properties = documentParseProperties.getDefaultChartLoadProperties();
                    params[4] = properties;
                    ChartFactoryDataRunner cfdr = new ChartFactoryDataRunner(method, params);
                    try {
                        JCServerUtilities.invokeAndWait(cfdr);
                    } catch (InterruptedException exc) {
                        exc.printStackTrace();
                    } catch (InvocationTargetException exc) {
                        Throwable t = exc.getTargetException();
                        if (t != null) {
                            t.printStackTrace();
                        } else {
                            exc.printStackTrace();
                        }
                    }
                    Exception ce = cfdr.getException();
                    if (ce != null) {
                        if (ce instanceof IllegalAccessException) {
                            printChartInconsistentWarning();
                            ce.printStackTrace();
                        } else if (ce instanceof InvocationTargetException) {
                            printChartProblemWarning();
                            Throwable t = ((InvocationTargetException)ce).getTargetException();
                            if (t instanceof Exception) {
                                if (!ignoreExceptions) {
                                    throw new SAXException(((Exception)t).getMessage(), (Exception)t);
                                }
                            }else{
                                ((InvocationTargetException)ce).printStackTrace();
                            }
                        }
                    }
                    // True only when the runner recorded no exception. The caller stops at the
                    // first source for which this is true.
                    populated = (ce == null);
                    sourceStream.close();
            }catch (ClassNotFoundException exc){
                printChartNotFoundWarning();
            }catch (IllegalAccessException exc) {
                printChartInconsistentWarning();
                exc.printStackTrace();
            }catch (NoSuchMethodException exc) {
                printChartInconsistentWarning();
                exc.printStackTrace();
            }catch (NoSuchFieldException exc) {
                printChartInconsistentWarning();
                exc.printStackTrace();
            }catch(IOException exc){
                if(!ignoreExceptions){
                    throw new SAXException(exc.getMessage(), exc);
                }
            }finally{
                try{sourceStream.close();}catch(IOException exc){}
            }
        }
        return populated;
    }
    
    /**
     * Each warning printer writes a localized message to standard error unless the document
     * suppresses warnings. They report failures that the parse tolerates.
     */
    protected void printFileNotFoundWarning(String filename){
		if(document!=null && !document.getSuppressWarningMessages()){
			System.err.println(LocaleBundle.string("File Not Found", document.getLocale()) + filename);
		}
		return;
	}
    
    protected void printFlowTableInTableWarning(){
		if(document!=null && !document.getSuppressWarningMessages()){
			System.err.println(LocaleBundle.string("JCFlowTable can only be printed tothe flow, inside tables and frames is not supported.", document.getLocale()));
		}
		return;
	}
	
	protected void printChartNotFoundWarning(){
        if(document!=null && !document.getSuppressWarningMessages()){
            System.err.println(LocaleBundle.string("ServerChart Not Found", document.getLocale()));
        }
		return;
	}
	
        protected void printChartInconsistentWarning(){
		if(document!=null && !document.getSuppressWarningMessages()){
			System.err.println(LocaleBundle.string("ServerChart Inconsistent", document.getLocale()));
		}
		return;
	}
	
        protected void printChartProblemWarning() {
		if(document!=null && !document.getSuppressWarningMessages()){
			System.err.println(LocaleBundle.string("ServerChart Problem", document.getLocale()));
		}
		return;
	}

    protected int parseVerticalAlignment(String a){
		// Maps vertical alignment names for embedded items. An unrecognized name gives
		// POSITION_ON_BASELINE, the same value as the explicit default.
		int alignment = JCDrawStyle.POSITION_ON_BASELINE;
	    
		if (a.equals("center-in-line"))
	
  			alignment =  JCDrawStyle.CENTER_IN_LINE;
		else if (a.equals("center-on-baseline"))
	
    		alignment = JCDrawStyle.CENTER_ON_BASELINE;
		else if (a.equals("center-above-baseline"))
	
    		alignment = JCDrawStyle.CENTER_ABOVE_BASELINE;
		else if (a.equals("align-to-top"))
	
    		alignment = JCDrawStyle.ALIGN_TO_TOP;
		else if (a.equals("align-to-bottom"))
	
    		alignment = JCDrawStyle.ALIGN_TO_BOTTOM;
		else if(a.equals("position-on-baseline"))
	    
    		alignment = JCDrawStyle.POSITION_ON_BASELINE;
		else if(a.equals("position-below-baseline"))
	    
	    alignment = JCDrawStyle.POSITION_BELOW_BASELINE;
		return alignment;

    }
    
    protected int parseBorderPrecedence(String p){
		// this-cell gives 1 and next-cell gives 2. Any other value gives -1, which startCell
		// treats as not set.
		int precedence = -1;
		if (p.equals("this-cell")) {
	    	precedence = 1;
		} else if (p.equals("next-cell")) {
	    	precedence = 2;
		}
	
		return precedence;
    }
    
    protected void makeExternalCode(Attributes attributes){
		// Starts collecting an external-java-code element. Text up to the end tag goes into
		// executableParams through characters, and endExternalCode then loads the class and runs
		// it.
		if (lastspace) {
		    if ( inFlow ) {
				flow.setCurrentTextStyle(correctTextStyle());
				flow.print(" ");
		    }else if ( frame != null ) {
				try {frame.print(correctTextStyle(), " ");}
				catch (EndOfFrameException exc) { exc.printStackTrace(); }
		    }
		}
	
		lastspace = false;
    	inExec = true;
    	// Starts as an empty string so characters can append to it.
    	executableParams = new String();
    	className = attributes.getValue("class");
    }
    
    protected void makeBold(){
		// Adds bold to the style in effect, which is the top of userTextStyles or else textStyle.
		// Plain or bold becomes bold; italic or bold-italic becomes bold-italic. A style taken off
		// the stack is pushed back, so the stack depth is unchanged.
		boolean fromUserStack = true;
		if(userTextStyles.empty())
		    fromUserStack = false;

		JCTextStyle updatedStyle = getTextStyleForModification(fromUserStack);
	
		int fontStyle = updatedStyle.getFontStyle();
		if (fontStyle == Font.PLAIN || fontStyle == Font.BOLD) {
		    updatedStyle.setFontStyle(Font.BOLD);
		} else {
		    updatedStyle.setFontStyle(Font.BOLD | Font.ITALIC);
		}
		setModifiedTextStyle(updatedStyle, fromUserStack);
    }
    
    protected void makeItalic(){
	  	// Adds italic. Plain or italic becomes italic; bold or bold-italic becomes bold-italic.
	  	boolean fromUserStack = true;
		if(userTextStyles.empty())
		    fromUserStack = false;
	
		JCTextStyle updatedStyle = getTextStyleForModification(fromUserStack);    
	
		int fontStyle = updatedStyle.getFontStyle();
		if (fontStyle == Font.PLAIN || fontStyle == Font.ITALIC) {
		    updatedStyle.setFontStyle(Font.ITALIC);
		} else {
		    updatedStyle.setFontStyle(Font.BOLD | Font.ITALIC);
		}
		setModifiedTextStyle(updatedStyle, fromUserStack);
    }
    
    protected void horizontalRule(Attributes attributes){
    	// percent-width defaults to 100. A draw-style-name that does not resolve leaves the plain
    	// LINE style in place.
    	double width = JCTypeConverter.toDouble(attributes.getValue("percent-width"), 100.0);
	    JCDrawStyle drawStyle=JCDrawStyle.LINE;
	    JCDrawStyle tempStyle = null;
	    if (attributes.getIndex("draw-style-name") > -1) {
		if ((tempStyle = JCDrawStyle.stringToStyleFromScopeList(attributes.getValue("draw-style-name"), this.styleScopeList)) != null) {
		    drawStyle = tempStyle;
		}
		tempStyle = null;
	    }
	    if ( inFlow ) {
		flow.setCurrentTextStyle(correctTextStyle());
		flow.setCurrentDrawStyle(drawStyle);
		flow.hRule(width);
	    }else if ( frame != null ) {
		try {frame.hRule(correctTextStyle(), drawStyle, width);}
		catch (EndOfFrameException exc) { exc.printStackTrace(); }
	    }
	    firstspace = false;
	    lastspace = false;
    }
    
    protected void nextTab(){
		// After a tab, the whitespace state is cleared, so whitespace that follows produces no
		// extra space.
		if ( inFlow ) {
		    flow.setCurrentTextStyle(correctTextStyle());
		    flow.tab();
		}else if ( frame != null ) {
		    frame.tab(this.correctTextStyle());
		}
		firstspace = false;
		lastspace = false;
    }
    
    protected void startColumn(){
		if ( inFlow ) {
		    flow.setCurrentTextStyle(correctTextStyle());
		    flow.newColumn();
		}else if ( frame != null ) {
	    	try {frame.newColumn(correctTextStyle());}
	    	catch (EndOfFrameException exc) { exc.printStackTrace(); }
		}
		lastspace = false;
    }
    
    protected void startLine(){
		if ( inFlow ) {
		    flow.setCurrentTextStyle(correctTextStyle());
		    flow.newLine();
		}else if ( frame != null ) {
		    frame.newLine(this.correctTextStyle());
		}
		firstspace = false;
		lastspace = false;
    }
    
    protected JCTextStyle correctTextStyle(){
		// The single rule for the style of printed output: the innermost user style if there is
		// one, otherwise the base textStyle.
		if(!userTextStyles.empty())
		    return (JCTextStyle)userTextStyles.peek();
		else
		    return textStyle;
    }
    
    protected void makeParagraph(){
		if ( inFlow ) {
		    flow.newParagraph();
		} else if ( frame != null ) {
		    frame.newParagraph(this.correctTextStyle());
		}
		firstspace = false;
		lastspace = false;
    }
    
    protected void handleDocFrame(Attributes attributes){
		// Selects a named frame of a named page template as the print target. An unknown frame
		// name prints a message and leaves frame null. The frame stays current until doc-frame
		// ends.
		JCPage docTemplate = document.stringToTemplate(attributes.getValue("page-name"));
		String frameName = attributes.getValue("name");
		if (frameName != null) {
		    try {
		    frame = docTemplate.stringToFrame(frameName);
		    }catch (NoSuchElementException ex) {
		      	System.err.println("No such frame: "+frameName);
		      	frame = null;
		    }
		}
    }
    
    protected void handleHeaderFooterFrame(Attributes attributes, boolean header){
        // The type defaults to non-facing-page. The template supplies the header or footer frame
        // of that type, chosen by the header flag.
        int type = JCFrame.NON_FACING_PAGE;
 	    int index = attributes.getIndex("type");
		if (index > -1) {
			type = parseHeaderFooterType(attributes.getValue(index));
		}
		
		JCPage headerTemplate = document.stringToTemplate(attributes.getValue("page-name"));
		frame = headerTemplate.getHeaderFooterFrame(type, header);
    }
    
    protected void createFlow(Attributes attributes){
		// Each flow element creates a new JCFlow and sends output to it until the flow ends.
		flow = new JCFlow(document);

		inFlow = true;
    }

    /**
     * parseAttributes
     *
     * Role: builds the XMLString data.  attrs are parsed for either key-value pairs or attribute details
     *       and then added into the XMLString.
     *
     * @param attrs                 The attributes of the element
     */
    private void parseAttributes(Attributes attrs){
 			
 			// Outside a section, xmlString is null and attributes are not recorded.
 			if(xmlString==null){
 				return;
 			}
 			
	    // Each attribute becomes name="value" with the value escaped, and the tag is then closed
	    // with '>'.
	    for (int cnt=0; cnt<attrs.getLength(); cnt++){
	      xmlString = xmlString + " " + attrs.getQName(cnt);
	      xmlString = xmlString + "=";
	      xmlString = xmlString + "\"" + escapeAttributeValue(attrs.getValue(cnt)) + "\"";
	    }
 			xmlString = xmlString + ">" ;
 	}

	private static String escapeAttributeValue(String value){
		// Escapes the characters that would end or break a double-quoted attribute when the buffer
		// is parsed again. Example: a"b&c becomes a&quot;b&amp;c. All other characters, including
		// '>', are copied unchanged.
		StringBuffer buf = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			if (c == '&') buf.append("&amp;");
			else if (c == '<') buf.append("&lt;");
			else if (c == '"') buf.append("&quot;");
			else buf.append(c);
		}
		return buf.toString();
	}

	/**
	 * Role: Advances count past the cells of the current row that are covered by a span
	 *       from an earlier cell, stopping at the first cell that is not spanned.
	 */
  	private void checkForSpans(){
   	// Example: with cells holding SPANNED_CELL, SPANNED_CELL, null and count at 0, count moves to
   	// 2, and the loop stops at the null slot.
   	do{
   		if(cells[count].equals(SPANNED_CELL)){
   			count++;
   		}else
   			break;
   	}while(cells[count] != null);  	
   }

	/**
	 * Role: The method is used to acquire characters in the document body of the xml. Since the characters
	 *       are only sought out of the body of the xml then they need to be added according to their identifing
	 *		 nodes.
	 *       Chunks of words are pasted together unless an important space, readable line begin or end,
	 *       a readable tab or the end of the character array happen.
	 *
	 */
	public void characters( char[] ch, int start, int length) throws SAXException{
		
		// Text inside alt-flow is dropped when the embedded item loaded.
		if(embedState!=null && embedState.inAlt>0 && !embedState.allowAlt){
			//If we are embedding or flowing an item and its successful, 
			//just skip any characters.
			return;
		}
		
		//If the document contains an invalid table. Just skip everything in it.
		if(inInvalidTable){
			return;
		}
		
	    String text = new String (ch, start, length);
	    String foundString = "";
	    // Delimiters are returned as tokens, so each whitespace character is seen separately and
	    // collapsed by the state machine below.
	    StringTokenizer stringToken = new StringTokenizer(text, " \t\n\r\f", true);
	    while(stringToken.hasMoreTokens()){
		String tokenString = stringToken.nextToken();
		// Example: "Hello  world\n" with no pending state gives foundString "Hello world". The
		// first space after Hello sets lastspace, the second space is dropped, world is prefixed
		// with a space, and the newline leaves lastspace set for whatever comes next.
		if (tokenString.equals(" ") && firstspace) {
		    lastspace = true;
		    firstspace = false;
		}else if(tokenString.equals(" ") || tokenString.equals("\t")){ 
			//Other spaces and tabs are dropped.
		}else if ( tokenString.equals("\r")  || tokenString.equals("\n")  || tokenString.equals("\f") ) {
	    	    // A line break acts like a space only after a word; line breaks before any word
	    	    // are dropped.
	    	    if (firstspace) {
				lastspace = true;
				firstspace = false;
	   		}
		}else if (lastspace){
	    		foundString = foundString + " " + tokenString;
	    		lastspace = false;
            	if(!foundString.endsWith(" ")){
	    			firstspace = true;
        	}
		}else{
	    		foundString = foundString + tokenString;
	    		firstspace = true;
		}
	    }//end while
	    
	    // A chunk of only whitespace prints nothing; its effect is kept in lastspace.
	    if(foundString.equals("")){
		return;
	    }

    	// Inside external-java-code, the text becomes the handler's parameter string instead of
    	// output.
    	if(inExec){
    		if(executableParams == null)
    		    executableParams = foundString;
        	else
        		executableParams = executableParams + foundString;
        }else if ( inFlow ) {
		    flow.setCurrentTextStyle(correctTextStyle());
        	flow.print(foundString);
	    }else if ( frame != null ) {
	    	try {frame.print(correctTextStyle(), foundString);}
	    	catch (EndOfFrameException exc) { exc.printStackTrace(); }
		}
	}
	
	/**
	 * Role: Assigns background information to the Element.  It can create the main pieces of style,
	 *       text or table data, most tags such as formatting, image or charts, and builds or breaks off
	 *       the table incarnations of JCFlowTable.
	 *
	 */
	public void endElement(String namespaceURI,
 			 String localName,
 			 String qName
 			 ) throws SAXException{

		//If the document contains an invalid table. Just skip everything that is not an
	    // end table.
	    if(inInvalidTable && !qName.equals("page-table") && !qName.equals("flow-table")){
			return;
		}
		
		// alt-flow depth is decremented before the skip test, matching the increment in
		// parseDocumentData.
		if(embedState!=null && embedState.inAlt>0 && qName.equals("alt-flow")){
    		--embedState.inAlt;
    	}else if(embedState!=null && embedState.inAlt>0 && !embedState.allowAlt){
			//If we are embedding or flowing an item and its successful, 
			//just skip any characters elements except alt-flow.
			return;
		}else if(qName.equals("draw-styles")){
			// Closing a section root parses the buffered markup with the matching loader.
			endDrawStyle(qName);
		}else if(qName.equals("text-styles")){
			endTextStyle(qName);
		}else if(qName.equals("page-template")){
			endTemplate(qName);
		}else if(subElements.contains(qName)){
			// Closing tags of buffered subElements are appended so the buffer stays well formed.
			xmlString = xmlString + "</" + qName + ">";
		}else if(qName.equals("table-styles")){	
			endTableStyle(qName);
		}else if (qName.equals("flow")){
	    	inFlow = false;
		}else if (qName.equals("bold") ){
		    unMakeBold();
		}else if (qName.equals("italic")){
	    	unMakeItalic();
		}else if (qName.equals("external-java-code")){
			endExternalCode();
		}else if (qName.equals("flow-table")){
			endFlowTable();
		}else if (qName.equals("page-table")){
			endPageTable();
		}else if (qName.equals("row")){
	    	addRow();
		}else if (qName.equals("cell")){
	    	endCell();
		}else if (qName.equals("header-table")){
			endHeadTable();
		}else if(qName.equals("use-text-style")){
	    	// Matches the single push made by newUserTextStyle.
	    	try { userTextStyles.pop(); }
	    	catch (EmptyStackException exc) { exc.printStackTrace(); }
		}else if(qName.equals("doc-frame")) {
	    	// Leaving a document frame resets the frame, the base style and the user styles, so
	    	// the next frame starts from the defaults.
	    	frame = null;
	    	textStyle = (JCTextStyle)defaultTextStyle.clone();
	    	userTextStyles.clear();
		}else if (qName.equals("header-frame") || qName.equals("footer-frame")) { 
 		   frame = null;
 		   textStyle = (JCTextStyle)defaultTextStyle.clone();  
 		   userTextStyles.clear(); 
 		   
		}else if (qName.equals("hyperlink")){
			endHyperlink();
		}else if(qName.equals("bookmark-tree")){
			endBookmarkTree();
		}else if(qName.equals("bookmark")){
			endBookmark();
		}else if (qName.equals("embed-image")){
	           endEmbeddedImage();
		}else if (qName.equals("float-image")){
	           endFloatedImage();
		}else if (qName.equals("embed-chart")){
	           endEmbeddedComponent();
		}else if (qName.equals("float-chart")){
	           endFloatedComponent();
		}
	}
	
	protected void endCell(){
		// Pops the cell's own style, if it pushed one, and moves to the next column. Span skipping
		// happens when the next cell starts.
		if(cellText){
	    	try { userTextStyles.pop(); }
    		catch (EmptyStackException exc) {exc.printStackTrace(); }
    		cellText = false;
		}
		count ++; 	
    }
    
    protected void addRow(){		
		// Only flow tables need an explicit row end; page table rows are addressed by index.
		if(flowTable!=null){
	    	flowTable.endRow();
		}
		count = 0;   	
    }
    
    protected void endFlowTable(){

    	//Check if we are in an invalid table and if so
    	//do not execute any end table logic. If the nested
    	//invalid table count is zero then only the end element
    	//for the invalid table has been encountered.  
    	if (inInvalidTable){
    		// The rejected table's own end element clears invalid-table mode. An end element that
    		// belongs to a nested table only lowers the count.
    		if(nestedInvalidTablesCount==0){
    			inInvalidTable = false;
    		}else{
    			--nestedInvalidTablesCount;
    		}
    		return;
    	}
    	
    	// The flow table is finished through endTable, and no print call follows, unlike
    	// endPageTable.
    	flowTable.endTable();
    	flowTable=null;
    	row=-1;
    	
    	      	
			//Maintain the flow bool
    	if(flow!=null && tableStack.empty()){
    		// Output returns to the flow only when this was the outermost table.
    		inFlow = true;
	    }
	    
		//Restore the current frame.
		if(!frameStack.empty())
			frame = (JCFrame)frameStack.pop();
		else
			frame = null;
	    
		//Restore the previous textStyle in order of flow table, frame, or document
    	
    	userTextStyles = (Stack)cacheUserTextStyles.pop();
    	// Restores the base style saved when the table started; the user stack was restored just
    	// before this.
    	if(!cacheTextStyle.empty()){
    		textStyle = (JCTextStyle)cacheTextStyle.pop();
    	}else{
    		textStyle = (JCTextStyle)userTextStyles.pop();
    	}
		
		// Maintain stacks.
    	popOldTable();

	}
	
	protected void endPageTable(){

    	//Check if we are in an invalid table and if so
    	//do not execute any end table logic. If the nested
    	//invalid table count is zero then only the end element
    	//for the invalid table has been encountered.  
    	if (inInvalidTable){
    		// Same invalid-table handling as endFlowTable.
    		if(nestedInvalidTablesCount==0){
    			inInvalidTable = false;
    		}else{
    			--nestedInvalidTablesCount;
    		}
    		return;
    	}
    	
		//Maintain the flow bool
    	if(flow!=null && tableStack.empty()){
    		// Output returns to the flow only for an outermost table. A nested table returns to
    		// the frame popped below, which is the enclosing cell's frame that handlePendingTable
    		// pushed.
    		inFlow = true;
    	}
    	    
		//Restore the current frame.
		frame = (frameStack.empty() ? null : (JCFrame)frameStack.pop());
				
		//Restore the previous textStyle in order of page table, frame, or document
    	userTextStyles = (Stack)cacheUserTextStyles.pop(); 
    	
    	if(!cacheTextStyle.empty()){
    		textStyle = (JCTextStyle)cacheTextStyle.pop();
    	}else{
    		textStyle = (JCTextStyle)userTextStyles.pop();
    	}
    	
    	// The finished table is printed only after the frame and flow state are restored, so it
    	// lands in the container that enclosed it.
    	if (inFlow) {
    	    flow.print(pageTable);
    	}else if (frame != null) {
    	    try { 
                frame.print(pageTable);
            }
    	    catch (EndOfFrameException exc) { 
                exc.printStackTrace(); 
            }
    	}
    	
		// Cleared after printing; popOldTable may then bring back an enclosing table.
		pageTable=null;
		row=-1;
		// Maintain stacks.
	    popOldTable();
	}
	
    private void popOldTable(){
    
		// Restores the enclosing table and its cursor in the order storePreviousTables saved them.
		// With an empty tableStack nothing changes, and no table is current.
		if(!tableStack.empty()){
	    	Object item = tableStack.pop();
			if(item instanceof JCPageTable){
	    	    pageTable = (JCPageTable)item;
	    	}else if(item instanceof JCFlowTable){
	    	    flowTable = (JCFlowTable)item;
	    	}else{
		        System.out.println("what?");
		        return;
			}
				
				if(!headTableStack.empty()){
			    	headTable = (JCPageTable)headTableStack.pop();
				}
				//Convert String List to String Array
				List list = (List)cellStack.pop();
				// The saved List is copied and turned back into an array. List.toArray fills the
				// current cells array when it is large enough; otherwise it returns a new array
				// the size of the saved row.
				list = new ArrayList(list);
				cells = (String[])list.toArray(cells);
				count = ((Integer)countStack.pop()).intValue();
				row = ((Integer)rowStack.pop()).intValue();
				columns = ((Integer)columnStack.pop()).intValue(); 
			
				pageRows = (Vector)pageRowsStack.pop();
				
	    }
	}
    
    protected void endHeadTable(){
		// Ends the header. row goes back to -1 so the first body row is 0, and the text style
		// resets to the table default. A page table gets a fresh pageRows so that header span
		// marks do not carry into body rows.
		headTable = null;
		row = -1;
		if(flowTable!=null){
			pageRows=null;
			textStyle = flowTable.getDefaultStyle();
			if(!textStyle.isMutable())
				textStyle = (JCTextStyle)textStyle.clone();
		}else if(pageTable!=null){
			//Reset the text style and the pageRows vector.
			pageRows = new Vector();
			textStyle = pageTable.getDefaultStyle();
			if(!textStyle.isMutable())
				textStyle = (JCTextStyle)textStyle.clone();
		}
	}
	
	/**
	 * Floats the image of the current embed state in the flow or the current frame,
	 * then restores the enclosing embed state.
	 */
	protected void endFloatedImage(){
		JCUnit.Dimension dim = null;
		Image image = (Image)embedState.embeddedItem;
		// An image that failed to load places nothing, but the embed state is still popped below.
		if( image!=null ){
	    	// A size is passed only when both width and height are positive, and an alignment only
	    	// when one was set (non-negative), which gives four placement calls. Example: width 2
	    	// and height 0 give no size, so with align unset floatImage(image) is used.
	    	if(embedState.width>0 && embedState.height>0){
				dim = new JCUnit.Dimension(embedState.varUnit, 
	    					 	  embedState.width, 
	    					 	  embedState.height);
			}
			
			if(dim==null && embedState.alignment<0){
		    	if(inFlow){
	 				flow.floatImage(image);
	    	    }else if(frame!=null){
	    		    frame.floatImage(image);  
	    		}
			}else if(dim==null){
				if(inFlow){
	    	    	flow.floatImage(image, embedState.alignment);
	    		}else if(frame!=null){
	    	    	frame.floatImage(image, embedState.alignment);  
	    		}
			}else if(embedState.alignment<0){
				if(inFlow){
	    	    	flow.floatImage(image, dim);
				}else if(frame!=null){
	    	    	frame.floatImage(image, dim);
	    		}
			}else{
				if(inFlow){
	    	    	flow.floatImage(image, embedState.alignment, dim);
	    		}else if(frame!=null){
	    	    	frame.floatImage(image, embedState.alignment, dim);
	    		}
			}
		}
		// Whitespace after the item becomes one separator space.
		firstspace = true;
		
		//Maintain multi level nested embedded state
    	if(embedStack.empty())
    		embedState = null;
    	else
    		embedState = (EmbedState)embedStack.pop();
	}

    /**
     * Places the image of the current embed state in-line at the current text position.
     * If it will not fit in a frame, a truncated image is embedded instead.
     */
    protected void endEmbeddedImage(){
	JCUnit.Dimension dim = null;
	Image image = (Image)embedState.embeddedItem;
	if(image!=null){
	    if(embedState.width > 0 && embedState.height > 0){
		dim = new JCUnit.Dimension(embedState.varUnit, 
					   embedState.width, 
					   embedState.height);
	    }
	    if(dim==null && embedState.alignment<0){
		if(inFlow){
		    flow.embedImage(image);
		}else if(frame!=null){
		    // In a frame, an image too large for the remaining space is embedded truncated
		    // instead. An unset alignment is passed as 0 to the truncated call.
		    try {frame.embedImage(correctTextStyle(), image);}
		    catch (ObjectWillNotFitException exc) {
		      	try {frame.embedTruncatedImage(correctTextStyle(), image, 0, null);}
		      	catch (EndOfFrameException exc2) {
				exc2.printStackTrace();
		      	}
		    }catch (EndOfFrameException exc) {
		      	exc.printStackTrace();
		    }
		}
	    }else if(dim==null){
	    	if(inFlow){
	    	    	flow.embedImage(image, embedState.alignment);
	    	}else if(frame!=null){
	    	    	try {frame.embedImage(correctTextStyle(), image, embedState.alignment);}
	    	    	catch (ObjectWillNotFitException exc) {
			    try {frame.embedTruncatedImage(correctTextStyle(), image, embedState.alignment, null);}
			    catch (EndOfFrameException exc2) {
				exc2.printStackTrace();
			    }
			}catch (EndOfFrameException exc) {
			    exc.printStackTrace();
			}
	    	}
		}else if(embedState.alignment<0){
		    if(inFlow){
	    	    flow.embedImage(image, dim);
	    	}else if(frame!=null){
	    	    try {frame.embedImage(correctTextStyle(), image, dim);}
                    catch (ObjectWillNotFitException exc) {
			try {frame.embedTruncatedImage(correctTextStyle(), image, 0, dim);}
			catch (EndOfFrameException exc2) {
			    exc2.printStackTrace();
			}
		    }catch (EndOfFrameException exc) {
			exc.printStackTrace();
		    }
	    }
	}else{
	    if(inFlow){
	    	flow.embedImage(image, embedState.alignment, dim);
	    }else if(frame!=null){
	    	try {frame.embedImage(correctTextStyle(), image, embedState.alignment, dim);}
	    	catch (ObjectWillNotFitException exc) {
		    try {frame.embedTruncatedImage(correctTextStyle(), image, embedState.alignment, dim);}
		    catch (EndOfFrameException exc2) {
			exc2.printStackTrace();
		    }
		}catch (EndOfFrameException exc) {
		    exc.printStackTrace();
		}
	    }
	}
    }
    firstspace = true;
		
		//Maintain multi level nested embedded state
    	if(embedStack.empty())
    		embedState = null;
    	else
    		embedState = (EmbedState)embedStack.pop();
	
	    
    }

    /**
     * Floats the chart component of the current embed state in the flow or the current frame,
     * then restores the enclosing embed state.
     */
    protected void endFloatedComponent(){
    JCUnit.Dimension dim = null;
	Component component = (Component)embedState.embeddedItem;
	// Same choice among four calls as endFloatedImage, applied to the chart component.
	if( component!=null ){
	    	if(embedState.width>0 && embedState.height>0){
			dim = new JCUnit.Dimension(embedState.varUnit, 
	    					 	  embedState.width, 
	    					 	  embedState.height);
		}
			
		if(dim==null && embedState.alignment<0){
		    	if(inFlow){
	 				flow.floatComponent(component);
	    	    }else if(frame!=null){
	    		    frame.floatComponent(component);  
	    		}
		}else if(dim==null){
			if(inFlow){
	    	    	flow.floatComponent(component, embedState.alignment);
	    	}else if( frame!=null ){
	    	    	frame.floatComponent(component, embedState.alignment);  
	    	}
		}else if(embedState.alignment<0){
			if(inFlow){
	    	    	flow.floatComponent(component, dim);
	    	}else if(frame!=null){
	    	    	frame.floatComponent(component, dim);
	    	}
		}else{
			if(inFlow){
	    	    	flow.floatComponent(component, embedState.alignment, dim);
	    	}else if(frame!=null){
	    	    	frame.floatComponent(component, embedState.alignment, dim);  
	    	}
		}
	}
	firstspace = true;
    	if(embedStack.empty())
    		embedState = null;
    	else
    		embedState = (EmbedState)embedStack.pop();
	
    }

    /**
     * Places the chart component of the current embed state in-line at the current text position.
     * If it will not fit in a frame, a truncated component is embedded instead.
     */
    protected void endEmbeddedComponent(){
    JCUnit.Dimension dim = null;
	Component component = (Component)embedState.embeddedItem;
	if( component!=null ){
	    	if(embedState.width>0 && embedState.height>0){
			dim = new JCUnit.Dimension(embedState.varUnit, 
	    					 	  embedState.width, 
	    					 	  embedState.height);
		}
		if(dim==null && embedState.alignment<0){
		    	if(inFlow){
	 				flow.embedComponent(component);
	    		}else if(frame!=null){
			    	try {
		    	        // A component that will not fit in the frame is embedded truncated
		    	        // instead, as images are.
		    	        frame.embedComponent(correctTextStyle(), component);
		    	    }catch (ObjectWillNotFitException exc) {
		                try {frame.embedTruncatedComponent(correctTextStyle(), component, 0, null);}
                        catch (EndOfFrameException exc2) {
                            exc2.printStackTrace();
                        }
                    }catch (EndOfFrameException exc) {
                    	exc.printStackTrace();
                    }
	    	    }
		}else if(dim==null){
			if(inFlow){
		    	flow.embedComponent(component, embedState.alignment);
			}else if(frame!=null){
		    	try {frame.embedComponent(correctTextStyle(), component, embedState.alignment);}
				catch (ObjectWillNotFitException exc) {
			try {frame.embedTruncatedComponent(correctTextStyle(), component, embedState.alignment, null);}
                    catch (EndOfFrameException exc2) {
                        exc2.printStackTrace();
                    }
                }catch (EndOfFrameException exc) {
                    exc.printStackTrace();
                }
			}
		}else if(embedState.alignment<0){
		    if(inFlow){
	    	    flow.embedComponent(component, dim);
	    	}else if(frame!=null){
	    	    try {frame.embedComponent(correctTextStyle(), component, dim);}
                    catch (ObjectWillNotFitException exc) {
			try {frame.embedTruncatedComponent(correctTextStyle(), component, 0, dim);}
			catch (EndOfFrameException exc2) {
			    exc2.printStackTrace();
			}
		    }catch (EndOfFrameException exc) {
			exc.printStackTrace();
		    }
	    }
		}else{
		    if(inFlow){
		    	flow.embedComponent(component, embedState.alignment, dim);
		    }else if(frame!=null){
		    	try {frame.embedComponent(correctTextStyle(), component, embedState.alignment, dim);}
		    	catch (ObjectWillNotFitException exc) {
		    	    try {frame.embedTruncatedComponent(correctTextStyle(), component, embedState.alignment, dim);}
		    	    catch (EndOfFrameException exc2) {
				exc2.printStackTrace();
		    	    }
		    	}catch (EndOfFrameException exc) {
		    	    exc.printStackTrace();
		    	}
		    }
		}
	    }
	    firstspace = true;	    
    	if(embedStack.empty())
    		embedState = null;
    	else
    		embedState = (EmbedState)embedStack.pop();
	
    }
    
    protected void endExternalCode() throws SAXException{

		// Loads the named class with this class's loader without initializing it, and instantiates
		// it only if it implements ExternalCodeHandler. Then it calls handle with the collected
		// text and resets the collection state.
		Object executable = null;
		
		Exception codeException = null;
	    try{
	        Class codeClass = Class.forName(className, false, XMLReportParser.class.getClassLoader());
	        if(ExternalCodeHandler.class.isAssignableFrom(codeClass))
	            executable = codeClass.newInstance();
	    }catch (ClassNotFoundException exc) {
	        codeException = exc;
	    }catch (InstantiationException exc) {
	        codeException = exc;
	    }catch (IllegalAccessException exc) {
	        codeException = exc;
	    }
	    // Failures to load or instantiate the class throw unless resource exceptions are ignored.
	    if(codeException!=null && 
	    	       !documentParseProperties.ignoreExternalResourceExceptions()){
        	throw new SAXException(codeException.getMessage(), codeException);
        }
        
        if(executable instanceof ExternalCodeHandler){
			//If the user is in the flow and hasn't specified a frame, assume the current flow frame.
			boolean autoframe = false;
			// In a flow without an explicit frame, the handler gets the flow's current frame, and
			// frame is cleared again after the call.
			if(flow!=null && frame==null){
				frame = flow.getCurrentFrame();
		       autoframe = true;
		    }
				
			((ExternalCodeHandler)executable).handle(document, frame, 
						   correctTextStyle(), executableParams);
		      
		    //if we inserted a frame from the flow,
		    //set it back to null.
		    if (autoframe)
				frame=null;
		        
		}else{
		    // Reached when no handler instance exists: either the class does not implement
		    // ExternalCodeHandler, or loading failed while exceptions were ignored. It throws
		    // unless exceptions are ignored.
		    if(!documentParseProperties.ignoreExternalResourceExceptions()){
				throw new SAXException(className + " does not implement " + 
						   "com.klg.jclass.sreport.ExternalCodeHandler.");
	
	  		}
		}
		
		className = null;
		executableParams = null;
    	inExec = false;
	    firstspace = true;
    }

	protected void endTemplate(String elementName) throws SAXException{
		// Closes the buffered page-template markup, parses it with JCPageTemplate.loadTemplates,
		// and installs the result on the document. Parse failures throw unless resource exceptions
		// are ignored. The buffer is cleared only when no exception is thrown.
		xmlString = xmlString + "</" + elementName + ">";
		Exception codeException = null;
	    try{
	        List list = JCPageTemplate.loadTemplates(
	        				  new InputSource(new StringReader(xmlString)), false);
        	document.setTemplates(list, false);
        	list = null;
     	}catch (SAXException exc){
        	codeException = exc;
        }catch (ParserConfigurationException exc){
        	codeException = exc;
        }catch (IOException exc){
        	codeException = exc;
        }
	    if(codeException!=null && 
	    	       !documentParseProperties.ignoreExternalResourceExceptions()){
        	throw new SAXException(codeException.getMessage(), codeException);
        }
		xmlString = null;
	}

	protected void endTextStyle(String elementName) throws SAXException{										
		// Passing styleParseProperties gives the loader the style scope configured in the
		// constructor. The table and draw style handlers below follow the same pattern.
		Exception codeException = null;	
		xmlString = xmlString + "</" + elementName + ">";
		InputSource list = new InputSource(new StringReader(xmlString));
		try{
          	JCTextStyle.loadTextStyles(list, false, styleParseProperties);
		}catch (SAXException exc){
        	codeException = exc;
        }catch (ParserConfigurationException exc){
        	codeException = exc;
        }catch (IOException exc){
        	codeException = exc;
        }
	    if(codeException!=null && 
	    	       !documentParseProperties.ignoreExternalResourceExceptions()){
        	throw new SAXException(codeException.getMessage(), codeException);
        }
		xmlString = null;
  		list = null;
	}

	protected void endTableStyle(String elementName) throws SAXException{										
		Exception codeException = null;	
		xmlString = xmlString + "</" + elementName + ">";
		InputSource list = new InputSource(new StringReader(xmlString));
		try{
          	JCTableStyle.loadTableStyles(list, false, styleParseProperties);
		}catch (SAXException exc){
        	codeException = exc;
        }catch (ParserConfigurationException exc){
        	codeException = exc;
        }catch (IOException exc){
        	codeException = exc;
        }
	    if(codeException!=null && 
	    	       !documentParseProperties.ignoreExternalResourceExceptions()){
        	throw new SAXException(codeException.getMessage(), codeException);
        }
		xmlString = null;
  		list = null;
	}

	protected void endDrawStyle(String elementName) throws SAXException{										
		Exception codeException = null;	
		xmlString = xmlString + "</" + elementName + ">";
		InputSource list = new InputSource(new StringReader(xmlString));
		try{
          	JCDrawStyle.loadDrawStyles(list, false, styleParseProperties);
		}catch (SAXException exc){
        	codeException = exc;
        }catch (ParserConfigurationException exc){
        	codeException = exc;
        }catch (IOException exc){
        	codeException = exc;
        }
	    if(codeException!=null && 
	    	       !documentParseProperties.ignoreExternalResourceExceptions()){
        	throw new SAXException(codeException.getMessage(), codeException);
        }
		xmlString = null;
  		list = null;
	}
    
    protected void unMakeBold(){
    	// Removes bold from the style in effect. Plain or bold becomes plain; italic or
    	// bold-italic becomes italic.
    	boolean fromUserStack = true;
		if(userTextStyles.empty())
		    fromUserStack = false;
		JCTextStyle updatedStyle = getTextStyleForModification(fromUserStack);
		int fontStyle = updatedStyle.getFontStyle();
		if (fontStyle == Font.PLAIN || fontStyle == Font.BOLD) {
		    updatedStyle.setFontStyle(Font.PLAIN);
		} else {
			updatedStyle.setFontStyle(Font.ITALIC);
		}
		setModifiedTextStyle(updatedStyle, fromUserStack);
    }
    
    protected void unMakeItalic(){
   		// Removes italic. Plain or italic becomes plain; bold or bold-italic becomes bold.
   		boolean fromUserStack = true;
		if(userTextStyles.empty())
		    fromUserStack = false;
	
		JCTextStyle updatedStyle = getTextStyleForModification(fromUserStack);
	
		int fontStyle = updatedStyle.getFontStyle();
		if (fontStyle == Font.PLAIN || fontStyle == Font.ITALIC) {
		    updatedStyle.setFontStyle(Font.PLAIN);
		} else {
			updatedStyle.setFontStyle(Font.BOLD);
		}
		setModifiedTextStyle(updatedStyle, fromUserStack);
    }

	private JCTextStyle getTextStyleForModification(boolean fromUserStack){
		//Find the appropriate textStyle
    	JCTextStyle style = null;
    	// Returns a style that can be mutated. With fromUserStack set, the top of userTextStyles
    	// is popped, and the caller must push the result back through setModifiedTextStyle. A null
    	// style is replaced by a clone of the default, and an immutable one by its own clone, so
    	// shared immutable styles are not edited.
    	if(!fromUserStack){
			style = textStyle;
	    }else{
	    	try { style = (JCTextStyle)userTextStyles.pop(); }
	    	catch (EmptyStackException exc) { exc.printStackTrace(); }
		}

		//verify the validity of the found textStyle
		JCTextStyle updatedStyle = null;
		if ( style == null) {
		    //assume the default text style
		    updatedStyle = (JCTextStyle)defaultTextStyle.clone();
		}else if(!style.isMutable()){
		    updatedStyle = (JCTextStyle)style.clone();
		}else{//is mutable
		    updatedStyle = style;
		}
		return updatedStyle;
	}
	
	private void setModifiedTextStyle(JCTextStyle updatedStyle, boolean fromUserStack){
		// Puts the edited style back where getTextStyleForModification took it from.
		if(!fromUserStack){
		    textStyle = updatedStyle;
		} else{
		    userTextStyles.push(updatedStyle);
		}
	}
    
    protected int parseHeaderFooterType(String t){
		// An unrecognized type gives NON_FACING_PAGE.
		int type = JCFrame.NON_FACING_PAGE;
		
		if (t.equals("non-facing-page")) {
		    type = JCFrame.NON_FACING_PAGE;
		} else if (t.equals("facing-left-page")) {
		    type = JCFrame.FACING_LEFT_PAGE;
		} else if (t.equals("facing-right-page")) {
		    type = JCFrame.FACING_RIGHT_PAGE;
		} else if (t.equals("first-page-in-section")) {
		    type = JCFrame.FIRST_PAGE_IN_SECTION;
		}
		return type;
    }
    
    protected int parseUnsupportedOperationAction(String u){
		// An unrecognized action gives UNSUPPORTED_OP_TRY_RELATED.
		int action = JCDocument.UNSUPPORTED_OP_TRY_RELATED;
		
		if (u.equals("do-nothing")) {
		    action = JCDocument.UNSUPPORTED_OP_DO_NOTHING;
		} else if (u.equals("try-related")) {
		    action = JCDocument.UNSUPPORTED_OP_TRY_RELATED;
		} else if (u.equals("throw-exception")) {
		    action = JCDocument.UNSUPPORTED_OP_THROW_EXCEPTION;
		}
		return action;
    }
    
	static Class classForName(String className) {
        // Turns the checked ClassNotFoundException into a NoClassDefFoundError. It is used for the
        // standard and utility classes in the reflective signatures.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exc) {
            throw new java.lang.NoClassDefFoundError(exc.getMessage());
        }
    }

    /**
     * Runnable wrapper that lets the static chart factory call run through
     * JCServerUtilities.invokeAndWait. It keeps the result and any reflective exception for the
     * caller to read after the wait returns. invoke with a null target calls a static method.
     */
    private class ChartFactoryRunner implements Runnable {
        private Method makeMethod;
        private Object[] methodArgs;
        private Component chart;
        private Exception exception;

        private ChartFactoryRunner(Method method, Object[] args) {
            this.makeMethod = method;
            this.methodArgs = args;
            this.chart = null;
            this.exception = null;
        }

        public void run() {
            try {
                chart =(Component)makeMethod.invoke(null, methodArgs);
            }catch (IllegalAccessException exc) {
                exception = exc;
            }catch (InvocationTargetException exc) {
                exception = exc;
            }
        }

        private Component getChart() {
            return chart;
        }

        private Exception getException() {
            return exception;
        }
    }

    /**
     * Same wrapper for the data update method, which returns no result, so only the exception is
     * kept.
     */
    private class ChartFactoryDataRunner implements Runnable {
        private Method makeMethod;
        private Object[] methodArgs;
        private Exception exception;

        private ChartFactoryDataRunner(Method method, Object[] args) {
            this.makeMethod = method;
            this.methodArgs = args;
            this.exception = null;
        }

        public void run() {
            try {
                makeMethod.invoke(null, methodArgs);
            }catch (IllegalAccessException exc) {
                exception = exc;
            }catch (InvocationTargetException exc) {
                exception = exc;
            }
        }

        private Exception getException() {
            return exception;
        }
    }

    /**
     * Creates an empty chart by reflection inside the invokeAndWait call. A failure is kept
     * instead of thrown, so makeChartData can choose which warning to print.
     */
    private class ChartNewRunner implements Runnable {
        private Component chart;
        private Exception exception;

        public void run() {
            try {
                Class chartClass = Class.forName("com.klg.jclass.schart.JCServerChart");
                chart = (Component)chartClass.newInstance();
            }catch (ClassNotFoundException exc) {
                exception = exc;
            }catch (IllegalAccessException exc) {
                exception = exc;
            }catch (InstantiationException exc) {
                exception = exc;
            }
        }

        private Component getChart() {
            return chart;
        }

        private Exception getException() {
            return exception;
        }
    }

	/**
	 * Per-element state of an embed or float element. It is saved on embedStack while a nested one
	 * is parsed.
	 */
	protected class EmbedState{
		//Depth of nested alt-flow elements.
		int inAlt=0;
		
		
		//If an embed fails we can use the alt-flow instead.
		boolean allowAlt=false;
		
		/**
		 * An Image for image elements or a Component for chart elements; null when no source
		 * loaded.
		 */
		Object embeddedItem=null;
		
		//Flags and Variables specific to embeddeditems like images and charts.
		JCUnit varUnit = null;
		/**
		 * 0 means no size was given. A size is used only when both width and height are positive.
		 */
		double width=0.0;
		double height=0.0;
		/**
		 * -1 means no align attribute, and the end handlers then use the calls without an
		 * alignment.
		 */
		int alignment = -1;
		/**
		 * Next data view index for unnamed chart-data elements.
		 */
		int dataViewIndex = 0;
		
	}

}
