/*
 * Checks the exact XML of the success, partial success and error responses, and that a delivery
 * confirmation is carried Base64-encoded.
 */
package valrito.api;

import java.util.Base64;

import junit.framework.TestCase;

import valrito.util.MoaXMLUtils;

import org.w3c.dom.Document;

/**
 * The documents sent back to the application.
 */
public class TestMoaResponse extends TestCase {

	/**
	 * Default namespace declaration as it appears on the serialized root.
	 */
	private static final String NS = "xmlns=\"http://reference.e-government.gv.at/namespace/valrito10/app2mzs#\"";

	private static String xml(Document doc) throws Exception {
		String s = MoaXMLUtils.serializeToString(doc.getDocumentElement(), false);
		// Serialized without indentation so strings compare exactly; the XML declaration is cut
		// off after its "?>".
		return s.substring(s.indexOf("?>") + 2);
	}

	public void testSuccessDocuments() throws Exception {
		// The id 42 comes back as MZS42, because the response prefixes the delivery id with MZS.
		assertEquals("<DeliveryResponse " + NS + "><Success><AppDeliveryID>app1</AppDeliveryID>"
				+ "<MZSDeliveryID>MZS42</MZSDeliveryID></Success></DeliveryResponse>",
				xml(MoaResponse.getSuccess("app1", "42")));
		assertEquals("<DeliveryResponse " + NS + "><PartialSuccess><AppDeliveryID>app1</AppDeliveryID>"
				+ "<MZSDeliveryID>MZS42</MZSDeliveryID></PartialSuccess></DeliveryResponse>",
				xml(MoaResponse.getPartialSuccess("app1", "42")));
	}

	public void testErrorHasDocumentReferenceOnlyWithUrl() throws Exception {
		String head = "<DeliveryResponse " + NS + "><Error><AppDeliveryID>app1</AppDeliveryID>"
				+ "<MZSDeliveryID>MZS7</MZSDeliveryID><Code>3001</Code><Text>no zbPK</Text>";
		// With a null URL the Error element ends after Text; a URL adds a DocumentReference
		// element.
		assertEquals(head + "</Error></DeliveryResponse>",
				xml(MoaResponse.getError("app1", "7", "3001", "no zbPK", null)));
		assertEquals(head + "<DocumentReference>http://localhost/doc</DocumentReference></Error></DeliveryResponse>",
				xml(MoaResponse.getError("app1", "7", "3001", "no zbPK", "http://localhost/doc")));
	}

	public void testDeliveryConfirmationIsBase64() throws Exception {
		byte[] data = "<zs:DeliveryConfirmation/>".getBytes("UTF-8");
		Document doc = MoaResponse.getDeliveryConfirmation(data);
		String text = doc.getDocumentElement().getFirstChild().getTextContent();
		assertEquals("DeliveryConfirmation", doc.getDocumentElement().getFirstChild().getLocalName());
		// The MIME decoder tolerates line breaks in the Base64 text, and decoding must give back
		// the original bytes.
		assertEquals(new String(data, "UTF-8"), new String(Base64.getMimeDecoder().decode(text), "UTF-8"));
	}
}
