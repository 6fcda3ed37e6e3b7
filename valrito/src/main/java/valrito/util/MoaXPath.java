/*
 * Evaluates an XPath against a context element and returns the first matching node, either as an
 * element or as text. Each evaluation gets a new XPath object. Its namespace context looks
 * prefixes up on the context element and falls back to the shared Constants.NAMESPACE_NODE.
 */
package valrito.util;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import valrito.Constants;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath relative to a context element. Prefixes resolve from the context's in-scope declarations,
 * then from Constants.NAMESPACE_NODE.
 */
public class MoaXPath {

	private static Logger logger = Logger.getLogger(MoaXPath.class);

	public static Element getFirstElement(Element ctx, String xpath) {
		Node n = getFirstNode(ctx, xpath);
		// Null when nothing matches or when the first match is not an element, such as an
		// attribute or a text node.
		return n instanceof Element ? (Element) n : null;
	}

	public static String getFirstString(Element ctx, String xpath) {
		Node n = getFirstNode(ctx, xpath);
		// Works for any node kind: for an attribute it gives its value, for an element the text of
		// all its descendants.
		return n == null ? null : n.getTextContent();
	}

	private static Node getFirstNode(final Element ctx, String xpath) {
		XPath xp = XPathFactory.newInstance().newXPath();
		xp.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				String uri = ctx.lookupNamespaceURI(prefix);
				// Only declarations written as xmlns:prefix attributes on that node are found
				// there.
				if (uri == null && Constants.NAMESPACE_NODE != null
						&& Constants.NAMESPACE_NODE.hasAttribute("xmlns:" + prefix)) {
					uri = Constants.NAMESPACE_NODE.getAttribute("xmlns:" + prefix);
				}
				return uri;
			}

			public String getPrefix(String uri) {
				return ctx.lookupPrefix(uri);
			}

			public Iterator getPrefixes(String uri) {
				return java.util.Collections.singletonList(ctx.lookupPrefix(uri)).iterator();
			}
		});
		try {
			NodeList nl = (NodeList) xp.evaluate(xpath, ctx, XPathConstants.NODESET);
			return nl.getLength() == 0 ? null : nl.item(0);
		} catch (XPathExpressionException e) {
			// a prefix that nothing declares matches nothing
			logger.debug("XPath " + xpath + " not evaluated: " + e.getMessage());
			// Also null for a malformed expression, so callers cannot tell that case from an empty
			// result.
			return null;
		}
	}
}
