/*
 * Builds a CreateXMLSignatureRequest with DOM and posts it through AppNotification.invoke to the
 * signature server URL from configuration. It then takes the signed document out of the answer.
 * The request carries the key id, the document as Base64, the signature location with its index,
 * an optional transform, and one Reference per payload with the SHA-256 digest of its data. The
 * signed element is returned as UTF-8 bytes with a new XML declaration, and MoaWorker stores them
 * as the document's data. Every failure becomes one MoaException with the signature-server code.
 */
package valrito.external;

import at.gv.egovernment.moa.util.DOMUtils;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.Set;

import valrito.Constants;
import valrito.api.MoaException;
import valrito.modell.Payload;
import valrito.modell.XmlDocument;
import valrito.util.MoaConfig;
import valrito.util.MoaXMLUtils;

import org.apache.axis.client.Call;
import org.apache.log4j.Logger;
import org.hibernate.classic.Session;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Has the signature server sign an XML document: the signature goes where the document's xpath and
 * xpathIndex say, covers the document (through its signature stylesheet, where it has one) and
 * each payload by its digest, under the key of the given profile.
 */
public class MoaSS {

	private static Logger logger = Logger.getLogger(MoaSS.class);

	static final String MOA_NS = "http://reference.e-government.gv.at/namespace/moa/20020822#";

	public byte[] sign(XmlDocument doc, Set payloads, String profile, Session sess) throws MoaException {
		try {
			Document req = MoaXMLUtils.createNewDocument();
			Element root = req.createElementNS(MOA_NS, "CreateXMLSignatureRequest");
			// Declares the namespace as the root's default, so the unprefixed child elements made
			// by add serialize in it.
			root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", MOA_NS);
			req.appendChild(root);
			add(root, "KeyIdentifier", profile);
			add(root, "SignatureEnvironment", Base64.getEncoder().encodeToString(doc.getData()));
			add(root, "SignatureLocation", doc.getXpath()).setAttribute("Index", String.valueOf(doc.getXpathIndex()));
			if (doc.getSstylesheet() != null) {
				add(root, "Transform", Base64.getEncoder().encodeToString(doc.getSstylesheet()));
			}
			if (payloads != null) {
				for (Iterator it = payloads.iterator(); it.hasNext();) {
					Payload p = (Payload) it.next();
					byte[] digest = MessageDigest.getInstance("SHA-256").digest(p.getDataAsByteArray());
					Element ref = add(root, "Reference", Base64.getEncoder().encodeToString(digest));
					// The URI is "cid:" plus the file name, for example a.pdf gives cid:a.pdf; two
					// payloads with the same file name get the same URI.
					ref.setAttribute("URI", "cid:" + p.getFilename());
					if (p.getMimetype() != null) {
						ref.setAttribute("MimeType", p.getMimetype());
					}
				}
			}

			Call call = AppNotification.invoke(new MoaConfig().getProperty("url", "moass"), root);
			Document resp = DOMUtils.parseDocument(new ByteArrayInputStream(
					call.getResponseMessage().getSOAPPartAsBytes()), false, null, null);
			// Takes the first element child of the first SignatureEnvironment in the answer,
			// skipping text and whitespace nodes. If the answer has no such element, item(0) is
			// null and the resulting exception ends up as a MoaException.
			Node signed = resp.getElementsByTagNameNS(MOA_NS, "SignatureEnvironment").item(0).getFirstChild();
			while (signed != null && signed.getNodeType() != Node.ELEMENT_NODE) {
				signed = signed.getNextSibling();
			}
			LSSerializer ls = ((DOMImplementationLS) resp.getImplementation()).createLSSerializer();
			// The serializer writes no declaration of its own, so the result carries exactly the
			// one prepended.
			ls.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
			return ("<?xml version=\"1.0\"?>\n" + ls.writeToString(signed)).getBytes("UTF-8");
		} catch (Exception e) {
			logger.warn("Signing with profile " + profile + " failed.", e);
			throw new MoaException(Constants.ERROR_MOASP_UNCLASSIFIED, "Signing failed: " + e.getMessage());
		}
	}

	private static Element add(Element parent, String name, String text) {
		Element e = parent.getOwnerDocument().createElementNS(MOA_NS, name);
		e.appendChild(parent.getOwnerDocument().createTextNode(text));
		parent.appendChild(e);
		return e;
	}
}
