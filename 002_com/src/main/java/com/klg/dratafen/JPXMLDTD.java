package com.klg.dratafen;

/**
 * Internal utility class to help with the generation of DTD declarations.
 */
public class JPXMLDTD implements JPXMLConstants{
    
    /** Location of the DTD file. */
    private String dtdLocation = null;    
    
    /** The first tag of the XML document - required by DTDs */
    private String rootElement = null;
    
    /** 
     * Create a new DTD for XML support.
     *
     * <pre>
     *   For example:
     *  
     *  &ltDOCTYPE launcher SYSTEM "C:/installdir/include/launchers.dtd"&gt
     *   
     *  Would be written to disk with the following call:
     *  
     *  JPXMLDTD dtd = new JPXMLDTD("C:/installdir/include/launchers.dtd","launchers");
     *  dtd.getDeclaration();
     *  </pre>
     *   
     *  <b>Constructor parameters</b>
     *  @param dtdLocation String representing the location of the DTD file
     *  @param rootElement String representing the first element in the document
     */
    public JPXMLDTD(String dtdLocation, String rootElement) {        
        this.dtdLocation = dtdLocation;
        this.rootElement = rootElement;
    }

    /**
     *  Returns the string representation of the DTD with all the proper
     *  tags and formatting (and an empty string if no suitable data)
     *  
     * @return String with DTD declaration
     */
    public String getDeclaration() {
        // Both the root element and the location are needed; otherwise an empty string is
        // returned. Example: ("a.dtd", "launchers") gives <!DOCTYPE launchers SYSTEM "a.dtd" >
        // with a space before '>'.
        StringBuffer sb = new StringBuffer();
        
        if((rootElement != null) && (dtdLocation != null)) {
            sb.append(DOCTYPE_DECLARATION_STRING);
            sb.append(' ');
            sb.append(rootElement);
            sb.append(' ');
            sb.append(DTD_DECLARATION_PRIVATE);
            sb.append(" \"");            
            sb.append(dtdLocation);
            sb.append("\" ");
            sb.append(TAG_CLOSE_CHAR);        
        }
        return(sb.toString());
    }
}
