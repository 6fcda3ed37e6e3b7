/*
 * Builds the cover sheet as a new DOM document and fills it element by element through add. It
 * then wraps the indented UTF-8 bytes in an XmlDocument that tells where the signature belongs.
 */
package valrito.util;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import valrito.modell.Payload;
import valrito.modell.Rcpt;
import valrito.modell.Request;
import valrito.modell.XmlDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Makes the cover sheet (Deckblatt) of a request that has no XML document of its own: its ids,
 * sender profile, recipient and each payload with its digest. The signature goes at its end.
 */
public class MoaDeckblatt {

	/**
	 * Any IO, parser or digest failure becomes an IllegalStateException naming the request id.
	 */
	public XmlDocument makeDeckblatt(Request r) {
		try {
			Document doc = MoaXMLUtils.createNewDocument();
			Element root = doc.createElement("Deckblatt");
			doc.appendChild(root);
			add(root, "MZSDeliveryID", String.valueOf(r.getId()));
			add(root, "AppDeliveryID", r.getAppDeliveryId());
			add(root, "SenderProfileID", r.getSenderProfileId());
			Rcpt rcpt = r.getRcpt();
			// Created empty and then filled: a physical person gets GivenName and FamilyName,
			// anyone else gets FullName.
			Element recipient = add(root, "Recipient", null);
			if (rcpt.getPhysicalPerson()) {
				add(recipient, "GivenName", rcpt.getGivenname());
				add(recipient, "FamilyName", rcpt.getFamilyname());
			} else {
				add(recipient, "FullName", rcpt.getFullname());
			}
			if (r.getPayload() != null) {
				// One digest object serves all payloads because digest resets it after each call;
				// each value is the Base64 of 32 bytes, 44 characters.
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				for (Iterator it = r.getPayload().iterator(); it.hasNext();) {
					Payload p = (Payload) it.next();
					Element document = add(root, "Document", null);
					add(document, "Filename", p.getFilename());
					add(document, "MimeType", p.getMimetype());
					add(document, "Digest", new String(java.util.Base64.getEncoder().encode(md.digest(p.getDataAsByteArray()))))
							.setAttribute("Algorithm", "SHA-256");
				}
			}
			XmlDocument xml = new XmlDocument();
			xml.setFilename("deckblatt.xml");
			xml.setData(MoaXMLUtils.serializeToByteArray(root, true));
			xml.setXpath("/Deckblatt");
			// Counts the root's children, which at this point are only the elements added above.
			// With three id elements, Recipient and two payloads the count is 6, so the signature
			// goes after the last Document.
			xml.setXpathIndex(root.getChildNodes().getLength());
			return xml;
		} catch (IOException | ParserConfigurationException | NoSuchAlgorithmException e) {
			throw new IllegalStateException("Cannot make the cover sheet of request " + r.getId() + ": " + e.getMessage());
		}
	}

	/**
	 * Appends a new child with the given name; a null text leaves the element empty, so a missing
	 * value still produces its element.
	 */
	private static Element add(Element parent, String name, String text) {
		Element e = parent.getOwnerDocument().createElement(name);
		if (text != null) {
			e.appendChild(parent.getOwnerDocument().createTextNode(text));
		}
		parent.appendChild(e);
		return e;
	}
}
