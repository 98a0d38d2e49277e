/*
 * Singleton that looks up resources in a list of ResourceBundles, newest first, using keys made
 * from a base key plus a suffix such as Label, Title or Image. Most getters return the base key
 * itself when nothing is found, so callers still get readable text. Icons are cached by base name,
 * and menus are cached so that each name maps to one menu. A static table also maps integer file
 * types to extensions and icons.
 */
package com.klg.dratafen;

import com.klg.jclass.util.swing.JCSwingTypeConverter;
import com.klg.dratafen.components.JPCheckboxMenuItem;
import com.klg.dratafen.components.JPMenu;
import com.klg.dratafen.components.JPMenuItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Looks up labels, titles, icons, menus and other resources in the loaded
 * resource bundles; bundles loaded later take precedence.
 */
public class JPResourceManager {
  /**
   * Created lazily by the synchronized getInstance, so every caller shares one set of loaded
   * bundles and caches.
   */
  private static JPResourceManager instance;
  
  /**
   * Static and keyed by the boxed integer type; registering a type again replaces its extension.
   */
  private static Hashtable extensions = new Hashtable();
  private static Hashtable icons = new Hashtable();
  /**
   * Created on the first createMenu call.
   */
  protected Hashtable menuCache = null;

  public static final String imageSuffix = "Image";
  public static final String labelSuffix = "Label";
  public static final String titleSuffix = "Title"; // The same as labelSuffix, but ends in 'Title'.
  public static final String actionSuffix = "Action";
  public static final String tooltipSuffix = "Tooltip";
  public static final String colorSuffix = "Color";
  public static final String helpSuffix = "Help";
  public static final String menuButtonSuffix = "MenuButton";
  public static final String fontSuffix = "Font";
  public static final String popupSuffix = "Popup";
  public static final String menuSuffix = "Menu";
  public static final String toolBarSuffix = "Toolbar";
  public static final String valueSuffix = "Value";
  public static final String shortcutSuffix = "Shortcut";
  public static final String userDataSuffix = "UserData";
  public static final String stateSuffix = "State";
  public static final String menuItemSuffix = "MenuItem";
  public static final String menuBarSuffix = "Menubar";
  
  /**
   * Index 0 holds the most recently loaded bundle; lookups scan from index 0, so a later bundle
   * overrides keys that an earlier one also defines.
   */
  private Vector resources;
  /**
   * Holds the bundle names already loaded, so reading the same name twice adds no duplicate
   * bundle.
   */
  private Hashtable loadedResources;

  /**
   * Keyed by the base name without the Image suffix; created on the first getIcon call with a
   * non-null name.
   */
  private Hashtable imageCache = null;

  public static synchronized JPResourceManager getInstance(){
    if (instance  == null)
      instance = new JPResourceManager();
    return instance;
  }
  
  private JPResourceManager () {
    resources = new Vector();
    loadedResources = new Hashtable();
  }
  
  /**
   * Returns true if the bundle was already loaded or loads now; returns false when getBundle finds
   * no bundle for the name or the name is null.
   */
  public boolean readProperties (String name) {
	  try {
		  if (loadedResources.containsKey(name)) {
		      return true;
		  }
		  ResourceBundle bundle = ResourceBundle.getBundle(name, Locale.getDefault());
		  resources.add(0, bundle);
		  loadedResources.put(name, name);
		  return true;
	  } catch (NullPointerException nf) {
		  return false;
	  } catch (MissingResourceException me) {
		  return false;
	  }
      
  }
  
  /**
   * The icon is stored only when getIcon resolves it, so a type can have an extension but no icon.
   */
  public final void registerExtension (int type, String extension, String icon) {
      extensions.put(type, extension);
      ImageIcon imageIcon = getIcon(icon);
      if (imageIcon != null)
          icons.put(type, imageIcon);
  }
  
  /**
   * For example, a type registered with "pdf" gives ".pdf"; an unregistered type gives null, not
   * ".null".
   */
  public final static String getSuffixForType(int type) {
      String ext = getExtensionForType(type);
      return ext != null ? "." + ext : null;
  }

  public final static String getExtensionForType(int type) {
      return (String)extensions.get(type);
  }
  

  /**
   * @return The String corresponding to the given key, or null if not found.
   */
  public String getResourceString (String key) {
	  int count = resources.size();	  
	  // getString throws MissingResourceException when a bundle lacks the key; the catch moves on,
	  // so the first bundle that has the key wins.
	  for (int i = 0; i < count; i++) {
		  try {
			  ResourceBundle bundle = (ResourceBundle) resources.get(i);
			  return bundle.getString(key);
		  } catch (MissingResourceException ie) {
			  // try the next bundle
		  } 
	  }
	  // Reached when no bundle has the key, including when no bundle has been loaded yet.
	  return null;
  }
  

  /**
   * @return The String corresponding to the given key, or defVal if not
   *         found.
   */
  public String getResourceString (String key, String defVal) {
      String val = getResourceString(key);
      return (val == null) ? defVal : val;
  }

  /**
   * @return The String corresponding to the given key, or key if not
   *         found.
   */
  public String getString (String key) {
      String s = getResourceString(key);
      return (s == null) ? key : s;
  }

  public String getLabel (String key) {
      String label = getResourceString(key + labelSuffix);
      return (label == null ? key : label);
  }

  /**
   * Removes only the first '&', unless it is the last character: "&File" becomes "File", "Save
   * &As" becomes "Save As", and "Tom&" stays the same.
   */
  public String getLabelWithoutShortcut(String key) {
      String label = getResourceString(key + labelSuffix);
	  
	  if (label == null)
          label = key;
	  
	  int amp = label.indexOf('&');
	  if (amp != -1 && amp < label.length() - 1) {
	      if (amp > 0)
	          label = label.substring(0, amp) + label.substring(amp + 1, label.length());
	      else
	          label = label.substring(1, label.length());
	  }
	  return label;
  }

  public String[] getLabels (String[] keys) {
    String[] s = new String[keys.length];
    for (int i = 0; i < keys.length; i++)
      s[i] = getLabel(keys[i]);
    return s;
  }

  /**
   * The resource value is a path resolved with Class.getResource against this class; a missing or
   * empty value returns null without any lookup.
   */
  public URL getURL (String key) {
    String url = getResourceString(key);
    if (url != null && url.length() > 0)
    		return getClass().getResource(url);
    return null;
  }
  
  /**
   * The pattern is the label, or the key when there is no label; it is passed through
   * MessageFormat only when arguments are given. For example, label "Opened {0}" with {"a.txt"}
   * gives "Opened a.txt".
   */
  public String getMessage (String key, Object[] args) {
      String pattern = getLabel(key);
      return (args != null && pattern != null) ? MessageFormat.format(pattern, args) : pattern;
  }

  public String getMessage (String key, Object arg) {
      String pattern = getLabel(key);
      return (arg != null && pattern != null) ? MessageFormat.format(pattern, new Object[] {arg}) : pattern;
  }

  public String getMessage (String key, Format[] formats, Object[] args) {
      MessageFormat fmt = new MessageFormat(getLabel(key));
      // setFormats assigns the given formats to the pattern's format elements in the order they
      // appear.
      fmt.setFormats(formats);
      return fmt.format(args);
  }
  
  
  
  public String getTitle(String key) {
      String title = getResourceString(key + titleSuffix);
      return (title == null ? key : title);
  }

  public String getAction(String key) {
      String action = getResourceString(key + actionSuffix);
      return (action == null ? key : action);  
  }

  public String getTooltip (String key) {
      String tooltip = getResourceString(key + tooltipSuffix);
      return (tooltip == null ? key : tooltip);
  }

  public Color getColor (String key) {
      // The raw string, which may be null when the resource is missing, goes to
      // JCSwingTypeConverter for conversion.
      return JCSwingTypeConverter.toColor(getResourceString(key + colorSuffix));
  }

  public String getHelp (String key) {
      String help = getResourceString(key + helpSuffix);
      return (help == null ? key : help);
  }

  public Font getFont (String key) {
      return JCSwingTypeConverter.toFont(getResourceString(key + fontSuffix));
  }

  public String getPopup (String key) {
      return getResourceString(key + popupSuffix);
  }
  
  public Image getImage (String key) {
      ImageIcon icon = getIcon(key);
      return (icon == null ? null : icon.getImage());
  }


  /**
   * Looks up the resource named "key_extension".
   */
  public String getHelpMappingString (String key, String extension) {
      return getResourceString(key + "_" + extension);
  }

  public String getMenu (String key) {
      // getString already falls back, so a missing resource for key "file" returns "fileMenu".
      String menu = getString(key + menuSuffix);
      return (menu == null ? key : menu);
  }

  public String getMenuBar (String key) {
      return getResourceString(key + menuBarSuffix);
  }

  public String getMenuButton (String key) {
      String menuButton = getResourceString(key + menuButtonSuffix);
      return (menuButton == null ? key : menuButton);
  }
  
  public int getResourceValue (String key) {
      String value = getResourceString(key + valueSuffix);
      // A missing value gives 0; surrounding whitespace is trimmed, and text that is not a number
      // makes parseInt throw NumberFormatException.
      return (value == null) ? 0 : Integer.parseInt(value.trim());
  }

  public String getToolBar (String key) {
      return getResourceString(key + toolBarSuffix);
  }
  
  public JPString getJPString (String key) {
      return getJPString(null, key);
  }


  public JPString getJPString (Component target, String title) {
    return JPString.parse(target, getLabel(title));
  }
  
  /**
   * Only icons that were found go into the cache, so a name whose URL does not resolve is looked
   * up again on every call.
   */
  public ImageIcon getIcon (String name) {
      ImageIcon icon = null;
      if (name != null) {
          if (imageCache == null) 
              imageCache = new Hashtable();
          icon = (ImageIcon)imageCache.get(name);
          if (icon != null)
              return icon;
          URL url = getURL(name + imageSuffix); 
	      if (url != null) {
	          icon = new ImageIcon(url);
	          imageCache.put(name, icon);  
	      }
      }
      return icon;
  }

  /**
   * @return 1 if the state resource is "on", its numeric value if it is a
   *         number, 0 otherwise.
   */
  public int getState (String key) {
      // getString never returns null here; a missing resource gives "keyState", which fails to
      // parse and yields 0. "on" in any case gives 1, "3" gives 3, and "yes" gives 0.
      String state = getString(key + stateSuffix);
      if (state == null) 
          return 0;
      if (state.equalsIgnoreCase("on")) 
          return 1;
      try {
          return Integer.parseInt(state);
      } catch (NumberFormatException nfe) {
          return 0;
      }
  }
  
  public void setLabel (JMenuItem mi, String key, boolean withShortcut) {
      if (mi == null || key == null)
          return;
      setLabel(mi, key);
      // getInstance returns this same singleton, so the icon comes from this instance's cache.
      ImageIcon ii = getInstance().getIcon(key);
      if (ii != null) {
    	  mi.setHorizontalTextPosition(SwingConstants.RIGHT);
    	  mi.setIcon(ii);
      }
      // Menus get no accelerator, and an accelerator that is already set is kept.
      if (withShortcut  && !(mi instanceof JMenu)){
    	  String shortcut = getResourceString(key + shortcutSuffix);
          if (shortcut != null && mi.getAccelerator() == null) {
        	  KeyStroke ks = null;
        	  // "Shift-X" uses its last character with Shift; a "Ctrl-" value ending in '4' maps
        	  // to Ctrl+F4, and other "Ctrl-" values leave ks null; any other value uses its first
        	  // character with Ctrl, so "S" gives Ctrl+S. The char is widened to an int key code,
        	  // which matches the VK_ constants for uppercase letters and digits.
        	  if (shortcut.startsWith("Shift-")){
        		  ks = KeyStroke.getKeyStroke(shortcut.charAt(shortcut.length() - 1),
        											KeyEvent.SHIFT_MASK);
        	  } else if (shortcut.startsWith("Ctrl-")){
        		  if (shortcut.charAt(shortcut.length() -1) == '4')
            		  ks = KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.CTRL_MASK);
        	  } else {
              	  ks = KeyStroke.getKeyStroke(shortcut.charAt(0),
            		  								KeyEvent.CTRL_MASK);
          	  }
    		  	mi.setAccelerator(ks);
          }
      }
  }

  /**
   * Besides the text, attaches the UserData resource to the project's menu types; a checkbox item
   * is also checked when its state resource resolves to 1.
   */
  public void setLabel(AbstractButton mi, String key) {
      if (mi == null) return;
      String label = getResourceString(key + labelSuffix);
      if (label == null)
          label = key;
      mi.setText(JPUtil.removeMnemonic(label, mi));
      String userData = getResourceString(key + userDataSuffix);
      if (mi instanceof JPMenu)
          ((JPMenu)mi).userData = userData;
      else if (mi instanceof JPMenuItem)
          ((JPMenuItem)mi).userData = userData;
      else if (mi instanceof JPCheckboxMenuItem) {
          ((JPCheckboxMenuItem)mi).userData = userData;
          ((JPCheckboxMenuItem)mi).setState(getState(key) == 1);
      }
  }

  /*
   * Used to create Popup menu
   */
  public void setLabel(JPopupMenu mi, String key) {
    // Uses the same first-'&' stripping as getLabelWithoutShortcut; getString returns "keyLabel"
    // when the resource is missing.
    String label = getString(key + labelSuffix);

    if (label == null)
      label = key;

    int amp = label.indexOf('&');
    if (amp != -1 && amp < label.length() - 1) {
      if (amp > 0)
        label = label.substring(0, amp) + label.substring(amp + 1, label.length());
      else
        label = label.substring(1, label.length());
    }

    mi.setLabel(label);
  }

  /**
   * Create a menu only if the name has not been encountered before;
   * otherwise, find a cache entry for that name.
   * @param name The name of the new menu.
   */
  public JPMenu createMenu(String name) {
    // Returns the same JPMenu instance for repeated calls with the same name, so callers share one
    // menu; a Swing component can have only one parent at a time.
    JPMenu menu = null;

    if (menuCache == null) {
      menuCache = new Hashtable();
    }

    // See if menu slot has already been filled in
    menu = (JPMenu) menuCache.get(name);

    // Is this a new menu ?
    if (menu == null) {
      menu = new JPMenu(name);
    }

    // Cache the menu so no one will waste time re-creating
    // it later.
    menuCache.put(name, menu);

    return menu;
  }

}
