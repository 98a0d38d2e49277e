/*
 * Holds one element of a parsed XML tree as a tag name and an attribute map, linked to other nodes
 * through a first-child link and a next-sibling link. Lookups walk the sibling chain from a given
 * node. toString writes this node, all its descendants and all its following siblings as indented
 * XML. It does this with a loop and an explicit stack of open ancestors rather than recursion, and
 * it escapes attribute values with the predefined entities on output.
 */
package com.klg.dratafen;

import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * Internal utility class to support SAX parsing: a node of the parsed XML tree.
 */

public class JPXMLNode implements JPXMLConstants {

    private String name = null;
    private Map attributeMap = null;
    /**
     * Only the next sibling is stored here; the rest of the chain is reached through each node's
     * own siblings field, and children likewise holds only the first child.
     */
    private JPXMLNode siblings = null;
    private JPXMLNode children = null;
    
    public JPXMLNode(String name, Map attributeMap) {
        this.name = name;
        this.attributeMap = attributeMap;
    }
    
    /**
     * Find the first following sibling of the current node with the given
     * tag name. If no matching node can be found, null is returned.
     */
    public JPXMLNode findSibling(String name) {
        // The search starts at the next sibling, so this node itself is never returned even when
        // its own tag matches.
        return(JPXMLNode.findTagMatch(siblings, name));
    }
    
    public JPXMLNode getNextSibling() {
        return (this.siblings);
    }
    
    public void setNextSibling(JPXMLNode sibling) {
        this.siblings = sibling;
    }
    
    public JPXMLNode getFirstChild() {
        return(this.children);
    }
    
    public void setFirstChild(JPXMLNode firstChild) {
        this.children = firstChild;                
    }
    
    public String getTagName() {
        return(this.name);
    }
    
    public String getAttribute(String name) {
          return((String)this.attributeMap.get(name));  
    }
    
    public String toString() {
        StringBuffer node= new StringBuffer(); 
        Stack nodes = new Stack();
        JPXMLNode currentNode = this;
        boolean nodeClosing = false;
        
        // Each pass writes one tag; nodeClosing is true when currentNode has just been popped from
        // the stack, so that pass writes its end tag instead of its start tag.
        while(currentNode != null) {
            int stackSize = nodes.size();   
            StringBuffer tabStringBuffer = new StringBuffer();
            
            // The indent depth equals the number of open ancestors on the stack, one tab each.
            for(int x = 0;x < stackSize;x++) {
                tabStringBuffer.append('\t');
            }
            
            node.append(tabStringBuffer);
            node.append('<');
            if (nodeClosing) {
                node.append(TAG_END_CHAR);
                node.append(currentNode.getTagName());
            } else {
                // Add the node name.
                node.append(currentNode.getTagName());
                
                boolean onlyNode = true;
                // write out all of its attributes
                
                Iterator attrs = currentNode.attributeMap.keySet().iterator();
                while(attrs.hasNext()){
                    String attribName = (String)attrs.next();
                    String attribVal = currentNode.getAttribute(attribName);
                    // A node with exactly one attribute writes it on the same line after a space.
                    // With two or more, the first attribute already sees another one after it, so
                    // onlyNode becomes false and every attribute goes on its own line, indented
                    // one tab deeper.
                    if(onlyNode && !attrs.hasNext()){
                        onlyNode = true;
                        node.append(' ');
                    } else{
                        onlyNode = false;
                        node.append('\n');
                        node.append(tabStringBuffer);
                        node.append('\t');
                    }                
                    node.append(attribName);
                    node.append("=\"");
                    // expand pre-defined entities
                    attribVal = JPXMLNode.expandPredefinedEntities(attribVal);
                    node.append(attribVal);
                    node.append('\"');
                }
            }
        
            JPXMLNode childNode = currentNode.getFirstChild();
            // A closing pass never adds the slash, because a node is pushed only when it has a
            // child, which gives </name>. A node with no children gets a self-closing tag, <name
            // .../>.
            if (childNode == null)
                node.append(TAG_END_CHAR);
            node.append(TAG_CLOSE_CHAR);
            node.append('\n');
            
            // After an end tag, the loop goes on to that node's sibling; only a start tag with
            // children descends into them.
            if (nodeClosing) {
                nodeClosing = false;
            } else if (childNode != null) {
                // There are more children on this tree.  Push this one onto the stack
                // and start processing this child.
                nodes.push(currentNode);                
                currentNode = childNode;
                continue;
            }

            // Example for a with children b and c: the loop writes <a>, pushes a, writes <b/>,
            // moves to sibling c and writes <c/>. c has no sibling, so a is popped and </a> is
            // written, and the walk then goes on to a's own sibling.
            JPXMLNode sibNode = currentNode.getNextSibling();
            if (sibNode != null) {
                currentNode = sibNode;
            } else if (!nodes.empty()) {
                currentNode = (JPXMLNode)nodes.pop();
                nodeClosing = true;
            } else {
                currentNode = null;
            }
        }
        
        return(node.toString());
    }
     
    /**
    * Find the first node in the list that has the tagname equal to the
    * input parameter.
    * @param start JPXML node
    * @param tagname the tagname to find
    * @return the matching node, or null
    */
    private static JPXMLNode findTagMatch(JPXMLNode start, String tagname) {
  
        JPXMLNode node = start;

        // A null tag name returns null without walking the list.
        if (tagname == null)
            return(null);

        while (node != null) {
            if (tagname.equals(node.getTagName())) {
                return(node);
            }
            node = node.getNextSibling();
        }
        return(null);
    }
    
    private static String expandPredefinedEntities(String value) {
        
        if(value == null) {
            return(null);
        }
                
        StringBuffer sb = new StringBuffer();            
        int len = value.length();
        char c;

        // Only the five characters with predefined entities are replaced; for example, x<"y"
        // becomes x&lt;&quot;y&quot;, and all other characters, tabs included, are copied
        // unchanged.
        for (int i = 0; i < len; i++) {
            c = value.charAt(i);
                  
            switch(c){
                case JPXMLConstants.ENTITY_AMP_CHAR: 
                    sb.append(JPXMLConstants.ENTITY_AMP_STRING);
                    break;                   
                case JPXMLConstants.ENTITY_LT_CHAR:
                    sb.append(JPXMLConstants.ENTITY_LT_STRING);
                    break;
                case JPXMLConstants.ENTITY_GT_CHAR:
                    sb.append(JPXMLConstants.ENTITY_GT_STRING);
                    break;
                case JPXMLConstants.ENTITY_APOS_CHAR:
                    sb.append(JPXMLConstants.ENTITY_APOS_STRING);
                    break;
                case JPXMLConstants.ENTITY_QUOT_CHAR:
                    sb.append(JPXMLConstants.ENTITY_QUOT_STRING);
                    break;
                default:
                    sb.append(c);
            }      
        }
        
        return(sb.toString());
    }
}
