// Stand-in for the signature server (part of the StandIns program, not the real service): signs
// with the JDK's XML Signature API under a key of its own per known profile name.
package standin;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.crypto.dsig.spec.XSLTTransformParameterSpec;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Signer {

	static final String MOA_NS = "http://reference.e-government.gv.at/namespace/moa/20020822#";

	/** The key profiles this signature server knows. */
	static final String[] PROFILES = { "Signaturdienst_I" };

	private static final Map keys = new HashMap();

	static synchronized KeyPair key(String profile) throws Exception {
		if (!java.util.Arrays.asList(PROFILES).contains(profile)) {
			throw new IllegalArgumentException("Unknown key profile: " + profile);
		}
		// Each profile's RSA key is generated on first use and kept only in memory, so every run
		// signs with a fresh key that no certificate vouches for, whereas a real signature server
		// signs with the keys it is configured with.
		if (!keys.containsKey(profile)) {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			keys.put(profile, kpg.generateKeyPair());
		}
		return (KeyPair) keys.get(profile);
	}

	/**
	 * A CreateXMLSignatureRequest: the document (Base64) gets an enveloped signature at its
	 * SignatureLocation (XPath, Index-th child element) over itself, through the Transform
	 * stylesheet where there is one, and over each Reference by its given digest.
	 */
	static String sign(byte[] body) throws Exception {
		Element req = (Element) StandIns.parse(new ByteArrayInputStream(body))
				.getElementsByTagNameNS(MOA_NS, "CreateXMLSignatureRequest").item(0);
		KeyPair kp = key(StandIns.text(req, "KeyIdentifier"));
		Document doc = StandIns.parse(new ByteArrayInputStream(Base64.getMimeDecoder().decode(StandIns.text(req, "SignatureEnvironment"))));
		Element location = (Element) req.getElementsByTagNameNS(MOA_NS, "SignatureLocation").item(0);
		Element parent = (Element) XPathFactory.newInstance().newXPath().evaluate(location.getTextContent(), doc, XPathConstants.NODE);
		if (parent == null) {
			throw new IllegalArgumentException("No element at " + location.getTextContent());
		}
		Node next = null;
		int index = Integer.parseInt(location.getAttribute("Index"));
		for (Node n = parent.getFirstChild(); n != null && next == null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && index-- == 0) {
				next = n;
			}
		}

		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		DigestMethod sha256 = fac.newDigestMethod(DigestMethod.SHA256, null);
		List transforms = new ArrayList();
		transforms.add(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null));
		String stylesheet = StandIns.text(req, "Transform");
		if (stylesheet != null) {
			Element xsl = StandIns.parse(new ByteArrayInputStream(Base64.getMimeDecoder().decode(stylesheet))).getDocumentElement();
			transforms.add(fac.newTransform(Transform.XSLT, new XSLTTransformParameterSpec(new DOMStructure(xsl))));
		}
		List refs = new ArrayList();
		refs.add(fac.newReference("", sha256, transforms, null, null));
		NodeList nl = req.getElementsByTagNameNS(MOA_NS, "Reference");
		for (int i = 0; i < nl.getLength(); i++) {
			Element ref = (Element) nl.item(i);
			refs.add(fac.newReference(ref.getAttribute("URI"), sha256, null, null, null,
					Base64.getMimeDecoder().decode(ref.getTextContent())));
		}
		SignedInfo si = fac.newSignedInfo(
				fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), refs);
		KeyInfoFactory kif = fac.getKeyInfoFactory();
		// Index counts child elements from 0, so Index 0 puts the signature just before the first
		// child element; when parent has no child element at that Index, the signature is appended
		// as its last child.
		DOMSignContext ctx = next == null ? new DOMSignContext(kp.getPrivate(), parent)
				: new DOMSignContext(kp.getPrivate(), parent, next);
		ctx.setDefaultNamespacePrefix("dsig");
		fac.newXMLSignature(si, kif.newKeyInfo(Collections.singletonList(kif.newKeyValue(kp.getPublic())))).sign(ctx);

		Document resp = StandIns.parse(new ByteArrayInputStream(
				("<CreateXMLSignatureResponse xmlns=\"" + MOA_NS + "\"><SignatureEnvironment/></CreateXMLSignatureResponse>").getBytes()));
		resp.getDocumentElement().getFirstChild().appendChild(resp.importNode(doc.getDocumentElement(), true));
		return StandIns.envelope(StandIns.serialize(resp.getDocumentElement()));
	}
}
