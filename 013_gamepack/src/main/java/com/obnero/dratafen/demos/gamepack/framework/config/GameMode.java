package com.obnero.dratafen.demos.gamepack.framework.config;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *  A simple wrapper class for the XML nodes representing the modes of a game
 */
public class GameMode {

	private String  name;
	private boolean defaultMode;

	/**
	 * A non-element node leaves the name null. The mode is the default one when its default
	 * attribute is "true".
	 */
	public GameMode(Node n) {
		if (n.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		Element mode = (Element)n;
		this.name = mode.getAttribute(GamePack.ATTR_NAME);
		this.defaultMode = Boolean.valueOf(mode.getAttribute(GamePack.ATTR_DEFAULT)).booleanValue();
	}

	public String getName() {
		return this.name;
	}

	public boolean isDefault() {
		return this.defaultMode;
	}
}

/* end GameMode.java */
