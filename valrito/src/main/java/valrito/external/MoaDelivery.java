/*
 * Builds an XML delivery request from a stored Request and sends it to the delivery server named
 * by the request's Zuseserver as a SOAP call. The first payload is sent as a MIME attachment, and
 * the outcome is reported through AppNotification. createDeliveryRequest is the entry point. It
 * stores the request and the server's Bpk in instance fields, then createDeliveryDocument
 * assembles the document by calling addSender, addReceiver and addMetaData in that order.
 * addReceiver and addMetaData read the stored request, so they only work after
 * createDeliveryRequest has set it. The namespace URIs used by every element come from static
 * fields that the constructor loads from the "Namespaces" configuration section.
 */
package valrito.external;

import at.gv.egovernment.moa.util.DOMUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.activation.DataHandler;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.ServiceException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

import valrito.Constants;
import valrito.api.MoaException;
import valrito.modell.DynamicSenderData;
import valrito.modell.Payload;
import valrito.modell.Postaladdress;
import valrito.modell.Request;
import valrito.modell.Zuseserver;
import valrito.util.ByteArrayDataSource;
import valrito.util.MoaConfig;
import valrito.util.MoaXMLUtils;
import valrito.util.MoaXPath;

import org.apache.axis.SOAPPart;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.soap.MessageFactoryImpl;
import org.apache.log4j.Logger;
import org.hibernate.classic.Session;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds the state of one delivery at a time: the request and identifier fields are overwritten by
 * each createDeliveryRequest call.
 */
public class MoaDelivery 
{
	private static Logger logger = Logger.getLogger(MoaDelivery.class);
	
	/**
	 * Namespace URI for the elements prefixed "p", read from the key "p1"; used both for element
	 * creation and for the prefix declarations on the root and the SOAP envelope.
	 */
	private static String NS_P = null;
	private static String NS_ZUS = null;
	private static String NS_XSI = null;
	/**
	 * Bpk of the target server, copied in by createDeliveryRequest and written as the
	 * Identification value.
	 */
	private String uniqueIdentifier = null;
	/**
	 * Request being delivered; addReceiver and addMetaData dereference it, so it must be set
	 * before the document is built.
	 */
	private Request req = null;
	private MoaConfig config = null;
    
	public MoaDelivery()
	{
		this.config = new MoaConfig();
		// NS_P, NS_ZUS and NS_XSI are static, so every construction rewrites the namespace URIs
		// shared by all instances, including any that are building a request at that moment.
		this.NS_ZUS = config.getProperty("zus", "Namespaces");
		this.NS_P = config.getProperty("p1", "Namespaces");
		this.NS_XSI = config.getProperty("xsi", "Namespaces");
	}
	
	/**
	 * Returns a status code: -1 when the document, envelope or call cannot be built, or the send
	 * throws; 4 in demo mode; 1 when the reply contains zus Success or DeliveryConfirmation; 0
	 * when the server answered with anything else.
	 */
	public int createDeliveryRequest(Session sess, Request r)
	{
		logger.debug("Creating delivery request.");
		this.req = r;
		Zuseserver zs = req.getZuseserver();
		// Must be assigned before createDeliveryDocument, which writes this value into the
		// Identification element.
		this.uniqueIdentifier = zs.getBpk();
		String profileId = req.getSenderProfileId();		
		Document doc = null;
		try{
			// A MoaException from building the document ends the delivery with -1, and no
			// notification is sent for it.
			doc = createDeliveryDocument(profileId, r.getDynamicSenderData(), r.isPrivateDelivery());
		} catch(MoaException e){
			return -1;
		}
		
		// A serialization failure here is only logged; the request is still sent.
		if(config.getDebugRequests()){
			try {
				logger.debug(MoaXMLUtils.serializeToString(doc.getDocumentElement(),true));
			} catch (IOException e) {
				logger.warn("Error while debugging delivery request.", e);
			}
		}
		// In demo mode success is reported with the request id, and the method returns before any
		// SOAP object is created, so the server is never contacted.
		if(config.isDemoMode()){
			logger.info("Demo mode active - Skipping sending of delivery request to delivery server: " + req.getZuseserver().getUrl());
			AppNotification appn = new AppNotification(r.getSenderProfileId(), 
					r.getAppDeliveryId(),
					r.getSyncId());
			appn.sendSuccess(String.valueOf(r.getId()));
			return 4;
		}
		
		// The whole DeliveryRequest root becomes the single element of the SOAP body.
		SOAPBodyElement soapBE = new SOAPBodyElement (doc.getDocumentElement());
		MessageFactory mf = null;
		SOAPMessage sm = null;
		SOAPPart sp = null;
		SOAPEnvelope env = null;
		
 		try{
 			mf = new MessageFactoryImpl();
        	sm = mf.createMessage();
        	sp = (SOAPPart) sm.getSOAPPart();
        	env = (SOAPEnvelope) sp.getEnvelope();
        	// The envelope declares the same p and zs prefixes, so prefixed names in the body
        	// resolve in the sent message.
        	env.addNamespaceDeclaration("p", NS_P );
        	env.addNamespaceDeclaration("zs", NS_ZUS);
        	env.addBodyElement(soapBE);

		} catch (Exception e){
			logger.warn("Error while creating SOAP Envelope", e);
			return -1;
		}
		
        Service service = new Service();
		try {
			Call scall = (Call) service.createCall();
			logger.debug("URL delivery service: " + req.getZuseserver().getUrl());
			scall.setTargetEndpointAddress(req.getZuseserver().getUrl());
			// Attachments are packaged as MIME parts alongside the envelope.
			scall.setProperty("attachment_encapsulation_format", 
					"axis.attachment.style.mime");
			// The timeout is in milliseconds: 3600000 ms is one hour per call.
			scall.setProperty("axis.connection.timeout", 
					new Integer(3600000));
			
			// Only the first payload the set's iterator yields is attached. An empty set throws
			// NoSuchElementException, which the generic handler below turns into -1.
			Payload pl = (Payload)req.getPayload().iterator().next();
			DataHandler dh = new DataHandler(new ByteArrayDataSource(
							pl.getDataAsByteArray(), 
							pl.getMimetype(), 
							pl.getFilename() ));
			
			scall.addAttachmentPart(dh);
			SOAPEnvelope rEnv = null;
			try {
				// Any failure of the call itself, including a connection error, is caught here and
				// returns -1 after printing the stack trace.
				rEnv = scall.invoke(env);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			
			// The reply body is converted to a DOM document so the checks below can search it by
			// namespace and local name at any depth.
			SOAPBodyElement sbe = rEnv.getFirstBody();
			Document response_doc = sbe.getAsDocument();
			AppNotification appn = new AppNotification(req.getSenderProfileId(), 
														req.getAppDeliveryId(), 
														req.getSyncId());
			// Success is tested first, so a reply that holds both Success and DeliveryConfirmation
			// is reported as plain success, and the confirmation is not forwarded.
			if(	(response_doc.getElementsByTagNameNS(NS_ZUS, "Success")!= null) &&		
				(response_doc.getElementsByTagNameNS(NS_ZUS, "Success").getLength()!= 0)){
				logger.debug("Delivery to server successful.");
				appn.sendSuccess(String.valueOf(req.getId()));
				return 1;
					
			} else if( (response_doc.getElementsByTagNameNS(NS_ZUS, "DeliveryConfirmation")!= null) &&
					(response_doc.getElementsByTagNameNS(NS_ZUS, "DeliveryConfirmation").getLength()!= 0)){
				logger.debug("Delivery to server successful + received a delivery confirmation.");
				// Only the first DeliveryConfirmation element is serialized, and its bytes are
				// passed on with the request id.
				byte[] deliveryConfContent = MoaXMLUtils.serializeToByteArray(
										(Element)response_doc.getElementsByTagNameNS(NS_ZUS, "DeliveryConfirmation").item(0), false);
				appn.sendDeliveryConfirmation(String.valueOf(req.getId()), deliveryConfContent);
				return 1;
			} else {
				logger.debug("Error returned by delivery server.");
				// A missing Code or Text element leaves that part of the error notification empty.
				if(response_doc.getElementsByTagNameNS(NS_ZUS, "Code")!= null){
					NodeList codes = response_doc.getElementsByTagNameNS(NS_ZUS, "Code");
					NodeList texts = response_doc.getElementsByTagNameNS(NS_ZUS, "Text");
					String errcode = codes.getLength() == 0 ? "" : codes.item(0).getTextContent();
					String errmsg = texts.getLength() == 0 ? "" : texts.item(0).getTextContent();
					// Only the first Code and Text elements are used; a Text of "Empfaenger
					// unbekannt" yields the message "Error vom Zustelldienst (Empfaenger
					// unbekannt)".
					appn.sendError(String.valueOf(req.getId()), errcode, "Error vom Zustelldienst (" + errmsg + ")", "referenz"); 
				}
			}
		} catch (ServiceException se) {
			logger.warn("Fehler, kann Service Call nicht erzeugen", se);
			return -1;
		} catch (RemoteException re) {
			logger.warn("Fehler, keine Verbindung zum Zuseserver, spaeter nochmal versuchen", re);
			return -1;
		} catch (Exception e) {
			logger.warn("exception", e);
			return -1;
		}
		
		// Reached only after an error reply, so 0 marks a delivery the server refused.
		return 0;
	}
		
	/**
	 * The root's children follow the call order below: Identification, then NotificationAddress
	 * and Sender from addSender, Receiver, then MetaData. Parser and DOM failures become a
	 * MoaException with ERROR_PROCESSING_UNCLASSIFIED. A MoaException thrown by addSender or
	 * addMetaData passes through unchanged.
	 */
	private Document createDeliveryDocument(String profileId, 
			DynamicSenderData dsd, boolean isPrivateDelivery)  throws MoaException{
		Document doc = null;
	
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness matters because every element below is created with
			// createElementNS.
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();
			
			doc = impl.createDocument(NS_ZUS, "DeliveryRequest", null);
			Element root = doc.getDocumentElement();
			root.setAttribute("version", Constants.APP2ZUSE_VERSION);
			// Explicit xmlns attributes on the root make the serialized document declare the
			// default, p and xsi prefixes once, so prefixed descendants resolve.
			root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", NS_ZUS);
			root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:p", NS_P);
			root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", NS_XSI);
			
			
			String idType = null;
			Element idElement = doc.createElementNS(NS_ZUS, "Identification");
			Element idTypeElement = doc.createElementNS(NS_ZUS, "Type");
			Element idValueElement = doc.createElementNS(NS_ZUS, "Value");
			
			// A private delivery identifies the recipient by the wbpk+edID type, any other
			// delivery by the cemtoken type; in both cases the value is the server's Bpk.
			if(isPrivateDelivery){
				idType = "urn:publicid:gv.at:wbpk+edID";
			} else {
				idType = "urn:publicid:gv:at:cemtoken";
			}
			
			idTypeElement.appendChild(doc.createTextNode(idType));
			idValueElement.appendChild(doc.createTextNode(this.uniqueIdentifier));
			idElement.appendChild(idTypeElement);
			idElement.appendChild(idValueElement);
			root.appendChild(idElement);
			// Each helper appends to the root, so swapping these calls would change the element
			// order in the request.
			doc = addSender(doc, profileId, dsd, isPrivateDelivery);
			doc = addReceiver(doc);
			doc = addMetaData(doc);
			
		} catch (FactoryConfigurationError fe){
			logger.warn("FactoryConfigurationError while creating delivery document.", fe);
			throw new MoaException(Constants.ERROR_PROCESSING_UNCLASSIFIED, "Unclassified error while creating delivery document.");
		} catch (ParserConfigurationException pe){
			logger.warn("ParserConfigurationError while creating delivery document.", pe);
			throw new MoaException(Constants.ERROR_PROCESSING_UNCLASSIFIED, "Unclassified error while creating delivery document.");
		} catch (DOMException de){
			logger.warn("DOMException  while creating delivery document.", de);
			throw new MoaException(Constants.ERROR_PROCESSING_UNCLASSIFIED, "Unclassified error while creating delivery document.");
		}
		
		return doc;		
	}
	
	/**
	 * Writes either a physical person, with name and optional birth date, or a corporate body with
	 * full name. After that it writes one PostalAddress for every address of the recipient, in the
	 * set's iteration order. An empty address set yields a Receiver with only the person or body.
	 */
	private Document addReceiver(Document doc) {
		Element root = doc.getDocumentElement();
		Element receiver = doc.createElementNS(NS_ZUS, "Receiver");
		
		if(req.getRcpt().getPhysicalPerson()){
			// Names carry the p prefix, which the root declaration from createDeliveryDocument
			// binds to NS_P.
			Element person = doc.createElementNS(NS_P, "p:PhysicalPerson");
			Element name = doc.createElementNS(NS_P, "p:Name");
			Element vname = doc.createElementNS(NS_P, "p:GivenName");
			vname.appendChild(doc.createTextNode(req.getRcpt().getGivenname()));
			Element nname = doc.createElementNS(NS_P, "p:FamilyName");
			nname.appendChild(doc.createTextNode(req.getRcpt().getFamilyname()));
			name.appendChild(vname);
			name.appendChild(nname);
			person.appendChild(name);
			Date bd = req.getRcpt().getDateofbirth();
			if( bd != null){
				Element birthday = doc.createElementNS(NS_P, "p:DateOfBirth");
				// The suffix is the default zone's offset on that date: 15 March 1980 in Vienna
				// becomes "1980-03-15+01:00".
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-ddXXX");
				birthday.appendChild(doc.createTextNode( fmt.format(
						req.getRcpt().getDateofbirth()) ));		
				person.appendChild(birthday);
			}			
			receiver.appendChild(person);
		} else {
			Element company = doc.createElementNS(NS_P, "p:CorporateBody");
			Element fname = doc.createElementNS(NS_P, "p:FullName");
			fname.appendChild(doc.createTextNode(req.getRcpt().getFullname()));
			company.appendChild(fname);
			receiver.appendChild(company);
		}
		
		Set pA = req.getRcpt().getPostaladdress();
		Iterator i = pA.iterator();
		while(i.hasNext()){
			Postaladdress postal = (Postaladdress) i.next();
			Element postalAddress = doc.createElementNS(NS_P, "p:PostalAddress");
			Element postalCode = doc.createElementNS(NS_P, "p:PostalCode");
			postalCode.appendChild(doc.createTextNode(postal.getPostalcode()));
			Element municipality = doc.createElementNS(NS_P, "p:Municipality");
			municipality.appendChild(doc.createTextNode(postal.getMunicipality()));
			Element deliveryAddress = doc.createElementNS(NS_P, "p:DeliveryAddress");
			Element streetName = doc.createElementNS(NS_P, "p:StreetName");
			streetName.appendChild(doc.createTextNode(postal.getStreetname()));
			Element buildingNr = doc.createElementNS(NS_P, "p:BuildingNumber");
			buildingNr.appendChild(doc.createTextNode(postal.getBuilding()));
			deliveryAddress.appendChild(streetName);
			deliveryAddress.appendChild(buildingNr);
			postalAddress.appendChild(postalCode);
			postalAddress.appendChild(municipality);
			postalAddress.appendChild(deliveryAddress);
			receiver.appendChild(postalAddress);
		}
		
		root.appendChild(receiver);
		return doc;
	}

	/**
	 * Adds the MetaData element. Its children are appended in a fixed sequence: Subject,
	 * AppDeliveryID, GZ, MZSDeliveryID, DeliveryQuality, DeliveryConfirmation, DocumentClass,
	 * References, StartNotificationBefore, DeliverBefore and PrintParameter. Subject, GZ,
	 * DeliveryConfirmation, DocumentClass, References and PrintParameter appear only when their
	 * request value is present.
	 */
	private Document addMetaData(Document doc) throws MoaException {

		Element root = doc.getDocumentElement();
		MoaConfig mcfg = new MoaConfig();

		// Offset fuer deliverBefore und notificationBefore
		// HINT offset ist in Stunden
		String deliverB = mcfg.getProperty("deliverBefore", "MoaDelivery");
		String notificationB = mcfg.getProperty("notificationBefore", "MoaDelivery");

		// Both offsets default to zero, which puts both deadlines at the current time.
		int deliverOffset = 0;
		int notificationOffset = 0;

		try {
			// The notification offset is parsed first. A missing or non-numeric notificationBefore
			// leaves both offsets at 0, while a bad deliverBefore keeps the notification offset
			// already parsed. A missing property also fails here, because parseInt rejects null
			// with NumberFormatException.
			notificationOffset = Integer.parseInt(notificationB);
			deliverOffset = Integer.parseInt(deliverB);
		} catch (NumberFormatException e1) {
			logger
					.warn("Fehler beim Lesen der Offsetwerte fuer DeliverBefore und StartNotificationBefore");

		}

		try {
			// The pattern has no zone part, so both deadlines are written in the local time of the
			// default zone.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

			Calendar deliverDate = Calendar.getInstance();
			// Adding hours to HOUR_OF_DAY rolls over into following days: at 10:00 with an offset
			// of 72, DeliverBefore is 10:00 three days later, and a negative offset moves the
			// deadline back.
			deliverDate.add(Calendar.HOUR_OF_DAY, deliverOffset);
			String delDate = fmt.format(deliverDate.getTime()); 

			Calendar notificationDate = Calendar.getInstance();
			notificationDate.add(Calendar.HOUR_OF_DAY, notificationOffset);
			String notDate = fmt.format(notificationDate.getTime());

			Element metaData = doc.createElementNS(NS_ZUS, "MetaData");
			Element appDeliveryID = doc.createElementNS(NS_ZUS, "AppDeliveryID");
			appDeliveryID.appendChild(doc.createTextNode(req.getAppDeliveryId()));
			Element mzsDeliveryID = doc.createElementNS(NS_ZUS, "MZSDeliveryID");
			mzsDeliveryID.appendChild(doc.createTextNode(String.valueOf(req.getId())));
			Element deliveryQuality = doc.createElementNS(NS_ZUS, "DeliveryQuality");
			deliveryQuality.appendChild(doc.createTextNode(req.getDeliveryQuality()
					.getName()));
			Element startNotification = doc.createElementNS(NS_ZUS, "StartNotificationBefore");
			startNotification.appendChild(doc.createTextNode(notDate));
			Element deliverBefore = doc.createElementNS(NS_ZUS, "DeliverBefore");
			deliverBefore.appendChild(doc.createTextNode(delDate));
			
			// optional elements
			if (req.getSubject() != null) {
				Element subjectElement = doc.createElementNS(NS_ZUS, "Subject");
				subjectElement.appendChild(doc.createTextNode(req.getSubject()));
				metaData.appendChild(subjectElement);
			}
			metaData.appendChild(appDeliveryID);
			
			if (req.getGz() != null) {
				Element gzElement = doc.createElementNS(NS_ZUS, "GZ");
				gzElement.appendChild(doc.createTextNode(req.getGz()));
				metaData.appendChild(gzElement);
			}

			metaData.appendChild(mzsDeliveryID);
			metaData.appendChild(deliveryQuality);
			// optional element
			if(req.getDeliveryConfirmation()) {
				Element delConfElement = doc.createElementNS(NS_ZUS, "DeliveryConfirmation");
				delConfElement.appendChild(doc.createTextNode("true"));
				metaData.appendChild(delConfElement);
			}
			
			if(req.getDocumentClass() != null){
				// optional element
				Element documentClass = doc.createElementNS(NS_ZUS, "DocumentClass");
				documentClass.appendChild(doc.createTextNode(req.getDocumentClass()));				
				metaData.appendChild(documentClass);
			}
			
			// optional element
			if (req.getReferences() != null) {
				Element refElement = doc.createElementNS(NS_ZUS, "References");
				// References is a comma list of "Name::Value" pairs, for example "GZ::42,Akt::7"
				// gives the elements GZ and Akt. An entry without "::" fails the request.
				String [] refs = req.getReferences().split(",");
				for(int i = 0; i < refs.length; i++){
					String[] parts = refs[i].split("::");
					if (parts.length < 2) {
						throw new MoaException(Constants.ERROR_PROCESSING_UNCLASSIFIED, "Reference without name/value separator: " + refs[i]);
					}
					// The first part becomes an element name in NS_ZUS and the second its text.
					// Parts after the second are dropped, so "A::B::C" gives element A with text
					// B. A name that is not a legal XML name raises a DOMException.
					Element idElement = doc.createElementNS(NS_ZUS, parts[0]);
					idElement.appendChild(doc.createTextNode(parts[1]));
					refElement.appendChild(idElement);
				}
				metaData.appendChild(refElement);
			}
			
			metaData.appendChild(startNotification);
			metaData.appendChild(deliverBefore);
			
			// Print parameters are added only when the server's Bpk is exactly the empty string
			// and the request carries dual-delivery data with print parameters.
			if("".equals(req.getZuseserver().getBpk()) && req.getDualDelivery() != null){
				if(req.getDualDelivery().getPrintParameter() != null){
					// add PrintParameter to DeliveryRequest
					try {
						// The stored print parameters are parsed as their own document. Every
						// child of its root is deep-imported into PrintParameter, while the root
						// element itself is left out. Read and parse failures map to
						// ERROR_DUAL_UNCLASSIFIED.
						Document ppDoc = DOMUtils.parseDocument(new ByteArrayInputStream(req.getDualDelivery().getPrintParameterAsByteArray()), false, null, null );
						Element printParameter = doc.createElementNS(NS_ZUS, "PrintParameter");
						Element ppRoot = ppDoc.getDocumentElement();
						if(ppRoot != null){
							NodeList printParameterContent = ppRoot.getChildNodes();
							for(int i = 0; i < printParameterContent.getLength(); i++){
								printParameter.appendChild(doc.importNode(printParameterContent.item(i), true));
							}
						}
						metaData.appendChild(printParameter);
					} catch (IOException e) {
						logger.warn("Error reading print parameters from database.", e);
						throw new MoaException(Constants.ERROR_DUAL_UNCLASSIFIED, "Error reading print parameters from database.");
					} catch (SAXException e) {
						logger.warn("Error reading print parameters from database.", e);
						throw new MoaException(Constants.ERROR_DUAL_UNCLASSIFIED, "Error reading print parameters from database.");	
					} catch (ParserConfigurationException e) {
						logger.warn("Error reading print parameters from database.", e);
						throw new MoaException(Constants.ERROR_DUAL_UNCLASSIFIED, "Error reading print parameters from database.");
					}
				}
			}
			
			root.appendChild(metaData);
		} catch (DOMException e) {
			logger.warn("DOMException beim erstellen der MetaDaten");
			// The rethrown DOMException is turned into a MoaException by createDeliveryDocument.
			throw e;
		}
		return doc;
	}

	/**
	 * Sender data comes from the configured profile properties when profileId is given; otherwise
	 * it is parsed from the DynamicSenderData XML. The method then appends NotificationAddress and
	 * Sender to the root. Exceptions while building those elements are logged and not rethrown, so
	 * the returned document keeps whatever was appended before the failure. An unrecognized sender
	 * kind and parse errors do throw MoaException.
	 */
	public Document addSender(Document doc, String profileId, 
			DynamicSenderData dsd, boolean privateVersender) throws MoaException {
		MoaConfig mcfg = new MoaConfig();
		String notificationType = null;
		String webAddress = null;
		String webAddressAlternativeEmail = null;
		String mailAddress = null;
		String fullNameString =  null;
		String givenName = null;
		String familyName = null;
		String dateOfBirth = null;
		String countryCodeString = null;
		String postalCodeString = null;
		String municipalityString = null;
		String streetNameString = null;
		String buildingNumberString = null;
		String unitString = null;
		String senderEmailString = null; 
		
		if (profileId != null) {
			Properties senderProb = mcfg.getSenderInfo(profileId);
			// A configured webservice URL wins; the email property is read only when no URL is
			// set.
			if (senderProb.getProperty("webserviceUrl") != null) {
				webAddress = senderProb.getProperty("webserviceUrl");
			} else if (senderProb.getProperty("email") != null) {
				mailAddress = senderProb.getProperty("email");
			}
			if (senderProb.getProperty("webserviceAlternativeEmail") != null) {
				webAddressAlternativeEmail = senderProb.getProperty("webserviceAlternativeEmail");
			}
			if (senderProb.getProperty("notificationType") != null) { 
				notificationType = senderProb.getProperty("notificationType");
			}
			
			// The profile path never sets givenName, so a configured sender is always written as a
			// corporate body or organisation.
			fullNameString = senderProb.getProperty("fullName");
			countryCodeString = senderProb.getProperty("countryCode");
			postalCodeString = senderProb.getProperty("postalCode");
			municipalityString = senderProb.getProperty("municipality");	
			streetNameString = senderProb.getProperty("streetName");
			buildingNumberString = senderProb.getProperty("buildingNumber");
			unitString = senderProb.getProperty("unit");
			senderEmailString = senderProb.getProperty("senderEmail");
			
		} else {
			// Any address containing '@' is treated as an email address; everything else is taken
			// as a webservice URL together with its alternative email.
			if (dsd.getAddress().indexOf("@") != -1) {
				mailAddress = dsd.getAddress();
			} else {
				webAddress = dsd.getAddress();
				webAddressAlternativeEmail = dsd.getWebAlternativeEmail();
			}
			notificationType = dsd.getNotificationType();
						
			try {
				// The parser reads the stored sender data in the encoding the document itself declares.
				Document sdoc =  DOMUtils.parseDocument(new ByteArrayInputStream(dsd.getSenderDataAsByteArray()), false, null, null);
				Element sdocElem = sdoc.getDocumentElement();
				
				// The sender counts as a corporate body when a p:CorporateBody element exists, or
				// when p:Person has an xsi:type containing "CorporateBodyType". Otherwise
				// p:PhysicalPerson, or a p:Person typed "PhysicalPersonType", makes it a physical
				// person. Anything else is rejected.
				if(	MoaXPath.getFirstElement(sdocElem, "p:CorporateBody") == null &&
					(MoaXPath.getFirstElement(sdocElem, "p:Person") == null || 
					 MoaXPath.getFirstElement(sdocElem, "p:Person").getAttributeNS(this.NS_XSI, "type").indexOf("CorporateBodyType") == -1)){
					if(	MoaXPath.getFirstElement(sdocElem, "p:PhysicalPerson") == null &&
							(MoaXPath.getFirstElement(sdocElem, "p:Person") == null || 
							MoaXPath.getFirstElement(sdocElem, "p:Person").getAttributeNS(this.NS_XSI, "type").indexOf("PhysicalPersonType") == -1)){
						throw new MoaException("Please specify either corporate body or physical person.");
					} else {
						// p:PhysicalPerson takes priority over a typed p:Person. The address and
						// email paths below are read from the document root, not from inside the
						// person element.
						String prefix = "p:Person";
						if(MoaXPath.getFirstElement(sdocElem, "p:PhysicalPerson") != null){
							prefix = "p:PhysicalPerson";
						}
						logger.debug("Sender is physical person.");
						givenName = MoaXPath.getFirstString(sdocElem, prefix + "/p:Name/p:GivenName/text()");
						familyName = MoaXPath.getFirstString(sdocElem, prefix + "/p:Name/p:FamilyName/text()");
						dateOfBirth = MoaXPath.getFirstString(sdocElem, prefix + "/p:DateOfBirth/text()");
						countryCodeString = MoaXPath.getFirstString(sdocElem, "p:PostalAddress/p:CountryCode/text()");
						postalCodeString = MoaXPath.getFirstString(sdocElem, "p:PostalAddress/p:PostalCode/text()");
						municipalityString  = MoaXPath.getFirstString(sdocElem, "p:PostalAddress/p:Municipality/text()");	
						streetNameString = MoaXPath.getFirstString(sdocElem, "p:PostalAddress/p:DeliveryAddress/p:StreetName/text()");
						buildingNumberString = MoaXPath.getFirstString(sdocElem, "p:PostalAddress/p:DeliveryAddress/p:BuildingNumber/text()");
						unitString = MoaXPath.getFirstString(sdocElem, "p:PostalAddress/p:DeliveryAddress/p:Unit/text()");
						senderEmailString = MoaXPath.getFirstString(sdocElem, "p:InternetAddress/p:Address/text()");
					}
				} else {
					if(MoaXPath.getFirstElement(sdocElem, "p:CorporateBody") != null){
						fullNameString = MoaXPath.getFirstString(sdocElem, "p:CorporateBody/p:FullName/text()");
					} else {
						fullNameString = MoaXPath.getFirstString(sdocElem, "p:Person/p:FullName/text()");	
					}					
					logger.debug("Sender is coporate body: " + fullNameString);
				}						
			} catch (SAXException e) {
				throw new MoaException(e);
			} catch (IOException e) {
				 throw new MoaException(e);
			} catch (ParserConfigurationException e) {
				throw new MoaException(e);
			}
		}

		try {
			Element root = doc.getDocumentElement();
			Element notificationAddress = doc.createElementNS(NS_ZUS, "NotificationAddress");
			// A notification type is written only if it is one of Constants.NOTIFICATION_TYPES;
			// any other value is dropped without an error.
			if (notificationType != null && Arrays.asList(Constants.NOTIFICATION_TYPES).contains(notificationType)) {
					notificationAddress.setAttribute("Type", notificationType);
			}
			// With neither a web nor a mail address, NotificationAddress is still appended, with
			// no child and at most the Type attribute.
			if (webAddress != null) {
				Element webserviceUrl = doc.createElementNS(NS_ZUS, "WebserviceURL");
				if (webAddressAlternativeEmail != null) {
					webserviceUrl.setAttribute("AlternativeEmail", webAddressAlternativeEmail);
				}
				webserviceUrl.appendChild(doc.createTextNode(webAddress));
				notificationAddress.appendChild(webserviceUrl);
			} else if (mailAddress != null) {
				Element email = doc.createElementNS(NS_ZUS, "Email");
				Element eaddress = doc.createElementNS(NS_P, "p:Address");
				eaddress.appendChild(doc.createTextNode(mailAddress));
				email.appendChild(eaddress);
				notificationAddress.appendChild(email);
			}

			root.appendChild(notificationAddress);

			Element sender = doc.createElementNS(NS_ZUS, "Sender");
			// givenName is non-null only for a physical-person sender from dynamic data, so this
			// branch never runs for configured profiles.
			if (givenName != null) {
				Element physicalPerson = doc.createElementNS(NS_P, "PhysicalPerson");
				Element name = doc.createElementNS(NS_P, "Name");
				physicalPerson.appendChild(name);
				Element givenNameElement = doc.createElementNS(NS_P, "GivenName");
				name.appendChild(givenNameElement);
				givenNameElement.appendChild(
						doc.createTextNode(givenName));
				Element familyNameElement = doc.createElementNS(NS_P,	"FamilyName");
				name.appendChild(familyNameElement);
				familyNameElement.appendChild(
						doc.createTextNode(familyName));
				Element dobElement = doc.createElementNS(NS_P, "DateOfBirth");
				physicalPerson.appendChild(dobElement);
				dobElement.appendChild(doc.createTextNode(dateOfBirth));
				sender.appendChild(physicalPerson);
			} else if (privateVersender) {
				
				Element corporateBody = doc.createElementNS(NS_P, "CorporateBody");
				Element fullName = doc.createElementNS(NS_P, "p:FullName");
				fullName.appendChild(doc.createTextNode(fullNameString));
				corporateBody.appendChild(fullName);
				sender.appendChild(corporateBody);
			} else {
				Element organisation = doc.createElementNS(NS_ZUS, "Organisation");
				Element fullName = doc.createElementNS(NS_P, "p:FullName");
				fullName.appendChild(doc.createTextNode(fullNameString));
				organisation.appendChild(fullName);
				sender.appendChild(organisation);
			}

			
			// The postal address block is written only when a postal code was found; its other
			// parts are taken as read, even if absent.
			if (postalCodeString != null) {
				Element postalAddress = doc.createElementNS(NS_P, "p:Address");			
				postalAddress.setAttributeNS(NS_XSI,"xsi:type",
						"p:PostalAddressType");
							
			
				Element countryCode = doc.createElementNS(NS_P,	"p:CountryCode");
				countryCode.appendChild(doc.createTextNode(countryCodeString));

				Element postalCode = doc.createElementNS(NS_P, "p:PostalCode");
				postalCode.appendChild(doc.createTextNode(postalCodeString));

				Element municipality = doc.createElementNS(NS_P, "p:Municipality");
				municipality.appendChild(doc.createTextNode(municipalityString));

				Element deliveryAddress = doc.createElementNS(NS_P,	"p:DeliveryAddress");
				Element streetName = doc.createElementNS(NS_P, "p:StreetName");
				streetName.appendChild(doc.createTextNode(streetNameString));
				Element buildingNumber = doc.createElementNS(NS_P, "p:BuildingNumber");
				buildingNumber.appendChild(doc.createTextNode(buildingNumberString));
				Element unit = doc.createElementNS(NS_P, "p:Unit");
				unit.appendChild(doc.createTextNode(unitString));
				deliveryAddress.appendChild(streetName);
				deliveryAddress.appendChild(buildingNumber);
				deliveryAddress.appendChild(unit);

				postalAddress.appendChild(countryCode);
				postalAddress.appendChild(postalCode);
				postalAddress.appendChild(municipality);
				postalAddress.appendChild(deliveryAddress);

				sender.appendChild(postalAddress);
			}
			// The internet address is appended in every case, even when no sender email was
			// configured or found.
			Element internetAddress = doc.createElementNS(NS_P, "p:Address");
			internetAddress.setAttributeNS(NS_XSI, "xsi:type",
					"p:InternetAddressType");
			Element addr = doc.createElementNS(NS_P, "p:Address");
			internetAddress.appendChild(addr);
			addr.appendChild(doc.createTextNode(senderEmailString));
			sender.appendChild(internetAddress);

			root.appendChild(sender);

		} catch (DOMException de) {
			logger.warn("DOMExeption beim erstellen der Senderinformationen", de);
		} catch (Exception e) {
			logger.warn("Exception beim erstellen der Senderinformationen", e);
		}

		return doc;
	}
}
