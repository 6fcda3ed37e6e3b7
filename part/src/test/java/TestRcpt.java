/*
 * Runs MoaWorker through work for three recipients: one without a zbPK, one whose zbPK the
 * directory knows, and one with dual delivery. work stores a request with its recipient, optional
 * DualDelivery print parameters and one XML payload, commits, runs the worker once and returns the
 * request reloaded in a fresh session. The tests then check the status, the chosen Zuseserver and,
 * for the missing zbPK, the last message in StandIns.getReceived().
 */
import java.util.Date;

import junit.framework.TestCase;

import valrito.async.MoaWorker;
import valrito.modell.DeliveryQuality;
import valrito.modell.DualDelivery;
import valrito.modell.Payload;
import valrito.modell.Rcpt;
import valrito.modell.Request;
import valrito.modell.Status;
import valrito.util.MoaFactory;

import net.sf.workqueue.WorkQueue;

import org.hibernate.Hibernate;
import org.hibernate.classic.Session;

import standin.StandIns;

/**
 * Stage 0 finds the recipient's delivery server in the address directory.
 */
public class TestRcpt extends TestCase {

	/** Works a new request for a recipient with that zbPK and returns it as the worker left it. */
	private static Request work(String appId, String zbpk, boolean dual) throws Exception {
		Session sess = MoaFactory.getSession();
		Request r = new Request();
		r.setStatus((Status) sess.load(Status.class, new Long(0)));
		r.setDeliveryQuality((DeliveryQuality) sess.load(DeliveryQuality.class, new Long(0)));
		// The same sender profile TestNotification uses for notifications to the webservice, so
		// errors here show up in the received messages.
		r.setSenderProfileId("123456");
		// A distinct app delivery id per test lets the notification for this request be picked out
		// of the received messages.
		r.setAppDeliveryId(appId);
		Rcpt rcpt = new Rcpt();
		rcpt.setZusebpk(zbpk);
		rcpt.setFamilyname("Muster");
		sess.save(rcpt);
		r.setRcpt(rcpt);
		if (dual) {
			DualDelivery dd = new DualDelivery();
			dd.setPrintParameter(Hibernate.createBlob("<PrintParameter><Color>false</Color></PrintParameter>".getBytes()));
			sess.save(dd);
			r.setDualDelivery(dd);
		}
		r.setTs(new Date());
		sess.save(r);
		Payload p = new Payload();
		p.setData("<doc/>".getBytes());
		p.setMimetype("text/xml");
		p.setRequest(r);
		r.addPayload(p);
		sess.save(p);
		sess.flush();
		sess.connection().commit();
		sess.close();

		MoaWorker mw = new MoaWorker();
		mw.setQueue(new WorkQueue());
		mw.doSomething(new Long(r.getId()));
		sess = MoaFactory.getSession();
		r = (Request) sess.get(Request.class, new Long(r.getId()));
		// Loads the lazy Zuseserver association before the session closes, because callers read
		// its url and bpk afterwards.
		org.hibernate.Hibernate.initialize(r.getZuseserver());
		sess.close();
		return r;
	}

	public void testRecipientWithoutZbpkEndsWithError() throws Exception {
		Request r = work("APP_rcpt_nozbpk", null, false);
		assertEquals("done", 4, r.getStatus().getId());
		assertNull(r.getZuseserver());
		// Takes only the most recent received message, so the error notification must be the last
		// one recorded.
		String last = (String) StandIns.getReceived().get(StandIns.getReceived().size() - 1);
		// Both the app delivery id and code 3001 must appear in that one message.
		assertTrue(last, last.indexOf("APP_rcpt_nozbpk") != -1 && last.indexOf("<ns1:Code>3001</ns1:Code>") != -1);
	}

	public void testDirectoryNamesTheServer() throws Exception {
		Request r = work("APP_rcpt_known", "100", false);
		assertEquals("test1", r.getZuseserver().getUrl());
		assertEquals("zs-100", r.getZuseserver().getBpk());
	}

	public void testUnaddressableDualDeliveryGoesToDualServer() throws Exception {
		Request r = work("APP_rcpt_dual", "600", true);
		assertEquals("http://localhost:8000/zuse", r.getZuseserver().getUrl());
		// For the dual server the bPK is expected to be the empty string, not null.
		assertEquals("", r.getZuseserver().getBpk());
		// Status 4 is also the end state in the missing zbPK test.
		assertEquals("delivered", 4, r.getStatus().getId());
	}
}
