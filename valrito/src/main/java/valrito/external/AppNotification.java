/*
 * Sends a MoaResponse document about a delivery to the sending application. The three public
 * methods differ only in the document they build, and all pass through send, which reads the
 * sender profile's settings and picks mail or SOAP. The static invoke wraps an element in a SOAP
 * envelope and posts it; MoaSS uses it as well to call the signature server.
 */
package valrito.external;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.xml.soap.SOAPMessage;

import valrito.Constants;
import valrito.api.MoaResponse;
import valrito.util.MoaConfig;
import valrito.util.MoaXMLUtils;

import org.apache.axis.SOAPPart;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.soap.MessageFactoryImpl;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tells the sending application how its delivery went: the MoaResponse document goes to the sender
 * profile's webserviceUrl (SOAP), else to its email, else to the global webservice URL. A failed
 * send is logged, never thrown.
 */
public class AppNotification {

	private static Logger logger = Logger.getLogger(AppNotification.class);

	private String senderProfileId;
	private String appDeliveryId;
	private String syncId;

	public AppNotification(String senderProfileId, String appDeliveryId) {
		this(senderProfileId, appDeliveryId, null);
	}

	public AppNotification(String senderProfileId, String appDeliveryId, String syncId) {
		this.senderProfileId = senderProfileId;
		this.appDeliveryId = appDeliveryId;
		this.syncId = syncId;
	}

	public void sendSuccess(String mzsId) {
		send(mzsId, MoaResponse.getSuccess(appDeliveryId, mzsId));
	}

	public void sendDeliveryConfirmation(String mzsId, byte[] deliveryConfirmation) {
		send(mzsId, MoaResponse.getDeliveryConfirmation(deliveryConfirmation));
	}

	public void sendError(String mzsId, String code, String text, String documentReference) {
		send(mzsId, MoaResponse.getError(appDeliveryId, mzsId, code, text, documentReference));
	}

	private void send(String mzsId, Document doc) {
		MoaConfig mcfg = new MoaConfig();
		logger.debug("Notifying application of delivery " + mzsId + " (profile " + senderProfileId
				+ ", sync id " + syncId + ").");
		try {
			Properties target = mcfg.getSenderInfo(senderProfileId);
			String url = target.getProperty("webserviceUrl");
			String email = target.getProperty("email");
			if (doc == null) {
				throw new IllegalStateException("No response document.");
			}
			// Mail is used only when the profile has an email and no webservice URL; with both
			// set, the URL wins. With neither set, the global URL is used, and if that is null
			// too, sendSoap throws and the catch below logs it.
			if (url == null && email != null) {
				sendMail(mcfg, email, doc);
			} else {
				sendSoap(url != null ? url : mcfg.getGlobalWebServiceUrl(), doc);
			}
		} catch (Exception e) {
			logger.warn("Could not notify application of delivery " + mzsId + " (profile " + senderProfileId + ").", e);
		}
	}

	private void sendSoap(String url, Document doc) throws Exception {
		if (url == null) {
			throw new IllegalStateException("No webservice URL configured.");
		}
		invoke(url, doc.getDocumentElement());
		logger.debug("Notification sent to " + url);
	}

	/**
	 * Sends body as the SOAP body to url; the call holds the response.
	 */
	static Call invoke(String url, Element body) throws Exception {
		// Each call gets its own Axis message and Call; callers read the answer through
		// call.getResponseMessage(), as MoaSS does.
		SOAPMessage sm = new MessageFactoryImpl().createMessage();
		SOAPEnvelope env = (SOAPEnvelope) ((SOAPPart) sm.getSOAPPart()).getEnvelope();
		env.addBodyElement(new SOAPBodyElement(body));
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(url);
		call.invoke(env);
		return call;
	}

	private void sendMail(MoaConfig mcfg, String email, Document doc) throws Exception {
		Properties props = new Properties();
		// Properties refuses null values, so a missing host or port setting throws
		// NullPointerException here, which send logs.
		props.setProperty("mail.smtp.host", mcfg.getDeliveryNotificationProperty("mail.smtp.host"));
		props.setProperty("mail.smtp.port", mcfg.getDeliveryNotificationProperty("mail.smtp.port"));
		javax.mail.Session session = javax.mail.Session.getInstance(props);
		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(mcfg.getDeliveryNotificationProperty("mail.from")));
		msg.setRecipient(Message.RecipientType.TO, new InternetAddress(email));
		msg.setSubject(Constants.DELIVERYNOTIFICATION);
		msg.setSentDate(new Date());
		msg.setContent(MoaXMLUtils.serializeToString(doc.getDocumentElement(), false), "text/xml; charset=UTF-8");
		Transport.send(msg);
		logger.debug("Notification mailed to " + email);
	}
}
