package com.obnero.dratafen.demos.gamepack.framework.config;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  A simple wrapper class for the XML nodes representing managers
 */
public class GamePackManager {

	private String   type,
	       className;
	private Element  config;
	private HashMap  properties = new HashMap();

	/**
	 * A non-element node leaves type and className null and no properties.
	 */
	public GamePackManager(Node n) {
		if (n.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		this.config = (Element)n;
		setType(this.config.getAttribute(GamePack.ATTR_TYPE));
		setClassName(this.config.getAttribute(GamePack.ATTR_CLASS));
		if (this.config.hasChildNodes()) {
			NodeList children = this.config.getChildNodes();
			Node child = null;
			if (children.getLength() > 0) {
				for (int i = 0; i < children.getLength(); i++) {
					child = children.item(i);
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						// Every element child becomes a ManagerProperty, whatever its tag name.
						addProperty(new ManagerProperty(child));
					} // end if
				} // end for
			} // end if
		} // end if
	}

	/*------------------------------------------------------------------
	 *
	 *  Public methods
	 *
	 *------------------------------------------------------------------
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassName() {
		return this.className;
	}

	/**
	 *  Add a property to the collection of properties.
	 */
	public void addProperty(ManagerProperty property) {
		// A later property with the same name replaces the earlier one.
		this.properties.put(property.getName(), property);
	}

	/**
	 *  Get a manager property.
	 */
	public ManagerProperty getProperty(String key) {
		if (properties.containsKey(key)) {
			return (ManagerProperty)properties.get(key);
		} else {
			return null;
		}
	}

	/**
	 *  Returns a collection of properties; empty if none present.
	 */
	public Collection getProperties() {
		// The non-empty result is the live values view of the map.
		if (properties == null || properties.isEmpty()) {
			return Collections.EMPTY_LIST;
		} else {
			return properties.values();
		}
	}
}

/* end GamePackManager.java */
