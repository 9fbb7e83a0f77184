package sybenia;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Importiert bzw. exportiert den XML-Datei-Inhalt in ein DOM-Dokument oder
 * ändert den Dokuemnt-Inhalt
 * 
 * @see java.lang.Object
 */
public class DOMWorkers {

	/**
	 * Shared by all instances. The pattern is applied in the constructor, and timestampToDateFN is
	 * an instance method, so it always runs after at least one construction.
	 */
	private final static SimpleDateFormat sdfDateTimeSecFormat = new SimpleDateFormat();

	/**
	 * Last document built by loadXml or makeXmlDoc. Each call overwrites it, and the same object
	 * is returned to the caller.
	 */
	private static org.w3c.dom.Document xmlDoc;

	/**
	 * Last copy built by makeXmlDocCopy. Each call overwrites it.
	 */
	private static org.w3c.dom.Document xmlDocCopy;

	/** Erstelle Instanz vom DOMWorkers. */
	public DOMWorkers() {
		// The quotes make the dash literal, giving 15 characters: eight date digits, a dash, then
		// six time digits.
		sdfDateTimeSecFormat.applyPattern("yyyyMMdd'-'HHmmss");
	}

	/**
	 * Seite ID der Knoten/Entrys, speichere jeden Entry in Vektor (String);
	 * liefere {(String) Entry-Inhalt, (String) ID}
	 * 
	 * @param xmlDoc
	 *            org.w3c.dom.Document
	 * @param dbName
	 *            String
	 * @return Vector
	 */
	public Vector<String[]> getDBEntrysIDed(org.w3c.dom.Document xmlDoc,
			String dbName) {
		// Vektor um alle Entrys mit ID zu speichern
		Vector<String[]> entrysVector = new Vector<String[]>();

		// Precondition: every child of the db element is an entry carrying an id, as idAllEntrys
		// leaves them. A text node or an entry without an id makes the attribute lookup throw. A
		// missing db gives an empty vector.
		Node dbNode = this.getDBNode(xmlDoc, dbName);
		NodeList entryNodes = null;
		if (dbNode != null) {
			entryNodes = this.getEntryNodes(dbNode);
		}
		if (entryNodes != null) {
			// Entrys mit ID speichern
			for (int i = 0; i < entryNodes.getLength(); i++) {
				String contentString = entryNodes.item(i).getTextContent();
				String contentID = entryNodes.item(i).getAttributes()
						.getNamedItem("id").getNodeValue();
				entrysVector.addElement(new String[] { contentString, contentID });
			}
		}
		return entrysVector;
	}
	
	/**
	 * Seite ID der Knoten/Entrys, bei passendem Token liefere Entry-Inhalt
	 * 
	 * @param xmlDoc
	 *            org.w3c.dom.Document
	 * @param dbName
	 *            String
	 * @param idString
	 *            String
	 * @return String
	 */
	public String getDBEntryWithID(org.w3c.dom.Document xmlDoc, String dbName,
			String idString) {
		// The empty string is returned when the db or the id is missing, and also when the entry
		// text is empty. The loop does not stop, so with duplicate ids the last match wins.
		String returnString = "";

		Node dbNode = this.getDBNode(xmlDoc, dbName);
		NodeList entryNodes = null;
		if (dbNode != null) {
			entryNodes = this.getEntryNodes(dbNode);
		}
		if (entryNodes != null) {
			// Entry mit passender ID suchen
			for (int i = 0; i < entryNodes.getLength(); i++) {
				if (entryNodes
						.item(i)
						.getAttributes()
						.getNamedItem("id")
						.getNodeValue()
						.equals(idString)) {
					returnString = entryNodes.item(i).getTextContent();
				}
			}
		}
		return returnString;
	}

	/**
	 * Erstelle Entry/Knoten als Nachfahren an der Stelle mit passender ID.
	 * 
	 * @param xmlDoc
	 *            org.w3c.dom.Document
	 * @param dbName
	 *            String
	 * @param idString
	 *            String ... siehe getDBEntrysIDed
	 * @param entryVal
	 *            String
	 */
	public void makeDBEntryAtID(org.w3c.dom.Document xmlDoc, String dbName,
			String idString, String entryVal) {
		// The new entry is inserted before the entry holding idString, so it takes over that
		// position. If no entry matches, nothing is inserted.
		Node dbNode = this.getDBNode(xmlDoc, dbName);
		NodeList entryNodes = null;
		if (dbNode != null) {
			entryNodes = this.getEntryNodes(dbNode);
		}
		if (entryNodes != null) {
			// Entry mit passender ID suchen
			for (int e = 0; e < entryNodes.getLength(); e++) {
				if (entryNodes
						.item(e)
						.getAttributes()
						.getNamedItem("id")
						.getNodeValue()
						.equals(idString)) {
					// neues Element-Objekt erzeugen
					Element newElement = xmlDoc.createElement("entry");
					// neues Text-Objekt mit dem Entry
					Text entryText = xmlDoc.createTextNode(entryVal);
					// Text als Knoten vom Element anhängen
					newElement.appendChild(entryText);
					// Element vor dem Knoten mit passender ID einfügen
					dbNode.insertBefore(newElement, entryNodes.item(e));
					xmlDoc.normalizeDocument();
					// Renumbers every db. Inserting at id 2 gives the new entry id 2 and shifts
					// the old 2, 3, ... up by one.
					this.idAllEntrys(xmlDoc);
					// The live child list changed under the loop, so the loop must stop at the
					// first match.
					break;
				}
			}
		}
	}

	/**
	 * Aktualisiere Entry/Knoten bei der Stelle mit passender ID.
	 * 
	 * @param xmlDoc
	 *            org.w3c.dom.Document
	 * @param dbName
	 *            String
	 * @param idString
	 *            String ... siehe getDBEntrysIDed
	 * @param entryVal
	 *            String
	 */
	public synchronized void updateDBEntryWithID(org.w3c.dom.Document xmlDoc,
			String dbName, String idString, String entryVal) {
		// Only the text is replaced. The entry element and its id attribute stay, so no
		// renumbering is needed.
		Node dbNode = this.getDBNode(xmlDoc, dbName);
		NodeList entryNodes = null;
		if (dbNode != null) {
			entryNodes = this.getEntryNodes(dbNode);
		}
		if (entryNodes != null) {
			// Entry mit passender ID suchen
			for (int e = 0; e < entryNodes.getLength(); e++) {
				if (entryNodes
						.item(e)
						.getAttributes()
						.getNamedItem("id")
						.getNodeValue()
						.equals(idString)) {
					// Entry als Text setzen
					entryNodes.item(e).setTextContent(entryVal);
					xmlDoc.normalizeDocument();
					break;
				}
			}
		}
	}

	/**
	 * Lösche Entry/Knoten als Nachfahren bei der Stelle mit passender ID.
	 * 
	 * @param xmlDoc
	 *            org.w3c.dom.Document
	 * @param dbName
	 *            String
	 * @param idString
	 *            String
	 */
	public void delDBEntryWithID(org.w3c.dom.Document xmlDoc, String dbName,
			String idString) {
		Node dbNode = this.getDBNode(xmlDoc, dbName);
		NodeList entryNodes = null;
		if (dbNode != null) {
			entryNodes = this.getEntryNodes(dbNode);
		}
		if (entryNodes != null) {
			// Entry mit passender ID suchen
			for (int e = 0; e < entryNodes.getLength(); e++) {
				if (entryNodes
						.item(e)
						.getAttributes()
						.getNamedItem("id")
						.getNodeValue()
						.equals(idString)) {
					// Ids are not renumbered here. Deleting id 1 from 0, 1, 2 leaves 0 and 2 until
					// idAllEntrys runs again.
					dbNode.removeChild(entryNodes.item(e));
					xmlDoc.normalizeDocument();
					// The live list has shrunk and index e now holds the next entry, so the loop
					// must stop.
					break;
				}
			}
		}
	}

	/**
	 * Hole Datenbank-Knoten mit name=dbName, liefere null bei Mißerfolg, sonst
	 * Knoten
	 * 
	 * @param xmlDoc
	 *            org.w3c.dom.Document
	 * @param dbName
	 *            String
	 * @return Node
	 */
	private synchronized Node getDBNode(org.w3c.dom.Document xmlDoc,
			String dbName) {
		// Suche das passende Element
		Node dbNode = null;
		// Searches the whole document and compares only the first attribute of each db element,
		// which is name for elements created by makeDB. A db element without attributes makes this
		// throw. The first match wins; null is returned when none matches.
		NodeList dbNodes = xmlDoc.getElementsByTagName("db");
		for (int i = 0; i < dbNodes.getLength(); i++) {
			if (dbNodes.item(i).getAttributes().item(0).getNodeValue().equals(
					dbName)) {
				dbNode = dbNodes.item(i);
				break;
			}
		}
		return dbNode;
	}

	/**
	 * Hole Knoten von db-Node (dbNode)
	 * 
	 * @param dbNode
	 *            Node
	 * @return NodeList
	 */
	private synchronized NodeList getEntryNodes(Node dbNode) {
		// The list is live, so inserting or removing children shifts the indices of later items
		// during a loop.
		return dbNode.getChildNodes();
	}

	/**
	 * Suche Datenbank nach dbName, speichere jeden Entry in Vektor (String)
	 * 
	 * @param xmlDoc
	 *            org.w3c.dom.Document
	 * @param dbName
	 *            String
	 * @return Vector
	 */
	public synchronized Vector<String> getDBEntrys(org.w3c.dom.Document xmlDoc,
			String dbName) {
		// Vektor um alle Entrys zu speichern
		Vector<String> entrysVector = new Vector<String>();

		// Collects the text content of every child in document order. A missing db gives an empty
		// vector.
		Node dbNode = this.getDBNode(xmlDoc, dbName);
		NodeList entryNodes = null;
		if (dbNode != null) {
			entryNodes = this.getEntryNodes(dbNode);
		}
		if (entryNodes != null) {
			// Entrys speichern
			for (int i = 0; i < entryNodes.getLength(); i++) {
				entrysVector.addElement(entryNodes.item(i).getTextContent());
			}
		}
		return entrysVector;
	}

	/**
	 * Lade die Datei fileToLoad in ein Document
	 * 
	 * @param fileToLoad
	 *            File
	 * @return org.w3c.dom.Document, oder null, wenn die Datei nicht geladen werden kann
	 */
	public synchronized org.w3c.dom.Document loadXml(File fileToLoad) {
		DocumentBuilder db;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Validates against the document's DOCTYPE, which createXmlString writes into every
			// saved file.
			dbf.setValidating(true);
			// Only takes effect while validating against a DTD that declares element content. It
			// drops the indentation text between db and entry elements, which the id lookups would
			// otherwise fail on.
			dbf.setIgnoringElementContentWhitespace(true);
			// keine externen Entities nachladen
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			db = dbf.newDocumentBuilder();
			xmlDoc = db.parse(fileToLoad);
		} catch (ParserConfigurationException ex) {
			JOptionPane.showMessageDialog(null, ex.toString(),
					"ParserConfigurationException", JOptionPane.ERROR_MESSAGE);
			return null;
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(null, ex.toString(), "IOException",
					JOptionPane.ERROR_MESSAGE);
			return null;
		} catch (SAXException ex) {
			JOptionPane.showMessageDialog(null, ex.toString(), "SAXException",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
		xmlDoc.normalizeDocument();
		return xmlDoc;
	}

	/**
	 * Definiere DocType, erzeuge Dokumentenwurzel
	 * 
	 * @param rootElementName
	 *            String
	 * @param dateString
	 *            String
	 * @return org.w3c.dom.Document
	 */
	public org.w3c.dom.Document makeXmlDoc(String rootElementName,
			String dateString) {
		// The root element is named rootElementName and has no DOCTYPE. The DTD is added only as
		// text by createXmlString and declares the root pgr_sr_dbs, so only documents with that
		// root name validate when loaded.
		try {
			// Parser, um ein leeres Dokument zu erzeugen
			xmlDoc = DocumentBuilderFactory
					.newInstance()
					.newDocumentBuilder()
					.getDOMImplementation()
					.createDocument(
							null, // kein Namensraum
							rootElementName, // Name des Dokumentenelements
							null); // kein Dateityp
			xmlDoc.setXmlVersion("1.0");
			// Matches the standalone="yes" declaration written by createXmlString.
			xmlDoc.setXmlStandalone(true);
			Element rootElement = xmlDoc.getDocumentElement();
			// The DTD marks date as required on the root element.
			rootElement.setAttribute("date", dateString);
		} catch (DOMException ex) {
			JOptionPane.showMessageDialog(null, ex.toString(), "DOMException",
					JOptionPane.ERROR_MESSAGE);
		} catch (ParserConfigurationException ex) {
			JOptionPane.showMessageDialog(null, ex.toString(),
					"ParserConfigurationException", JOptionPane.ERROR_MESSAGE);
		}
		xmlDoc.normalizeDocument();
		return xmlDoc;
	}

	/**
	 * Erstelle Kopie des Document xmlDocToCopy
	 * 
	 * @param xmlDocToCopy
	 *            org.w3c.dom.Document
	 * @return org.w3c.dom.Document
	 */
	public synchronized org.w3c.dom.Document makeXmlDocCopy(
			org.w3c.dom.Document xmlDocToCopy) {
		try {
			// Parser, um ein leeres Dokument zu erzeugen
			xmlDocCopy = DocumentBuilderFactory
					.newInstance()
					.newDocumentBuilder()
					.getDOMImplementation()
					.createDocument(
							null, // kein Namensraum
							xmlDocToCopy.getDocumentElement().getNodeName(), // Name des Dokumentenelements
							null); // kein Dateityp
			xmlDocCopy.setXmlVersion("1.0");
			xmlDocCopy.setXmlStandalone(true);
			// The copy gets a fresh date in epoch milliseconds instead of the source's date. No
			// other root attributes are carried over.
			xmlDocCopy.getDocumentElement().setAttribute("date",
					String.valueOf(System.currentTimeMillis()));
			NodeList nodeList = xmlDocToCopy.getDocumentElement()
					.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				// A deep import creates new nodes owned by the copy, so later edits to either
				// document do not affect the other.
				Node nodeCopy = xmlDocCopy.importNode(nodeList.item(i), true);
				xmlDocCopy.getDocumentElement().appendChild(nodeCopy);
			}
		} catch (ParserConfigurationException ex) {
			JOptionPane.showMessageDialog(null, ex.toString(),
					"ParserConfigurationException", JOptionPane.ERROR_MESSAGE);
		}
		xmlDocCopy.normalizeDocument();
		return xmlDocCopy;
	}

	/**
	 * erzeuge Element dbName in xmlDoc
	 * 
	 * @param xmlDoc
	 *            org.w3c.dom.Document
	 * @param dbName
	 *            String
	 */
	public void makeDB(org.w3c.dom.Document xmlDoc, String dbName) {
		// There is no check for an existing db of the same name; getDBNode would then only ever
		// find the first one.
		Element rootNode = xmlDoc.getDocumentElement();
		// neues Element-Objekt erzeugen
		Element dbElement = xmlDoc.createElement("db");
		// name setzen
		dbElement.setAttribute("name", dbName);
		// Element als Knoten anhängen
		rootNode.appendChild(dbElement);
		xmlDoc.normalizeDocument();
	}

	/**
	 * Anzahl der Einträge in einer Docu-Datenbank
	 * 
	 * @param xmlDoc
	 *            org.w3c.dom.Document
	 * @param dbName
	 *            String
	 * @return int
	 */
	public int getEntrysCount(org.w3c.dom.Document xmlDoc, String dbName) {
		int entrysCount = 0;
		// Returns -1 for a missing db, so callers can tell it apart from an empty one.
		if (this.ifDB(xmlDoc, dbName) == false) {
			entrysCount = -1;
			return entrysCount;
		}
		// db-Element finden, Rückgabe int Anzahl der Knoten
		Element rootNode = xmlDoc.getDocumentElement();
		NodeList nodeList = rootNode.getChildNodes();
		// Unlike getDBNode, this looks only at direct children of the root and matches any
		// attribute value. The count includes every child node, not just entry elements, and with
		// several matches the last one counts.
		for (int i = 0; i < nodeList.getLength(); i++) {
			NamedNodeMap nodeMap = nodeList.item(i).getAttributes();
			for (int x = 0; x < nodeMap.getLength(); x++) {
				if (nodeMap.item(x).getNodeValue().equals(dbName)) {
					entrysCount = nodeList.item(i).getChildNodes().getLength();
				}
			}
		}
		return entrysCount;
	}

	/**
	 * Lösche den Datensatz (entry) in der Datenbank dbName
	 * 
	 * @param xmlDoc
	 *            org.w3c.dom.Document
	 * @param dbName
	 *            String
	 * @param entry
	 *            String
	 */
	public void deleteEntry(org.w3c.dom.Document xmlDoc, String dbName,
			String entry) {
		// Removes entries whose whole text equals entry. Ids of the remaining entries are not
		// renumbered.
		Node dbNode = this.getDBNode(xmlDoc, dbName);
		NodeList entryNodes = null;
		if (dbNode != null) {
			entryNodes = this.getEntryNodes(dbNode);
		}
		if (entryNodes != null) {
			// passende Entrys entfernen
			for (int i = 0; i < entryNodes.getLength(); i++) {
				if (entryNodes.item(i).getTextContent().equals(entry)) {
					entryNodes.item(i).getParentNode().removeChild(
							entryNodes.item(i));
					// the live list has shrunk, so index i now holds the next entry
					i--;
				}
			}
		}
		xmlDoc.normalizeDocument();
	}

	/**
	 * Lösche gesamte Datenbank
	 * 
	 * @param xmlDoc
	 *            org.w3c.dom.Document
	 * @param dbName
	 *            String
	 */
	public void deleteDB(org.w3c.dom.Document xmlDoc, String dbName) {
		// Removes only the first db with that name.
		Node dbNode = this.getDBNode(xmlDoc, dbName);
		if (dbNode != null) {
			dbNode.getParentNode().removeChild(dbNode);
		}
		xmlDoc.normalizeDocument();
	}

	/**
	 * Existiert Element dbName in xmlDoc
	 * 
	 * @param xmlDoc
	 *            org.w3c.dom.Document
	 * @param dbName
	 *            String
	 * @return boolean
	 */
	public boolean ifDB(org.w3c.dom.Document xmlDoc, String dbName) {
		Node dbNode = this.getDBNode(xmlDoc, dbName);
		if (dbNode != null) {
			return true;
		}
		return false;
	}

	/**
	 * Erstelle Entry/Knoten als Nachfahren der Datenbank dbName in xmlDoc
	 * 
	 * @param xmlDoc
	 *            org.w3c.dom.Document
	 * @param dbName
	 *            String
	 * @param entryVal
	 *            String
	 */
	public void makeDBEntry(org.w3c.dom.Document xmlDoc, String dbName,
			String entryVal) {
		// Appends at the end. When the db is missing nothing is added, but all entries are still
		// renumbered.
		Node dbNode = this.getDBNode(xmlDoc, dbName);
		if (dbNode != null) {
			// neues Element-Objekt erzeugen
			Element entryElement = xmlDoc.createElement("entry");
			// neues Text-Objekt mit dem Eintrag
			Text entryText = xmlDoc.createTextNode(entryVal);
			// Text als Knoten vom Element anhängen
			entryElement.appendChild(entryText);
			// Element als Knoten anhängen
			dbNode.appendChild(entryElement);
		}
		xmlDoc.normalizeDocument();
		// Gives the new entry an id equal to the number of entries before it, e.g. "3" after ids
		// 0, 1 and 2.
		this.idAllEntrys(xmlDoc);
	}

	/**
	 * setze Attribute zu allen Knoten (entry)
	 * 
	 * @param xmlDoc
	 *            org.w3c.dom.Document
	 */
	public synchronized void idAllEntrys(org.w3c.dom.Document xmlDoc) {
		// Ids are positions starting at 0 in each db, so they are unique only within one db. Every
		// child is rebuilt as a plain entry element holding its text content, so other attributes
		// and nested markup are lost, and any text node becomes an entry too.
		Element rootNode = xmlDoc.getDocumentElement();
		NodeList nodeList = rootNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			NodeList entrysList = nodeList.item(i).getChildNodes();
			for (int e = 0; e < entrysList.getLength(); e++) {
				String textString = entrysList.item(e).getTextContent();
				Element id_edElement = xmlDoc.createElement("entry");
				// neues Text-Objekt mit dem Eintrag
				Text idText = xmlDoc.createTextNode(textString);
				// Text als Knoten vom Element anhängen
				id_edElement.appendChild(idText);
				id_edElement.setAttribute("id", String.valueOf(e));
				// replaceChild keeps the list length and position, so replacing while iterating by
				// index visits every child once.
				nodeList.item(i).replaceChild(id_edElement, entrysList.item(e));
			}
		}
		xmlDoc.normalizeDocument();
	}

	/**
	 * setze ersetze alle Knoten durch neue Knoten (entry) ohne Zustatz-Attribute
	 * 
	 * @param xmlDoc
	 *            org.w3c.dom.Document
	 */
	public synchronized void de_idAllEntrys(org.w3c.dom.Document xmlDoc) {
		// The inverse of idAllEntrys: rebuilds entries without an id, with the same flattening of
		// attributes and markup.
		Element rootNode = xmlDoc.getDocumentElement();
		if (rootNode != null) {
			NodeList nodeList = rootNode.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				NodeList entrysList = nodeList.item(i).getChildNodes();
				for (int e = 0; e < entrysList.getLength(); e++) {
					String textString = entrysList.item(e).getTextContent();
					Element de_id_edElement = xmlDoc.createElement("entry");
					// neues Text-Objekt mit dem Eintrag
					Text idText = xmlDoc.createTextNode(textString);
					// Text als Knoten vom Element anhängen
					de_id_edElement.appendChild(idText);
					nodeList.item(i).replaceChild(de_id_edElement,
							entrysList.item(e));
				}
			}
		}
		xmlDoc.normalizeDocument();
	}

	/**
	 * erzeuge Rückgabe-String
	 * 
	 * @param xmlDoc
	 *            org.w3c.dom.Document
	 * @return String
	 */
	public String createXmlString(org.w3c.dom.Document xmlDoc) {
		StringWriter xmlOutWriter = new StringWriter();
		// The declaration and DTD are prepended as plain text, and the transformer's own
		// declaration is suppressed below so only this one appears, ahead of the DOCTYPE. The DTD
		// requires at least one db and at least one entry per db. The declared UTF-8 holds only if
		// the caller writes the returned string in that charset.
		String declString = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";
		// DTD einfügen
		// Attribute
		String dtdString = "<!DOCTYPE pgr_sr_dbs [\n"
				+ "  <!ATTLIST pgr_sr_dbs\n" + "    date CDATA #REQUIRED\n"
				+ "  >\n";
		// pgr_sr_dbs => db
		dtdString += "  <!ELEMENT pgr_sr_dbs (db)+>\n";
		// db => entry
		dtdString += "  <!ELEMENT db (entry)+>\n";
		// Attribute für db
		dtdString += "  <!ATTLIST db\n" + "    name CDATA #REQUIRED\n" + "  >\n";
		// entry => #PCDATA
		dtdString += "  <!ELEMENT entry (#PCDATA)>\n" + "]>\n";
		try {
			Transformer tr = TransformerFactory.newInstance().newTransformer();
			// Ausgabe formatieren
			tr.setOutputProperty(OutputKeys.INDENT, "yes");
			// A vendor key qualified by a namespace. Transformers that do not know it ignore it
			// and keep their default indentation.
			tr.setOutputProperty(
					"{http://xml.apache.org/xslt}indent-amount",
					"2");
			tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			xmlOutWriter.write(declString + dtdString);
			// Transformation
			tr.transform(new DOMSource(xmlDoc), new StreamResult(xmlOutWriter));
			xmlOutWriter.flush();
		} catch (TransformerConfigurationException ex) {
			JOptionPane.showMessageDialog(null, ex.toString(),
					"TransformerConfigurationException",
					JOptionPane.ERROR_MESSAGE);
		} catch (TransformerFactoryConfigurationError ex) {
			JOptionPane.showMessageDialog(null, ex.toString(),
					"TransformerFactoryConfigurationError",
					JOptionPane.ERROR_MESSAGE);
		} catch (TransformerException ex) {
			JOptionPane.showMessageDialog(null, ex.toString(),
					"TransformerException", JOptionPane.ERROR_MESSAGE);
		}
		// On a transformer error, the dialog is shown and whatever was written so far is returned,
		// possibly only the declaration and DTD.
		return xmlOutWriter.toString();
	}
	
	/**
	 * erzeuge csv-string
	 * 
	 * @param xmlDoc
	 *            org.w3c.dom.Document
	 * @return String
	 */
	public String createCsvString(org.w3c.dom.Document xmlDoc)
	{
		StringWriter csvOutWriter = new StringWriter();
		// Header
		String headerString = "";
		// Date.toString uses the default time zone. The encoding named is the platform default,
		// not that of any particular file.
		headerString = "# Erstellt mit PGR-SR-Editor, "
			+new Date().toString()+", encoding: "+this.getEncoding()+"\n"
			+ "#\n" //
			+ "# # Fahrzeuge:\n" //
			+ "# Fahrzeug-Modus;Fahrzeugname;ID;Datum;Datum als Timestamp;KM/KM-Stand;Liter;Verbauch;Kommentar\n" //
			+ "# # Datums-Erinnerer:\n" //
			+ "# Erinnerer-Typ;Datum;Datum als Timestamp;Vorlauf;Bezeichnung\n" //
			+ "# # KM-Stand-Erinnerer:\n" //
			+ "# Erinnerer-Typ;Fahrzeug;KM-Stand;Bezeichnung\n";
		csvOutWriter.write(headerString);
		// Fahrzeuge
		Vector tkmFhzgsVec = this.getDBEntrys(xmlDoc, "SR-tkm_fhzgs");
		if (tkmFhzgsVec.size()  > 0){
			csvOutWriter.write("# -\n");
			csvOutWriter.write("# TKM-Fahrzeuge:\n");
		}
		for (int i = 0; i < tkmFhzgsVec.size(); i++) {
			// Each vehicle's records live in a db named "tkm_" plus the vehicle name. The stored
			// text is timestamp;km;liters;consumption;comment, with km and liters in hundredths.
			Vector<String[]> entrysVec = this.getDBEntrysIDed(xmlDoc, "tkm_" + tkmFhzgsVec.get(i));
			for (int e = 0; e < entrysVec.size(); e++) {
				// At least five fields are needed. Fields after the fifth are dropped, so a
				// comment containing ';' is cut at its first ';'.
				Vector entryVec = this.explodeString(entrysVec.get(e)[0], ';');
				String csvFhzgName = tkmFhzgsVec.get(i).toString();
				String csvID = entrysVec.get(e)[1].toString();
				String csvDatum = new Date(Long.parseLong(entryVec.get(0).toString())).toString();
				String csvTimestamp = entryVec.get(0).toString();
				String KMString = entryVec.get(1).toString();
				// Inserts a decimal comma before the last two digits: "123456" becomes "1234,56".
				// Values shorter than two characters make substring throw.
				String csvKM = KMString.substring(0, KMString.length()-2)+","+KMString.substring(KMString.length()-2);
				String LiterString = entryVec.get(2).toString();
				String csvLiter = LiterString.substring(0, LiterString.length()-2)+","+LiterString.substring(LiterString.length()-2);
				String csvVerbrauch = entryVec.get(3).toString();
				String csvKommentar = entryVec.get(4).toString();
				String csvLineString = "TKM-Fahrzeug;"
					+csvFhzgName+";"+csvID+";"+csvDatum+";"+csvTimestamp+";"+csvKM+";"+csvLiter+";"+csvVerbrauch+";"
					+csvKommentar
					+"\n";
				csvOutWriter.write(csvLineString);
			}
		}
		// Fahrzeuge
		Vector gkmFhzgsVec = this.getDBEntrys(xmlDoc, "SR-gkm_fhzgs");
		if (gkmFhzgsVec.size()  > 0){
			csvOutWriter.write("# -\n");
			csvOutWriter.write("# GKM-Fahrzeuge:\n");
		}
		for (int i = 0; i < gkmFhzgsVec.size(); i++) {
			// Records of each vehicle live in a db named "gkm_" plus the vehicle name, with the
			// same field order as the tkm records.
			Vector<String[]> entrysVec = this.getDBEntrysIDed(xmlDoc, "gkm_" + gkmFhzgsVec.get(i));
			for (int e = 0; e < entrysVec.size(); e++) {
				Vector entryVec = this.explodeString(entrysVec.get(e)[0], ';');
				String csvFhzgName = gkmFhzgsVec.get(i).toString();
				String csvID = entrysVec.get(e)[1].toString();
				String csvDatum = new Date(Long.parseLong(entryVec.get(0).toString())).toString();
				String csvTimestamp = entryVec.get(0).toString();
				// Unlike the tkm records, km is written unscaled; only liters get the decimal
				// comma.
				String csvKM = entryVec.get(1).toString();
				String LiterString = entryVec.get(2).toString();
				String csvLiter = LiterString.substring(0, LiterString.length()-2)+","+LiterString.substring(LiterString.length()-2);
				String csvVerbrauch = entryVec.get(3).toString();
				String csvKommentar = entryVec.get(4).toString();
				String csvLineString = "GKM-Fahrzeug;"
					+csvFhzgName+";"+csvID+";"+csvDatum+";"+csvTimestamp+";"+csvKM+";"+csvLiter+";"+csvVerbrauch+";"
					+csvKommentar
					+"\n";
				csvOutWriter.write(csvLineString);
			}
		}
		// Datums-Erinnerer
		Vector dateRmndrVec = this.getDBEntrys(xmlDoc, "SR-date_rmnd");
		if (dateRmndrVec.size()  > 0){
			csvOutWriter.write("# -\n");
			csvOutWriter.write("# Datums-Erinnerer:\n");
		}
		// Stored as name;timestamp;lead and written in header order date;timestamp;lead;name.
		Vector<String> dateEntrysVec = this.getDBEntrys(xmlDoc, "SR-date_rmnd");
		for (int e = 0; e < dateEntrysVec.size(); e++) {
			Vector entryVec = this.explodeString(dateEntrysVec.get(e), ';');
			String csvDatum = new Date(Long.parseLong(entryVec.get(1).toString())).toString();
			String csvTimestamp = entryVec.get(1).toString();
			String csvVorlauf = entryVec.get(2).toString();
			String csvBezeichnung = entryVec.get(0).toString();
			String csvLineString = "Datums-Erinnerer;"
				+csvDatum+";"+csvTimestamp+";"+csvVorlauf+";"+csvBezeichnung
				+"\n";
			csvOutWriter.write(csvLineString);
		}
		// km-Erinnerer
		Vector kmRmndrVec = this.getDBEntrys(xmlDoc, "SR-km_rmnd");
		if (kmRmndrVec.size()  > 0){
			csvOutWriter.write("# -\n");
			csvOutWriter.write("# KM-Erinnerer:\n");
		}
		Vector<String> kmEntrysVec = this.getDBEntrys(xmlDoc, "SR-km_rmnd");
		for (int e = 0; e < kmEntrysVec.size(); e++) {
			// Stored as vehicle;name;km and written in header order vehicle;km;name.
			Vector entryVec = this.explodeString(kmEntrysVec.get(e), ';');
			String csvFahrzeug = entryVec.get(0).toString();
			String csvKmStand = entryVec.get(2).toString();
			String csvBezeichnung = entryVec.get(1).toString();
			String csvLineString = "KM-Erinnerer;"
				+csvFahrzeug+";"+csvKmStand+";"+csvBezeichnung
				+"\n";
			csvOutWriter.write(csvLineString);
		}
		return csvOutWriter.toString();
	}

	/**
	 * Finde zeichen und fügeTeilstrings in einen Vector ein (Referenz
	 * prüfen!)
	 * 
	 * @param explString
	 *            String
	 * @param trenner
	 *            char
	 * @return Vector
	 */
	public Vector explodeString(String explString, char trenner) {
		// Empty input yields an empty vector, not one empty part. Otherwise n separators give n+1
		// parts, with empty ones kept: "a;;b" gives [a, "", b] and "a;" gives [a, ""].
		Vector<String> explodeVector = new Vector<String>();
		if (explString.equals("")) {
			return explodeVector;
		}
		int index;
		while ((index = explString.indexOf(trenner)) >= 0) {
			explodeVector.addElement(explString.substring(0, index));
			explString = explString.substring(index + 1, explString.length());
		}
		explodeVector.addElement(explString);
		return explodeVector;
	}

	/**
	 * LZ int bis Stelle stellen hinzufügen
	 * 
	 * @param inputInt
	 *            int
	 * @param stellen
	 *            int
	 * @return String
	 */
	public String addLZ(int inputInt, int stellen) {
		// Pads with leading zeros to at least stellen characters and never truncates: addLZ(7, 3)
		// gives "007" and addLZ(1234, 3) gives "1234".
		String returnString = "";
		for (int i = 0; i < stellen - String.valueOf(inputInt).length(); i++) {
			returnString += "0";
		}
		returnString += String.valueOf(inputInt);
		return returnString;
	}

	/**
	 * konvertiere Timestamp in Datums-String (yyyyMMdd-HHmmss)
	 * 
	 * @param timestamp
	 *            long
	 * @return String
	 */
	public String timestampToDateFN(long timestamp) {
		// timestamp is in milliseconds since the epoch and is formatted in the default time zone.
		return sdfDateTimeSecFormat.format(new Date(timestamp));
  }

  /** ermittle die Standard-Zeichenkodierung über einen Writer ohne Ausgabe */
  public String getEncoding(){
		String outEnc = "";
		try {
			// The target stream discards every byte, so nothing is output. The result is the
			// historical charset name OutputStreamWriter reports for the platform default, or an
			// empty string if an IOException occurs.
			OutputStreamWriter osw = new OutputStreamWriter( new OutputStream(){ public void write( int b ) throws IOException {} } );
			osw.write(0);
			outEnc = osw.getEncoding();
			osw.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return outEnc;
	}

}
