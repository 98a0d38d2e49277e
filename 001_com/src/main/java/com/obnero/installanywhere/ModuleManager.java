package com.obnero.installanywhere;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A shared instance that caches module documents per directory. It parses with DTD validation,
 * resolving the DTD from class resources.
 */
public class ModuleManager implements EntityResolver, ModuleConstants {
	private static ModuleManager _instance = null;

	// *************************************
	// ** members

	private final Map _moduleDocumentMap = new HashMap();
	private final Map _moduleMap = new HashMap();

	private List _licensedComponentList;
	private List _installComponentList;

	private SAXBuilder _documentImporter;
	private XMLOutputter _documentExporter;

	private URL _defaultModuleUrl = null;
	private Document _defaultModule = null;

	/**
	 * Created on the first call. Every caller then shares one document cache and one set of
	 * component lists.
	 */
	public static ModuleManager getInstance() {
		if (_instance == null) {
			_instance = new ModuleManager();
		}
		return _instance;
	}

	// *************************************
	// ** constructors

	private ModuleManager() {
		// true turns on validation, so a document failing the DTD throws and is treated as absent.
		_documentImporter = new SAXBuilder(true);
		_documentImporter.setEntityResolver(this);

		_documentExporter = new XMLOutputter(Format.getPrettyFormat().setIndent("\t").setEncoding("UTF-8"));

		// The install component list stays null until it is set.
		_licensedComponentList = new ArrayList();
	}

	// *************************************
	// ** methods

	public void setLicensedComponentList(List componentList) {
		_licensedComponentList = componentList;
	}

	public List getLicensedComponentList() {
		return _licensedComponentList;
	}

	public void setInstallComponentList(List componentList) {
		_installComponentList = componentList;
	}

	public List getInstallComponentList() {
		return _installComponentList;
	}

	public void setDefaultModule(URL defaultModuleUrl) {
		_defaultModuleUrl = defaultModuleUrl;
	}

	// load the default document
	public Document getDefaultModule() {
		if (_defaultModule == null) {
			try {
				_defaultModule = _documentImporter.build(_defaultModuleUrl);
			} catch (JDOMException | IOException ex) {
				ex.printStackTrace();
			}
		}
		return _defaultModule;
	}

	// check for install conflict between new and old installation
	public boolean isInstallConflict(File directory) {
		Document moduleDocument = (Document) _moduleDocumentMap.get(directory);
		if (moduleDocument == null) {
			File moduleFile = new File(directory, MODULE_DOCUMENT);
			if (moduleFile.canRead()) {
				try {
					moduleDocument = _documentImporter.build(moduleFile);

					// this is a bit "backwards" here - cache default document
					getDefaultModule();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		if (moduleDocument != null) {
			Element defaultRootElement = _defaultModule.getRootElement();
			Element moduleRootElement = moduleDocument.getRootElement();
			if (!defaultRootElement.getAttributeValue(XMLATTR_MODULE_VERSION).equals(moduleRootElement.getAttributeValue(XMLATTR_MODULE_VERSION))) {
				// cannot install newer / older document structure
				return true;
			} else {
				// cache document for later use
				_moduleDocumentMap.put(directory, moduleDocument);
			}
		}
		return false;
	}

	/**
	 * Returns the cached document if one exists; later disk changes are not re-read. Otherwise it
	 * returns null when the file is missing, invalid, or of another version.
	 */
	public Document loadModule(File directory) {
		// check if the file has already being loaded
		Document moduleDocument = (Document) _moduleDocumentMap.get(directory);
		if (moduleDocument == null) {
			// load the file if it exists
			File moduleFile = new File(directory, MODULE_DOCUMENT);
			if (moduleFile.canRead()) {
				try {
					moduleDocument = _documentImporter.build(moduleFile);

					// this is a bit "backwards" here - cache default document
					getDefaultModule();

					// check for version conflict
					Element defaultRootElement = _defaultModule.getRootElement();
					Element moduleRootElement = moduleDocument.getRootElement();
					if (!defaultRootElement.getAttributeValue(XMLATTR_MODULE_VERSION).equals(moduleRootElement.getAttributeValue(XMLATTR_MODULE_VERSION))) {
						// cannot load newer / older document structure
						moduleDocument = null;
					} else {
						// cache document for later use
						_moduleDocumentMap.put(directory, moduleDocument);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return moduleDocument;
	}

	/**
	 * Overwrites modules.xml. The cache is updated only after a successful write; a write error
	 * closes the stream and propagates.
	 */
	public void storeModule(File directory, Document moduleDocument) throws IOException {
		File outputFile = new File(directory, MODULE_DOCUMENT);
		FileOutputStream outputStream = new FileOutputStream(outputFile);
		try {
			_documentExporter.output(moduleDocument, outputStream);
		} finally {
			outputStream.close();
		}
		_moduleDocumentMap.put(directory, moduleDocument);
	}

	/**
	 * This deletes directory/Uninstall/modules.xml, whereas load and store use directory itself.
	 * The cache entry is kept.
	 */
	public void removeModule(File directory) {
		File moduleDir = new File(directory, MODULE_DIRECTORY);

		File moduleFile = new File(moduleDir, MODULE_DOCUMENT);
		try {
			moduleFile.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// *************************************
	// ** methods

	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		InputSource inputSource = null;

		if (systemId != null) {
			if (systemId.endsWith(MODULE_VALIDATOR)) {
				// load the validator from resources
				URL validatorUrl = getClass().getResource(MODULE_VALIDATOR);
				inputSource = new InputSource(validatorUrl.openStream());
			}
		}

		return inputSource;
	}

	/**
	 * Collects ids of the descendants of module, never the module itself, depth-first. Each
	 * parent's children are listed together on its first visit. Example: root has children A and
	 * D, and A has child B; the result is A, D, B. With justInstalled, it takes installable
	 * modules whose install is set. Otherwise it takes installable modules that are selected or
	 * required.
	 */
	public static String[] getSelectedComponents(Module module, boolean justInstalled) {
		// collect the ids of the selected components
		List list = new ArrayList();

		Stack elements = new Stack();
		Stack indices = new Stack();
		Module node = module;

		int count, i = 0;
		boolean navigateAtEnd = false;

		while (node != null) {
			// get the number of sub modules
			count = node.getSubModuleCount();

			// The children were collected on the first visit; collecting again would duplicate
			// ids.
			if (navigateAtEnd) {
				navigateAtEnd = false;
			} else {
				for (int j = 0; j < count; j++) {
					Module m = node.getSubModule(j);
					if (m.getInstallable()) {
						// reduce list to list of installed components?
						if (justInstalled) {
							if (m.getInstall()) {
								list.add(m.getID());
							}
						}
						// reduce list on selected or required components only
						else if (m.getInstall() || m.isRequired()) {
							list.add(m.getID());
						}
					}
				}
			}

			if (i < count) {
				// push the current node for later processing
				elements.push(node);
				// Resume with the next sibling after this subtree.
				indices.push(new Integer(i + 1));

				// traverse another node
				node = node.getSubModule(i);
				i = 0;
			} else if (!elements.empty()) {
				// pop another snapshot
				navigateAtEnd = true;

				node = (Module) elements.pop();
				i = ((Integer) indices.pop()).intValue();
			} else {
				break;
			}
		}

		String[] array = new String[list.size()];
		// A list with no ids yields a zero-length array.
		if (array.length > 0) {
			array = (String[]) list.toArray(array);
		}

		return array;
	}

	/**
	 * Sets install on every non-required descendant to whether the array holds its id. Required
	 * modules and the root are left unchanged, and unknown ids are ignored.
	 */
	public static void setSelectedComponents(Module module, String[] array) {
		// create a list from the selection array
		List list = new ArrayList(Arrays.asList(array));

		Stack elements = new Stack();
		Stack indices = new Stack();
		Module node = module;

		int count, i = 0;
		boolean navigateAtEnd = false;

		while (node != null) {
			// get the number of sub modules
			count = node.getSubModuleCount();

			// The children were already set on the first visit.
			if (navigateAtEnd) {
				navigateAtEnd = false;
			} else {
				for (int j = 0; j < count; j++) {
					Module m = node.getSubModule(j);
					if (!m.isRequired()) {
						m.setInstall(list.contains(m.getID()));
					}
				}
			}

			if (i < count) {
				// push the current node for later processing
				elements.push(node);
				indices.push(new Integer(i + 1));

				// traverse another node
				node = node.getSubModule(i);
				i = 0;
			} else if (!elements.empty()) {
				// pop another snapshot
				navigateAtEnd = true;

				node = (Module) elements.pop();
				i = ((Integer) indices.pop()).intValue();
			} else {
				break;
			}
		}
	}
}
