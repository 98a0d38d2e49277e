package com.obnero.dratafen.demos.gamepack.framework.config;

import com.obnero.dratafen.demos.gamepack.framework.util.XmlUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  A relatively simple class that parses the contents of an XML
 *  document that describes the gamepack environment.
 */
public class GamePack {

	private static final Category log = Category.getInstance(GamePack.class.getName());
	/**
	 * Managers and controllers are keyed by type and games by id. Adding an entry with an existing
	 * key replaces the earlier one. Managers keep the order of the file, because they are created in
	 * that order and the user manager needs the database manager.
	 */
	private HashMap managers = new LinkedHashMap(),
	                        games    = new HashMap(),
	                                   controllers = new HashMap();

	/**
	 * Element and attribute names recognised in the config XML. They are protected so GamePackGame
	 * and GamePackManager read attributes under the same names.
	 */
	protected static final String ELE_MANAGER     = "manager",
	                                  ELE_CONTROLLER  = "controller",
	                                                    ELE_GAME        = "game",
	                                                                      ATTR_NAME       = "name",
	                                                                                        ATTR_VALUE      = "value",
	                                                                                                          ATTR_DEFAULT    = "default",
	                                                                                                                            ATTR_ID         = "id",
	                                                                                                                                              ATTR_CLASS      = "class",
	                                                                                                                                                                ATTR_CONTROLLER = "controller",
	                                                                                                                                                                                  ATTR_TYPE       = "type";

	/**
	 * A null stream is logged and leaves all three maps empty. Parse errors are logged, not
	 * thrown, so entries added before a failure stay and the pack may be partly loaded.
	 */
	public GamePack(InputStream configUri) {
		if (configUri == null) {
			log.error("URI was null");
			return;
		}
		try {
			load(configUri);
		} catch (Exception e) {
			log.error("Error populating GamePack:", e);
		}
	}

	/**
	 * Calling this again adds to the existing maps rather than clearing them.
	 */
	public void load(InputStream configUri) throws Exception {
		XmlUtil xu = XmlUtil.getInstance();
		Document doc = null;
		Element root = null;
		Node node = null;
		NodeList nodes = null;
		doc = xu.parse(configUri);
		root = doc.getDocumentElement();
		log.debug("Node Name: " + root.getNodeName());
		nodes = root.getChildNodes();
		if (nodes != null && nodes.getLength() > 0) {
			log.debug("Num. of Children: " + nodes.getLength());
			for (int i = 0; i < nodes.getLength(); i++) {
				node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					// Entries sit two levels below the root: each element child of the root is a
					// section whose own children are read.
					processChildren(node);
				}
			}
		}
	}

	/**
	 *  Add manager to collection of managers.
	 */
	public void addManager(GamePackManager manager) {
		managers.put(manager.getType(), manager);
	}

	/**
	 *  Get manager from collection.
	 */
	public GamePackManager getManager(String type) {
		// Unknown types, and types never added, give null rather than an exception.
		if (managers.containsKey(type)) {
			return (GamePackManager)managers.get(type);
		} else {
			return null;
		}
	}

	/**
	 *  Returns collection of managers; empty if none present.
	 */
	public Collection getManagers() {
		// The map is never null, since it is set at declaration. The non-empty result is the map's
		// live values view, so later additions show through it.
		if (managers == null || managers.isEmpty()) {
			return Collections.EMPTY_LIST;
		} else {
			return managers.values();
		}
	}

	/**
	 *  Add a game to the collection.
	 */
	public void addGame(GamePackGame game) {
		games.put(game.getId(), game);
	}

	/**
	 *  Get a game from the collection.
	 */
	public GamePackGame getGame(String id) {
		if (games.containsKey(id)) {
			return (GamePackGame)games.get(id);
		} else {
			return null;
		}
	}

	/**
	 *  Returns a collection of games; empty if none present.
	 */
	public Collection getGames() {
		if (games == null || games.isEmpty()) {
			return Collections.EMPTY_LIST;
		} else {
			return games.values();
		}
	}

	/**
	 *  Add a controller to the collection.
	 */
	public void addController(GamePackController controller) {
		controllers.put(controller.getType(), controller);
	}

	/**
	 *  Get a controller from the collection.
	 */
	public GamePackController getController(String type) {
		if (controllers.containsKey(type)) {
			return (GamePackController)controllers.get(type);
		} else {
			return null;
		}
	}

	/**
	 *  Returns a collection of controllers; empty if none present.
	 */
	public Collection getControllers() {
		if (controllers == null || controllers.isEmpty()) {
			return Collections.EMPTY_LIST;
		} else {
			return controllers.values();
		}
	}

	/*------------------------------------------------------------------
	 *
	 *  Private methods
	 *
	 *------------------------------------------------------------------
	 */

	private void processChildren(Node parent) {
		NodeList children = parent.getChildNodes();
		Node child = null;
		if (children.getLength() > 0) {
			for (int i = 0; i < children.getLength(); i++) {
				child = children.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					log.debug("Child Node: " + child.getNodeName());
					// Elements with any other name are skipped without a message.
					if (child.getNodeName().equals(ELE_MANAGER)) {
						addManager(new GamePackManager(child));
					} else if (child.getNodeName().equals(ELE_GAME)) {
						addGame(new GamePackGame(child));
					} else if (child.getNodeName().equals(ELE_CONTROLLER)) {
						addController(new GamePackController(child));
					}
				} // end if element type
			} // end for
		} // end if
	}

	/*------------------------------------------------------------------*/
	/*
	 *  Test code - loads the given file and logs the class name of each manager
	 */

	public static void main (String argv []) throws Exception {
		// Needs a file path in argv[0]; without one this throws. The stream is never closed.
		GamePack gp = new GamePack(new FileInputStream(argv[0]));
		Iterator iCfg = gp.getManagers().iterator();
		while (iCfg.hasNext()) {
			GamePackManager config = (GamePackManager)iCfg.next();
			log.debug(config.getClassName());
		}
	}

}

/* end GamePack.java */
