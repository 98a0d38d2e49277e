package com.obnero.installanywhere;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This custom code console action presents a selection of components that
 * the user may choose to install or uninstall.  A tree view is presented
 * that displays information about installed components and latent
 * (non-installed) components.
 */

public class SelectModulesConsole extends CustomCodeConsoleAction {

	private ModuleNode _modules = null;  // The first node of the options tree.
	private boolean _initialized = false;
	private String[] _compulsoryModules;
	private int _compulsoryModuleCount;
	private int _selectedcompulsoryModuleCount;
	private int _selectedModuleCount;
	private int _choosableModuleCount;

	private final boolean _forceModifiedUpdate;
	private boolean _isInstallUpdate;

	private String _initialSelectedComponents;

	/**
	 * The only constructor.
	 */

	public SelectModulesConsole() {
		ResourceManager rm = ResourceManager.getInstance();
		_forceModifiedUpdate = new Boolean(rm.getString("selectmodules.forcemodifiedupdate")).booleanValue();
	}
	
	/**
	 * Returns a title appropriate for an installation or uninstallation.
	 * 
	 * @return The title.
	 */

	public String getTitle() {
		ResourceManager res = ResourceManager.getInstance();
		return _isInstallUpdate ?
			res.getString("selectmodules.title.modify") :
			res.getString("selectmodules.title.choose");
	}

	/**
	 * This method establishes the component tree based on data read in from
	 * an XML file.
	 * 
	 * @return true
	 */

	public boolean setup() {

	  // We don't want to loop infinitely if the user ever comes back to this dialog.
	  // The user has already selected modules, and we're good to go!
		String reselecting = consoleProxy.substitute("$OBNERO_RESELECTING_MODULES$");
		// setup() can run again when the user comes back to this step. Once the tree is built and
		// executeConsoleAction() has finished, the existing tree and the user's choices are kept
		// instead of being rebuilt from XML.
		if(_initialized && reselecting != null && reselecting.equals("true")) {
			return true;
		}

		// This decides the tree source, the title, and whether modules start selected.
		// executeConsoleAction() later sets this variable to "true", so any rebuild after that
		// takes the update branch.
		_isInstallUpdate = consoleProxy.substitute("$OBNERO_MODULES_DETECTED$").equals("true");

		// Use the default module tree for a fresh installation, or the one
		// stored beside the uninstaller when modifying an existing installation.

		Document doc;
		ModuleManager im = ModuleManager.getInstance();
		if (! _isInstallUpdate) {
			doc = im.getDefaultModule();
		} else {
			doc = im.loadModule((new File(consoleProxy.substitute("$OBNERO_UNINSTALLER$"))).getParentFile());
		}

		// Now examine the XML structure, building the ModuleNode tree structure.

		List compulsories = new ArrayList();
		// This is an iterative depth-first walk. parentStack holds the ancestors of current, and
		// ndxStack holds, for each ancestor, the index of the next child to visit once we return
		// to it.
		Stack parentStack = new Stack();
		Stack ndxStack = new Stack();

		ModuleNode node;
		int i = 0, mc = 0;
		boolean bRestack = false;
		Element n = doc.getRootElement();
		// The root element becomes the product node: required, installed, with no ID.
		ModuleNode current = new ModuleNode(n);
		while(n != null) {
			// When returning to a parent (bRestack), its children were already built, so the count
			// comes from the node rather than from the XML.
			mc = current.getSubModuleCount();
			if(!bRestack && !n.getChildren().isEmpty()) {
				List l = n.getChildren();  // Cast as Elements.
				mc = l.size();
				for(int j = 0; j < mc; j++) {
					Element e = (Element)l.get(j);
					if(e.getName().equals("module")) {
						node = new ModuleNode(e);
						current.addChild(node);
						// On a fresh install every module starts selected. On an update, the
						// selection starts from each module's "installed" attribute, which the
						// constructor sets.
						if(!_isInstallUpdate) {
							node.setInstall(true);
						}
						
						if(node.isCompulsory()) {
							compulsories.add(node.getName());
						}
					}
				}
				mc = current.getSubModuleCount();
			} else {
				// Skips rebuilding children of a node we are returning to; without this they would
				// be added twice.
				bRestack = false;
			}

			if(i < mc) {
				parentStack.push(current);
				ndxStack.push(new Integer(i + 1));
				node = (ModuleNode)current.getSubModule(i);
				current = node;
				i = 0;
			} else {
				if(parentStack.empty()) {
					break;
				}
				current = (ModuleNode)parentStack.pop();
				i = ((Integer)ndxStack.pop()).intValue();
				bRestack = true;
			}
			n = current.getElement();
		}

		// Set the root node, and move the currently installed components
		// (the OLD ones) into the initial selected components list.
		// Then set a compulsory modules array for use in displaying
		// the list of compulsory modules.

		String[] selectedComponents = ModuleManager.getSelectedComponents(current, true);
		// This snapshot of the starting selection is compared later when _forceModifiedUpdate
		// requires a change before "Complete" is offered.
		_initialSelectedComponents = componentListToString(selectedComponents);
		_modules = current;

		int j = compulsories.size();
		if(j > 0) {
			_compulsoryModules = new String[j];
			// Holds the same compulsory modules that updateModuleInstallability() counts. When
			// _compulsoryModuleCount is above zero this array is therefore non-null.
			_compulsoryModules = (String[])compulsories.toArray(_compulsoryModules);
		} else {
			_compulsoryModules = null;
		}

		_initialized = true;
		return true;
	}


	/**
	 * Marks each component in the component tree as installable if it is
	 * licensed, deselects unlicensed components, and recounts the choosable
	 * and compulsory components.
	 */

	private void updateModuleInstallability() {

		Stack parents = new Stack();
		Stack ndxs = new Stack();
		Module current = _modules, node;
		int i = 0, ms = 0;
		boolean bRestack = false;

		// The counters are reset because this runs on every executeConsoleAction() call.
		_selectedModuleCount = 0;
		_selectedcompulsoryModuleCount = 0;
		_compulsoryModuleCount = 0;
		_choosableModuleCount = 0;

		// The root has no ID and is never in the licensed list, so it is marked installable
		// directly. Only its descendants are checked below.
		current.setInstallable(true);
		List licensed = ModuleManager.getInstance().getLicensedComponentList();

		while(current != null) {

			ms = current.getSubModuleCount();
			if(!bRestack) {

				// First, mark all components (except the root) as
				// installable if they are included in the licensed component list.

				for(int j = 0; j < ms; j++) {
					node = current.getSubModule(j);
					boolean bLicensed = licensed.contains(node.getID());
					node.setInstallable(bLicensed);
					if(!bLicensed) {
						// An unlicensed module can never stay selected, even if it is already
						// installed.
						node.setInstall(false);
					} else if(!node.isRequired()) {
						// This must count the same modules that displayModules() numbers (not
						// required and installable), because the count sets the width of the
						// number column.
						_choosableModuleCount++;
					}

					System.out.println("\t" + node.getID() + ": " + (bLicensed ? "licensed" : "unlicensed"));

					// Compulsory modules are counted whether or not they are licensed.
					if(node.isCompulsory()) {
						_compulsoryModuleCount++;
						if(node.getInstall()) {
							_selectedModuleCount++;
							_selectedcompulsoryModuleCount ++;
						}
					}
				}

			} else {
				bRestack = false;
			}

			if(i < ms) {
				parents.push(current);
				ndxs.push(new Integer(i + 1));
				current = current.getSubModule(i);
				i = 0;
			} else {
				if(parents.empty()) {
					break;
				}
				current = (Module)parents.pop();
				i = ((Integer)ndxs.pop()).intValue();
				bRestack = true;
			}
		}
		return;
	}

	/**
	 * Toggles the installation flag on all components whose selection
	 * numbers appear in the provided list.
	 * 
	 * @param selection The string.
	 */

	private void setSelectedComponents(String selection) {

		ArrayList selectionList = new ArrayList();
		// Tokens are split on commas and spaces, so "1,3" and "1 3" both select items 1 and 3.
		// Non-numeric tokens are ignored. A number listed twice still toggles its module only
		// once.
		StringTokenizer st = new StringTokenizer(selection, ", ");

		while(st.hasMoreTokens()) {
			String s = st.nextToken();
			try{
				int i = Integer.parseInt(s);
				selectionList.add(new Integer(i));
			} catch(NumberFormatException e) {}
		}

		int selCount = 0;
		Stack parents = new Stack();
		Stack ndxs = new Stack();
		Stack ms = new Stack();
		ModuleNode node, parent;
		ModuleNode current = _modules;
		int i = 0, max = 0;
		boolean bRestack = false;
		// The walk below must visit nodes in the same order as displayModules(), so that selCount
		// gives each module the number the user saw.
		max = current.getSubModuleCount();

		while(current != null) {

			if(!bRestack) {

				// First, see if this component is to be selected.

				if(!current.isRequired() &&
						current.getInstallable() &&
						selectionList.contains(new Integer(++selCount))) {

					// This node was selected to be either installed or
					// uninstalled, so set the action appropriately. If
					// we're installing the component, we must make sure that
					// all of its ancestor components are being installed too,
					// otherwise there will be a resource dependency. This isn't
					// a problem for uninstalled components.

					if(!current.getInstall()) {

						// parents holds the whole ancestor chain, including the root, which is
						// skipped. If any ancestor is not selected, the request is silently
						// ignored.
						boolean bIsItSafeToInstallThisNode = true;
						ListIterator li = parents.listIterator();
						while(li.hasNext()) {
							parent = (ModuleNode)li.next();
							if(!parent.isRoot() && !parent.getInstall()) {
								bIsItSafeToInstallThisNode = false;
								break;
							}
						}

						if(bIsItSafeToInstallThisNode) {
							current.setInstall(true);
							if(current.isCompulsory()) {
								_selectedcompulsoryModuleCount++;
							}
						}
					} else {

						current.setInstall(false);
						if(current.isCompulsory()) {
							_selectedcompulsoryModuleCount--;
						}

						// If we just uninstalled this node, its not safe to
						// install any of its direct submodules.

						int subMods = current.getSubModuleCount();
						// Only direct children are deselected. Deeper descendants keep their flag.
						for(int j = 0; j < subMods; j++) {
							Module subMod = current.getSubModule(j);
							if(subMod.getInstall()) {
								subMod.setInstall(false);
								if(subMod.isCompulsory()) {
									_selectedcompulsoryModuleCount--;
								}
							}
						}
					}
				}

			} else {
				// Returning to a node must not test it for selection again; otherwise selCount
				// would advance twice for it.
				bRestack = false;
			}

			if(i < max) {
				parents.push(current);
				ndxs.push(new Integer(i + 1));
				// ms saves each ancestor's child count so max can be restored when the walk climbs
				// back.
				ms.push(new Integer(max));
				current = (ModuleNode)current.getSubModule(i);
				max = current.getSubModuleCount();
				i = 0;
			} else {
				if(parents.empty()) {
					break;
				}
				current = (ModuleNode)parents.pop();
				i = ((Integer)ndxs.pop()).intValue();
				max = ((Integer)ms.pop()).intValue();
				bRestack = true;
			}
		}
		return;
	}

	/**
	 * Creates a string, separated by commas (',') from the provided
	 * String array.
	 * 
	 * @param components The string array.
	 * @return The new string.
	 */

	private String componentListToString(String[] components) {

		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < components.length; i++) {
			if(sb.length() > 0) {
				sb.append(',');
			}
			sb.append(components[i]);
		}
		return sb.toString();
	}


	/**
	 * A utility method for determining whether the user has made no selection
	 * in the previous step while there are compulsory components present
	 * in the tree.
	 * 
	 * @return 'true' if no compulsory components are selected.
	 */

	private boolean compulsaryModulesAreForced() {
		// This is true while compulsory modules exist and none of them is selected.
		return _selectedcompulsoryModuleCount == 0 && _compulsoryModuleCount > 0;
	}


	/**
	 * Allows the user to select components to install or uninstall.
	 */

	public void executeConsoleAction() throws PreviousRequestException {

		updateModuleInstallability();
		
		ConsoleUtils u = (ConsoleUtils)consoleProxy.getService(
			consoleUtilsClass == null ?
				consoleUtilsClass = loadClass("com.zerog.ia.api.pub.ConsoleUtils") :
				consoleUtilsClass);

		// Marks modules as detected for any later setup() call.
		consoleProxy.setVariable("$OBNERO_MODULES_DETECTED$", "true");

		// Loop until the user doesn't want to change anything - or, if that's ok, the user selects components
		// to install or uninstall.

		ResourceManager res = ResourceManager.getInstance();
		String endPrompt = res.getString("selectmodules.console.prompt");
		String s;

		// Each pass shows the tree, reads one line and toggles the numbers in it. Only an empty
		// line ends the loop. The empty line is still passed to setSelectedComponents(), where it
		// selects nothing.
		while(true) {

			displayModules();  // This prints the module tree

			// We determine if the "Complete" prompt should appear by
			// seeing if the user has selected anything, and if
			// the selections are not the initial selections.

			boolean bComplete = true;
			// With this flag set, an update only offers "Complete" once the selection differs from
			// the snapshot taken in setup(). A fresh install is always eligible.
			if(_forceModifiedUpdate) {
				bComplete = !_isInstallUpdate;
				if(!bComplete) {
					String newSelections = componentListToString(ModuleManager.getSelectedComponents(_modules, true));
					bComplete = !_initialSelectedComponents.equals(newSelections);
				}
			}

			// If the user now has selected a set of modules (and we're not forcing him/her
			// to check out compulsory components) then we must give him that ever-important
			// "Complete" prompt.

			if(bComplete) {
				String[] selectedComponents = ModuleManager.getSelectedComponents(_modules, false);
				// "Complete" is never offered while nothing is selected.
				if(selectedComponents == null || selectedComponents.length == 0) {
					bComplete = false;
				}
			}


			// If this installation has compulsory components and if
			// the user has not selected any, switch the prompt to
			// a compulsory selection message.

			if(compulsaryModulesAreForced()) {
				u.wprintln(res.getString("selectmodules.console.prompt.compulsary"));
				// The prompt is repeated each pass until at least one compulsory module is
				// selected.
				for(int i = 0; i < _compulsoryModules.length; i++) {
					u.wprintln("\t" + _compulsoryModules[i]);
				}
				u.wprint("\n");
				s = u.promptAndGetValue(endPrompt, true);
			} else if(!bComplete) {
				u.wprintln(res.getString("selectmodules.console.prompt.unchanged"));
				u.wprint("\n");
				s = u.promptAndGetValue(endPrompt, true);
			} else {
				s = u.promptAndGetValue(endPrompt + res.getString("selectmodules.console.prompt.complete"), false);
			}

			setSelectedComponents(s);
			u.wprintln("\n");

			if(s.length() == 0) {
				break;
			}
		}

		// Using the selected modules list, make the global list of
		// components to install, and save the selected components
		// list into a product variable.

		String[] selectedComponents = ModuleManager.getSelectedComponents(_modules, false);
		ModuleManager.getInstance().setInstallComponentList(Arrays.asList(selectedComponents));
		s = componentListToString(selectedComponents);
		consoleProxy.setVariable("$OBNERO_COMPONENTS$", s);
		// Makes a later setup() call return early and keep these choices.
		consoleProxy.setVariable("$OBNERO_RESELECTING_MODULES$", "true");
	}
	

	/**
	 * Prints the module tree to the console.
	 */

	private void displayModules() {
		
		ConsoleUtils u = (ConsoleUtils)consoleProxy.getService(
			consoleUtilsClass == null ?
				consoleUtilsClass = loadClass("com.zerog.ia.api.pub.ConsoleUtils") :
				consoleUtilsClass);

		ResourceManager res = ResourceManager.getInstance();
		String sInstalledTag = res.getString("selectmodules.console.tree.installed");
		String sInstallingTag = res.getString("selectmodules.console.tree.installing");
		String sUninstallingTag = res.getString("selectmodules.console.tree.uninstalling");
		String sUnlicensedTag = res.getString("selectmodules.console.tree.unlicensed");

		int selCount = 0;
		// The width of the number column is forced odd so that a single '*' or '-' can sit
		// centred. For example, 12 choosable modules give 2 digits, widened to 3. Number 5 then
		// prints as "[ 5 ] " and number 10 as "[10 ]".
		int selDigits = String.valueOf(_choosableModuleCount).length();
		if(selDigits % 2 == 0) {
			selDigits ++;
		}

		Stack parents = new Stack();
		Stack ndxs = new Stack();
		Stack ms = new Stack();
		Module current = _modules;
		int i = 0, max = 0, k = 0;
		boolean bRestack = false;
		String s;
		max = current.getSubModuleCount();
		StringBuffer sb = new StringBuffer();

		while(current != null) {

			if(!bRestack) {

				// Nodes we return to (bRestack) are not printed again, because each line is built
				// only on the first visit.
				sb.setLength(0);  // Reset the line.
				int sz = parents.size();
				
				// Indent.
				
				for(k = 0; k < sz; k++) {
					// Four spaces of indentation per level of depth; the root has none.
					sb.append("    ");
				}

				// At the head of each line there is a little block
				// that either reflects the selection number that
				// a user might type, a '*' for required modules
				// or a '-' for non-selectable (or non-installable
				// or non-uninstallable) modules.

				if(current != _modules) {
					sb.append('[');
				
					// This numbering condition and its order must match setSelectedComponents().
					if(!current.isRequired() && current.getInstallable()) {
						selCount ++;
						s = String.valueOf(selCount);
						int lpad = (selDigits - s.length()) / 2;
						for(k = 0; k < lpad; k++) {
							sb.append(' ');
						}
						sb.append(s);
						int rpad = selDigits - lpad - s.length();
						for(k = 0; k < rpad; k++) {
							sb.append(' ');
						}
					} else {
						int lpad = selDigits / 2;
						for(k = 0; k < lpad; k++) {
							sb.append(' ');
						}
						if(current.isRequired()) {
							sb.append('*');
						} else {
							sb.append('-');
						}
						int rpad = selDigits - lpad - 1;
						for(k = 0; k < rpad; k++) {
							sb.append(' ');
						}
					}
				
					sb.append("] ");
				}

				// Add the name of the component to the displayed line,
				// as well as a tag that indicates the current state of
				// the icon: either installed, being uninstalled,
				// being installed, or unlicensed for installation.

				sb.append(current.getName());

				if(current != _modules && !current.isRequired()) {

					// If the module is currently not installed but selected
					// for installation, mark it so. If it's currently installed
					// and selected or not selected for uninstallation, reflect
					// that in the output. If it's not installed, and not
					// installable, say so.
					
					if(!current.isInstalled() && current.getInstall()) {
						// The tag is right-aligned to end at column 79. If the line is already
						// longer, len is negative, no padding is added, and the tag follows the
						// name directly.
						int len = 79 - sb.length() - sInstallingTag.length();
						for(k = 0; k < len; k++) {
							sb.append(' ');
						}
						sb.append(sInstallingTag);
					} else if(current.isInstalled()) {
						int len = 79 - sb.length();
						if(current.getInstall()) {
							len -= sInstalledTag.length();
						} else {
							len -= sUninstallingTag.length();
						}
						for(k = 0; k < len; k++) {
							sb.append(' ');
						}
						if(current.getInstall()) {
							sb.append(sInstalledTag);
						} else {
							sb.append(sUninstallingTag);
						}
					} else if(!current.getInstallable()) {
						int len = 79 - sb.length() - sUnlicensedTag.length();
						for(k = 0; k < len; k++) {
							sb.append(' ');
						}
						sb.append(sUnlicensedTag);
					}
				}

				u.wprintln(sb.toString());

			} else {
				bRestack = false;
			}

			if(i < max) {
				parents.push(current);
				ndxs.push(new Integer(i + 1));
				ms.push(new Integer(max));
				current = current.getSubModule(i);
				max = current.getSubModuleCount();
				i = 0;
			} else {
				if(parents.empty()) {
					break;
				}
				current = (Module)parents.pop();
				i = ((Integer)ndxs.pop()).intValue();
				max = ((Integer)ms.pop()).intValue();
				bRestack = true;
			}
		}

		u.wprintln("\n");
		return;
	}
	
	
	/**
	 * Loads the indicated class or throws a NoClassDefFoundError exception.
	 * 
	 * @param className The name of the class.
	 * @return The class.
	 */
	
  static Class loadClass(String className) {
	  try {
		  // Used to look up ConsoleUtils once; the result is cached in consoleUtilsClass.
		  return Class.forName(className);
	  } catch(java.lang.ClassNotFoundException e) {
		  throw new NoClassDefFoundError(e.getMessage());
	  }
  }
  static Class consoleUtilsClass;


	/**
	 * <code>ModuleNode</code> class represents a module node and its
	 * descendants.
	 *
	 * @see org.jdom.Element
	 */

	private class ModuleNode implements Module {

		private Element _element;  // The XML element of this module.

		private boolean _isRoot;
		private ModuleNode _parent = null;
		private Vector _childList = new Vector(5);

		private String _id;
		private String _name;
		private String _description;
		private boolean _required;
		private boolean _compulsory;
		private boolean _installed;
		private boolean _install;
		private boolean _installable;

		/**
		 * The only constructor.
		 * 
		 * @param elem A new element.
		 */

		public ModuleNode(Element elem) {

			_element = elem;

			// Every module starts out not installable until updateModuleInstallability() checks
			// its licence.
			_install = false;
			_installable = false;

			if(elem.isRootElement()) {
				_isRoot = true;
				_id = null;
				_name = consoleProxy.substitute("$PRODUCT_NAME$");
				_description = ResourceManager.getInstance().getString("selectmodules.description.product");
				_required = true;
				_compulsory = false;
				_installed = true;
			} else {

				_isRoot = false;
				_id = elem.getAttributeValue("id");
				_name = elem.getAttributeValue("name");
				_description = elem.getAttributeValue("description");

				// A missing "installed" attribute means not installed. The selection flag starts
				// equal to the installed state. If a value cannot be converted, this field and the
				// ones after it keep their default of false.
				try {
					_required = elem.getAttribute("required").getBooleanValue();
					_compulsory = elem.getAttribute("compulsory").getBooleanValue();
					Attribute attr = elem.getAttribute("installed");
					_installed = attr == null ? false : attr.getBooleanValue();
					_install = _installed;
				} catch(DataConversionException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Returns the element of this module.
		 * 
		 * @return The element.
		 */
		
		public Element getElement() {
			return _element;
		}

		/**
		 * Returns the requested submodule.
		 * 
		 * @param i The index number of the submodule.
		 * @return The submodule.
		 */

		public Module getSubModule(int i) {
			return (Module)_childList.elementAt(i);
		}

		/**
		 * Indicates the number of submodules in this module.
		 * 
		 * @return The number of modules.
		 */

		public int getSubModuleCount() {
			return _childList.size();
		}

		/**
		 * Indicates the unique ID of the module.
		 * 
		 * @return The ID.
		 */

		public String getID() {
			return _id;
		}

		/**
		 * Indicates the module name.
		 * 
		 * @return The name.
		 */

		public String getName() {
			return _name;
		}

		/**
		 * Indicates the module description.
		 * 
		 * @return The description.
		 */

		public String getDescription() {
			return _description;
		}

		/**
		 * Indicates whether the module required.  A required module must always
		 * be installed, and therefore cannot be selected by the user.
		 * 
		 * @return 'true' if the module is required.
		 */

		public boolean isRequired() {
			return _required;
		}

		/**
		 * Indicates whether the module is compulsory.  The user is prompted
		 * with the list of compulsory modules while none of them is selected.
		 * 
		 * @return 'true' if the module is compulsory.
		 */

		public boolean isCompulsory() {
			return _compulsory;
		}

		/**
		 * Indicates if one of this module's ancestors is compulsory and a
		 * direct child of the root module.
		 * 
		 * @return 'true' if such an ancestor exists.
		 */

		public boolean isParentCompulsory() {
			// This walks every ancestor up to the root. It returns true if any ancestor that is a
			// direct child of the root is compulsory.
			boolean compulsoryAncestor = false;
			ModuleNode parent, node = getParent();
			while(node != null) {
				parent = node.getParent();
				if(node.isCompulsory() && parent != null && parent.isRoot()) {
					compulsoryAncestor = true;
				}
				node = parent;
			}
			return compulsoryAncestor;
		}

		/**
		 * Indicates whether this module was already installed.
		 * 
		 * @return 'true' if the module was previously installed.
		 */

		public boolean isInstalled() {
			return _installed;
		}

		/**
		 * Sets whether this module should be installed or uninstalled.
		 * 
		 * @param install 'true' if the module should be installed.
		 */

		public void setInstall(boolean install) {
			_install = install;
		}

		/**
		 * Indicates whether this module should be installed or uninstalled.
		 * 
		 * @return 'true' if the module will be installed.
		 */

		public boolean getInstall() {
			return _install;
		}

		/**
		 * Adds a new child to this module.
		 * 
		 * @param child The child to add.
		 */

		public void addChild(ModuleNode child) {
			// Setting the back-link here lets getParent() and isParentCompulsory() walk upward.
			child._parent = this;
			_childList.addElement(child);
		}

		/**
		 * Indicates whether this module is the root of its tree.
		 * 
		 * @return 'true' if this is the root module.
		 */

		public boolean isRoot() {
			return _isRoot;
		}

		/**
		 * Returns the parent of this node.
		 * 
		 * @return The parent node.
		 */

		public ModuleNode getParent() {
			return _parent;
		}

		/**
		 * Indicates whether the module is in fact installable.  A component
		 * is not installable until it has been verified that it can be installed
		 * based on the detected license.
		 * 
		 * @return 'true' if the module can be installed.
		 */

		public boolean getInstallable() {
			return _installable;
		}

		/**
		 * Sets whether the module is installable.  A component is
		 * not installable until it has been verified that it can
		 * be installed based on the detected license.
		 * 
		 * @param installable 'true' if the module can be installed.
		 */

		public void setInstallable(boolean installable) {
			_installable = installable;
		}
	}
}
