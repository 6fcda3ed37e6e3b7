/*
 * Tests the worker's conversion of a stored request end to end through the database. Each test
 * builds a Request with its Rcpt, Zuseserver and either a Payload or an XmlDocument in one
 * Hibernate session, commits, and closes that session. It then runs MoaWorker.doSomething on the
 * request id, reopens a session, reloads the request and reads its first payload as text. Three
 * tests expect a multipart/mixed MIME message holding the original content, and the one with a
 * certificate expects a fixed encoded prefix instead; each then deletes the request.
 */
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;

import junit.framework.TestCase;

import valrito.async.MoaWorker;
import valrito.modell.DeliveryQuality;
import valrito.modell.Payload;
import valrito.modell.Rcpt;
import valrito.modell.Request;
import valrito.modell.Status;
import valrito.modell.XmlDocument;
import valrito.modell.Zuseserver;
import valrito.util.MoaFactory;

import net.sf.workqueue.WorkQueue;

import org.hibernate.HibernateException;
import org.hibernate.classic.Session;

/**
 * Dieses Testfall testet Verschluesselung nach der Konvertierung.
 */
public class TestEncryption extends TestCase {
	/**
	 * JUnit 3 constructor that passes the method name on, so a suite can build one instance per
	 * named test.
	 */
	public TestEncryption(java.lang.String testName) {
		super(testName);
	}

	/**
	 * Der Test testet Zuseserver ohne Verschluesselung der Payload.
	 */
	public void testNoEncryption() {
		try {
			Session sess = MoaFactory.getSession();

			Request r = new Request();
			// Status and DeliveryQuality are looked up by the fixed ids 2 and 0, so those rows
			// must already exist in the test database.
			r.setStatus((Status) sess.load(Status.class, new Long(2)));
			r.setSenderProfileId("");
			r.setSignatureProfileId("");
			r.setDeliveryQuality((DeliveryQuality) sess.load(DeliveryQuality.class, new Long(0)));
			final Rcpt rcpt = new Rcpt();
			// The Rcpt is saved before being linked, so the request refers to a persistent
			// instance.
			sess.save(rcpt);
			r.setRcpt(rcpt);
			r.setTs(new Date());
			sess.save(r);

			final Zuseserver z = new Zuseserver();
			sess.save(z);
			// The Zuseserver is linked after the request was saved; the flush below writes that
			// change.
			r.setZuseserver(z);
			sess.flush();

			final Payload p = new Payload();
			p.setData("Foobar".getBytes());
			p.setRequest(r);
			// Both sides of the association are set, so the request's payload collection holds the
			// new payload without a reload.
			r.addPayload(p);
			sess.save(p);
			sess.flush();
			// The worker gets only the id, so all rows are committed and the session closed before
			// it runs.
			sess.connection().commit();
			sess.close();
			MoaWorker mw = new MoaWorker();
			// The worker is given a fresh queue before doSomething is called.
			mw.setQueue(new WorkQueue());
			mw.doSomething(new Long(r.getId()));
			// A new session is opened so the request is read from the database, after the worker
			// has stored its result.
			sess = MoaFactory.getSession();
			r = (Request) sess.load(Request.class, new Long(r.getId()));
			// Only the first element the payload collection yields is inspected.
			Payload pn = (Payload) r.getPayload().toArray()[0];
			// The bytes are decoded with the platform default charset, which is enough for the
			// ASCII markers searched below.
			String result = new String(pn.getDataAsByteArray());
			assertTrue("MimeMessage", result.indexOf("Content-Type: multipart/mixed;") != -1);
			assertTrue("Content", result.indexOf("Foobar") != -1);

			// Cleanup runs only when both assertions pass, because an assertion failure is not
			// caught by the handlers below.
			sess.delete(r);
			sess.flush();
			sess.connection().commit();
			sess.close();
		} catch (HibernateException he) {
			// Only Hibernate, SQL and I/O exceptions are turned into test failures, after printing
			// their stack trace.
			he.printStackTrace();
			fail("hibernate Exception");
		} catch (SQLException se) {
			se.printStackTrace();
			fail("SQLException");
		} catch (IOException e) {
			e.printStackTrace();
			fail("hibernate Exception");
		}
	}

	/**
	 * Der Test testet Zuseserver ohne Verschluesselung der Payload.
	 */
	public void testXmlMime() {
		try {
			Session sess = MoaFactory.getSession();

			Request r = new Request();
			r.setStatus((Status) sess.load(Status.class, new Long(2)));
			r.setSenderProfileId("");
			r.setSignatureProfileId("");
			r.setDeliveryQuality((DeliveryQuality) sess.load(DeliveryQuality.class, new Long(0)));
			final Rcpt rcpt = new Rcpt();
			sess.save(rcpt);
			r.setRcpt(rcpt);
			final Zuseserver z = new Zuseserver();
			sess.save(z);
			r.setZuseserver(z);
			// Here the request carries an XmlDocument and no Payload, so the assertions expect the
			// worker to create the payload from the document.
			final XmlDocument x = new XmlDocument();
			x.setFilename("foo.xml");
			x.setData("<foo><bla/></foo>".getBytes());
			sess.save(x);

			r.setXmlDocument(x);

			// In this variant the request is saved only once, after all its links are set, and is
			// then flushed a single time.
			r.setTs(new Date());
			sess.save(r);
			sess.flush();
			sess.connection().commit();
			sess.close();

			MoaWorker mw = new MoaWorker();
			mw.setQueue(new WorkQueue());
			mw.doSomething(new Long(r.getId()));
			sess = MoaFactory.getSession();
			r = (Request) sess.load(Request.class, new Long(r.getId()));
			// The same reload as in testNoEncryption, now checking that the XML text survived
			// inside the MIME message.
			Payload pn = (Payload) r.getPayload().toArray()[0];
			String result = new String(pn.getDataAsByteArray());
			assertTrue("MimeMessage", result.indexOf("Content-Type: multipart/mixed;") != -1);
			assertTrue("Content", result.indexOf("<foo><bla/></foo>") != -1);

			sess.delete(r);
			sess.flush();
			sess.connection().commit();
			sess.close();

		} catch (HibernateException he) {
			he.printStackTrace();
			fail("hibernate Exception");
		} catch (SQLException se) {
			se.printStackTrace();
			fail("SQLException");
		} catch (IOException e) {
			e.printStackTrace();
			fail("SQLException");
		}
	}

	/**
	 * Der Test testet Zuseserver ohne Verschluesselung der Payload mit Previewstylesheet.
	 */
	public void testXmlMimePreview() {
		try {
			Session sess = MoaFactory.getSession();

			Request r = new Request();
			r.setStatus((Status) sess.load(Status.class, new Long(2)));
			r.setSenderProfileId("");
			r.setSignatureProfileId("");
			r.setDeliveryQuality((DeliveryQuality) sess.load(DeliveryQuality.class, new Long(0)));
			final Rcpt rcpt = new Rcpt();
			sess.save(rcpt);
			r.setRcpt(rcpt);
			final Zuseserver z = new Zuseserver();
			sess.save(z);
			r.setZuseserver(z);
			final XmlDocument x = new XmlDocument();
			x.setFilename("foo.xml");
			x.setData("<foo><bla/></foo>".getBytes());
			// A preview stylesheet name and content are added; the assertion on "<blablabla/>"
			// expects the stylesheet bytes to appear in the output.
			x.setPstylesheetName("foo.xsl");
			x.setPstylesheet("<blablabla/>".getBytes());

			sess.save(x);

			r.setXmlDocument(x);

			r.setTs(new Date());
			sess.save(r);
			sess.flush();
			sess.connection().commit();
			sess.close();

			MoaWorker mw = new MoaWorker();
			mw.setQueue(new WorkQueue());
			// Same worker run as the other tests; only the document setup differs.
			mw.doSomething(new Long(r.getId()));
			sess = MoaFactory.getSession();
			r = (Request) sess.load(Request.class, new Long(r.getId()));
			Payload pn = (Payload) r.getPayload().toArray()[0];
			String result = new String(pn.getDataAsByteArray());
			assertTrue("MimeMessage", result.indexOf("Content-Type: multipart/mixed;") != -1);
			assertTrue("Content", result.indexOf("<foo><bla/></foo>") != -1);
			assertTrue("Styl", result.indexOf("<blablabla/>") != -1);

			sess.delete(r);
			sess.flush();
			sess.connection().commit();
			sess.close();

		} catch (HibernateException he) {
			he.printStackTrace();
			fail("hibernate Exception");
		} catch (SQLException se) {
			se.printStackTrace();
			fail("SQLException");
		} catch (IOException e) {
			e.printStackTrace();
			fail("SQLException");
		}
	}

	/**
	 * Der Test testet Zuseserver mit Verschluesselung der Payload durch ein Zertifikat.
	 */
	public void testEncryption() {
		try {
			Session sess = MoaFactory.getSession();

			Request r = new Request();
			r.setStatus((Status) sess.load(Status.class, new Long(2)));
			r.setSenderProfileId("");
			r.setSignatureProfileId("");
			r.setDeliveryQuality((DeliveryQuality) sess.load(DeliveryQuality.class, new Long(0)));
			final Rcpt rcpt = new Rcpt();
			sess.save(rcpt);
			r.setRcpt(rcpt);
			r.setTs(new Date());
			sess.save(r);

			final Zuseserver z = new Zuseserver();
			// A certificate given as base64 text lines is stored as bytes on the Zuseserver; this
			// is the only setup difference from testNoEncryption.
			z
					.setCert(new String(
							"MIIDNjCCAp+gAwIBAgIBADANBgkqhkiG9w0BAQQFADB2MQswCQYDVQQGEwJBVDEP\nMA0GA1UECBMGdmllbm5hMQ8wDQYDVQQHEwZ2aWVubmExDDAKBgNVBAoTA2hwYzEM\nMAoGA1UECxMDcm5kMQ0wCwYDVQQDEwRndXJ1MRowGAYJKoZIhvcNAQkBFgtndXJ1\nQGhwYy5hdDAeFw0wNDA4MDUxNzQ4MTVaFw0wNDA5MDQxNzQ4MTVaMHYxCzAJBgNV\nBAYTAkFUMQ8wDQYDVQQIEwZ2aWVubmExDzANBgNVBAcTBnZpZW5uYTEMMAoGA1UE\nChMDaHBjMQwwCgYDVQQLEwNybmQxDTALBgNVBAMTBGd1cnUxGjAYBgkqhkiG9w0B\nCQEWC2d1cnVAaHBjLmF0MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC4ouLh\nRtq9AMxRg2n9SQ/QlNTaerI6E1gn1X1qQcqRPWnTYeXT0sFCY8KcShE+GCpY8n3o\nukzRiVA4o2MFn21nZeWAqXAZysyRTYk4YzLDIuqvdNnt4KFdXZ75/4zRtiCnLa4u\nAvQOdvBqJH/uNMadw0jYGhF26KDAayIcelDFJwIDAQABo4HTMIHQMB0GA1UdDgQW\nBBR7wZ/VxFaGH0P2fJ/ABFRTrjHKdTCBoAYDVR0jBIGYMIGVgBR7wZ/VxFaGH0P2\nfJ/ABFRTrjHKdaF6pHgwdjELMAkGA1UEBhMCQVQxDzANBgNVBAgTBnZpZW5uYTEP\nMA0GA1UEBxMGdmllbm5hMQwwCgYDVQQKEwNocGMxDDAKBgNVBAsTA3JuZDENMAsG\nA1UEAxMEZ3VydTEaMBgGCSqGSIb3DQEJARYLZ3VydUBocGMuYXSCAQAwDAYDVR0T\nBAUwAwEB/zANBgkqhkiG9w0BAQQFAAOBgQCNUJEz4QCgEFDn4p0B/FGvUmR5Zp+G\n+zxmaYbU3nSSabRT8oU7aWbr9uC4QP3zzjNn5W1LBNCvVVBsEni+VizZZLfeMaZ5\nvvdMQN5tH7WXqlfS2Fv773MuN+EpL0cfEZvGAYmDIwMwG6GmWJlSUnX5Sw2J6UfV\nfktV2bMfWQzyGA==\n")
							.getBytes());
			sess.save(z);
			r.setZuseserver(z);

			sess.flush();

			final Payload p = new Payload();
			p.setData("Foobar".getBytes());
			p.setRequest(r);
			r.addPayload(p);
			sess.save(p);
			sess.flush();
			sess.connection().commit();
			sess.close();
			MoaWorker mw = new MoaWorker();
			mw.setQueue(new WorkQueue());
			// The worker is expected to use the Zuseserver certificate when it processes this
			// request.
			mw.doSomething(new Long(r.getId()));
			sess = MoaFactory.getSession();
			r = (Request) sess.load(Request.class, new Long(r.getId()));
			Payload pn = (Payload) r.getPayload().toArray()[0];
			// Instead of the plain content, the output must contain this fixed encoded prefix,
			// which depends on the certificate set above.
			assertTrue("encrypted ", new String(pn.getDataAsByteArray())
					.indexOf("MIAGCSqGSIb3DQEHA6CAMIACAQAxggEWMIIBEgIBADB7MHYxCzAJBgNVBAYTAkFUMQ8wDQYDVQQI") != -1);

			// Deleting the request is the only cleanup here; the Rcpt, Zuseserver and payload rows
			// are not deleted explicitly.
			sess.delete(r);
			sess.flush();
			sess.connection().commit();
			sess.close();

		} catch (HibernateException he) {
			he.printStackTrace();
			fail("hibernate Exception");
		} catch (SQLException se) {
			se.printStackTrace();
			fail("SQLException");
		} catch (IOException e) {
			e.printStackTrace();
			fail("SQLException");
		}
	}
} // TestEncryption
