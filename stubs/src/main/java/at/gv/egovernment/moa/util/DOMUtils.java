// Stand-in for the MOA DOM utilities (not served by any registry): a namespace-aware JAXP parse.
package at.gv.egovernment.moa.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DOMUtils {

	/**
	 * Both schema-location arguments are ignored in this stub, whereas MOA's DOMUtils hands them
	 * to the parser for validation.
	 */
	public static Document parseDocument(InputStream in, boolean validate, String externalSchemaLocations,
			String externalNoNamespaceSchemaLocation) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setValidating(validate);
		return dbf.newDocumentBuilder().parse(in);
	}

	public static Document parseDocument(String xml, boolean validate, String externalSchemaLocations,
			String externalNoNamespaceSchemaLocation) throws SAXException, IOException, ParserConfigurationException {
		return parseDocument(new ByteArrayInputStream(xml.getBytes("UTF-8")), validate, externalSchemaLocations,
				externalNoNamespaceSchemaLocation);
	}
}
