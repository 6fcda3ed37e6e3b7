/*
 * Keeps one namespace-aware DocumentBuilderFactory, created on first use, for making new
 * documents. It turns an element into UTF-8 bytes or a string through a fresh Transformer on each
 * call.
 */
package valrito.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates namespace-aware documents and serializes elements as UTF-8.
 */
public class MoaXMLUtils {

	private static Logger logger = Logger.getLogger(MoaXMLUtils.class);

	/**
	 * Null until initialize runs; createNewDocument calls initialize itself, so callers need not
	 * do so.
	 */
	private static DocumentBuilderFactory factory = null;

	/**
	 * Prepares the shared parser factory.
	 */
	public static synchronized void initialize() {
		if (factory == null) {
			logger.debug("Initializing XML parser factory.");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			factory = dbf;
		}
	}

	public static Document createNewDocument() throws ParserConfigurationException {
		initialize();
		// The builder is created under the factory's lock, since DocumentBuilderFactory is not
		// required to be thread-safe.
		synchronized (factory) {
			return factory.newDocumentBuilder().newDocument();
		}
	}

	/**
	 * @param indent whether the output is indented
	 */
	public static byte[] serializeToByteArray(Element element, boolean indent) throws IOException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The output starts with an XML declaration; TestMoaResponse cuts it off at the first
			// "?>".
			t.transform(new DOMSource(element), new StreamResult(bos));
			return bos.toByteArray();
		} catch (TransformerException e) {
			// The cause is dropped, and only its message survives in the IOException.
			throw new IOException("Could not serialize element " + element.getNodeName() + ": " + e.getMessage());
		}
	}

	public static String serializeToString(Element element, boolean indent) throws IOException {
		// Decodes with the same charset the serializer was told to write, so non-ASCII text
		// survives the round trip.
		return new String(serializeToByteArray(element, indent), "UTF-8");
	}
}
