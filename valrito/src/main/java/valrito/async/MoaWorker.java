/*
 * Takes request ids from a work queue in a loop and drives each request through fixed stages:
 * fetching remote payloads and finding a delivery server, signing, packing into one MIME message,
 * and handing it to the delivery call. doSomething opens one Hibernate session per request, reads
 * the stored status and runs every stage from that one onward. Each stage ends with next(), which
 * stores the following status and commits. A failed fetch or delivery only counts a retry and
 * keeps the status. A MoaException rolls the open work back, reports the error to the sending
 * application and marks the request DONE.
 */
package valrito.async;

import iaik.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import valrito.Constants;
import valrito.api.MoaException;
import valrito.external.AppNotification;
import valrito.external.MoaDelivery;
import valrito.external.MoaSS;
import valrito.external.ZkopfRequest;
import valrito.modell.Payload;
import valrito.modell.Request;
import valrito.modell.Status;
import valrito.modell.XmlDocument;
import valrito.modell.Zuseserver;
import valrito.util.ByteArrayDataSource;
import valrito.util.MoaConfig;
import valrito.util.MoaDeckblatt;
import valrito.util.MoaFactory;

import net.sf.workqueue.WorkQueue;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.hibernate.classic.Session;

/**
 * Works the requests whose ids it takes from its queue. The request's status names the stage it is
 * in; each stage commits and moves it on, so a retry resumes where it stopped.
 */
public class MoaWorker implements Runnable {

	private static Logger logger = Logger.getLogger(MoaWorker.class);

	/**
	 * These are the ids of Status rows, compared with the loaded status in doSomething and loaded
	 * by id in next(). A status names the stage still to run, not the one finished, so a request
	 * at SIGNED has not been signed yet; the if blocks in doSomething run in this order, so one
	 * loaded at ENCRYPTED goes on to packing and sending.
	 */
	private static final long INCOMING = 0;
	private static final long SIGNED = 1;
	private static final long ENCRYPTED = 2;
	private static final long SENT = 3;
	private static final long DONE = 4;

	private WorkQueue queue = null;

	/**
	 * Volatile so that end(), called from another thread, is seen by the loop in run().
	 */
	private volatile boolean running = true;

	public void setQueue(WorkQueue queue) {
		this.queue = queue;
	}

	public void run() {
		logger.info("Worker started.");
		while (running) {
			try {
				// take gets a timeout of 1000 and yields null when no id came in that time, so the
				// loop checks running again after each wait.
				Object requestId = queue.take(1000);
				if (requestId != null) {
					doSomething((Long) requestId);
				}
			} catch (InterruptedException ie) {
				running = false;
			} catch (Exception e) {
				logger.warn("Error while working a request.", e);
			}
		}
		logger.info("Worker stopped.");
	}

	public void end() {
		running = false;
	}

	/**
	 * Runs one request from its stored stage until it reaches DONE or waits for a retry; an
	 * unknown id is only logged.
	 */
	public void doSomething(Long requestId) {
		Session sess = MoaFactory.getSession();
		try {
			sess.beginTransaction();
			Request r = (Request) sess.get(Request.class, requestId);
			if (r == null) {
				logger.warn("Request " + requestId + " not found.");
				return;
			}
			try {
				long stage = r.getStatus().getId();
				logger.debug("Working request " + requestId + " at stage " + stage);
				// The fetched data is committed on its own, before the directory lookup, so a
				// failing lookup does not undo the downloads. If a fetch fails, the status stays
				// INCOMING and the request only counts a retry.
				if (stage == INCOMING) {
					if (!fetchPayloads(r)) {
						retry(sess, r);
						return;
					}
					commit(sess);
					findServer(sess, r);
					stage = next(sess, r, SIGNED);
				}
				if (stage == SIGNED) {
					// Without a non-empty signature profile id nothing is signed, but the request
					// still moves on to ENCRYPTED.
					if (r.getSignatureProfileId() != null && r.getSignatureProfileId().length() > 0) {
						sign(sess, r);
					}
					stage = next(sess, r, ENCRYPTED);
				}
				if (stage == ENCRYPTED) {
					pack(sess, r);
					stage = next(sess, r, SENT);
				}
				if (stage == SENT) {
					// A result of -1 counts a retry and keeps the status SENT, so a later run
					// repeats only the delivery; any other result ends the request with DONE.
					int result = new MoaDelivery().createDeliveryRequest(sess, r);
					if (result == -1) {
						retry(sess, r);
					} else {
						next(sess, r, DONE);
					}
				}
			} catch (MoaException e) {
				// Rollback and clear drop every uncommitted change of the failed stage, and the
				// request is read again from the database, so only what earlier stages committed
				// remains. The error goes to the application with the request id in place of a
				// delivery id. DONE then keeps the request from being worked again.
				logger.warn("Request " + requestId + " failed: " + e.getCode() + " " + e.getMessage());
				sess.getTransaction().rollback();
				sess.clear();
				sess.beginTransaction();
				r = (Request) sess.get(Request.class, requestId);
				new AppNotification(r.getSenderProfileId(), r.getAppDeliveryId(), r.getSyncId())
						.sendError(String.valueOf(r.getId()), String.valueOf(e.getCode()), e.getMessage(), null);
				next(sess, r, DONE);
			}
		} finally {
			// A transaction is still open after the early return for an unknown id, after an
			// unchecked exception, or as the empty one begun by the last commit(); it is rolled
			// back before the session closes.
			if (sess.getTransaction().isActive()) {
				sess.getTransaction().rollback();
			}
			sess.close();
		}
	}

	/**
	 * Opens a new transaction right after committing, so doSomething always has one open for the
	 * next stage.
	 */
	private static void commit(Session sess) {
		sess.getTransaction().commit();
		sess.beginTransaction();
	}

	/**
	 * Returns the new status so the caller's next if block can match it.
	 */
	private static long next(Session sess, Request r, long status) {
		r.setStatus((Status) sess.load(Status.class, new Long(status)));
		commit(sess);
		return status;
	}

	/**
	 * Commits the count and time without touching the status, so a later run starts at the same
	 * stage; this class does not put the id back on the queue.
	 */
	private static void retry(Session sess, Request r) {
		r.setRetryCount(r.getRetryCount() + 1);
		r.setRetryTs(new Date());
		logger.info("Request " + r.getId() + " waits for retry " + r.getRetryCount() + ".");
		commit(sess);
	}

	/**
	 * Fetches every payload that has a url and no data; false when one could not be fetched.
	 */
	private static boolean fetchPayloads(Request r) {
		// One HttpClient serves every fetch of this request, and each GetMethod's connection is
		// released in finally, whether the fetch succeeded or not.
		HttpClient client = new HttpClient();
		for (Iterator it = r.getPayload().iterator(); it.hasNext();) {
			Payload p = (Payload) it.next();
			// Payloads that already have data are skipped. After a partial failure, the ones
			// fetched before it keep their data; retry commits that data, so the next run fetches
			// only the rest.
			if (p.getUrl() != null && p.getData() == null) {
				GetMethod get = new GetMethod(p.getUrl());
				try {
					int code = client.executeMethod(get);
					// Any status other than 200 fails the whole fetch.
					if (code != 200) {
						logger.warn("Fetching " + p.getUrl() + " answered " + code);
						return false;
					}
					p.setData(get.getResponseBody());
				} catch (IOException e) {
					logger.warn("Could not fetch " + p.getUrl(), e);
					return false;
				} finally {
					get.releaseConnection();
				}
			}
		}
		return true;
	}

	/**
	 * Without a delivery server, asks the directory for the one of the recipient's zbPK that takes
	 * the payloads' MIME types; an unaddressable recipient of a dual delivery gets the first dual
	 * delivery server, with an empty bpk.
	 */
	private static void findServer(Session sess, Request r) throws MoaException {
		// A server stored earlier is kept, so the directory is not asked again.
		if (r.getZuseserver() != null) {
			return;
		}
		if (r.getRcpt().getZusebpk() == null) {
			throw new MoaException(Constants.ERROR_REQUEST_ZBPK_MISSING, "The recipient has no zbPK.");
		}
		// Gathers distinct non-null MIME types in payload order, for example pdf, xml, pdf gives
		// the list [pdf, xml] for the directory query.
		List mimeTypes = new ArrayList();
		for (Iterator it = r.getPayload().iterator(); it.hasNext();) {
			String mimeType = ((Payload) it.next()).getMimetype();
			if (mimeType != null && !mimeTypes.contains(mimeType)) {
				mimeTypes.add(mimeType);
			}
		}
		ZkopfRequest zkopf = new ZkopfRequest(mimeTypes);
		Zuseserver zs = null;
		try {
			zkopf.queryPerson(r.getRcpt().getZusebpk());
			zs = zkopf.getZs();
		} catch (MoaException e) {
			// Only a request with dual delivery survives a not-found or too-many-hits answer, and
			// it goes on with zs still null. Every other error code is rethrown, and so is any
			// error for a request without dual delivery.
			if (r.getDualDelivery() == null || (e.getCode() != Constants.ERROR_ZKOPF_NOT_FOUND
					&& e.getCode() != Constants.ERROR_ZKOPF_TOO_MANY)) {
				throw e;
			}
			logger.info("Recipient of request " + r.getId() + " unaddressable: " + e.getMessage());
		}
		// zs is also null when queryPerson returned on an unexpected HTTP status. That fails a
		// plain request with the not-found code and sends a dual one to the dual delivery server.
		if (zs == null) {
			if (r.getDualDelivery() == null) {
				throw new MoaException(Constants.ERROR_ZKOPF_NOT_FOUND, "No delivery server found for the recipient.");
			}
			String dualServer = new MoaConfig().getFirstDualDeliveryServer();
			if (dualServer == null) {
				throw new MoaException(Constants.ERROR_DUAL_NO_SERVER_AVAILABLE, "No dual delivery server configured.");
			}
			zs = new Zuseserver();
			zs.setUrl(dualServer);
			zs.setBpk("");
		}
		// The server is stored as a new row and linked to the request; the commit in next(SIGNED)
		// makes both lasting.
		sess.save(zs);
		r.setZuseserver(zs);
	}

	/**
	 * Signs the XmlDocument, a new cover sheet when the request has none, with its signature profile.
	 */
	private static void sign(Session sess, Request r) throws MoaException {
		// A request without an XmlDocument gets a generated cover sheet, saved and linked first,
		// so it is the document that is signed and later packed as the first part.
		XmlDocument x = r.getXmlDocument();
		if (x == null) {
			x = new MoaDeckblatt().makeDeckblatt(r);
			sess.save(x);
			r.setXmlDocument(x);
		}
		x.setData(new MoaSS().sign(x, r.getPayload(), r.getSignatureProfileId(), sess));
	}

	/**
	 * Replaces the payloads by one MIME message of the XmlDocument (with its preview stylesheet) and
	 * all payloads, encrypted for the delivery server when it has a certificate.
	 */
	private static void pack(Session sess, Request r) throws MoaException {
		try {
			// Parts go in this order: the XmlDocument, its preview stylesheet, then the payloads
			// in the set's iteration order.
			MimeMultipart mp = new MimeMultipart("mixed");
			XmlDocument x = r.getXmlDocument();
			if (x != null) {
				mp.addBodyPart(part(x.getData(), "text/xml", x.getFilename()));
				if (x.getPstylesheet() != null) {
					mp.addBodyPart(part(x.getPstylesheet(), "text/xml", x.getPstylesheetName()));
				}
			}
			// A copy of the set, because the set itself is cleared before the packed payload is
			// added.
			List old = new ArrayList(r.getPayload());
			for (int i = 0; i < old.size(); i++) {
				Payload p = (Payload) old.get(i);
				mp.addBodyPart(part(p.getDataAsByteArray(), p.getMimetype(), p.getFilename()));
			}
			// The mail session is only needed to build and serialize the message; saveChanges
			// fills in the MIME headers before writeTo.
			MimeMessage msg = new MimeMessage(javax.mail.Session.getInstance(new Properties()));
			msg.setContent(mp);
			msg.saveChanges();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			msg.writeTo(bos);

			Payload packed = new Payload();
			packed.setFilename("delivery.mime");
			packed.setMimetype("multipart/mixed");
			Zuseserver zs = r.getZuseserver();
			if (zs != null && zs.getCert() != null) {
				packed.setData(encrypt(bos.toByteArray(), zs.getCert()));
				packed.setMimetype("application/pkcs7-mime");
			} else {
				packed.setData(bos.toByteArray());
			}
			// Old payload rows are deleted only after packing and encryption have succeeded. An
			// earlier exception leaves them in place, and doSomething's rollback drops only
			// uncommitted work.
			for (int i = 0; i < old.size(); i++) {
				sess.delete(old.get(i));
			}
			r.getPayload().clear();
			packed.setRequest(r);
			r.addPayload(packed);
			sess.save(packed);
		} catch (Exception e) {
			logger.warn("Could not pack request " + r.getId(), e);
			throw new MoaException(Constants.ERROR_PROCESSING_UNCLASSIFIED, "Could not pack the documents: " + e.getMessage());
		}
	}

	/**
	 * A part with no MIME type is labeled application/octet-stream; a file name is set only when
	 * one is given.
	 */
	private static MimeBodyPart part(byte[] data, String mimetype, String filename) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.setDataHandler(new DataHandler(new ByteArrayDataSource(data,
				mimetype != null ? mimetype : "application/octet-stream", filename)));
		if (filename != null) {
			part.setFileName(filename);
		}
		return part;
	}

	/**
	 * Base64 of a CMS EnvelopedData of data for the certificate (Base64 DER X.509).
	 */
	private static byte[] encrypt(byte[] data, byte[] cert) throws Exception {
		// The certificate bytes are the Base64 text that readServers stores; the MIME decoder also
		// accepts line breaks in it. The content is encrypted with AES-128-CBC, and the key goes
		// to the certificate's public key. Only close() finishes the enveloped structure, so bos
		// is read after it.
		X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(cert)));
		CMSEnvelopedDataStreamGenerator gen = new CMSEnvelopedDataStreamGenerator();
		gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(x509));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		OutputStream out = gen.open(bos, new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build());
		out.write(data);
		out.close();
		return Util.Base64Encode(bos.toByteArray());
	}
}
