package com.klg.dratafen;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * JPViewerData is a treelike XML-ish class made of named categories, items and
 * parameters that can be written to XML and converted to and from Ini file data.
 * <p>
 * The structure is:
 * <pre>
 * &lt;viewerdata&gt;
 *   &lt;viewerdatacategory name="..."&gt;
 *     &lt;viewerdataitem name="..."&gt;
 *       &lt;parameter name="..." value="..."/&gt;
 *     &lt;/viewerdataitem&gt;
 *     &lt;viewerdatacategory name="..."/&gt;
 *     &lt;parameter name="..." value="..."/&gt;
 *   &lt;/viewerdatacategory&gt;
 * &lt;/viewerdata&gt;
 * </pre>
 */
public class JPViewerData implements JPLauncherFileConstants {
    
   /** Internal HashTable to store categories */
    private Hashtable categories = null;
   
   /** Ampersand - predefined entity */
   private static final String AMPERSAND = "&amp;";
   /** Less-than sign - predefined entity */
   private static final String LESSTHAN = "&lt;";
   /** Greater than sign - predefined entity */
   private static final String GREATERTHAN = "&gt;";
   /** Apostraphe - predefined entity */
   private static final String APOSTRAPHE = "&apos;";
   /** Quote - predefined entity */
   private static final String QUOTE = "&quot;";
   /** 09 - tab character */
   private static final String TAB = "&#009;";
   
   /**
    * currentContent and currentStartIndex are the Ini parse cursor. They are only set while
    * convertIniToViewerData runs, and they are reset to null and 0 when it finishes. Because they
    * are instance state, the two conversion methods are synchronized so that two parses on one
    * instance cannot share the cursor.
    */
   private byte[] currentContent = null;
   private int currentStartIndex = 0;
   
   /**
    * Each call returns a new, empty instance; no instance is shared between callers.
    */
   public static JPViewerData getInstance() {
       return new JPViewerData();
   }
   
    /**
    * Constructor for empty viewer data
    */
   private JPViewerData() {
       categories = new Hashtable();        
   }
   
   /**
    * Constructor if we're given a populated node
    * @param xmlNode JPXMLNode with the details
    * @throws JPXMLException
    */
   public JPViewerData(JPXMLNode xmlNode) throws JPXMLException {
       
       // A null node is rejected here so that getTagName is never called on it.
       if (xmlNode == null) {
           throw(new JPXMLException("Expecting viewerdata element. Found: "+  xmlNode + "."));
       }
       
       if (!xmlNode.getTagName().equals("viewerdata")) {
           throw(new JPXMLException("Expecting viewerdata element.  Found:  " +  xmlNode.getTagName()));
       }
       
       categories = new Hashtable();
       
       // Only the first child's tag is checked against viewerdatacategory. After that, findSibling
       // skips any sibling with another tag instead of rejecting it.
       JPXMLNode current = xmlNode.getFirstChild();
           
       while(current != null) {            
           if(current.getTagName().equals("viewerdatacategory")) {                
               Category category = new Category(current);
               // Categories are keyed by name, so a later category with the same name replaces an
               // earlier one.
               categories.put(category.getName(),category);                
           } else {
               throw(new JPXMLException("Expecting viewerdatacategory element.  Found:  " +  current.getTagName()));
           }
           
           current = current.findSibling("viewerdatacategory");
       }        
   }
   
   /**
    * Create new category
    * @param categoryName  String representing the name of the new category
    * @return Category with the relevant details
    */
   public Category createCategory(String categoryName) {        
       Category c = new Category(categoryName);
       // An existing category with the same name is replaced and its contents are dropped. A null
       // name fails in the Category constructor with a NullPointerException.
       categories.put(categoryName,c);
       return(c);
   }
   
  /**
   * Get the category with the given name
   * @param categoryName String category name
   * @return Category with the relevant details
   */
   public Category getCategory(String categoryName) {        
       Category c = (Category)categories.get(categoryName);
       return(c);
   }
   
   /**
    * Remove the category with the given name
    * @param categoryName  String name of category to remove
    * @return  Category that was removed
    */
   public Category removeCategory(String categoryName) {
       Category c = (Category)categories.remove(categoryName);
       return(c);        
   }
   
   /**
    * Transform data in this object into XML
    * @return Encoded XML contents for file writing purposes
    */
   public byte[] toXml() {
       // Categories are written in Hashtable enumeration order, which need not match insertion
       // order or the order they were read in.
       StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

       sb.append('<');
       sb.append("viewerdata");
       // With no categories the root is written as an empty-element tag, for example
       // <viewerdata/>.
       if (categories.size() == 0) {
           sb.append('/');
           sb.append('>');
           sb.append('\n');
       } else {
           sb.append('>');
           sb.append('\n');        
           Enumeration e = categories.elements();
           while(e.hasMoreElements()) {
               Category c = (Category)e.nextElement();
               c.toXml(sb);    
           }
           sb.append('<');
           sb.append('/');
           sb.append("viewerdata");
           sb.append('>');
           sb.append('\n');        
       }
       
      return(sb.toString().getBytes(Charset.forName("UTF-8")));
   }
   
   /**
    * 
    * Synchronized method to operate on the given category name, and return
    * a string representation of that text formatted like an Ini file
    *
    * @param categoryname name of the category to convert to Ini format
    * @return Bytes of the converted Ini file format
    */
   public synchronized byte[] convertViewerDataToIni(String categoryname) {
       // Returns null when no category has this name. Each item becomes one Ini section named
       // after the item, and the item's properties become that section's entries. Nested
       // categories, nested items and the category's own properties are not written. Sections
       // follow the Hashtable key order.
       Category cat = this.getCategory(categoryname);
       
       if(cat != null) {
           
           Enumeration names = cat.getItemNames();
           // Starts from empty Ini data so that only this category's items end up in the result.
           JPIniFile ini = new JPIniFile(new byte[0]);
           while(names.hasMoreElements()) {
               String n = (String)names.nextElement();
               Item i = cat.getItem(n);
               
               Iterator theProps = i.getProperties();               
               while (theProps.hasNext()) {
                   Property p = (Property)theProps.next();
                   ini.addEntry(i.getName(), p.getName(), p.getValue());
               }
           }
           return ini.getByteArray();
       }

       return(null);
   }
   
   /**
    * Synchronized method to convert the given ini-file data into the
    * current ViewerData object.
    *
    * @param filedata byte[] representation of the Ini file
    * @param cat Category to place the Ini data into
    */
   public synchronized void convertIniToViewerData(byte[] filedata, Category cat) {
       // Precondition: filedata and cat are non-null. Every existing item in cat is removed before
       // parsing, so the category holds only what the Ini data contains. Example:
       // "[a]\nx=1\ny=2\n" gives item "a" with properties x=1 and y=2. Names and values are not
       // trimmed, so "x = 1" gives the name "x " and the value " 1". Parsing ends at the first
       // non-whitespace byte at section level that is not '[', so data that does not start with a
       // section yields no items.
       currentContent = filedata;
       currentStartIndex = 0;
       
       // throw away the current data
       Enumeration names = cat.getItemNames();
       while(names.hasMoreElements()) {
           String name = (String)names.nextElement();
           cat.removeItem(name);
       }
       
       // create new items based on the ini file contents
       while(hasMoreSections() == true) {
           String itemName = this.grabNextSection();
           Item item = cat.createItem(itemName);
           while(hasMoreProperties() == true) {
               String key = this.grabNextPropertyName();
               String value = this.grabNextPropertyValue();
               item.createProperty(key,value);
           }
       }
       
       // Drops the reference to the caller's bytes and rewinds the cursor once parsing ends.
       currentContent = null;
       currentStartIndex = 0;
   }
   
   // Helpers that walk currentContent while parsing Ini data
   private boolean hasMoreSections() {
       // Leading whitespace, including the newline left by the previous value, is skipped first.
       // The check stops when at most one byte remains, so a lone final byte is never read as a
       // section start.
       this.eatWhiteSpace();
       if(currentStartIndex >= (currentContent.length - 1))
           return false;
       
       char c = (char)currentContent[currentStartIndex];
       if(c != '[')
           return false;

       return true;
   }
   
   private String grabNextSection() {
       // The section name is everything between '[' and the first following ']', newlines
       // included.
       int start = currentStartIndex + 1; // skip the opening '['
       int end = this.findNext(']');
       if(end == -1) {
           // A section with no closing ']' aborts the whole conversion. Items removed or created
           // before this point stay as they are.
           throw new RuntimeException("Invalid Ini file!");
       }
       String ret = new String(currentContent, start, (end - start));
       // The cursor moves past ']'; any text after it on the same line is then read as the start
       // of a property.
       currentStartIndex = end + 1;
       return ret;
   }
   
   private boolean hasMoreProperties() {
       this.eatWhiteSpace();
       if(currentStartIndex >= (currentContent.length - 1)) {
           return false;
       }
       
       char c = (char)currentContent[currentStartIndex];
       // A '[' here ends the current item's properties and hands control back to the section loop.
       if(c == '[') { // must be looking at the start of the next entry
           return false;
       }
       return true;
   }
   
   private String grabNextPropertyName() {
       int start = currentStartIndex;
       // The name runs from the cursor to the next '=', even across a newline. When no '='
       // follows, end is -1 and the String constructor throws.
       int end = this.findNext('=');
       String ret = new String(currentContent, start, (end - start));
       currentStartIndex = end + 1;
       return ret;
   }
   
   private String grabNextPropertyValue() {
       int start = currentStartIndex;
       // A last line with no newline runs to the end of the data.
       int end = this.findNext('\n');
       if(end == -1) {
         end = currentContent.length;
       }
       String ret = new String(currentContent, start, (end - start));
       if(ret.endsWith("\r")) {
         ret = ret.substring(0, ret.length() - 1);
       }
       // The cursor is left on the '\n' itself; the next eatWhiteSpace consumes it.
       currentStartIndex = end;
       return ret;
   }

   private void eatWhiteSpace() {
       // The bounds test comes first so that the index is never read past the end. Each byte is
       // cast to char individually.
       while((currentStartIndex < currentContent.length) && (Character.isWhitespace((char)currentContent[currentStartIndex]) == true)) {
           currentStartIndex++;
       }
   }
   
   /**
    * Returns the index of the first toFind at or after the cursor, or -1 if there is none. It
    * never moves the cursor.
    */
   private int findNext(char toFind) {
       int i = currentStartIndex;
       while(i < currentContent.length) {
           char c = (char)currentContent[i];
           if(c == toFind) {
               break;
           }
           i++;
       }
       if(i >= currentContent.length)
           return -1;
       
       return i;
   }
    
    /** Internal class to contain the various properties */
    public static class Property{
        /**
         * name may be null when the property is read from XML; value is never null. xmlValue is
         * computed once from value and reused by toXml. There are no setters, so the two cannot
         * drift apart.
         */
        private String name = null;
        private String value = null;
        private String xmlValue = null;
        
        /**
         * Constructor for a Property based on node information
         * @param pnode JPXMLNode with property information
         * @throws JPXMLException
         */
        Property(JPXMLNode pnode) throws JPXMLException {
            name = pnode.getAttribute("name");
            // Attribute values arrive already entity-decoded from the parser, so value holds plain
            // text and escape encodes it again for output.
            value = pnode.getAttribute("value");
            if (value == null) {
                throw(new JPXMLException("Expecting proper value for parameter.  Found name = \""+name+"\", value = \""+ value +"\"."));
            }
            
            xmlValue = this.escape(value);
        }
        
        Property(String n, String v) {
            // A null value is rejected so that escape and toXml always have text to work on.
            if(v == null)
                throw(new NullPointerException());
            
            name = n;
            value = v;
            xmlValue = this.escape(value);
        }
        
        /**
         * Helper functions to escape properties prior to writing to disk
         * @param s String of original content
         * @return  String of escaped content
         */
        private static String escape(String s) {
            // Turns &, <, >, ' and " into predefined entities. A tab becomes a numeric character
            // reference, because a literal tab in an attribute value is normalized to a space when
            // the XML is read back. Example: a<b with a tab gives a&lt;b&#009;.
            StringBuffer sb = new StringBuffer();   
            for (int i = 0; i < s.length(); i++) {  
               switch (s.charAt(i)) {
                   case '&' : {
                       sb.append(JPXMLConstants.ENTITY_AMP_STRING);
                       break;
                   }
                   case '<' : {
                       sb.append(JPXMLConstants.ENTITY_LT_STRING);
                       break;
                   }
                   case '>' : {
                      sb.append(JPXMLConstants.ENTITY_GT_STRING);
                       break;
                   }
                   case '\'' : {
                       sb.append(JPXMLConstants.ENTITY_APOS_STRING);
                       break;
                   }
                   case '\"' : {
                       sb.append(JPXMLConstants.ENTITY_QUOT_STRING);
                       break;
                   }
                   case '\t': {
                       sb.append(TAB);
                       break;
                   }
                   default: {                       
                       sb.append(s.charAt(i));
                   }
                 }
            }
            
           String escString = sb.toString();
           if (escString.equals(s)) 
                return s;
           else 
                return escString;        
        }
        
        /** 
         * @return Name of the property
         */
        public String getName() {
            return(name);
        }
        
        /** 
         * @return Value of the property
         */
        public String getValue() {
            return(value);
        }
        
        /**
         * Return the Property in string representation of XML format
         *
         * @param sb StringBuffer used for appending
         *
         */
        void toXml(StringBuffer sb) {
            sb.append('<');
            sb.append("parameter");
            sb.append(' ');
            // The name attribute is left out when name is null. Both the name and the value are
            // written in escaped form.
            if (name != null) {
                sb.append("name");
                sb.append("=\"");
                sb.append(this.escape(name));
                sb.append("\" ");
            }
            sb.append("value");
            sb.append("=\"");
            sb.append(this.xmlValue);
            sb.append("\"");
            sb.append('/');
            sb.append('>');
            sb.append('\n');
       }
    }
    
    /** Internal class to contain the definition for an Item */
    public static class Item{
        /**
         * Unlike Category, an Item keeps its children in ArrayLists. Order is preserved and
         * duplicate names are all kept.
         */
        private String name = null;
        private ArrayList props = null;
        private ArrayList categories = null;
        private ArrayList items = null;
        
        /**
         * Constructor for Item based on node details
         * @param inode JPXMLNode containing Item information
         * @throws JPXMLException
         */
        Item(JPXMLNode inode) throws JPXMLException {
            props = new ArrayList();
            categories = new ArrayList();
            items = new ArrayList();
            name = inode.getAttribute("name");
            if (name == null) {
                throw(new JPXMLException("Expecting value for name but found null."));
            }
            
            JPXMLNode current = inode.getFirstChild();
            
            // Parameters, nested categories and nested items may appear in any order. Every
            // sibling is checked, and an unknown tag aborts the whole read.
            while(current != null) {
                if(current.getTagName().equals("parameter")) {
                    Property p = new Property(current);
                    props.add(p);                    
                } else if (current.getTagName().equals("viewerdatacategory")) {
                    Category c = new Category(current);                   
                    categories.add(c);                
                } else if (current.getTagName().equals("viewerdataitem")) {
                    Item i = new Item(current);
                    items.add(i);                
                } else {
                    throw(new JPXMLException("Expecting a valid child of viewerdataitem.  Found:  " +  current.getTagName()));
                }
                current = current.getNextSibling();
            }
            
        }
         
        /**
         * A null name is rejected because toXml writes the name unconditionally.
         */
        Item(String n) {
            if(n == null)
                throw(new NullPointerException());
            
            props = new ArrayList();
            categories = new ArrayList();
            items = new ArrayList();
            name = n;
        }      
        
        /** 
         * @return Name of the Item
         */
        public String getName() {
            return(name);
        }
        
        /**
         * Create a Property with the given information
         * @param pname Property name
         * @param value  Property's value
         * @return Property created
         */
        public Property createProperty(String pname, String value) {
            // Properties are appended, so calling this twice with one name keeps both.
            Property prop = new Property(pname,value);
            props.add(prop);
            return(prop);
        }
        
        /**
         * @return All the properties that the item stores
         */
        public Iterator getProperties() {
            return(props.iterator());
        }
        
        /** 
         * Creates a new category and adds the category to the item
         * @param catname  String name of the category to create
         * @return Category created
         */
        public Category createCategory(String catname) {
            Category ctg = new Category(catname);
            categories.add(ctg);
            return(ctg);
        }
        
        /**
         * @return All the categories that the item stores
         */
        public Iterator getCategories() {
            return(categories.iterator());
        }
        
        /**
         * Children are written grouped as categories, then items, then properties, whatever order
         * they were read in. An item with no children is written as an empty-element tag.
         */
        void toXml(StringBuffer sb) {
            sb.append('<');
            sb.append("viewerdataitem");   
            sb.append(' ');
            
            sb.append("name");
            sb.append("=\"");
            sb.append(Property.escape(name));
            sb.append("\"");

            if((items.size() == 0) && 
               (categories.size() == 0) && 
               (props.size() == 0)) {
                
                sb.append('/');
                sb.append('>');
                sb.append('\n');
            
            } else {
                sb.append('>');
                sb.append('\n');

                Iterator iter = categories.iterator();
                while(iter.hasNext()) {
                    Category c = (Category)iter.next();
                    c.toXml(sb);
                }

                Iterator iter2 = items.iterator();
                while(iter2.hasNext()) {
                    Item i = (Item)iter2.next();
                    i.toXml(sb);
                }
                
                Iterator iter3 = props.iterator();
                while(iter3.hasNext()) {
                    Property p = (Property)iter3.next();
                    p.toXml(sb);
                }

                sb.append('<');
                sb.append('/');
                sb.append("viewerdataitem");
                sb.append('>');
                sb.append('\n');
            }
        }
    }
    
    /** Internal class that defines a Category hierarchy */
    public static class Category{
        /**
         * Items, properties and nested categories are keyed by name in Hashtables. Adding a name
         * that already exists replaces the earlier entry, and a null key cannot be stored.
         */
        private String name = null;
        private Hashtable props = null;
        private Hashtable items = null;
        private Hashtable categories = null;
        
        /**
         * Constructor for Category based on XML node data
         * @param cnode JPXMLNode containing Category data
         * @throws JPXMLException
         */
        Category(JPXMLNode cnode) throws JPXMLException {
            props = new Hashtable();
            items = new Hashtable();
            categories = new Hashtable();
            name = cnode.getAttribute("name");
            if (name == null) {
                throw(new JPXMLException("Expecting value for name but found null."));
            }
            
            JPXMLNode current = cnode.getFirstChild();
            
            while(current != null) {
                if(current.getTagName().equals("viewerdataitem")) {
                    Item i = new Item(current);
                    items.put(i.getName(),i);                
                } else if(current.getTagName().equals("parameter")) {
                    
                    Property p = new Property(current);
                    // A named key is needed for the Hashtable, so an unnamed parameter aborts the
                    // read with a RuntimeException rather than a JPXMLException.
                    if(p.getName() == null)
                      throw(new RuntimeException("Unable to add property to category " + this.getName() + ":  no property name specified."));                    
                    props.put(p.getName(),p);
                    
                } else if (current.getTagName().equals("viewerdatacategory")) {
                    Category Category = new Category(current);                   
                    categories.put(Category.getName(),Category);                
                } else {
                throw(new JPXMLException("Expecting a valid child of viewerdatacategory.  Found:  " +  current.getTagName()));
                }
                current = current.getNextSibling();
            }            
        }
        
        Category(String n) {
            if(n == null)
                throw(new NullPointerException());
            this.name = n;
            items = new Hashtable();
            props = new Hashtable();
            categories = new Hashtable();
        }      
        
        /** 
         * @return Name of the Category
         */
        public String getName() {
            return(name);
        }

        /** 
         * Creates a new Item and adds the Item to this category
         * @param name  String name of the item to create
         * @return Item created
         */
        public Item createItem(String name) {
            // Replaces any item with the same name. A null name fails in the Item constructor with
            // a NullPointerException.
            Item item = new Item(name);
            items.put(name,item);
            return(item);
        }
        
        /**
         * Return an Item based on its name
         * @param name  The name of the item
         * @return The item asked for.  If the item does not exist, null is returned
         */
        public Item getItem(String name) {
           return((Item)items.get(name)); 
        }

        /**
         * Remove an Item based on its name
         * @param name String name
         * @return Item that was removed, or null
         */
        public Item removeItem(String name) {
           return((Item)items.remove(name)); 
        }

        /**
         * Return an enumerator of item names that are in this category
         * @return Enumeration of item names
         */
        public Enumeration getItemNames() {
            // The Enumeration is over the live key set of items, not over a copy.
            return(items.keys());
        }
        
        /**
         * Create a Property with the given information
         * @param pname Property name
         * @param value  Property's value
         * @return Property created
         */
        public Property createProperty(String pname, String value) {
            // Checked here because the name is the Hashtable key. A null value is rejected next,
            // by the Property constructor.
            if(pname == null)
                  throw(new RuntimeException("Unable to add property to category " + this.getName() + ":  no property name specified."));

            Property prop = new Property(pname,value);
            props.put(pname,prop);
            return(prop);
        }
        
        /**
         * Return the property with the given name
         * @param pname name of the property to retrieve
         * @return Property asked for, or null if it doesn't exist
         */
        public Property getProperty(String pname) {
            Property p = (Property)props.get(pname);
            return(p);
        }
        
        /**
         * Return the property's value with the given name
         * @param pname name of the property to retrieve
         * @return Property's value asked for. null returned if the property doesn't exist
         */
        public String getPropertyValue(String pname) {
            Property p = (Property)props.get(pname);
            if(p != null) {
                return(p.getValue());
            }
            return(null);
        }

         /**
         * Return the property's value with the given name
         * @param pname name of the property to retrieve
         * @param defaultValue value returned if the property doesn't exist
         * @return Property's value asked for. defaultValue returned if the property doesn't exist
         */
        public String getPropertyValue(String pname, String defaultValue) {
            Property p = (Property)props.get(pname);
            if(p != null) {
                return(p.getValue());
            }
            return(defaultValue);
        }
                
        /** 
         * Creates a new category and adds the category to the category
         * @param catname  String name of the category to create
         * @return Category created
         */
        public Category createCategory(String catname) {
            Category ctg = new Category(catname);
            categories.put(catname,ctg);
            return(ctg);
        }
        
        /**
         * @return Category based on name
         */
        public Category getCategory(String name) {
            return((Category)(categories.get(name)));
        }
        
        /**
         * @return All the categories that the Category stores
         */
        public Iterator getCategories() {
            // The iterator is over the live values of the Hashtable, in Hashtable order.
            return(categories.values().iterator());
        }
        
        /**
         * Children are written as items, then categories, then properties. Within each group the
         * order follows Hashtable order. A category with no children is written as an
         * empty-element tag.
         */
        void toXml(StringBuffer sb) {
            sb.append('<');
            sb.append("viewerdatacategory");
            sb.append(' ');       
            
            sb.append("name");
            sb.append("=\"");
            sb.append(name);
            sb.append("\"");

            if((items.size() == 0) && 
                    (categories.size() == 0) && 
                    (props.size() == 0)) {

                sb.append('/');
                sb.append('>');
                sb.append('\n');

            } else {
                sb.append('>');
                sb.append('\n');

                Enumeration e = items.elements();
                while(e.hasMoreElements()) {
                    Item c = (Item)e.nextElement();
                    c.toXml(sb);
                }
                
                Enumeration e2 = categories.elements();
                while(e2.hasMoreElements()) {
                    Category c = (Category)e2.nextElement();
                    c.toXml(sb);
                }
                
                Enumeration e3 = props.elements();
                while(e3.hasMoreElements()) {
                    Property p = (Property)e3.nextElement();
                    p.toXml(sb);
                }
                
                sb.append('<');
                sb.append('/');
                sb.append("viewerdatacategory");
                sb.append('>');
                sb.append('\n');
            }
        }
    }    
}
