/*
 * Static helpers for an AWT/Swing console. They walk component trees to find descendants of a
 * given class, locate enclosing windows and frames, and measure or draw text and images in a
 * rectangle using a nine-cell position code. They also resolve Java executable paths, expand
 * %NAME% environment references and handle small string and number tasks. getWidth and draw share
 * stringWidth, so italic text is measured and placed with the same extra width, and draw uses
 * getHeight plus the isTop/isMiddle/isBottom predicates for vertical placement. The static
 * initializer fills combobox_dimensions only in viewer mode, so it stays null otherwise.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.jclass.util.JCStringTokenizer;
import com.klg.dratafen.components.JPComboBox;
import com.klg.dratafen.components.JPFlexIniComboBox;
import com.klg.dratafen.util.OSUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

public class JPUtil {

  /**
   * Position codes number a 3x3 grid row by row, so row = code / 3 and column = code % 3. LEFT,
   * RIGHT, MIDDLE, TOP and BOTTOM reuse grid values rather than adding new ones.
   */
  public static final int TOPLEFT = 0;
  public static final int LEFT = 0;
  public static final int TOPCENTER = 1;
  public static final int TOPRIGHT = 2;
  public static final int RIGHT = 2;
  public static final int MIDDLELEFT = 3;
  public static final int MIDDLECENTER = 4;
  public static final int MIDDLE = 4;
  public static final int MIDDLERIGHT = 5;
  public static final int BOTTOMLEFT = 6;
  public static final int BOTTOMCENTER = 7;
  public static final int BOTTOMRIGHT = 8;
  
  public static final int TOP = 1;
  public static final int BOTTOM = 5;

  /**
   * Values produced by toHorizAlignment; left alignment is reported as LEFT (0), which has no
   * ALIGN_ name.
   */
  public static final int ALIGN_CENTER = 1;
  public static final int ALIGN_RIGHT = 2;

  public static final int LESS_THAN = -1;
  public static final int EQUAL = 0;
  public static final int GREATER_THAN = 1;

  /**
   * Set only when JPApplication.isViewer() holds at class load: twice the preferred width of a
   * fresh JPComboBox, and its height plus 6 pixels.
   */
  public static Dimension combobox_dimensions;

  static{
    if (JPApplication.isViewer()){
      combobox_dimensions = new JPComboBox().getPreferredSize();
      combobox_dimensions.width = combobox_dimensions.width * 2;
      combobox_dimensions.height += 6;
    }
  }
  /**
   * The result has one entry per element; null elements become empty strings instead of "null".
   */
  public static final String [] vectorToStringList (Vector vector){
    String [] sl = new String[vector.size()];
    for (int i = 0 ; i < vector.size(); i++){
      sl[i] = vector.elementAt(i) != null ? vector.elementAt(i).toString(): "";
    }
    return sl;
  }
  /**
    * checks to see if the list contains the passed in item, and if not, it adds it.
    */
  public static void addUnique (List list, Object item){
    if (!list.contains (item)) list.add (item);
  }
  /**
   * This routine will, given a component (demarcating the sub-tree) and a class type
   * find the first occurrence of that instance of that subclass within the sub-tree.
   * @param c the sub-tree container
   * @param classType the Class type
   * @return the Component which is an instanceof that class (and it's instansiation)
   */
  public static Component getChild(Container c, Class classType){

    // Depth-first search that tests the container itself before its children, and descends into
    // each child container before testing the next sibling. The first match in that order is
    // returned, or null if none.
    if(c == null){
      return null;
    }else if(classType.isInstance(c)){
      return c;
    }

    Component[] comps = c.getComponents();

    for(int i = 0; i < comps.length; i++){
      if(comps[i] instanceof Container){
        Component childReturnedByID = getChild((Container)comps[i], classType);
        if (childReturnedByID != null){
          return childReturnedByID;
        }
      }
      if(classType.isInstance(comps[i])){
        return comps[i];
      }
    }
    return null;
  }

  /**
   * Whatever the selected view manager's getListener returns is cast to Component, so a
   * non-Component result throws ClassCastException here.
   */
  public static Component getTopWindowChild (Class classType){
    return (Component)JPConsole.instance.getSelectedViewManager().getListener(classType);
  }

  public static Component getWindowChild (Class classType){
    return JPConsole.instance.getSelectedViewManager().getClassFromAnyTab (classType);
  }

  public static Component[] getChildren(FrameInterface c, Class classType){

    return getChildren((Container)c, classType);

  }
  /**
   * This routine will, given a component (demarcating the sub-tree) and a class type
   * find all the occurrences of that instance of that subclass within the sub-tree.
   * @param c the sub-tree container
   * @param classType the Class type
   * @return the array of Components which belong to that instance/instansiation
   */
  public static Component[] getChildren(Container c, Class classType){

    // Returns null only for a null container; a tree with no matches gives an empty array. The
    // container itself is included when it matches.
    if(c == null)
      return null;

    Vector v = new Vector();

    getChildren(c, classType, v);

    Component[] comps = new Component[v.size()];

    v.copyInto(comps);

    return comps;
  }

  /**
   * Invisible children are skipped along with their whole subtree, but the starting container is
   * checked without regard to visibility. A matching container is added by the recursive call's
   * own first check.
   */
  private static void getChildren(Container c, Class classType, Vector v){

    if(classType.isInstance(c)){
      v.addElement(c);
    }
    Component[]comps = c.getComponents();

    for(int i = 0; i < comps.length; i++){
      if (comps[i].isVisible()){
        if(comps[i] instanceof Container)
          getChildren((Container)comps[i], classType, v);
        else if(classType.isInstance(comps[i]))
          v.addElement(comps[i]);
      }
    }
  }

  /**
   * Unlike getChildren, visibility is ignored and the starting container is never included, even
   * when it matches.
   */
  public static Component[] getAllListeners(Container c, Class classType){
    if(c == null)
      return null;

    Vector v = new Vector();
    getAllListeners(c, c, classType, v);

    Component[] comps = new Component[v.size()];
    v.copyInto(comps);

    return comps;
  }

  private static void getAllListeners(Container root,
                                      Container subtree,
                                      Class classType,
                                      Vector v){

    // The identity test against root is what keeps the starting container out of the result.
    if(subtree != root && classType.isInstance(subtree)){
      v.addElement(subtree);
    }

    Component[]comps = subtree.getComponents();

    for(int i = 0; i < comps.length; i++){
      if(comps[i] instanceof Container){
        getAllListeners(root, (Container)comps[i], classType, v);
      }else if(classType.isInstance(comps[i])){
        v.addElement(comps[i]);
      }
    }
  }

  /**
   * c2 trails one step behind c1 up the parent chain. Example: A inside window B gives iterations
   * (c2=A, c1=B), (c2=B, c1=null), and then B is returned. With no window, c2 takes c1's null and
   * the method returns null; a null argument skips the loop and also yields null.
   */
  public static Window getWindow(Component c){

    Component c1 = c;
    Component c2 = c;

    while (c2 != null){
      if (c2 instanceof Window) break;
      c2 = c1; //the previous value
      if (c1 == null)
        return null;
      c1 = c1.getParent();
    }
    return (Window)c2;
  }

  /**
   * A Dialog whose parent is a Window is replaced by that parent, one level only. A dialog owned
   * by another dialog therefore still ends on a non-Frame and returns null.
   */
  public static Frame getFrame (Component c){

    Window frame = getWindow(c);
    if (frame instanceof Dialog &&
        frame.getParent() instanceof Window)
      frame = (Window)frame.getParent();
    return (frame instanceof Frame ? (Frame) frame : null);
  }

  public static Frame getFrame (FrameInterface c){
    return getFrame((Component)c);
  }

  public static Container getAncestor (Class type, Component c){
    // Returns the nearest ancestor that is an instance of type, or null when none exists.
    return SwingUtilities.getAncestorOfClass (type, c);
  }

  public static int getWidth(Object c, Component display, Font f){
    if(c == null)
      return 0;

    // Images report their own width, which AWT gives as -1 while it is not yet known; JPString
    // measures itself.
    if(c instanceof Image)
      return ((Image)c).getWidth(null);
    else if(c instanceof JPString)
      return ((JPString)c).getWidth(display, f);

    String s = c.toString();

    if (s == null || s.length() == 0)
      return 0;

    FontMetrics fm = display.getFontMetrics(f);

    // if this is a multi-line content (has newlines), return max width +
    // an additional 5 pixel hack if ITALIC

    if (s.indexOf('\n') != -1){

      int searchLoc = 0;
      int maxWidth = 0;
      int index = 0;

      while (true){
        if ((searchLoc = s.indexOf('\n', index)) == -1){
          maxWidth = Math.max (maxWidth, stringWidth (fm, f, s.substring(index, s.length())));
          break;
        }
        else{
          maxWidth = Math.max (maxWidth, stringWidth(fm, f, s.substring(index, searchLoc)));
          if (f.isItalic()) maxWidth += 5;
        }
        index = searchLoc + 1;
      }
      return maxWidth;
    }
    else return stringWidth(fm, f, s);
  }

  private static int stringWidth(FontMetrics fm, Font f, String s){
    // Italic text gets size/3 + 1 extra pixels; for a 12-point italic font, that is 12/3 + 1 = 5.
    return fm.stringWidth(s) + (f.isItalic() ? (f.getSize() / 3) + 1: 0);
  }

  public static int getHeight(Object c, Component display, Font f){
    if(c == null)
      return 0;

    if(c instanceof Image)
      return ((Image)c).getHeight(null);
    else if(c instanceof JPString)
      return ((JPString)c).getHeight(display, f);

    String s = c.toString();

    FontMetrics fm = display.getFontMetrics(f);

    int numLines = getNumLines(s);

    // Height is the line height times the line count. An empty string gives 0, and a trailing
    // newline counts as an extra line.
    return fm.getHeight() * numLines;

  }
  private static int getNumLines(String s){
    // Lines are newlines plus one; "a\nb" gives 2.
    if (s == null || s.length() == 0) return 0;
    int n = 1;
    for (int i = 0; i < s.length(); i++){
      if (s.charAt(i) == '\n')
        n++;
    }
    return n;
  }

  public static File createTempFile(String prefix, String suffix, String dup)
            throws IOException{
    File f = null;
    // dup is used only if it names an existing directory. Otherwise the null directory makes
    // File.createTempFile use the system default temp directory.
    if (dup != null){
      f = new File(dup);
      if (!f.isDirectory())
        f = null;
    }
    return File.createTempFile (prefix, suffix, f);
  }
  // this one specific for <sourceFile>(<lineNumber>*)
  // or <sourceFile>*
  public static String trimNonJavaIdentifierChars (String s){
    if (s == null) return s;
    s = s.trim();
    int i =  s.length() - 1;

    for (; i >= 0; i--){
      char c = s.charAt(i);
      if (c == ')' || c == '(' || c == '*' || c == '.')
        break;

      if (Character.isJavaIdentifierPart (c))
        break;
    }
    return s.substring(0, i + 1);
  }

  public static String getJava2Path (String path){
    String forward = path;

    // A null or blank path falls back to SystemInterface; any other path is returned untrimmed.
    if (forward != null && forward.trim().length() == 0) forward = null;

     if (forward != null) return forward;

    String ret = SystemInterface.GetJava2Path();
    // On Windows, a failure to canonicalize is logged and the raw path is kept.
    if (OSUtilities.isWindows && ret != null){
      try{
        File f = new File (ret);
        ret = f.getCanonicalPath();
      }catch (IOException e){
        Logger.getLogger (JPLogger.GENERAL.getName()).log (Level.WARNING, "JPUtil.getJava2Path: problem canonicalizing path", e);
      }
    }
    return ret;


  }
   public static String getJavaHome (){

     // JAVA_HOME gets bin and the java or java.exe launcher appended. An unset variable yields
     // null on every platform.
     String ret = SystemInterface.getenv ("JAVA_HOME");
    if (OSUtilities.isWindows){
      if (ret != null){
        try{
          File f = new File (ret);
          ret = f.getCanonicalPath();
        }catch (IOException e){
          Logger.getLogger (JPLogger.GENERAL.getName()).log (Level.WARNING, "JPUtil.getJavaHome: problem canonicalizing path", e);
        }
        ret = ret + File.separator +"bin" + File.separator +"java.exe";
      }
    }else{
      if (ret != null){
        ret = ret + File.separator +"bin" + File.separator +"java";
      }
    }

    return ret;
   }
  public static void sort (Vector v, Comparator c){
    Collections.sort (v, c);
  }
  /**
   * The comparator receives boxed Integer indices 0..size-1, not elements of v, so it must look
   * elements up itself. Arrays.sort on objects is stable, so equal elements keep index order. A
   * null or empty vector returns null.
   */
  public static int [] sortIndices (Vector v, Comparator c){
    if (v == null || v.size() == 0) return null;
    int size = v.size();
    Object [] a = new Object[size];
    for (int i = 0; i < size; i++){
      a [i] = i;
    }
    Arrays.sort (a, c);
    int [] ret = new int [size];
    for (int i = 0; i < size; i++){
      ret[i] = ((Integer)a[i]).intValue();
    }
    return ret;

  }
  /**
   * Example: BOTTOMRIGHT (8) maps to ALIGN_RIGHT (2), and MIDDLELEFT (3) maps to LEFT (0). Codes
   * outside the grid also map to LEFT.
   */
  public static int toHorizAlignment (int position){
    return (isCenter (position) ? ALIGN_CENTER :
           (isRight (position) ? ALIGN_RIGHT : LEFT));
  }
  static boolean isRight (int position){
    return (position == RIGHT ||
            position == MIDDLERIGHT ||
            position == BOTTOMRIGHT);
  }
  static boolean isCenter (int position){
    return (position == TOPCENTER ||
            position == MIDDLECENTER ||
            position == BOTTOMCENTER);
  }
  static boolean isTop (int position){
    return (position == TOPLEFT ||
            position == TOPCENTER ||
            position == TOPRIGHT);

  }
  static boolean isMiddle (int position){
    return (position == MIDDLELEFT ||
            position == MIDDLECENTER ||
            position == MIDDLERIGHT);

  }
  static boolean isBottom (int position){
    return (position == BOTTOMLEFT ||
            position == BOTTOMCENTER ||
            position == BOTTOMRIGHT);

  }
  /**
   * Synchronized on the class, so only one thread draws through this method at a time. Images go
   * to the top-left corner of bounds whatever the alignment; JPString draws itself with the
   * horizontal part only.
   */
  public synchronized static void draw (Component display, Graphics g, Object c, int align,
    Rectangle bounds){

    if(c == null) return;

    int horizAlign = toHorizAlignment (align);
    if(c instanceof JPString){
      ((JPString)c).draw(display, g, bounds, horizAlign);
      return;
    }else if(c instanceof Image){
      g.drawImage((Image)c, bounds.x, bounds.y, null);
      return;
    }

    String s = c.toString();

    if (s == null || s.length() == 0)
      return;

   FontMetrics fm = g.getFontMetrics();
    Font f = g.getFont();
     int fontHeight = fm.getHeight();
     int descent = fontHeight - fm.getAscent();
     // fontHeight - descent equals the ascent, so y starts at the first line's baseline at the top
     // of bounds.
     int y = bounds.y + fontHeight - descent;
     int x = 0;
     // vertical placement uses the original position, not the horizontal alignment
     int height = isTop (align) ? 0 : getHeight(s, display, f);
     // Example: bounds height 40 and two lines of height 15 give text height 30. Bottom shifts the
     // baseline by 10 and middle by 5.
     if (isBottom (align))
       y += bounds.height - height;
     else if (isMiddle (align))
       y += (bounds.height - height) / 2;

    // Each line is placed separately with the italic-aware width, so centred and right-aligned
    // lines line up per line. Text wider than bounds gives a negative x and starts left of
    // bounds.x.
    if (s.indexOf('\n') != -1){
      int searchLoc = 0;
      int index = 0;
      while (true){
        if ((searchLoc = s.indexOf('\n', index)) == -1){

          String line = s.substring(index, s.length());

          if(horizAlign == ALIGN_CENTER)
            x = (bounds.width - stringWidth(fm, f, line)) / 2;
          else if(horizAlign == ALIGN_RIGHT)
            x = (bounds.width - stringWidth(fm, f, line));

          g.drawString(line, bounds.x + x, y);
          break;
        }
        else{
          String line = s.substring(index, searchLoc);
          if(horizAlign == ALIGN_CENTER)
            x = (bounds.width - stringWidth(fm, f, line)) / 2;
          else if(horizAlign == ALIGN_RIGHT)
            x = (bounds.width - stringWidth(fm, f, line));

          g.drawString(line, bounds.x + x, y);
          y += fontHeight;
        }
      index = searchLoc + 1;
      }
    return;
    }
    if(horizAlign == ALIGN_CENTER)
      x = (bounds.width - stringWidth(fm, f, s)) / 2;
    else if(horizAlign == ALIGN_RIGHT)
      x = (bounds.width - stringWidth(fm, f, s));

    g.drawString(s, bounds.x + x, y);
  }
  /**
   * total ordering of ints
   */
  public static int compare (int n1, int n2){
    // Widening to long keeps the subtraction from overflowing; Integer.MIN_VALUE - 1 would wrap in
    // int arithmetic.
    return compare ((long)n1, (long) n2);
  }
  public static int compare (long n1, long n2){
    long n =  n1 - n2;

    if (n < 0) return LESS_THAN;
    if (n > 0) return GREATER_THAN;
    return EQUAL;

  }
  /**
   * A NaN argument makes both tests false, so EQUAL is returned.
   */
  public static int compare (double d1, double d2){
    double d =  d1 - d2;
    if (d < 0) return LESS_THAN;
    if (d > 0) return GREATER_THAN;
    return EQUAL;
  }
  /**
   * Index k holds k spaces, so pad can only add 1 to 5 leading spaces.
   */
  static final String [] spaces = {
    "", " ", "  ", "   ", "    ", "     "};
  public static String pad (String s){
    return pad (s, 6);
  }
  /**
   * Left-pads to width w only when the shortfall is 1..5. pad("ab") gives four spaces plus "ab",
   * while a shortfall of 6 or more returns s unchanged. A null s throws NullPointerException.
   */
  public static String pad (String s, int w){
    int len = s.length();
    if (len < w && (w - len) < spaces.length && w > 0)
      return spaces[w - len]+s;
    return s;
  }
  static final String[] default_filters = {"*"};

  /**
   * An exact match on the sentinel resets the combo to the single "*" filter and reports that the
   * line was consumed.
   */
  public static boolean checkClearAllFilters(JPFlexIniComboBox combo, String line){
    if(line != null && line.compareTo("DRATAFEN_CLEAR_ALL") == 0){
      combo.setItems (default_filters);
      return true;
    }
    return false;
  }

  public static String getExtension(File f){
    if(f != null){
      String fn = f.getName();
      int pos = fn.lastIndexOf('.');
      // pos > 0 rejects names that only start with a dot, and the upper bound rejects a trailing
      // dot. "Archive.TAR.GZ" yields "gz".
      if(pos > 0 && pos < (fn.length() - 1)){
        return fn.substring(pos+1).toLowerCase();
      }
    }

    return null;
  }

  public static String appendToPath(String path, String append_to){

    if( append_to != null && append_to.length() > 0 ){
      if( path != null && path.length() > 0 ){
        // Joined with the platform path separator; an empty or null append_to returns path
        // unchanged, which may itself be null.
        path = path + System.getProperty("path.separator") + append_to;
      }else {
        path = "" + append_to;
      }
    }
    return path;
  }

  public static String getDirectory(String _dir, boolean doublequotes){

    String dir = _dir;

    // One trailing backslash is stripped unless the string is a drive root such as "C:\". Example:
    // "C:\tmp\" becomes "C:\tmp", quoted if asked. Roots and one-character strings are returned
    // unquoted.
    if(dir.length() > 1 && !dir.endsWith(":\\")){
      if( dir.endsWith("\\")){
        dir = dir.substring(0, dir.length() - 1);
      }
      if( doublequotes ){
        dir = "\"" + dir + "\"";
      }
    }
    return dir;

  }

  public static boolean isDirectory(String full_path, String default_path){

    String dir = null;

    // Only full_path is expanded with translate; default_path is used as given.
    if( full_path.length() > 0 ){
      dir = getDirectory(JPUtil.translate(full_path), false);
    }
    else {
      dir = default_path;
    }
    File f = new File(dir);
    return f.isDirectory();

  }

  public static String translate(String str){

    int lastLoc = 0;

    // The appended space is part of the text that is tokenized, so "50%" comes back as "50% ".
    if(str.endsWith("%"))
      str += " ";

    int numPercents = 0;

    while(true){
      lastLoc = str.indexOf("%", lastLoc);

      if(lastLoc == -1)
        break;

      lastLoc++;
      numPercents++;

    }

    // Counting first lets the loop tell an unmatched final '%' (count reached on a literal-text
    // token) from a %NAME% pair.
    if(numPercents == 0)
      return str;

    StringBuffer sb = new StringBuffer();
    JCStringTokenizer st = new JCStringTokenizer(str);
    st.setEscapeChar((char)0);

    int n = 0;

    // Tokens split on '%' alternate between literal text and names, and n counts tokens consumed.
    // When n reaches numPercents at a literal token, the lone '%' and the rest of the string are
    // copied as they are.
    while(st.hasMoreTokens()){
      String tmp = st.nextToken('%');
      n++;
      if(tmp != null)
        sb.append(tmp);
      if(!st.hasMoreTokens()){
        if(numPercents == n){
          sb.append("%");
        }
        break;
      }
      if(numPercents == n){
        sb.append("%");
        sb.append(st.nextToken('%'));
        break;
      }else{
        tmp = st.nextToken('%');
        n++;
        if(tmp != null){
          String value = SystemInterface.getenv(tmp);
          // Unset names fall back to user.dir for WORKING_DIR; any other unset name is kept as
          // %NAME%.
          if(value == null){

            if(tmp.equals("WORKING_DIR")){
              tmp = System.getProperty("user.dir");
              sb.append(tmp);
              continue;
            }
            sb.append("%");
            sb.append(tmp);
            sb.append("%");
            continue;
          }
          sb.append(value);
        }
      }
    }

    return sb.toString();
  }

  public static String getHtmlTooltip(String text){
    if (text == null) return null;

    String tooltiptext = text;
    // One trailing newline is dropped so the tooltip does not end in an empty <br> line.
    if (tooltiptext.endsWith("\n")){
      tooltiptext = text.substring (0, text.length() - 1);
    }
    // Escaping runs before newlines become <br>, so the inserted tags are not escaped. "a<b\nc"
    // becomes "<html>a&lt;b<br>c</html>".
    tooltiptext = JPUtil.replaceSpecialHTMLchars(tooltiptext).replaceAll("(\n)", "<br>");
    tooltiptext = "<html>" + tooltiptext + "</html>";
    return tooltiptext;

  }

  /**
   * The ampersand must be replaced first; otherwise the ampersands in "&lt;" and "&gt;" would be
   * escaped again.
   */
  public static String replaceSpecialHTMLchars(String str){
    return str.replaceAll("\\x26", "&amp;")
              .replaceAll("\\x3c", "&lt;")
              .replaceAll("\\x3e", "&gt;");
  }

  public static void writeLine (BufferedWriter bw, String s){

    // A null s writes just the line break. IO errors are logged, not thrown, so callers cannot
    // detect a failed write.
    try{
      if (s != null) bw.write (s, 0, s.length());
      bw.newLine();
    }catch (IOException e){
      Logger.getLogger (JPLogger.GENERAL.getName()).log (Level.WARNING,
        "failed to write to file: " + bw.toString(), e);
    }
  }
  public static String removeMnemonic (String text, AbstractButton button){
    // Only the first '&' counts, and only if a character follows it; that character becomes the
    // mnemonic and the '&' is removed. "Save && Exit" becomes "Save & Exit" with '&' as the
    // mnemonic.
    int mnenomic_index = text.indexOf('&');
    if (mnenomic_index != -1 && mnenomic_index < text.length() - 1){
      button.setMnemonic (text.charAt(mnenomic_index + 1));
      if (mnenomic_index > 0)
        text = text.substring (0, mnenomic_index) + text.substring(mnenomic_index + 1, text.length());
      else
        text = text.substring (1, text.length());
    }
    return text;
  }

  public static String removeMnemonic (String text){
    // Same text handling as the overload above, without setting any mnemonic.
    int mnenomic_index = text.indexOf('&');
    if (mnenomic_index != -1 && mnenomic_index < text.length() - 1){
      if (mnenomic_index > 0)
        text = text.substring (0, mnenomic_index) + text.substring(mnenomic_index + 1, text.length());
      else
        text = text.substring (1, text.length());
    }
    return text;
  }
  public static String getFormattedDate(long startTime){
      DateFormat sdf = null;
      // The value is treated as elapsed milliseconds and formatted in GMT, so no zone offset is
      // added. Under one hour, 65,432 ms gives "01:05:432". Days are not shown, so 25 hours prints
      // as "01:00:00:000".
      if(startTime < 3600000){
        sdf = new SimpleDateFormat("mm:ss:SSS");
      }else{
        sdf = new SimpleDateFormat("HH:mm:ss:SSS");
      }
      sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

      return sdf.format(new Date(startTime));
  }
}
