/*
 * Builds a DeliveryRequest document and lets MoaDelivery.addSender add the sender either from
 * profile 123456 or from DynamicSenderData, then reads the result by local name in any namespace.
 * Covered are a physical person, a corporate body and a sender that is neither, which must raise
 * MoaException.
 */
import junit.framework.TestCase;

import valrito.api.MoaException;
import valrito.external.MoaDelivery;
import valrito.modell.DynamicSenderData;
import valrito.util.MoaXMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * MoaDelivery.addSender: the sender from a profile or from the request's own sender data.
 */
public class TestSender extends TestCase {

	/**
	 * Namespace bound to the p: prefix in every sender snippet.
	 */
	private static final String P = "http://reference.e-government.gv.at/namespace/persondata/20020228#";

	private static Element sender(String profileId, String address, String senderData) throws Exception {
		Document doc = MoaXMLUtils.createNewDocument();
		doc.appendChild(doc.createElement("DeliveryRequest"));
		DynamicSenderData dsd = null;
		// With senderData null no DynamicSenderData is passed at all, so address is ignored and
		// the profile id alone decides the sender.
		if (senderData != null) {
			dsd = new DynamicSenderData();
			dsd.setAddress(address);
			// stored in the encoding its declaration names, which need not be the platform's
			dsd.setSenderData(("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><Sender xmlns:p=\"" + P + "\">" + senderData
					+ "</Sender>").getBytes("ISO-8859-1"));
		}
		return new MoaDelivery().addSender(doc, profileId, dsd, false).getDocumentElement();
	}

	private static String text(Element e, String localName) {
		// Returns the first element with that local name in any namespace; with none, item(0) is
		// null and getTextContent throws NullPointerException.
		return e.getElementsByTagNameNS("*", localName).item(0).getTextContent();
	}

	public void testSenderFromProfile() throws Exception {
		Element root = sender("123456", null, null);
		assertEquals("Testbehoerde", text(root, "FullName"));
		assertEquals("http://localhost:8000/app", text(root, "WebserviceURL"));
		assertEquals("1010", text(root, "PostalCode"));
	}

	public void testDynamicSenders() throws Exception {
		Element person = sender(null, "max@localhost", "<p:PhysicalPerson><p:Name><p:GivenName>Max</p:GivenName>"
				+ "<p:FamilyName>Muster</p:FamilyName></p:Name><p:DateOfBirth>1970-01-01</p:DateOfBirth></p:PhysicalPerson>");
		assertEquals("Max", text(person, "GivenName"));
		assertEquals("1970-01-01", text(person, "DateOfBirth"));
		// Searches for Address only inside the Email element, so an Address elsewhere in the
		// document cannot match.
		assertEquals("max@localhost", text((Element) person.getElementsByTagNameNS("*", "Email").item(0), "Address"));

		// The ü checks that a non-ASCII character survives the ISO-8859-1 bytes stored as sender
		// data.
		Element body = sender(null, "http://localhost:8000/app", "<p:CorporateBody><p:FullName>Firma M\u00fcller</p:FullName></p:CorporateBody>");
		assertEquals("Firma M\u00fcller", text(body, "FullName"));
		// A corporate body must not produce any PhysicalPerson element.
		assertEquals(0, body.getElementsByTagNameNS("*", "PhysicalPerson").getLength());
		assertEquals("http://localhost:8000/app", text(body, "WebserviceURL"));
	}

	public void testSenderNeitherPersonNorBody() throws Exception {
		try {
			sender(null, "x@localhost", "<p:Nobody/>");
			fail("sender without person or corporate body accepted");
		} catch (MoaException expected) {
		}
	}
}
