// Stand-in servers for runs and tests, all on this machine (none of them is the real service):
// the delivery server (/zuse), the address directory (/zkopf, entries in directory.xml), the
// signature server (/signature, see Signer), the application endpoint that notifications go to (/app) on
// http://localhost:8000, and an SMTP receiver (a served package) on localhost:2525.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.log4j.Logger;
import at.gv.egovernment.moa.util.DOMUtils;
import org.subethamail.smtp.helper.SimpleMessageListener;
import org.subethamail.smtp.helper.SimpleMessageListenerAdapter;
import org.subethamail.smtp.server.SMTPServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StandIns {

	private static Logger logger = Logger.getLogger(StandIns.class);

	public static final int HTTP_PORT = 8000;
	public static final int SMTP_PORT = 2525;
	static final String ZUS_NS = "http://reference.e-government.gv.at/namespace/zustellung/msg";
	static final String ZKOPF_NS = "http://reference.e-government.gv.at/namespaces/zustellung/kopf";

	/** What the application endpoint and the SMTP receiver got, oldest first. */
	private static final List received = Collections.synchronizedList(new ArrayList());

	private static HttpServer http = null;
	private static SMTPServer smtp = null;
	private static int deliveries = 0;

	public static void main(String[] args) throws Exception {
		org.apache.log4j.BasicConfigurator.configure();
		start();
		logger.info("Stand-ins running; stop with Ctrl-C.");
	}

	public static synchronized void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", HTTP_PORT), 0);
		http.createContext("/zuse", new Handler() {
			String answer(HttpExchange ex, byte[] body) throws Exception {
				return delivery(ex.getRequestURI().getQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
			}
		});
		http.createContext("/zkopf", new Handler() {
			String answer(HttpExchange ex, byte[] body) throws Exception {
				return directory(ex.getRequestURI().getRawQuery());
			}
		});
		http.createContext("/signature", new Handler() {
			String answer(HttpExchange ex, byte[] body) throws Exception {
				return Signer.sign(body);
			}
		});
		http.createContext("/app", new Handler() {
			String answer(HttpExchange ex, byte[] body) {
				String text = new String(body);
				logger.info("Application endpoint received: " + text);
				received.add(text);
				return envelope("");
			}
		});
		http.start();
		smtp = new SMTPServer(new SimpleMessageListenerAdapter(new SimpleMessageListener() {
			public boolean accept(String from, String recipient) {
				return true;
			}

			public void deliver(String from, String recipient, InputStream data) throws IOException {
				String text = new String(read(data));
				logger.info("SMTP receiver got mail for " + recipient + ": " + text);
				received.add(text);
			}
		}));
		smtp.setHostName("localhost");
		smtp.setPort(SMTP_PORT);
		smtp.start();
		logger.info("Stand-ins started: http://localhost:" + HTTP_PORT + "/, smtp localhost:" + SMTP_PORT);
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			smtp.stop();
			http = null;
		}
	}

	public static List getReceived() {
		return received;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
	}

	static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static Document parse(InputStream in) throws Exception {
		return DOMUtils.parseDocument(in, false, null, null);
	}

	static String text(Element ctx, String localName) {
		NodeList nl = ctx.getElementsByTagNameNS("*", localName);
		return nl.getLength() == 0 ? null : nl.item(0).getTextContent();
	}

	/**
	 * The delivery server: a SOAP DeliveryRequest with its document attached gets Success, or
	 * DeliveryConfirmation when its MetaData asks for one, or Error for the query "error" or a
	 * request without attachment.
	 */
	static String delivery(String query, String contentType, byte[] body) throws Exception {
		MimeMultipart mp = new MimeMultipart(new ByteArrayDataSource(body, contentType));
		Element req = parse(mp.getBodyPart(0).getInputStream()).getDocumentElement();
		Element dr = (Element) req.getElementsByTagNameNS(ZUS_NS, "DeliveryRequest").item(0);
		String appId = dr == null ? null : text(dr, "AppDeliveryID");
		String result;
		// A query of exactly error refuses the delivery with code 500; a missing DeliveryRequest
		// gives 400, and a request without a second MIME part gives 500.
		if (dr == null || mp.getCount() < 2 || "error".equals(query)) {
			result = "<Error><Code>" + (dr == null ? 400 : 500) + "</Code><Text>"
					+ (dr == null ? "No DeliveryRequest" : mp.getCount() < 2 ? "No document attached" : "Delivery refused")
					+ "</Text></Error>";
		} else {
			BodyPart doc = mp.getBodyPart(1);
			int id;
			synchronized (StandIns.class) {
				// ZSDeliveryID is ZS followed by a counter that starts at 1 each time this class
				// loads, so the second accepted delivery gets ZS2.
				id = ++deliveries;
			}
			logger.info("Delivery " + id + " for " + appId + ": " + doc.getContentType() + ", " + read(doc.getInputStream()).length + " bytes");
			String ids = "<AppDeliveryID>" + escape(appId) + "</AppDeliveryID><ZSDeliveryID>ZS" + id + "</ZSDeliveryID>";
			// DeliveryTime is written as milliseconds since the epoch.
			result = "true".equals(text(dr, "DeliveryConfirmation"))
					? "<DeliveryConfirmation>" + ids + "<DeliveryTime>" + new java.util.Date().getTime() + "</DeliveryTime></DeliveryConfirmation>"
					: "<Success>" + ids + "</Success>";
		}
		return envelope("<DeliveryResponse xmlns=\"" + ZUS_NS + "\">" + result + "</DeliveryResponse>");
	}

	/**
	 * The address directory: the servers of the person with the query's zbpk that take every
	 * mimetype of the query, or the error status of its entry in directory.xml.
	 */
	static String directory(String query) throws Exception {
		String zbpk = null;
		List mimetypes = new ArrayList();
		String[] params = query == null ? new String[0] : query.split("&");
		for (int i = 0; i < params.length; i++) {
			String[] kv = params[i].split("=", 2);
			// A parameter without = counts with an empty value.
			String value = kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "";
			if ("zbpk".equals(kv[0])) {
				zbpk = value;
			} else if ("mimetype".equals(kv[0])) {
				mimetypes.add(value);
			}
		}
		NodeList persons = parse(StandIns.class.getResourceAsStream("directory.xml")).getElementsByTagNameNS("*", "person");
		for (int i = 0; i < persons.getLength(); i++) {
			Element person = (Element) persons.item(i);
			if (!person.getAttribute("zbpk").equals(zbpk)) {
				continue;
			}
			if (person.hasAttribute("status")) {
				// An entry with a status attribute answers with that status and the entry's
				// trimmed text instead of any servers.
				throw new StatusException(Integer.parseInt(person.getAttribute("status")), person.getTextContent().trim());
			}
			StringBuffer servers = new StringBuffer();
			NodeList nl = person.getElementsByTagNameNS(ZKOPF_NS, "Server");
			for (int j = 0; j < nl.getLength(); j++) {
				Element server = (Element) nl.item(j);
				List accepted = new ArrayList();
				NodeList types = server.getElementsByTagNameNS(ZKOPF_NS, "MimeType");
				for (int k = 0; k < types.getLength(); k++) {
					accepted.add(types.item(k).getTextContent().trim());
				}
				// A server matches only if it accepts every requested mimetype, so a query without
				// any mimetype matches every server of the person.
				if (accepted.containsAll(mimetypes)) {
					servers.append(serialize(server));
				}
			}
			if (servers.length() > 0) {
				logger.info("Directory: servers for " + zbpk + " taking " + mimetypes);
				return "<AddressQueryResponse xmlns=\"" + ZKOPF_NS + "\">" + servers + "</AddressQueryResponse>";
			}
		}
		// Reached both when no entry has the zbpk and when none of that person's servers accepts
		// all the mimetypes.
		throw new StatusException(404, "Person unaddressable - no match found");
	}

	static String serialize(Element e) throws Exception {
		java.io.StringWriter w = new java.io.StringWriter();
		javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new javax.xml.transform.dom.DOMSource(e), new javax.xml.transform.stream.StreamResult(w));
		return w.toString();
	}

	/** An answer with another status than 200 and a short text. */
	static class StatusException extends Exception {
		private static final long serialVersionUID = 1L;
		int status;

		StatusException(int status, String text) {
			super(text);
			this.status = status;
		}
	}

	/** Answers a request with the XML the subclass makes of its body. */
	abstract static class Handler implements HttpHandler {
		abstract String answer(HttpExchange ex, byte[] body) throws Exception;

		public void handle(HttpExchange ex) throws IOException {
			int status = 200;
			String answer;
			String type = "text/xml; charset=utf-8";
			try {
				answer = answer(ex, read(ex.getRequestBody()));
			} catch (StatusException e) {
				status = e.status;
				answer = e.getMessage();
				type = "text/plain; charset=utf-8";
			} catch (Exception e) {
				logger.warn("Stand-in could not answer " + ex.getRequestURI(), e);
				status = 500;
				answer = envelope("<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
						+ escape(String.valueOf(e.getMessage())) + "</faultstring></soapenv:Fault>");
			}
			byte[] out = answer.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		}
	}
}
