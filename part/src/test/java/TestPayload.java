/*
 * Stores a request whose only payload has a URL that yields no document, runs MoaWorker once on
 * it, then reloads it to check it is still at status 0 with one retry counted, a retry time set
 * and no payload data. The rows are flushed and committed before the worker runs, and the request
 * is deleted at the end.
 */
import java.util.Date;

import junit.framework.TestCase;

import valrito.async.MoaWorker;
import valrito.modell.DeliveryQuality;
import valrito.modell.Payload;
import valrito.modell.Rcpt;
import valrito.modell.Request;
import valrito.modell.Status;
import valrito.util.MoaFactory;

import net.sf.workqueue.WorkQueue;

import org.hibernate.classic.Session;

/**
 * A payload that cannot be fetched leaves its request at stage 0, waiting for a retry.
 */
public class TestPayload extends TestCase {

	public void testUnfetchablePayloadWaitsForRetry() throws Exception {
		Session sess = MoaFactory.getSession();
		Request r = new Request();
		r.setStatus((Status) sess.load(Status.class, new Long(0)));
		r.setDeliveryQuality((DeliveryQuality) sess.load(DeliveryQuality.class, new Long(0)));
		Rcpt rcpt = new Rcpt();
		rcpt.setZusebpk("zbpk-1");
		sess.save(rcpt);
		r.setRcpt(rcpt);
		r.setTs(new Date());
		sess.save(r);
		Payload p = new Payload();
		// A path the test expects to yield no document, so fetching the payload data fails.
		p.setUrl("http://localhost:8000/no-such-document");
		p.setRequest(r);
		r.addPayload(p);
		sess.save(p);
		// Flush writes the pending saves and the commit makes them visible to the worker, which
		// receives only the request id.
		sess.flush();
		sess.connection().commit();
		sess.close();

		MoaWorker mw = new MoaWorker();
		mw.setQueue(new WorkQueue());
		mw.doSomething(new Long(r.getId()));

		sess = MoaFactory.getSession();
		r = (Request) sess.load(Request.class, new Long(r.getId()));
		assertEquals("still incoming", 0, r.getStatus().getId());
		assertEquals(1, r.getRetryCount());
		assertNotNull(r.getRetryTs());
		// The failed fetch must leave the payload without data rather than with partial bytes.
		assertNull(((Payload) r.getPayload().iterator().next()).getData());
		sess.delete(r);
		sess.flush();
		sess.connection().commit();
		sess.close();
	}
}
