/*
 * Builds a menu bar from a comma-separated resource list and swaps its menus when the active frame
 * or tabbed view changes. replaceMenuBar walks the target names by position. replaceMenu keeps a
 * menu whose name already matches at that position; otherwise it truncates the bar from there and
 * appends a fresh menu. Menus beyond the new list's length are removed afterwards.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.FrameInterface;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTabbedView;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * MenuBar with menus built based on the named resource menu
 */
public class JPMenuBar extends JMenuBar {

	public JPMenuBar(String name){
		setName(name);
		String menuNames[]  = JPResourceManager.getInstance().getMenuBar(name).split(",");
		for(int i = 0; i < menuNames.length; i++) {
			add(JPResourceManager.getInstance().createMenu(menuNames[i]));
		}
	}
	public JPMenu getMenu(String name){
		for(int i = 0; i < getMenuCount(); i++){
			// Matching is by exact name; a matching menu that is not a JPMenu makes the cast
			// throw.
			if(getMenu(i).getName().equals(name)) return (JPMenu)getMenu(i);
		}
		return null;
	}
	public JPMenu getMenuByUserData(Object userData){
		for(int i = 0; i < getMenuCount(); i++){
			if((getMenu(i) instanceof JPMenu) &&
				((JPMenu)getMenu(i)).userData != null &&
				userData != null &&
				((JPMenu)getMenu(i)).userData.equals(userData)){
					
				return (JPMenu)getMenu(i);
			}
		}
		return null;
	}
	
	/**
	 * Inserts a menu by removing the menus from pos on and adding them back after it.
	 */
	public synchronized void insert(JMenu menu, int pos) {
		if (pos < 0)
		   throw new IllegalArgumentException("index less than zero.");

		int nbrItems = getMenuCount(); 
		Vector tmp = new Vector();
		for (int i = pos; i < nbrItems; i++) {
			tmp.addElement(getMenu(pos));
			remove(pos);
		}
		add(menu);
		for (int i = 0; i < tmp.size(); i++) {
			add((JMenu)tmp.elementAt(i));
		}
   }
	public Component componentAt(int i){
		// Returns null past the end, which the removal loops use as their stop condition; a
		// negative index is not guarded.
		if(i < getComponentCount()){
			return getComponents()[i];
		}
		return null;
	}
	/**
	 * change menu bar for an internal frame
	 */
	public void replaceMenuBar(JPMenuBar menuBar, FrameInterface fi){
		String menuNames[]  = JPResourceManager.getInstance().getMenuBar(fi.getName()).split(",");
		if(menuNames != null){
			synchronized(menuBar){
				for(int i = 0; i < menuNames.length; i++){
					replaceMenu(menuBar, menuNames[i], i);
				}
				// After the targets are placed, extra trailing menus are removed. For example, 5
				// menus and 3 names remove index 3 twice.
				while(menuBar.componentAt(menuNames.length) != null){
					menuBar.remove(menuNames.length);
				}
			}
		}
	}
	
	/**
	 * change menu bar for an tabbed pane
	 */

	public void replaceMenuBar(JPMenuBar menuBar, JPTabbedView tabbedView){
		String name = "mainCombined";
		// A null view uses the "mainCombined" list, and any view name starting with "source", e.g.
		// "source2", shares the "source" list.
		if(tabbedView != null){
			name = tabbedView.getViewName();
			if(name.startsWith("source")) name = "source";
		}
		String menuNames[]  = JPResourceManager.getInstance().getMenuBar(name).split(",");
		if(menuNames != null){
			synchronized(menuBar){
				for(int i = 0; i < menuNames.length; i++){
					replaceMenu(menuBar, menuNames[i], i);
				}
				while(menuBar.componentAt(menuNames.length) != null){
					menuBar.remove(menuNames.length);
				}
			}
		}

	}

	protected void replaceMenu(JPMenuBar menuBar, String menuName, int pos){
		Component insertedMenu = menuBar.componentAt(pos);
		// The two call-graph menus are never reused and are rebuilt with new JPMenu on every
		// switch, bypassing createMenu.
		if(	insertedMenu instanceof JPMenu && 
			insertedMenu.getName().equals(menuName)
			&& !menuName.equals("callGraphNavigate") 
			&& !menuName.equals("callGraphEdit")){

			return;
		}
		
		JPMenu replaced = null;
		if(menuName.equals("callGraphNavigate") || menuName.equals("callGraphEdit")){
			replaced = new JPMenu(menuName);
		}else{
			replaced = JPResourceManager.getInstance().createMenu(menuName);
		}
			
		// remove every menu from pos to the end before adding the new one
		while(insertedMenu != null){
			// Because the bar is truncated from the first mismatch, every later position also
			// mismatches and is rebuilt, and add then lands exactly at pos.
			menuBar.remove(pos);
			insertedMenu = menuBar.componentAt(pos);
		}
		menuBar.add(replaced);
		if(menuName.equals("window")){
			menuBar.repaint();
		}
		if(menuName.equals("callGraphNavigate") 
			|| menuName.equals("callGraphEdit")
			|| menuName.equals("callGraphDisplay")
			|| menuName.equals("analysis")
		){
			// Forces these menus enabled even if the JPMenu constructor disabled them because all
			// their items were disabled.
			replaced.setEnabled(true);
		}
	}
}
