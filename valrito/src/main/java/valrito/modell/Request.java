/*
 * Gathers the data of one request in a single object: the recipient, the payload set, sender and
 * signature profile ids, dynamic sender data, mail body, XML document, delivery options, status,
 * target server and retry bookkeeping. Only addPayload carries logic; every other method stores or
 * returns a field. Related objects are held by reference, so a change made through a getter shows
 * up in this request.
 */
package valrito.modell;

/**
 * The central <b>Request</b> object contains all information needed to handle a
 * request, including its {@link valrito.modell.Rcpt Rcpt}.
 * 
 * 
 */
public class Request {
	private long id;
	private String syncId;
	/**
	 * Raw set: addPayload only accepts Payload objects, but setPayload takes a set with any
	 * contents.
	 */
	private java.util.Set payload;
	private String senderProfileId;
	private DynamicSenderData dynamicSenderData;
	private String signatureProfileId;
	private String appDeliveryId;
	private DeliveryQuality deliveryQuality;
	/**
	 * These booleans default to false, and queueId and retryCount to zero, until their setters
	 * run.
	 */
	private boolean requiresEncryption;
	private boolean privateDelivery;
	private String documentClass;
  private String documentClassNS;
	private Status status;
	private valrito.modell.Rcpt rcpt;
	private int queueId;
	private XmlDocument xmlDocument;
	private DualDelivery dualDelivery;
	/**
	 * ts and retryTs are mutable Dates kept by reference; altering a returned Date changes this
	 * request's value.
	 */
	private java.util.Date ts;
	private java.util.Date retryTs;
	private int retryCount;
	private Mailbody mailBody;
	private Zuseserver zuseserver;
	private String subject;
	private String gz;
	private boolean deliveryConfirmation;
  private String references;

	/**
	 * Returns the internal id of this request
	 * 
	 * @return the id
	 */
	public long getId() {
		return this.id;
	}

	/**
	 * Set the internal id of this request
	 * 
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	public void setPayload(java.util.Set payload) {
		this.payload = payload;
	}

	/**
	 * Returns null if neither setPayload nor addPayload has run.
	 */
	public java.util.Set getPayload() {
		return payload;
	}

	public void addPayload(valrito.modell.Payload payload) {
		// Creates a HashSet on first use so payloads can be added one by one without a prior
		// setPayload.
		if (this.payload == null) {
			this.payload = new java.util.HashSet();
		}
		// Equal payloads, by their equals and hashCode, are kept once; if the set came from
		// setPayload, the payload is added to that caller-supplied set.
		this.payload.add(payload);

	}

	public void setSenderProfileId(String senderProfileId) {
		this.senderProfileId = senderProfileId;
	}

	public String getSenderProfileId() {
		return senderProfileId;
	}

	public void setSignatureProfileId(String signatureProfileId) {
		this.signatureProfileId = signatureProfileId;
	}

	public String getSignatureProfileId() {
		return signatureProfileId;
	}

	public String getAppDeliveryId() {
		return appDeliveryId;
	}

	public void setAppDeliveryId(String appDeliveryId) {
		this.appDeliveryId = appDeliveryId;
	}

	public DeliveryQuality getDeliveryQuality() {
		return deliveryQuality;
	}

	public void setDeliveryQuality(DeliveryQuality deliveryQuality) {
		this.deliveryQuality = deliveryQuality;
	}

	public boolean getRequiresEncryption() {
		return requiresEncryption;
	}

	public void setRequiresEncryption(boolean requiresEncryption) {
		this.requiresEncryption = requiresEncryption;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}

	public void setRcpt(valrito.modell.Rcpt rcpt) {
		this.rcpt = rcpt;
	}

	/**
	 * Returns null until setRcpt has been called.
	 */
	public valrito.modell.Rcpt getRcpt() {
		return rcpt;
	}

	public void setQueueId(int queueId) {
		this.queueId = queueId;
	}

	public int getQueueId() {
		return queueId;
	}

	public void setZuseserver(Zuseserver zuseserver) {
		this.zuseserver = zuseserver;
	}

	public Zuseserver getZuseserver() {
		return zuseserver;
	}

	public void setXmlDocument(XmlDocument xmlDocument) {
		this.xmlDocument = xmlDocument;
	}

	public XmlDocument getXmlDocument() {
		return xmlDocument;
	}

	public java.util.Date getTs() {
		return ts;
	}

	public void setTs(java.util.Date ts) {
		this.ts = ts;
	}

	public java.util.Date getRetryTs() {
		return retryTs;
	}

	public void setRetryTs(java.util.Date retryTs) {
		this.retryTs = retryTs;
	}

	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * Stores any int unchecked; the count is neither bounded nor tied to retryTs here.
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * The only getter here with the is prefix; the other boolean getters use get.
	 */
	public boolean isPrivateDelivery() {
		return privateDelivery;
	}

	public void setPrivateDelivery(boolean privateDelivery) {
		this.privateDelivery = privateDelivery;
	}

	public String getSyncId() {
		return syncId;
	}

	public void setSyncId(String syncId) {
		this.syncId = syncId;
	}

	public DualDelivery getDualDelivery() {
		return dualDelivery;
	}

	public void setDualDelivery(DualDelivery dualDelivery) {
		this.dualDelivery = dualDelivery;
	}

	public String getDocumentClass() {
		return documentClass;
	}

	public void setDocumentClass(String documentClass) {
		this.documentClass = documentClass;
	}

	public Mailbody getMailBody() {
    return mailBody;
  }

  public void setMailBody(Mailbody mailBody) {
    this.mailBody = mailBody;
  }

	public DynamicSenderData getDynamicSenderData() {
		return dynamicSenderData;
	}

	/**
	 * Holds the DynamicSenderData object itself, so its blob and fields stay shared with whoever
	 * set it.
	 */
	public void setDynamicSenderData(DynamicSenderData dynamicSenderData) {
		this.dynamicSenderData = dynamicSenderData;
	}

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

	public boolean getDeliveryConfirmation() {
		return deliveryConfirmation;
	}

	public void setDeliveryConfirmation(boolean deliveryConfirmation) {
		this.deliveryConfirmation = deliveryConfirmation;
	}

  public String getReferences() {
    return references;
  }

  public void setReferences(String references) {
    this.references = references;
  }

  public String getDocumentClassNS() {
    return documentClassNS;
  }

  /**
   * The namespace is kept apart from documentClass; setting one leaves the other unchanged.
   */
  public void setDocumentClassNS(String documentClassNS) {
    this.documentClassNS = documentClassNS;
  }

  public String getGz() {
    return gz;
  }

  public void setGz(String gz) {
    this.gz = gz;
  }
}
