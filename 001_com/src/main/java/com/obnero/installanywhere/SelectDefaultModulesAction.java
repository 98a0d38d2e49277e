/*
 * Builds a tree of ModuleNode objects from the module elements of ModuleManager's default module
 * document, on the first install call only. Every non-root node is marked for install. Each run
 * then marks a sub-module installable only if its ID is in the licensed component list, and clears
 * install for unlicensed ones. The selected components go to ModuleManager and, joined by commas,
 * into $OBNERO_COMPONENTS$.
 */
package com.obnero.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Called when the default modules are to be installed.
 * 
 */
public class SelectDefaultModulesAction extends CustomCodeAction {

	// Module tree built from the default module document
	private ModuleNode _modules = null;
	/**
	 * Guards the tree build, so later install calls on the same instance reuse the tree and only
	 * recompute installability.
	 */
	private boolean _initialized = false;

	/**
	 * This method runs when the action is executed during the install workflow.
	 * It lists which modules and components will be installed.
	 */
	@Override
	public void install(InstallerProxy ip) throws InstallException {
		final ModuleManager mm = ModuleManager.getInstance();
		Document module = null;
		if (!_initialized) {
			_initialized = true;
			module = mm.getDefaultModule();

			// Iterative depth-first walk: stack holds ancestors, and indexStack holds the next
			// child index to resume at each one. popped stops a revisited node from adding its
			// children again.
			final Stack stack = new Stack();
			final Stack indexStack = new Stack();
			int index = 0;
			boolean popped = false;

			Element element = module.getRootElement();
			ModuleNode node = new ModuleNode(element);
			_modules = node;

			while (element != null) {
				int childCount = node.getSubModuleCount();

				if (!popped && !element.getChildren().isEmpty()) {
					final List list = element.getChildren();
					childCount = list.size();
					Element child;
					for (int i = 0; i < childCount; ++i) {
						child = (Element) list.get(i);
						if (child.getName().equals("module")) {
							final ModuleNode childNode = new ModuleNode(child);
							node.addChild(childNode);
							childNode.setInstall(true);
						}
					}
					// Recounted because getChildren includes non-module elements, which get no
					// node.
					childCount = node.getSubModuleCount();
				} else
					popped = false;

				// Example with root children A and B: descend into A with 1 saved, return to the
				// root, descend into B with 2 saved, return, then stop because 2 is not below 2.
				if (index < childCount) {
					stack.push(node);
					indexStack.push(new Integer(index + 1));
					node = (ModuleNode) node.getSubModule(index);
					index = 0;
				} else if (!stack.empty()) {
					popped = true;
					node = (ModuleNode) stack.pop();
					index = ((Integer) indexStack.pop()).intValue();
				} else {
					break;
				}

				element = node.getElement();
				// The walk always ends back at the root, so _modules refers to the root once the
				// loop exits.
				_modules = node;
			}
		}

		// fill in installable flags.
		updateModuleInstallability();

		// Generate up list of components selected in this module and set it as an
		// installer variable
		final String[] componentList = ModuleManager.getSelectedComponents(_modules, false);

		// hand these components to the module manager
		mm.setInstallComponentList(Arrays.asList(componentList));

		// Example: {"a","b"} becomes "a,b"; an empty array gives "".
		final String components = componentListToString(componentList);
		ip.setVariable("$OBNERO_COMPONENTS$", components);
	}

	@Override
	public void uninstall(UninstallerProxy ip) throws InstallException {
	}

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	private String componentListToString(String[] list) {
		final StringBuffer buf = new StringBuffer();
		for (int i = 0; i < list.length; ++i) {
			if (buf.length() > 0) buf.append(',');
			buf.append(list[i]);
		}
		return buf.toString();
	}

	private void updateModuleInstallability() {
		Module node = _modules;
		final Stack stack = new Stack();
		final Stack indexStack = new Stack();
		int index = 0;
		boolean popped = false;

		// The root is always installable; only its descendants are checked against the license
		// list.
		node.setInstallable(true);

		final List licensedList = ModuleManager.getInstance().getLicensedComponentList();

		while (node != null) {
			final int childCount = node.getSubModuleCount();

			if (!popped) {
				for (int i = 0; i < childCount; ++i) {
					final Module child = node.getSubModule(i);
					// The root ID is null, so only sub-module IDs are looked up; a node whose ID
					// is not in the list can never stay selected.
					final boolean licensed = licensedList.contains(child.getID());
					child.setInstallable(licensed);

					// If the component wasn't licensed, we always set install to false
					if (!licensed) child.setInstall(false);

					System.out.println("\t"+child.getID()+": "+(licensed ? "licensed" : "unlicensed"));
				}
			} else
				popped = false;

			if (index < childCount) {
				stack.push(node);
				indexStack.push(new Integer(index + 1));
				node = node.getSubModule(index);
				index = 0;
			} else if (!stack.empty()) {
				node = (Module) stack.pop();
				index = ((Integer) indexStack.pop()).intValue();
				popped = true;
			} else {
				break;
			}
		}
	}

	private class ModuleNode implements Module {
		private final Element _element;
		private ModuleNode _parent = null;
		private Vector _childList = new Vector(5);
		private final String _id;
		private final String _name;
		private final String _description;
		private boolean _required;
		private boolean _compulsory;
		private boolean _installed;
		private boolean _install;
		private final boolean _isRoot;
		private boolean _installable;

		public ModuleNode(Element element) {
			_element = element;
			_install = false;
			_installable = false;
			if (element.isRootElement()) {
				_isRoot = true;
				_id = null;
				// Root name and description come from the installer and ResourceManager; getString
				// throws MissingResourceException when no loaded bundle has the key.
				_name = CustomCodeAction.installerProxy.substitute("$PRODUCT_NAME$");
				_description = ResourceManager.getInstance().getString("selectmodules.description.product");
				_required = true;
				_compulsory = false;
				_installed = true;
			} else {
				_isRoot = false;

				_id = element.getAttributeValue("id");
				_name = element.getAttributeValue("name");
				_description = element.getAttributeValue("description");

				// required and compulsory must be present, or getBooleanValue is called on null;
				// installed defaults to false. A non-boolean value leaves the remaining flags
				// false.
				try {
					_required = element.getAttribute("required").getBooleanValue();
					_compulsory = element.getAttribute("compulsory").getBooleanValue();
					final Attribute attr = element.getAttribute("installed");
					_installed = (attr == null ? false : attr.getBooleanValue());
					_install = _installed;
				} catch (DataConversionException dce) {
					dce.printStackTrace();
				}
			}
		}

		public Element getElement() {
			return _element;
		}

		@Override
		public Module getSubModule(int i) {
			return (Module) _childList.elementAt(i);
		}

		@Override
		public int getSubModuleCount() {
			return _childList.size();
		}

		@Override
		public String getID() {
			return _id;
		}

		@Override
		public String getName() {
			return _name;
		}

		@Override
		public String getDescription() {
			return _description;
		}

		@Override
		public boolean isRequired() {
			return _required;
		}

		@Override
		public boolean isCompulsory() {
			return _compulsory;
		}

		/**
		 * True only if some ancestor that is a direct child of the root is compulsory. Example:
		 * root→A(compulsory)→B→this returns true. The node's own flag is not consulted.
		 */
		@Override
		public boolean isParentCompulsory() {
			boolean compulsory = false;
			ModuleNode node = this.getParent();
			while (node != null) {
				final ModuleNode parent = node.getParent();
				if (node.isCompulsory() && parent != null && parent.isRoot()) compulsory = true;
				node = parent;
			}

			return compulsory;
		}

		@Override
		public boolean isInstalled() {
			return _installed;
		}

		public void setInstall(boolean install) {
			_install = install;
		}

		public boolean getInstall() {
			return _install;
		}

		public void addChild(ModuleNode child) {
			child._parent = this;
			_childList.addElement(child);
		}

		public boolean isRoot() {
			return _isRoot;
		}

		public ModuleNode getParent() {
			return _parent;
		}

		public boolean getInstallable() {
			return _installable;
		}

		public void setInstallable(boolean installable) {
			_installable = installable;
		}
	}

}
