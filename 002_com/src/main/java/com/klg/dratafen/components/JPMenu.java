/*
 * Builds a menu from a comma-separated resource list. Each entry becomes a separator for "-", a
 * submenu when a "<name>Menu" resource exists, or an item chosen by its suffix. Placeholder
 * entries are filled by a MenuCreationAgent looked up in a static registry, so the agent must be
 * registered before the menu is built. The menu's enabled state follows its items through
 * allItemsDisabled, which also sets each submenu's state, and is recomputed whenever a direct
 * item's enabled property changes.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.RunSettingsMgr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Self building Menu system: '-' indicates a separator, if another menu,
 * that menu will be created, otherwise a menuItem is constructed based
 * on the menu label
 */
public class JPMenu extends JMenu implements ActionListener {
	
   /**
    * Matched by JPMenuBar.getMenuByUserData.
    */
   public Object userData;	
	
	public JPMenu(String s) {
		this(s, true);
	}
	public JPMenu(String s, boolean setLabel) {
		setName(s);
		JPResourceManager.getInstance().setLabel(this, s, setLabel);
		String names[] = JPResourceManager.getInstance().getMenu(s).split(",");
		for (int i = 0; i < names.length; i++) {
			if (names[i] == null) continue;
			if (names[i].equals("-")) {
				addSeparator();
			}else if (JPResourceManager.getInstance().getResourceString(names[i]+"Menu")!=null){
				JPMenu jpm = new JPMenu(names[i], setLabel); 
				add(jpm);
				// The history submenu is handed over only after it has been added to this menu.
				if(names[i].equals("reopenSettings")){
					RunSettingsMgr.getInstance().initializeHistory(jpm);
				}
			}else{
				// Each suffix is cut by its exact length, e.g. "save(T)" keeps its first 4 of 7
				// characters, "save". The check order matters only for names carrying more than
				// one suffix.
				if(names[i].endsWith("(T)")){
					names[i] = names[i].substring(0, names[i].length()-3);
					add(new JPToggleMenuItem(names[i], setLabel));
				}else if(names[i].endsWith("(C)")){
					names[i] = names[i].substring(0, names[i].length()-3);
					// The setLabel flag is not passed to checkbox items.
					add(new JPCheckboxMenuItem(names[i]));
				}else if(names[i].endsWith("(Dummy)")){
					names[i] = names[i].substring(0, names[i].length()-7);
					JPMenuItem mi = new JPMenuItem(names[i], setLabel);
					mi.setEnabled(false);
					add(mi);
				}else if(names[i].endsWith("(Placeholder)")){
					names[i] = names[i].substring(0, names[i].length()-13);
					// With no agent registered under the stripped name, the placeholder adds
					// nothing.
					createCustomMenu(names[i]);
				}else{
					add(new JPMenuItem(names[i], setLabel));
				}
			}
		}
		// Runs after every entry, including agent-built ones, exists, so a menu whose items are
		// all disabled starts disabled.
		disableMenu();
		// and stays enabled while any of its items is
		for (int i = 0; i < getItemCount(); i++) {
			if (getItem(i) != null) {
				// Listeners are attached only to items present now, so items appended later
				// through setText(-1, ...) do not trigger a recompute.
				getItem(i).addPropertyChangeListener("enabled", e -> disableMenu());
			}
		}
	}
	public void buildDynamicLabels(){
		// A disabled menu returns at once, so its items and those of its submenus keep their old
		// labels.
		if(!isEnabled()) return;
		for(int i = 0; i < getItemCount(); i++){
			JMenuItem mi = getItem(i);
			if(mi == null || mi ==this){
				continue;
			}
			if(mi instanceof JPMenu){
				((JPMenu)mi).buildDynamicLabels();
			}else if(mi instanceof JMenu){
			}else if(mi instanceof JPMenuItem){
				JPAction action = ((JPMenuItem)mi).getJPAction();
				if(action != null){
					String[] dynamicLabels = action.getExtraLabels();
					// The text comes from getMessage with the action name and extra labels, and is
					// written back at the same index.
					if(dynamicLabels != null){
							String name = action.getName();
							String text = JPResourceManager.getInstance().getMessage(name, dynamicLabels);
							setText(i, text);
					}
				}
			}
		}
	}
	public void disableMenu(){
		setEnabled(!allItemsDisabled());
	}
	/**
	 * JMenu.getItem returns null for separators, so the null check skips them. An empty menu, or
	 * one holding only separators, reports true and is disabled. The walk also sets each submenu's
	 * enabled state as a side effect.
	 */
	public boolean allItemsDisabled(){
		boolean setEnable = true;
		for(int i = 0; i < getItemCount(); i++){
			JMenuItem mi = getItem(i);
			if(mi == null || mi == this) continue;
			if(mi instanceof JPMenu){
				JPMenu menu = (JPMenu)mi;
				if(menu.allItemsDisabled()){
					menu.setEnabled(false);
				}else{
					menu.setEnabled(true);
					setEnable = false;
				}
			}else{
				if(!mi.getText().equals("-") && mi.isEnabled()){
					setEnable = false;
				}
			}
		}
		return setEnable;
	}
	public void setText(int i, String s) {
		// An index of -1 appends a new item instead of relabelling one; that item's listener is
		// this menu, whose actionPerformed does nothing.
		if (i == -1) {
			createNewItem("newItem", s);
		} else {
			JMenuItem mi = getItem(i);
			if (mi != null) {
				JPResourceManager.getInstance().setLabel(mi,s, false);
			}
		}
	}
	void createNewItem(String label, String actionCommand) {
		JPMenuItem mi = new JPMenuItem(label, actionCommand);
		mi.addActionListener(this);
		insert(mi, getItemCount());
	}

	/**
	 * Special handling: list of known MenuCreationAgents
	 */
	void createCustomMenu(String name) {
		MenuCreationAgent agent = findMenuCreationAgent(name);
		if(agent != null){
			agent.createMenu(this, name);
		}
	}

	public JMenuItem getItemByName(String name) {
		// Returns the first item named either "<name>MenuItem" or exactly name.
		String itemName = name + "MenuItem";
		for (int i = 0; i < getItemCount(); i++) {
			if (getItem(i) != null && getItem(i).getName() != null 
				&& (getItem(i).getName().equals(itemName) || getItem(i).getName().equals(name))
			){
				return getItem(i);
			}
		}
		return null;
	}

	public int getItemIndex(String name) {
		for (int i = 0; i < getItemCount(); i++) {
			if (getItem(i) != null && getItem(i).getName() != null 
				&& getItem(i).getName().equals(name)
			){
				return i;
			}
		}
		return -1;
	}
	public JMenuItem getItemByUserData(Object userData){
		for(int i = 0; i < getItemCount(); i++){
			JMenuItem mi = getItem(i);
			if(getItem(i) == null || mi == this) continue;
			Object ud = null;
			if(mi instanceof JPCheckboxMenuItem){
				ud = ((JPCheckboxMenuItem)mi).userData;
				// A null userData never matches, because ud must be non-null and equals(null) is
				// false.
				if(ud != null && ud.equals(userData)){
					return mi;
				}
			}else if(mi instanceof JPMenuItem){
				ud = ((JPMenuItem)mi).userData;
				if(ud != null && ud.equals(userData)){
					return mi;
				}
			}
		}
		return null;
	} 
	public void actionPerformed(ActionEvent e) {
	}
	public interface MenuCreationAgent {
   	public void createMenu(JMenu menu, String name);
   	public void createMenu(JMenuBar menuBar, String name);
	}
	/**
	 * The static registry is shared by all menus and keyed by the stripped placeholder name;
	 * registering the same name again replaces the previous agent.
	 */
	public static void registerMenuCreationAgent(String name, MenuCreationAgent agent){
		menuAgents.put(name, agent);
	}
	/**
	 * @return MenuCreationAgent for a menu, or null
	 */
	static MenuCreationAgent findMenuCreationAgent(String name){
		return (MenuCreationAgent)menuAgents.get(name);
	}
	/**
	 * Removes the agent registered for a menu.
	 */
	public static void removeMenuCreationAgent(String name){
		menuAgents.remove(name);
	}
	public static HashMap menuAgents = new HashMap();
}
