package com.klg.dratafen.wizard;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.RunSettings;
import com.klg.dratafen.integration.JPIntegrate;
import com.klg.dratafen.integration.JPRunner;
import com.klg.dratafen.wizard.table.TableDialog;
import com.obnero.integration.Configuration;
import com.obnero.integration.Module;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Provides a library of static methods that are useful in DrataFen dialog settings.
 */
public class Utils {
    /**
     * Shared by every add call given null insets, so this instance must not be modified.
     */
    private static Insets defaultInsets = new Insets(2, 2, 2, 2);
    public static final String OVERRIDES_MESSAGE;
    public static final String OVERRIDES_PLURAL_MESSAGE;
    public static final String OVERRIDEN_MESSAGE;
    
    static {
        JPResourceManager jprm = JPResourceManager.getInstance();
        OVERRIDES_MESSAGE = jprm.getString("overrides");
        OVERRIDES_PLURAL_MESSAGE = jprm.getString("overridesPlural");
        OVERRIDEN_MESSAGE = jprm.getString("overridden");
    }
    
    /**
     * Adds a component to the given panel with a grid bag layout set.
     * 
     * @param component JComponent The component to add.
     * @param panel JPanel The panel to which the component is to be added.
     * @param x int The upper left x position for the component.
     * @param y int The upper left y position for the component.
     * @param w int The width of the component.
     * @param h int The height of the component.
     * @param fill int The field which the component fills. One of GridBagConstraints.
     * VERTICAL/HORIZONTAL/etc.
     * @param insets Insets The insets with which to layout the component.
     * @param wx double The weightx of the component.
     * @param wy double The weighty of the component.
     * @param anchor int The side of the space the component is to anchor. One of GridBagConstraints.EAST/NORTHEAST/CENTER/etc.
     */
    public static final void add(JComponent component, JPanel panel,  int x, int y, int w, int h, int fill, Insets insets, double wx, double wy, int anchor ) {
        // The panel must already use a GridBagLayout or the cast fails. Internal padding is fixed
        // at 1 pixel in each direction.
        GridBagLayout gb = (GridBagLayout)panel.getLayout();
        Insets shim = insets != null ? insets : defaultInsets;
        GridBagConstraints c = new GridBagConstraints( x, y, w, h, wx, wy, anchor, fill, shim, 1, 1 );
        gb.setConstraints( component, c );
        panel.add( component );
    }
    
    /**
     * Adds a component to the given panel with a grid bag layout set,
     * anchored to the east.
     * 
     * @param component JComponent The component to add.
     * @param panel JPanel The panel to which the component is to be added.
     * @param x int The upper left x position for the component.
     * @param y int The upper left y position for the component.
     * @param w int The width of the component.
     * @param h int The height of the component.
     * @param fill int The field which the component fills. One of GridBagConstraints.
     * VERTICAL/HORIZONTAL/etc.
     * @param insets Insets The insets with which to layout the component.
     * @param wx double The weightx of the component.
     * @param wy double The weighty of the component.
     */
    public static final void add(JComponent component, JPanel panel,  int x, int y, int w, int h, int fill, Insets insets, double wx, double wy ) {
        add( component, panel, x, y, w, h, fill, insets, wx, wy, GridBagConstraints.EAST );
    }
    
    /**
     * Returns the URL of the given resource.
     * 
     * @param resource String The resource to return.
     * @return URL The URL or null if not found.
     */
    static public URL getURL( String resource ) {
        // Looks the resource up through the system class loader rather than this class's loader.
        return resource != null ? ClassLoader.getSystemResource( resource ) : null;
    }
    
    /**
     * Sets the page on the JEditorPane to be the URL, or puts a
     * message in the FINE log if it is unsuccessful.
     *
     * @param pane JEditorPane The editor pane that is to be set.
     * @param url URL The url that the pane should be set with.
     */
    public static void setPage(JEditorPane pane, URL url){
        try{
            pane.setPage(url);
        } catch(IOException io){
            Logger log = Logger.getLogger(JPLogger.GENERAL.getName());
            log.log(Level.FINE, "can't set page: "+url, io);
        }
    }
    
    /**
     * Gets the extension of a file.
     *
     * @param f File The file whose extension is to be found.
     * @return String The extension of a file, or null if none.
     */
    public final static String getExtension(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');
        
        if (i == -1) {
            ext = null;
        } else {
            ext = s.substring(i);
        }
        return ext;
    }
    
    /**
     * Sets the location of the given dialog relative to the given component, adjusting
     * it horizontally and vertically by the given amounts.
     *
     * @param dialog JDialog The dialog to set the location on.
     * @param comp Component The component relative to which the dialog should be placed.
     * @param deltaX int The x co-ordinate to use.
     * @param deltaY int The y co-ordinate to use.
     */
    public static void setLocationRelativeTo(JDialog dialog, Component comp,
    int deltaX, int deltaY) {
        dialog.setLocationRelativeTo(comp);
        
        Point pos = dialog.getLocation();
        Point buttonpos = comp.getLocationOnScreen();
        Dimension componentsize = comp.getSize();
        deltaX = deltaX + (pos.x - buttonpos.x - componentsize.width);
        deltaY = deltaY + (pos.y - buttonpos.y - componentsize.height);
        pos.x = pos.x + deltaX;
        pos.y = pos.y + deltaY;
        dialog.setLocation(pos);
    }
    
    /**
     * Computes the width of an 'n' given the component's current font metrics.
     *
     * @param comp JComponent The component whose font's enspace is to be returned.
     * @return int The enspace.
     */
    public static int enSpace(JComponent comp) {
        FontMetrics fm = comp.getFontMetrics(comp.getFont());
        
        return fm.charWidth('n');
        
    }
    
    /**
     * This method adjusts the contrast of a color by darkening or
     * lightening the color.  If the luminance of the color is greater
     * than 0.5 we decrease the luminance, else we increase the luminance.
     *
     * @see java.awt.Color
     * @param color The base color
     * @param amount The amount to change the color luminance
     */
    public static Color adjustContrast(Color color, float amount) {
        float[] hsb = new float[3];
        Color.RGBtoHSB( color.getRed(),color.getGreen(), color.getBlue(),hsb );
        if ( hsb[2] > 0.5 ) {
            // if brightness greater than 0.5 darken
            hsb[2] = Math.max( 0.00f, hsb[2] - amount );
        } else {
            // lighten
            hsb[2] = Math.min( 1.0f, hsb[2] + amount );
        }
        return Color.getHSBColor( hsb[0], hsb[1], hsb[2] );
    }

    /**
     * Returns the list of registered app servers.
     * 
     */
    public static Module[] getAppServers() {
        return JPIntegrate.getInstance().getAppServers();
    }
    
    /**
     * Returns the list of registered app servers' names.
     * 
     */
    public static String[] getAppServerVisibleNames() {
        return JPIntegrate.getInstance().getAppServerVisibleNames();
    }
    
    public static Module getModuleFromName(String moduleName) {
        return JPIntegrate.getInstance().getClosestModuleFromName(moduleName);
    }

    public static Configuration getConfigurationFromName(String configurationName) {
        return JPRunner.getConfigurationFromName(configurationName);
    }

    /**
     * Returns the code file filter, which accepts directories and
     * jar, war, ear and class files.
     * 
     */
    public final static CodeFileFilter createCodeFileFilter() {
        return new CodeFileFilter();
    } 
    
    public final static CodeFileView createCodeFileView() {
        return new CodeFileView();
    }
    
    /**
     * PERFORMANCE_MODE reads the profiler filters and COVERAGE_MODE the coverage filters. Any other
     * value gets a new empty Vector that is not attached to p_settings, so additions to it are not
     * kept.
     */
    public final static Vector getFilters(RunSettings p_settings, int p_type) {
        switch (p_type) {
            case ProbeAction.PERFORMANCE_MODE :
                return p_settings.getProfiler().getFilters();
            case ProbeAction.COVERAGE_MODE :
                return p_settings.getCoverage().getFilters();
            default :
                return new Vector();
        }
    }

    /**
     * If this filter overrides any other one, we add a message.
     */
    public final static void checkForOverrides(FilterTableView p_table) {
        // Column 1 holds the spec, column 2 the action and column 0 the enabled flag. The error on
        // every spec cell is cleared before any row is checked, so messages from an earlier run
        // cannot survive.
        FilterTableModel model = (FilterTableModel) p_table.getModel();
        ArrayList      specList = new ArrayList(p_table.getRowCount());
        ArrayList      actionList = new ArrayList(p_table.getRowCount());

        for (int i = 0; i < model.getRowCount(); i++) {
            String spec = p_table.getValueAt(i, 1).toString().trim();

            specList.add(getSpecTokens(spec));
            actionList.add(p_table.getValueAt(i, 2));
            p_table.setError(i, 1, null);
        }
        
        for (int i = 0; i < model.getRowCount(); i++) {
            checkForOverrides(specList, i, p_table, actionList);
        }
    }
    
    /**
     * A leading dot adds an empty first token, and other empty segments are dropped. For example,
     * ".a..b" gives ["", "a", "b"] and "a.b." gives ["a", "b"].
     */
    public final static ArrayList getSpecTokens(String p_spec) {
        StringBuffer sbSpec = new StringBuffer(p_spec);
        ArrayList spec = new ArrayList();
        
        if (sbSpec.length() > 0 && sbSpec.charAt(0) == '.') {
            spec.add("");
        }
        
        String[] specArray = sbSpec.toString().split("\\.");
        
        for (int j=0; j<specArray.length; j++) {
            if (specArray[j].length() > 0) {
                spec.add(specArray[j]);
            }
        }
        
        return spec;
    }
    
    /**
     * Only enabled rows (column 0 not FALSE) take part. Rows are searched from the bottom up, and
     * only rows below p_idx whose action differs are considered. Only the first match found is
     * marked.
     */
    private static final void checkForOverrides(ArrayList p_specList, int p_idx, FilterTableView p_table, ArrayList p_actionList) {
        if (p_table.getValueAt(p_idx, 0).equals(Boolean.FALSE)) {
            return;
        }

        ArrayList childSpec = (ArrayList) p_specList.get(p_idx);
        FilterAction childAction = (FilterAction) p_actionList.get(p_idx);
        
        for (int i = p_table.getRowCount() - 1; i > p_idx; i--) {
            if (!(p_table.getValueAt(i, 0).equals(Boolean.FALSE)) && 
                !childAction.equals(p_actionList.get(i)) &&
                checkForOverrides(childSpec, (ArrayList) p_specList.get(i))) {
                p_table.setError(p_idx, 1, OVERRIDEN_MESSAGE + " " + p_table.getValueAt(i, 1));
                // The ternary takes the whole concatenation as its else branch. A row that already
                // has an error gets the plural message with no spec appended; otherwise it gets
                // the singular message followed by the spec of row p_idx.
                p_table.setError(i, 1, p_table.getError(i, 1) != null ? OVERRIDES_PLURAL_MESSAGE : OVERRIDES_MESSAGE + " " + p_table.getValueAt(p_idx, 1));
                
                return;
            }
        }
    }
    
    /**
     * True when the second spec covers the first. Identical token lists match; a shorter list
     * matches when its last token is "*". At the first differing index, a "*" token matches any
     * non-empty token, "*()" never matches, and a token starting with "*" always matches. For
     * example, [com, foo, Bar] against [com, *] is true.
     */
    public final static boolean checkForOverrides(ArrayList p_parentSpec, ArrayList p_childSpec) {
        if (p_parentSpec.size() == 0 || p_childSpec.size() == 0) {
            return false;
        }
        
        int i = 0;
        int l = Math.min(p_parentSpec.size(), p_childSpec.size());
        
        if (l == 0) {
            return false;
        }
        
        for (; i < l; i++) {
            if (!p_parentSpec.get(i).equals(p_childSpec.get(i))) {
                break;
            }
        }
        
        if (i == l) {
            if (i == p_parentSpec.size() && i == p_childSpec.size()) {
                // specs the same
                return true;
            } else {
                String s = (String) p_childSpec.get(i-1);
                
                if (s.equals("*")) {
                    return true;
                }
            }
            
            return false;
        }
        
        String parent = (String) (p_parentSpec.get(i));
        String child = (String) p_childSpec.get(i);
        
        if (child.equals("*")) {
            // The empty first token that getSpecTokens adds for a leading dot is not matched by
            // "*".
            return parent.length() > 0;
        } else if (child.equals("*()")) {
            return false;
        }
        
        int p = child.indexOf("*");
        
        if (p == -1) {
            return false;
        } else if (p == 0) {
            return true;
        }
        
        return parent.startsWith(child.substring(0, p));
    }
    
    /**
     * Creates a button that will pop a dialog with a table. The dialog is
     * associated with the field. The field will be updated when a new value
     * is set.
     *
     */
    public static JButton createTableButton(JFrame p_frame, JTextField p_field, Vector p_values, String _type, String p_help, String p_permanentSettingString) {
         return createTableButton(p_frame, p_field, p_values, _type, p_help, null, null, null, p_permanentSettingString);
    }

    public static JButton createTableButton(JFrame p_frame, JTextField p_field, Vector p_values, String _type, String p_help, DefaultListModel p_dim, String p_permanentSettingString) {
         return createTableButton(p_frame, p_field, p_values, _type, p_help, null, null, p_dim, p_permanentSettingString);
    }
    
    public static JButton createTableButton(JFrame p_frame, JTextField p_field, Vector p_values, String _type, String p_help, TableCellEditor p_editor, TableCellRenderer p_renderer, DefaultListModel p_dim, String p_permanentSettingString) {
        JButton button = new JButton("...");
        JPResourceManager jprm = JPResourceManager.getInstance();
        // p_help is a resource key, not display text.
        String helpText = jprm.getString(p_help);
        button.setMargin(new Insets(2, 2, 2, 2));
        button.addActionListener(TableDialog.createTableDialogActionListener(p_frame, p_field, p_values, _type, helpText, p_editor, p_renderer, p_dim, p_permanentSettingString));
        
        return button;
    }
    
    public static JButton createClasspathTableButton(JTextField p_field, Vector p_values, Vector p_classpaths, String _type, String p_help, TableCellEditor p_editor, TableCellRenderer p_renderer, JTextField p_classpath) {
        JButton button = new JButton("...");
        JPResourceManager jprm = JPResourceManager.getInstance();
        String helpText = jprm.getString(p_help);
        button.setMargin(new Insets(2, 2, 2, 2));
        button.addActionListener(ClasspathTableDialog.createClasspathTableDialogActionListener(p_field, p_values, p_classpaths, _type, helpText, p_editor, p_renderer,p_classpath));
        
        return button;
    }
    
    public static JButton createClasspathTableButton(JTextField p_field, Vector p_values, Vector p_classpaths, String _type, String p_help, TableCellEditor p_editor, TableCellRenderer p_renderer, JTextField p_classpath, DefaultListModel p_dim) {
        JButton button = new JButton("...");
        JPResourceManager jprm = JPResourceManager.getInstance();
        String helpText = jprm.getString(p_help);
        button.setMargin(new Insets(2, 2, 2, 2));
        button.addActionListener(ClasspathTableDialog.createClasspathTableDialogActionListener(p_field, p_values, p_classpaths, _type, helpText, p_editor, p_renderer,p_classpath, p_dim));
        
        return button;
    }

    static class CodeFileView extends FileView {
        String classIcon = "class.gif";
        String jarIcon = "jar.gif";
        String warIcon = "war.gif";
        String earIcon = "war.gif";
        
        /**
         * Null for other files lets the look-and-feel supply the description.
         */
        public String getTypeDescription(File f) {
            String extension = getExtension(f);
            if (extension != null) {
                if (extension.equals(".jar")) {
                    return "JAR file";
                } else if (extension.equals(".class")) {
                    return "CLASS file";
                } else if (extension.equals(".war")) {
                    return "WAR file";
                } else if (extension.equals(".ear")) {
                    return "EAR file";
                }
            }
            
            return null;
        }
        
        /**
         * Returning null for other files leaves the icon to the look-and-feel's default view.
         */
        public Icon getIcon(File f) {
            String extension = getExtension(f);
            Icon icon = null;
            
            if (extension != null) {
                if (extension.equals(".jar")) {
                    return IconManager.getInstance().getIcon(jarIcon);
                } else if (extension.equals(".class")) {
                    return IconManager.getInstance().getIcon(classIcon);
                } else if (extension.equals(".war")) {
                    return IconManager.getInstance().getIcon(warIcon);
                } else if (extension.equals(".ear")) {
                    return IconManager.getInstance().getIcon(earIcon);
                }
            }
            
            return icon;
        }
    }
    
    static class CodeFileFilter extends FileFilter {
        
        public boolean accept(File f) {
            // Directories are always accepted so the user can navigate into them.
            if (f.isDirectory()) {
                return true;
            }
            
            String extension = Utils.getExtension(f);
            
            if (extension != null) {
                if (extension.equals(".jar") ||
                extension.equals(".war") ||
                extension.equals(".ear") ||
                extension.equals(".class")) {
                    return true;
                } else {
                    return false;
                }
            }
            
            return false;
        }
        
        public String getDescription() {
            return JPResourceManager.getInstance().getString("JavaClasses");
        }
    }
    
    /**
     * Splits on any character of p_delims, except that a double-quoted section stays inside the
     * current word with its quotes kept. A backslash before a quote yields a bare quote; any other
     * backslash is kept. For example, a "b c"d with a space delimiter gives [a, "b c", d].
     */
    public static ArrayList tokenize(String p_str, String p_delims) throws IllegalArgumentException {
        ArrayList result = new ArrayList();
        
        if (p_str == null || p_str.length() == 0) {
            return result;
        }
        
        char[] arr = new char[p_str.length()];
        char[] strToken = p_str.toCharArray();
        char ch = strToken[0]; // a temp char holder for fast parsing/comparison of the input string chars
        int wordChCnt = 0;
        int nWrStatus = 0;  // 0 - in delims; 1 - in words; 2 - in quote; 3 - escape
        int i = 0;
        try {
            // The loop has no normal exit: reading past the last character throws
            // IndexOutOfBoundsException, which ends parsing. The word being built is then added
            // after the catch.
            while (true) {
                switch (nWrStatus) {
                    case 0:
                        // skipping all the delims:
                        while (p_delims.indexOf(ch) != -1) {
                            ch = strToken[++i];
                        }
                    
                        // Reaching here means the delimiters have been skipped, so the word
                        // collected before them is complete. Case 0 falls through into case 1 on
                        // purpose.
                        nWrStatus = 1;
                        if (wordChCnt > 0) {
                            result.add(new String(arr, 0, wordChCnt));
                        }
                        wordChCnt = 0; // for next cycles
                    
                    case 1:
                        // working in words:
                        nWrStatus = 0;
                        while (p_delims.indexOf(ch) == -1) {
                            if (ch == '\\') { // escape is possible
                                nWrStatus = 3; // trans to escape processing here since it's nested
                                break;
                            } else if (ch == '"') {
                                nWrStatus = 2; // trans to word in quotes
                                break;
                            } else {
                                arr[wordChCnt++] = ch;
                            }
                            ch = strToken[++i];
                        }
                        continue;
                    
                    case 2:
                        // The closing quote ends the token even when non-delimiter text follows
                        // it; that text starts a new token.
                        int j = i + 1; 
                        // working within quotes, keeping the quotes themselves:
                        if (ch == '"') {
                            arr[wordChCnt++] = '"';
                            while (true) {
                                if (j >= p_str.length()) {
                                    // This exception is caught below like the normal end of input,
                                    // so an unclosed quote is not reported. The text from the
                                    // opening quote onward becomes the last token.
                                    throw new IndexOutOfBoundsException("illegally quoted string [" + p_str.substring(i) + "] in parameter [" + p_str + "]");
                                }
                                if (strToken[j] == '\\' && j+1 < strToken.length && strToken[j+1] == '"') {
                                    arr[wordChCnt++] = strToken[++j];
                                    j++;
                                    continue;
                                }
                                if (strToken[j] == '"') {
                                    arr[wordChCnt++] = '"';
                                    break;
                                }
                                arr[wordChCnt++] = strToken[j];
                                
                                j++;
                            }
                        }
                        
                        // we are on the closing quote
                        if (wordChCnt > 0) {
                            result.add(new String(arr, 0, wordChCnt));
                            wordChCnt = 0;
                        }

                        // position i on the next in the sequence after the last quote:
                        i = j + 1;
                        ch = strToken[i];
                        nWrStatus = 1;
                        continue;
                        
                    case 3:
                        // processing of the escape symbol:
                        arr[wordChCnt++] = '\\';
                        ch = strToken[++i];
                        if (ch == '"') {
                            arr[wordChCnt - 1] = '"'; //  ignore the escape here
                            ch = strToken[++i];
                        }
                        nWrStatus = 1;
                        continue;
                } // switch
            } // while#
        } catch (IndexOutOfBoundsException ibe) {
        }
        if (wordChCnt > 0) {
            result.add(new String(arr, 0, wordChCnt));
        }
        
        return result;
    }
    
    /**
     * Merges possbile multiple strings in a Vector of Strings into a one 
     * string delimited by the separator.
     */
    public static String createOneString(Vector p_values, String p_separator) {
        StringBuffer sbTmp = new StringBuffer();
        char        sepChar = p_separator.charAt(0);
        
        for (int i = 0; i < p_values.size(); i++) {
            String temp = ((String) p_values.elementAt(i)).trim();
            
            if (temp.length() > 0) {
                if (sbTmp.length() > 0) {
                    sbTmp.append(sepChar);
                }
                
                sbTmp.append(temp);
            }
        }
        
        return sbTmp.toString();
    }
}
