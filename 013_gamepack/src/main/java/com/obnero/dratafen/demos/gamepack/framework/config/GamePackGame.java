/*
 * Wraps one game element of the configuration. The constructor reads the id, name, class and
 * controller attributes, then builds a GameMode from each child element and stores it keyed by the
 * mode's name. If the node is not an element, the constructor returns early, leaving every field
 * null and the mode map empty.
 */
package com.obnero.dratafen.demos.gamepack.framework.config;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  A simple wrapper class for the XML nodes representing games
 */
public class GamePackGame {

	private String       id,
	       name,
	       className,
	       controller;
	private Element      game;
	private HashMap modes = new HashMap();

	public GamePackGame(Node n) {
		if (n.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		game = (Element)n;
		// DOM getAttribute returns an empty string, not null, for an attribute that is absent.
		setId(game.getAttribute(GamePack.ATTR_ID));
		setName(game.getAttribute(GamePack.ATTR_NAME));
		setClassName(game.getAttribute(GamePack.ATTR_CLASS));
		setController(game.getAttribute(GamePack.ATTR_CONTROLLER));
		if (game.hasChildNodes()) {
			NodeList children = game.getChildNodes();
			Node child = null;
			if (children.getLength() > 0) {
				for (int i = 0; i < children.getLength(); i++) {
					child = children.item(i);
					// Whitespace text and comment nodes are skipped, and every child element is
					// treated as a mode whatever its tag name.
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						addMode(new GameMode(child));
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
	protected void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	protected void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Only the controller accessors are synchronized, because this public setter lets the
	 * controller id change after construction while other threads read it.
	 */
	public synchronized void setController(String id) {
		this.controller = id;
	}

	public synchronized String getController() {
		return this.controller;
	}

	protected void setClassName(String className) {
		this.className = className;
	}

	public String getClassName() {
		return this.className;
	}

	protected void addMode(GameMode mode) {
		// A mode whose name is already present replaces the earlier one.
		this.modes.put(mode.getName(), mode);
	}

	public GameMode getMode(String name) {
		if (this.modes.containsKey(name)) {
			return (GameMode)this.modes.get(name);
		} else {
			return null;
		}
	}

	/**
	 *  Returns a collection of modes; empty if none present.
	 */
	public Collection getModes() {
		if (this.modes == null || this.modes.isEmpty()) {
			return Collections.EMPTY_LIST;
		} else {
			// The returned collection is a live view of the map, so modes added later appear in
			// it.
			return this.modes.values();
		}
	}
}

/* end GamePackGame.java */
