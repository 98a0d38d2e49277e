package com.klg.dratafen;

import com.klg.dratafen.messages.MethodInfoMsg;

import java.util.Vector;

/** The JPMethod is an information holder for a method, which may be
  a regular method, the root node, or a grouped method node.
 */
 public class JPMethod {

  /** Name representation constants
      This is from least to most complete. The class constants can
      be "or"ed with the signature constants. CLASS and SIGNATURE
      together produce a fully qualified method name.
  */
  public static final int PLAIN = 0;
  /**
   * Bits 0 and 1 choose the class part; bits 2 and 3 choose the signature part.
   */
  public static final int CLASS = 1;
  public static final int SHORT_CLASS = 2;
  /**
   * Setting both class bits gives 3, which is not CLASS, so the short class name is used.
   */
  public static final int CLASS_MASK = CLASS | SHORT_CLASS;

  public static final int SIGNATURE = 4;
  public static final int SHORT_SIGNATURE = 8;
  public static final int SIGNATURE_MASK = SIGNATURE | SHORT_SIGNATURE;

  /**
   * FULL is 5: the long class name plus the full signature.
   */
  public static final int FULL = CLASS | SIGNATURE;

  /** The name used for the root node
  */
  public static final String ROOT_NAME = ".Root.";
  /** The value returned for an invalid methods start and num lines */
  public static final int INVALID_ID = -1;

  /** String for grouped children */
  private static final String GROUPED_CHILDREN;

  static {
    // Loaded once at class initialisation. adjustNameForGrouped uses it as the display name.
    GROUPED_CHILDREN = JPResourceManager.getInstance().getString("GroupedChildren");
  }

  /** The name of this method */
  protected String name;

  /** The full function signature */
  protected String signature;
  /** The short function signature */
  protected String short_signature;
  /** The short name of this method's class */
  protected String short_clazz_name;
  /** This method's class */
  protected JPClass clazz;
  /** Whether or not this method is a grouped method. */
  protected boolean groupedMethod;
  /** The id of the method with the associated klass */
  public long id;
  /** The line number of this method's start. It will be INVALID_ID (-1)
    for methods with no ULS. */
  protected int start_line = INVALID_ID;
  /** The number of lines in this method. It will be INVALID_ID (-1)
    for methods with no ULS. A method with ULS lies within
    start_line + num_lines lines of start_line. */
  protected int num_lines = INVALID_ID;
  /** The node type. This is used to differentiate method tree
    display nodes, e.g. grouped, regular, etc.
  */
  protected int node_type;
  /** The node for this method. This holds a Viewer display node. This is
    of the Object type so that classes at this level don't have to refer
    to the viewer directly. This node is used to discover currently
    displayed nodes. */
  public Object node = null;

  /** Initial constructor
      This is meant to be a root or grouped constructor
  */
  public JPMethod(long method_id, String t_name, JPClass t_clazz, boolean is_root) {
    clazz = t_clazz;

    id = method_id;

    if (is_root) {
      // Root node
      name = ROOT_NAME;
      // Node types set here are 3 for the root and 2 for grouped nodes; regular methods use 0. The
      // signature stays null.
      node_type = 3;
    }
    else {
      // Grouped node, enclosed in periods
      name = '.' + t_name + '.';
      node_type = 2;
    }
  }

  /** Entry constructor for MethodInfoMsg objects
      Note the use of 'name' from the MethodInfoMsg. This
      differs from the use of 'name' in the entry constructor
      above.
  */
  public JPMethod(final JPClass t_klass, MethodInfoMsg msg) {
    clazz = t_klass;

    // Save the id
    id = msg.method_id;

    // A method is regular only for a known, non-root class. Otherwise the root method id makes a
    // root node, and anything else a grouped node.
    if (t_klass != null && t_klass.id != ProgramRunInfo.ROOTCLASS_ID.longValue()) {
      // Regular method, assign with no adjustment
      name = msg.name;
      node_type = 0;
    }
    else if (id == ProgramRunInfo.ROOTMETHOD_ID.longValue()) {
      // The root method
      name = ROOT_NAME;
      // The root method is always stored with id 0.
      id = 0L;
      node_type = 3;
    }
    else {
      // Grouped node, enclosed in periods
      name = '.' + msg.name + '.';
      node_type = 2;
    }

    // The signature must be translated...
    signature = signatureToString(msg.signature);
  }

  /**
   * signatureToString throws ClassFormatError unless t_signature starts with '('.
   */
  public JPMethod(JPClass klass, long t_id, String t_name, String t_signature) {
    clazz = klass;
    id = t_id;
    name = t_name;
    node_type = 0;

    signature = signatureToString(t_signature);

  }

  public void setNodeType(int new_type) {
    node_type = new_type;
  }
  /** Get the method's ID */
  public final long getID() {
    return id;
  }
  /** Get my class */
  public final JPClass getClazz() {
    return clazz;
  }
  /** Get the name for this method
    This is the method's name with no package prefixes and
    no function signature.
    <p>
    Root and grouped nodes have names enclosed in periods.
  */
  public final String getName() {
    return name;
  }
  /** Get the signature for this method
    The signature may contain fully qualified class names.
  */
  public final String getSignature() {
    return signature;
  }
  /** Indicates whether or not this method is a child of grouped methods */
  public boolean isGrouped() {
    return groupedMethod;
  }
  /** Get the start line */
  public final int getStartLine() {
    return start_line;
  }
  /** Get the num lines */
  public final int getNumLines() {
    return num_lines;
  }

  public void setStartLine(int new_start_line) {
    start_line = new_start_line;
  }

  public void setNumLines(int new_num_lines) {
    num_lines = new_num_lines;
  }

  /** Adjust the grouped name
  */
  public void adjustNameForGrouped() {
    name = GROUPED_CHILDREN;
    groupedMethod = true;
  }

  /** Get the node type */
  public int getNodeType() {
    return node_type;
  }

  /** Check if this method contains the given line */
  public final boolean containsLine(int line) {
    // This is a half-open range: start 10 with 5 lines covers lines 10 through 14. An INVALID_ID
    // count of -1 contains no line.
    line -= start_line;

    return (line >= 0 && line < num_lines);
  }

  /** Get the name in the given format.
      This is simply a single method that will produce one of the
      various method formats.
      @param mode The format of the name you want returned
  */
  public final String getName(int mode) {
    // Root-class and grouped names are returned as they are, whatever the mode.
    if (clazz == null || clazz.id == ProgramRunInfo.ROOTCLASS_ID.longValue()) {
      // handle the root method differently.
      return name;
    }

    // check for grouped methods
    if (groupedMethod) {
      return name;
    }

    StringBuffer buf = new StringBuffer();

    // Get the class component name
    int ndx = mode & CLASS_MASK;
    // The short class name is computed on first use and cached.
    if (ndx != PLAIN) {
      if (ndx == CLASS) {
        buf.append(clazz.name);
      }
      else {
        if (short_clazz_name == null)
          short_clazz_name = clazz.getShortName();

        buf.append(short_clazz_name);
      }
      buf.append('.');
    }

    buf.append(name);

    // Get the signature component
    ndx = mode & SIGNATURE_MASK;
    // For the signature "java.util.Map, int", SIGNATURE appends "(java.util.Map, int)" and
    // SHORT_SIGNATURE appends "(Map, int)".
    if (ndx != PLAIN) {
      buf.append('(');
      if (ndx == SIGNATURE) {
        buf.append(signature);
      }
      else {
        if (short_signature == null)
          short_signature = getShortSignature();

        buf.append(short_signature);
      }
      buf.append(')');
    }


    // return the result
    return buf.toString();
  }
  /** Get the full name
    The full name is formed using the class name and the long form
    of the signature.
  */
  public final String getFullName() {
    return getName(FULL);
  }

  /** Get the name including the class name
  */
  public final String getClassName() {
    return getName(CLASS);
  }

  /** Get the plain name
    @params short_signature Whether or not to include the signature
  */
  public final String getPlainName(boolean short_signature) {
    // true appends the full signature, not the short one.
    if (short_signature)
      return getName(SIGNATURE);
    else
      return getName(PLAIN);
  }

  /** Get the short name
    @params short_signature Whether or not to return the short signature
  */
  public final String getShortName(boolean short_signature) {
    if (short_signature)
      return getName(SHORT_CLASS | SHORT_SIGNATURE);
    else
      return getName(SHORT_CLASS);
  }

  /** Get the short signature
  */
  public final String getShortSignature() {

    // Keeps the last dot-separated piece of each argument, so "java.util.Map, int" becomes "Map,
    // int".
    if (signature == null || signature.length() == 0) {
      return "";
    }

    StringBuffer buf = new StringBuffer();

    // Get the signature arguments
    arguments = stringTokens(signature, ", ", arguments);
    int size = arguments.size();


    // Iterate through the arguments
    for (int i=0; i < size; i++) {

      // Get the argument parts
      arg_parts = stringTokens((String)arguments.elementAt(i), ".", arg_parts);
      int length = arg_parts.size();

      // if length of the arg_parts is more than zero
      if (length > 0) {

        // The shortened argument is the very last piece
        String arg = (String)arg_parts.elementAt(length - 1);
        // append the arg to the buffer
        buf.append(arg);

        // Append a comma if not an index to the last entry
        if (i != size - 1)
          buf.append(", ");

      }
    }

    return buf.toString();
  }

  // reusable working vectors for short signature method
  private static Vector arguments = null;
  /**
   * Shared by every getShortSignature call, and replaced whenever stringTokens returns a fresh
   * vector.
   */
  private static Vector arg_parts = null;

  /** Tokenize the given string with the given separator string
    @param str The string to tokenize
    @param sep The separator to use
    @param tokens The vector should be null. A new vector will
           be created. The same vector will be cleared and
           used for all subsequent calls. It must be saved
           to be passed in on the next call.
  */
  private static Vector stringTokens(String str, String sep, Vector tokens) {
    // Null or empty input returns a fresh empty vector and leaves tokens untouched.
    if (str == null) {
      return new Vector();
    }
    else if (sep == null) {
      return new Vector();
    }
    else if (str.length() == 0) {
      return new Vector();
    }
    else if (sep.length() == 0) {
      return new Vector();
    }
    // Create a new vector if not presented with a valid one
    if (tokens == null) {
      tokens = new Vector();
    }
    else {
      tokens.removeAllElements();
    }

    int pos = 0;
    int start = 0;
    int sep_len = sep.length();

    // Only a trailing separator is dropped: "a, , b" gives "a", "", "b", and ", a" gives "", "a".
    while ((pos = str.indexOf(sep, pos)) != -1) {
      // Add the substring from start to pos to the vector
      tokens.addElement(str.substring(start, pos));

      // Move forward
      pos = pos + sep_len;
      start = pos;
    }

    // If the start is less than the length of the original string,
    // add the rest. This guarantees that strings ending in a seperator
    // don't generate an extra token.
    if (start < str.length()) {
      tokens.addElement(str.substring(start));
    }

    // Return the resulting vector
    return tokens;
  }

  /** Two JPMethod objects are equal if their ids are equal. */
  public boolean equals(Object other) {
    // Only ids are compared, so methods of different classes with equal ids are equal.
    if (other instanceof JPMethod) {
      return (id == ((JPMethod)other).id);
    }
    else {
      return false;
    }
  }

  public int hashCode() {
    return (int)(id ^ (id >>> 32));
  }

  public String toString() {
    // invoke the full name
    return getName(FULL) + ", id=" + id;
  }

  /** Creates a new JPMethod array based on this one
    @param other The array to copy
    @param size How many methods to copy
  */
  public static final JPMethod [] copy(JPMethod [] other, int size) {

    // Returns the same array when it is large enough. Otherwise a new array of the given size
    // receives the old elements, e.g. 4 copied into 6.
    if (other != null && size <= other.length)
      return other;

    JPMethod [] old_methods = other;
    // Create a new add_methods array the size we need
    other = new JPMethod[size];

    // If there were previous methods, move them into the larger array.
    if (old_methods != null) {
      System.arraycopy(old_methods, 0, other, 0, old_methods.length);
    }

    return other;
  }
  /** Convert a full method signature (with leading parenthesis) to a return type */
  public final static String signatureToReturnType(String sig) {
    // First get the parameter signatures
    int last_paren_index = sig.lastIndexOf(')');
    // Parses what follows the last ')', so "(I)V" gives "void". No ')' or a malformed type gives
    // "".
    if (last_paren_index > 0) {
      try {
        return primitiveSignatureToString(sig.substring(last_paren_index + 1));
      }
      catch(ClassFormatError cfe) {}
      catch(InternalError ie) {}
      catch(StringIndexOutOfBoundsException sioobe) {}
    }

    return "";
  }

  /** Convert a function signature into the corresponding parameter list
    @param sig The signature to translate. Currently, it must be a method signature only,
    and not a regular function signature (no return type). This can be changed later.
  */
  public final static String signatureToParameter(String sig) {
    // Malformed signatures give "" instead of an error.
    try {
      return signatureToString(sig);
    }
    catch(ClassFormatError cfe) {}
    catch(InternalError ie) {}
    catch(StringIndexOutOfBoundsException sioobe) {}

    return "";
  }

  // Number of consumed characters when parsing a signature
  private static int consumed_chars;

  /**
  * Converts a method signature into a human readable parameter list.
  * @param sig A method signature, starting with the '(' token
  *
  * @exception ClassFormatError If the signature is malformed
  */
  public final static String signatureToString(String sig) {

    StringBuffer type = new StringBuffer();

    // For example, "(IJ[B)V" becomes "int, long, byte[ ]". The return type after ')' is ignored.
    if(sig.charAt(0) != '(')
      throw new ClassFormatError("Invalid method signature: " + sig);

    // start at 1, because we've skipped the initial paren
    for(int index = 1; sig.charAt(index) != ')'; index += consumed_chars) {
      // append a comma if there is more than one parameter
      if (index > 1)
        type.append(", ");

      // consumed_chars, set by this call, advances index to the next parameter.
      type.append(primitiveSignatureToString(sig.substring(index)));
    }

    return type.toString();
  }

  static final String primitiveSignatureToString(String signature) {
    // Static and overwritten by every nested call, so the array case keeps its own count in full
    // before recursing.
    consumed_chars = 1; // Default

    switch(signature.charAt(0)) {
      case 'B' : return "byte";
      case 'C' : return "char";
      case 'D' : return "double";
      case 'F' : return "float";
      case 'I' : return "int";
      case 'J' : return "long";

      case 'L' : { // Full class name
          int index = signature.indexOf(';'); // Look for closing ';'

          if(index < 0)
            throw new InternalError("Invalid signature: " + signature);

          // In "Ljava/lang/String;" the ';' is at 17, so 18 characters are consumed.
          consumed_chars = index + 1; // "Lblabla;" `L' and `;' are removed

          return JPClass.shortenName(signature.substring(1, index));
      }

      case 'S' : return "short";
      case 'Z' : return "boolean";

      case '[' : { // Array declaration
          StringBuffer brackets = new StringBuffer(); // Accumulate []'s
          int n;

          // Count opening brackets and look for optional size argument
          for(n=0; n < signature.length() && signature.charAt(n) ==
               '['; n++) {
            brackets.append('[');

            // A size may follow a bracket, so "[10I" becomes "int[10]". Without one, the brackets
            // hold a space.
            n++;
            char c = signature.charAt(n);
            if (Character.isDigit(c)) {
              StringBuffer size = new StringBuffer();
              while (Character.isDigit(c)) {
                size.append(c);
                n++;
                c = signature.charAt(n);
              }
              brackets.append(size);
            }
            else {
              brackets.append(' ');
            }
            // Steps back so the loop's n++ lands on the next character.
            n--;

            brackets.append(']');
          }

          int full = n;

          StringBuffer type = new StringBuffer();
          // Recursively grab array element type
          String local_type = primitiveSignatureToString(signature.substring(n));
          // Add in the count to the types consumed count
          full += consumed_chars;

          type.append(local_type);

          type.append(brackets);


          consumed_chars = full; // Complete string consumed

          return type.toString();
      }

      case 'V' : return "void";

      // Unknown type characters throw ClassFormatError, which signatureToReturnType and
      // signatureToParameter turn into "".
      default  :
        throw new ClassFormatError("Invalid signature: " +
                                    signature);
    }
  }

 }
