/*
 * Sends a GET to the configured directory URL carrying the zbPK and each MIME type, and reduces
 * the answer to one delivery server, kept in the instance for getZs(). A 404 or 403 answer becomes
 * a not-found or too-many-hits MoaException. A 200 answer is parsed into servers: a single one is
 * taken as it is, several are narrowed by the configured preferred servers. Connection failures
 * and unreadable answers get error codes of their own.
 */
package valrito.external;

import at.gv.egovernment.moa.util.DOMUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import valrito.Constants;
import valrito.api.MoaException;
import valrito.modell.Zuseserver;
import valrito.util.MoaConfig;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks the address directory (zkopf) for the delivery server of a person: the servers of the
 * person with that zbPK that accept the given MIME types.
 */
public class ZkopfRequest {

	private static Logger logger = Logger.getLogger(ZkopfRequest.class);

	private List inputMimeTypes;
	private Zuseserver zs = null;

	public ZkopfRequest(List inputMimeTypes) {
		this.inputMimeTypes = inputMimeTypes;
	}

	public Zuseserver getZs() {
		return zs;
	}

	/**
	 * Looks the person up; afterwards getZs() holds the server found, or null when the directory
	 * answered with another error than 404 or 403.
	 */
	public void queryPerson(String searchValue) throws MoaException {
		// Reset first, so a reused instance shows no server from an earlier query when this one
		// fails.
		zs = null;
		MoaConfig mcfg = new MoaConfig();
		GetMethod get = new GetMethod(mcfg.getProperty("url", "zkopf"));
		// The query holds zbpk, then one mimetype parameter per type; for example, two types give
		// zbpk plus two mimetype pairs, three parameters in all.
		NameValuePair[] query = new NameValuePair[inputMimeTypes.size() + 1];
		query[0] = new NameValuePair("zbpk", searchValue);
		for (int i = 0; i < inputMimeTypes.size(); i++) {
			query[i + 1] = new NameValuePair("mimetype", (String) inputMimeTypes.get(i));
		}
		get.setQueryString(query);
		try {
			int status;
			try {
				// This inner catch maps only failures of the request itself to the no-connection
				// code. IOExceptions raised while reading the body reach the outer catch and get
				// the reading-response code.
				status = new HttpClient().executeMethod(get);
			} catch (IOException e) {
				logger.warn("No connection to the address directory.", e);
				throw new MoaException(Constants.ERROR_ZKOPF_NO_CONNECTION, "No connection to the address directory: " + e.getMessage());
			}
			if (status == 404 || status == 403) {
				throw new MoaException(status == 404 ? Constants.ERROR_ZKOPF_NOT_FOUND : Constants.ERROR_ZKOPF_TOO_MANY,
						status + " " + get.getResponseBodyAsString().trim());
			}
			if (status != 200) {
				logger.warn("Address directory answered " + status + " for " + searchValue + ": " + get.getResponseBodyAsString());
				return;
			}
			List servers = readServers(get);
			// A single server is taken even if it is not among the preferred ones.
			if (servers.size() == 1) {
				zs = (Zuseserver) servers.get(0);
				return;
			}
			// The preferred list's order decides: the first preferred URL equal to some server's
			// URL wins. For example, preferred [B, A] and servers [A, B] choose B.
			List preferred = mcfg.getPreferredServers();
			for (int i = 0; i < preferred.size() && zs == null; i++) {
				for (int j = 0; j < servers.size() && zs == null; j++) {
					if (preferred.get(i).equals(((Zuseserver) servers.get(j)).getUrl())) {
						zs = (Zuseserver) servers.get(j);
					}
				}
			}
			// No match gets the same code as a 403, so MoaWorker's dual-delivery fallback treats
			// both alike.
			if (zs == null) {
				throw new MoaException(Constants.ERROR_ZKOPF_TOO_MANY, "403 Person unaddressable - too many hits");
			}
		} catch (IOException e) {
			throw new MoaException(Constants.ERROR_ZKOPF_READING_RESPONSE, "Could not read the address directory's answer: " + e.getMessage());
		} finally {
			get.releaseConnection();
		}
	}

	/**
	 * Each Server element becomes a Zuseserver: URL, Identification as the bpk, and the
	 * certificate text kept as ASCII bytes for MoaWorker.encrypt to decode. Parse errors that are
	 * not IOExceptions are wrapped as one, and a zero-server answer is thrown too, so queryPerson
	 * always gets at least one server.
	 */
	private static List readServers(GetMethod get) throws IOException {
		List servers = new ArrayList();
		try {
			Element root = DOMUtils.parseDocument(get.getResponseBodyAsStream(), false, null, null).getDocumentElement();
			NodeList nl = root.getElementsByTagNameNS(Constants.ZKOPF_NS, "Server");
			for (int i = 0; i < nl.getLength(); i++) {
				Element server = (Element) nl.item(i);
				Zuseserver zs = new Zuseserver();
				zs.setUrl(text(server, "URL"));
				zs.setBpk(text(server, "Identification"));
				String cert = text(server, "Certificate");
				if (cert != null) {
					zs.setCert(cert.getBytes("US-ASCII"));
				}
				servers.add(zs);
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		if (servers.isEmpty()) {
			throw new IOException("The answer names no delivery server.");
		}
		return servers;
	}

	private static String text(Element server, String name) {
		NodeList nl = server.getElementsByTagNameNS(Constants.ZKOPF_NS, name);
		// Searches all descendants, not only direct children, and returns the first match trimmed,
		// or null when there is none.
		return nl.getLength() == 0 ? null : nl.item(0).getTextContent().trim();
	}
}
