package com.obnero.dratafen.demos.gamepack.framework.config;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *  A simple wrapper class for the XML nodes holding a name and value pair of a manager
 */
public class ManagerProperty {

	private String name,
	       value;

	/**
	 * A non-element node leaves name and value null.
	 */
	public ManagerProperty(Node n) {
		if (n.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		Element property = (Element)n;
		this.name = property.getAttribute(GamePack.ATTR_NAME);
		this.value = property.getAttribute(GamePack.ATTR_VALUE);
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}
}

/* end ManagerProperty.java */
