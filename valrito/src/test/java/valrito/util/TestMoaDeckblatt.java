/*
 * Builds a request with a physical-person recipient and two payloads, then makes its cover sheet.
 * It checks the parsed XML and the raw bytes for ids, names, file names and SHA-256 digests.
 */
package valrito.util;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import valrito.modell.Payload;
import valrito.modell.Rcpt;
import valrito.modell.Request;
import valrito.modell.XmlDocument;

import org.w3c.dom.Element;

/**
 * The cover sheet names the recipient and every payload with its digest.
 */
public class TestMoaDeckblatt extends TestCase {

	public void testCoverSheetNamesRecipientAndPayloads() throws Exception {
		Request r = new Request();
		r.setId(42);
		r.setAppDeliveryId("APP_42");
		Rcpt rcpt = new Rcpt();
		rcpt.setPhysicalPerson(true);
		rcpt.setGivenname("Foo");
		rcpt.setFamilyname("Bar");
		r.setRcpt(rcpt);
		String[] names = { "a.txt", "b.pdf" };
		for (int i = 0; i < names.length; i++) {
			Payload p = new Payload();
			p.setFilename(names[i]);
			p.setMimetype("text/plain");
			// Each payload's data is its own file name's bytes, so the expected digest below can
			// be recomputed from the name alone.
			p.setData(names[i].getBytes());
			r.addPayload(p);
		}

		XmlDocument xml = new MoaDeckblatt().makeDeckblatt(r);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Element root = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getData())).getDocumentElement();
		// The signature path must name the actual root, "/Deckblatt".
		assertEquals("/" + root.getTagName(), xml.getXpath());
		assertEquals("42", text(root, "MZSDeliveryID"));
		assertEquals("Foo", text(root, "GivenName"));
		assertEquals("Bar", text(root, "FamilyName"));
		String sheet = new String(xml.getData(), "UTF-8");
		for (int i = 0; i < names.length; i++) {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(names[i].getBytes());
			assertTrue(sheet, sheet.indexOf("<Filename>" + names[i] + "</Filename>") != -1);
			// The Base64 digest is searched for in the raw text, where it appears inside a Digest
			// element.
			assertTrue(sheet, sheet.indexOf(Base64.getEncoder().encodeToString(digest)) != -1);
		}
	}

	/**
	 * Returns the first element with that tag anywhere under root; it fails with a
	 * NullPointerException when none exists.
	 */
	private static String text(Element root, String name) {
		return root.getElementsByTagName(name).item(0).getTextContent();
	}
}
