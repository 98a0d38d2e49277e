package com.obnero.dratafen.demos.gamepack.framework.config;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *  A simple wrapper class for the XML nodes representing game controllers
 */
public class GamePackController {

	private String type,
	       className;

	/**
	 * A non-element node leaves type and className null.
	 */
	public GamePackController(Node n) {
		if (n.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		Element controller = (Element)n;
		this.type = controller.getAttribute(GamePack.ATTR_TYPE);
		this.className = controller.getAttribute(GamePack.ATTR_CLASS);
	}

	public String getType() {
		return this.type;
	}

	public String getClassName() {
		return this.className;
	}
}

/* end GamePackController.java */
