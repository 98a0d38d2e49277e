/*
 * Toolbar menu button filled from a comma-separated resource list: "-" adds a separator, a name
 * with a "<name>Menu" string adds a submenu, "(C)" adds a checkbox item, and anything else adds a
 * plain item. An optional "<name>Delay" resource sets the delay, and setText routes text through
 * the resource manager's getLabel.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.JPResourceManager;

/**
 * This is a menu (MenuButton) on a toolbar.
 * 
 */
public class JPMenuButton extends JMenuButton {
   public JPMenuButton(String name, String icon) {
	  this(name, icon, false);
   }
   public JPMenuButton(String name, String icon, boolean setLabel) {
      super(name, JPResourceManager.getInstance().getIcon(icon));
      // With an icon, the text is cleared through the overriding setText below, so getLabel
      // receives null.
      if (getIcon() != null) setText(null);
      JPResourceManager rm = JPResourceManager.getInstance();
      String names[]= rm.getMenuButton(name).split(",");
      for (int i = 0; i < names.length; i++) {
         if (names[i] == null) continue;
         if (names[i].equals("-")) {
            addSeparator();
         } else if (
			rm.getString(names[i]+"Menu") != null
         ) {
            add(new JPMenu(names[i], setLabel));
         } else {
			// Only "(C)" is recognised here; a "(T)" or "(Dummy)" name becomes a plain item with
			// the suffix kept.
			if(names[i].endsWith("(C)")){
				names[i] = names[i].substring(0, names[i].length()-3);
				add(new JPCheckboxMenuItem(names[i]));
			}else{
            	add(new JPMenuItem(names[i], setLabel));
			}
         }
      }
	  String delay = rm.getString(name+"Delay");
	  if(delay != null){
		// A non-numeric delay string throws NumberFormatException during construction.
		setDelay(Integer.parseInt(delay));
	  }
   }

   public void setText(String s) {
      super.setText(JPResourceManager.getInstance().getLabel(s));
   }
}
