package com.raldaro.installanywhere;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ORBInitRefsXML {

	private static Logger log = Logger.getLogger(ORBInitRefsXML.class.getName());

	/**
	 * Returns null on any parse or I/O failure. The failure is only logged, and callers must check
	 * for null.
	 */
	private static Document loadDom(final File file) {
		Document dom = null;
		try {
			// create an inputstream from the file
			FileInputStream is = new FileInputStream(file);
			try {
				// loadDom the xml
				dom = XMLUtils.loadDom(is, false);
			} finally {
				is.close();
			}
		} catch (final SAXException sax) {
			log.log(Level.SEVERE, "DTD errors for RDF file:" + file.getName());
		} catch (final IOException ioe) {
			log.log(Level.SEVERE, "Failed to load context file:" + file.getName());
		} catch (final ParserConfigurationException parser) {
			log.log(Level.SEVERE, "XML parse errors for context file:" + file.getName());
		}
		return dom;
	}

	/**
	 * The root element must be <Properties>; anything else logs an error and returns null.
	 */
	private static Element getRootElement(final Document ctxRoot) {
		final Element e = ctxRoot.getDocumentElement();

		if (e.getTagName().equals("Properties")) {
			return e;
		}

		log.log(Level.SEVERE, "Invalid root element <" + e.getTagName() + ">, root element must be: Properties");
		return null;
	}

	/**
	 * getRowsElement - find and return the Rows node
	 * 
	 * @param root
	 * @return the Rows child element, or null if there is none
	 */
	private static Element getRowsElement(final Element root) {
		return XMLUtils.getChildElement(root, "Rows");
	}

	private static Element getRowElement(final Element rows) {
		return XMLUtils.getChildElement(rows, "Row");
	}

	/**
	 * getCorbaElement - return the Property node containing <corbaloc>
	 * 
	 * @param row
	 * @return the location Property element with a corbaloc value, or null
	 */
	private static Element getCorbaElement(final Element row) {
		// Returns the first Property whose name attribute is "location" and whose text contains
		// "corbaloc".
		final Element[] props = XMLUtils.getChildElements(row);
		String name = null, value = null;
		if (props != null) {
			int size = props.length;
			for (int i = 0; i < size; i++) {
				if (props[i].getNodeName().equals("Property")) {
					name = XMLUtils.getAttribute(props[i], "name");
					if (name != null && name.equals("location")) {
						value = XMLUtils.getElementValue(props[i]);
						if (value != null) {
							if (value.indexOf("corbaloc") > -1) {
								return props[i];
							}
						}
					}

				}
			}
		}
		return null;
	}

	/**
	 * Removes every child element of the element passed in, not only Row elements.
	 */
	private static void deleteAllRowElements(Element rows) {
		final Element[] rowElements = XMLUtils.getChildElements(rows);
		if (rowElements != null) {
			for (Element el : rowElements) {
				rows.removeChild(el);
			}
		}
	}

	/**
	 * modifyFile - replaces the rows of the file with one NameService row per
	 * configured host
	 * 
	 * @param fileName
	 * @param hostsConfigured
	 *            - comma separated list of hosts
	 * @param arcPort
	 * @return 1 on success, 0 on failure
	 */
	static int modifyFile(String fileName, String hostsConfigured, String arcPort) {
		// Returns 0 on any failure, after logging it, and never throws.
		log.info("Reading in ORBInitRefs XML file:" + fileName);
		int response = 0;

		try {
			File file = new File(fileName);
			
			Document dom = loadDom(file);
			if (dom == null) {
				throw new Exception("Failed to load context: " + file.getName());
			}
			Element rootElement = getRootElement(dom);
			if (rootElement == null) {
				throw new Exception("Failed to loacte root element");
			}

			Element rows = getRowsElement(rootElement);
			if (rows != null) {
				log.info("Found root <Rows> node");
			} else {
				throw new Exception("Failed to find root <Rows> node");
			}
			// create comment node for where this file came from
			final java.util.Date now = new java.util.Date();
			final SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy, HH:mm:ss z");
			final String commentStr = "\n\tSPINetwork.0.SPINetwork.Destinations"
					+ "\n\tDate: " + sdf.format(now) + "\n";
			final Comment commentNode = dom.createComment(commentStr);
			// The comment is inserted as a sibling before the root element, so it sits outside
			// <Properties>.
			rootElement.getParentNode().insertBefore(commentNode, rootElement);
			// first, delete all child elements of the root element
			deleteAllRowElements(rootElement);
			// add new rows element
			rows = dom.createElement("Rows");
			// All children of the root were removed above, including the <Rows> found earlier.
			// This new <Rows> becomes the root's only child element.
			rootElement.appendChild(rows);

			Element rowElement;
			// One Row per non-empty comma token. A list with no hosts produces an empty <Rows>.
			final StringTokenizer tokenizer = new StringTokenizer(hostsConfigured, ",");
			while (tokenizer.hasMoreTokens()) {
				rowElement = dom.createElement("Row");
				rows.appendChild(rowElement);

				Element serviceElement = dom.createElement("Property");
				serviceElement.setAttribute("name", "service");
				serviceElement.setAttribute("type", "java.lang.String");
				serviceElement.appendChild(dom.createTextNode("NameService"));
				rowElement.appendChild(serviceElement);

				String host = tokenizer.nextToken();
				// Host " hostA " and port "9999" give
				// "corbaloc::1.2@hostA:9999/JBoss/Naming/root".
				String location = "corbaloc::1.2@" + host.trim() + ":" + arcPort.trim() + "/JBoss/Naming/root";
				Element locationElement = dom.createElement("Property");
				locationElement.setAttribute("name", "location");
				locationElement.setAttribute("type", "java.lang.String");
				locationElement.appendChild(dom.createTextNode(location));
				rowElement.appendChild(locationElement);
				log.info("Added corbaloc::1.2@" + host + ":" + arcPort);
			}

			// The old file is deleted before writing. If the write then fails, the file is left
			// missing.
			if (file.exists()) {
				file.delete();

			}
			writeXmlFile(dom, fileName);
			response = 1;
		} catch (Exception ex) {
			log.log(Level.SEVERE, ex.getMessage());
		}
		return response;
	}

	/**
	 * The default Transformer copies the DOM to the file without applying a stylesheet.
	 */
	private static void writeXmlFile(Document document, String filename) throws Exception {
		// create xml source
		DOMSource source = new DOMSource(document);
		// create xml file
		File newFile = new File(filename);
		StreamResult result = new StreamResult(newFile);
		// transform the document to xml file
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform(source, result);
	}
	/**
	 * main
	 * 
	 * @param args
	 *            - file name, comma separated hosts, port
	 */
	public static void main(String[] args) {
		// Expects exactly three arguments. The success code is discarded.
		ORBInitRefsXML.modifyFile(args[0], args[1], args[2]);
	}
}
