/*
 * Checks that a cover XML document gets signed together with its payloads, once by calling
 * MoaSS.sign directly and once through MoaWorker after the request has been stored with Hibernate.
 * Both tests take their sessions from MoaFactory. The second test must commit and close its
 * session before the worker runs, then open a new session to reload the request by id. Each test
 * passes only if the signed XML begins with the declaration and a foobar element whose first child
 * is dsig:Signature.
 */
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;

import junit.framework.TestCase;

import valrito.api.MoaException;
import valrito.async.MoaWorker;
import valrito.external.MoaSS;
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

public class TestSS extends TestCase {

	public TestSS(final java.lang.String name) {
		super(name);
	}

	public void testSign() {
			// Session und Payload erstellen
			Session sess = MoaFactory.getSession();
			// The two payloads differ in data, file name and MIME type, and both go to the signer.
			HashSet payloads = new HashSet();
			Payload p = new Payload();
			p.setData("Foobar".getBytes());
			p.setFilename("foobar.txt");
			p.setMimetype("text/plain");
			Payload p1 = new Payload();
			p1.setData("blabla bla blabla".getBytes());
			p1.setFilename("foobar.xml");
			p1.setMimetype("application/blabla");
			payloads.add(p);
			payloads.add(p1);
			
			MoaSS mss = new MoaSS();
			XmlDocument deckblatt = new XmlDocument();
			deckblatt.setData("<?xml version=\"1.0\"?>\n<foobar/>".getBytes());
			// An XSL stylesheet with no templates.
			deckblatt.setSstylesheet(("<?xml version=\"1.0\"?>\n" +
																					"<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"/>").getBytes());
			// The assertion below expects the signature as the first child of the element picked
			// out by this XPath and index.
			deckblatt.setXpath("/foobar");
			deckblatt.setXpathIndex(0);
			String result = "";
			try {
				result = new String(mss.sign(deckblatt, payloads, "Signaturdienst_I", sess));
			} catch (MoaException me) {
				fail("MoaException");
			} finally {
				// Closing in finally releases the session whether sign returns or throws.
				sess.close();
			}
			// indexOf equal to 0 means the result must start exactly with the declaration and a
			// foobar element with an empty default namespace, followed at once by dsig:Signature.
			assertTrue("Signature ist da wo sie sein soll", result.indexOf("<?xml version=\"1.0\"?>\n<foobar xmlns=\"\"><dsig:Signature") == 0);
	}

	public void testNoEncryption() {
		Session sess = null;
		try {
			// Session und Payload erstellen
			sess = MoaFactory.getSession();
			
			Request r = new Request();
			// Status 1 and delivery quality 0 are loaded by fixed id, so rows with these ids must
			// already exist in the database.
			r.setStatus((Status) sess.load(Status.class, new Long(1L)));
			r.setSenderProfileId("");
			r.setSignatureProfileId("Signaturdienst_I");
			r.setDeliveryQuality((DeliveryQuality) sess.load(DeliveryQuality.class, new Long(0L)));
			Rcpt rcpt = new Rcpt();
			// Rcpt and Zuseserver are saved before they are attached, so the request refers to
			// persistent rows.
			sess.save(rcpt);
			r.setRcpt(rcpt);
			r.setTs(new Date());
			sess.save(r);
			Zuseserver z = new Zuseserver();
			sess.save(z);
			r.setZuseserver(z);
			// Flushing writes the request before the payloads that point to it are saved.
			sess.flush();
				
			Payload p = new Payload();
			p.setData("Foobar".getBytes());
			p.setFilename("foobar.txt");
			p.setMimetype("text/plain");
			p.setRequest(r);
			sess.save(p);
			
			Payload p1 = new Payload();
			p1.setData("blabla bla blabla".getBytes());
			p1.setFilename("foobar.xml");
			p1.setMimetype("application/blabla");
			p1.setRequest(r);
			sess.save(p1);
			
			// Both sides of the association are set: each payload points to the request and the
			// request lists each payload.
			r.addPayload(p);
			r.addPayload(p1);
			
			XmlDocument deckblatt = new XmlDocument();
			deckblatt.setData("<?xml version=\"1.0\"?>\n<foobar/>".getBytes());
			deckblatt.setSstylesheet(("<?xml version=\"1.0\"?>\n" +
																					"<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"/>").getBytes());
			deckblatt.setXpath("/foobar");
			deckblatt.setXpathIndex(0);
			sess.save(deckblatt);
			r.setXmlDocument(deckblatt);
			sess.flush();
			// The commit goes through the session's JDBC connection, so the worker can find the
			// request by its id.
			sess.connection().commit();
			sess.close();
			
			MoaWorker mw = new MoaWorker();
    	mw.setQueue(new WorkQueue());
			// The worker gets a fresh WorkQueue and only the request id.
			mw.doSomething(new java.lang.Long(r.getId()));

			sess = MoaFactory.getSession();
			// Reloading in a new session reads the document as the worker stored it.
			r = (Request) sess.load(Request.class, new Long(r.getId()));
			XmlDocument doc = r.getXmlDocument();
			String result = new String(doc.getData());
			assertTrue("Signature ist da wo sie sein soll", result.indexOf("<?xml version=\"1.0\"?>\n<foobar xmlns=\"\"><dsig:Signature") == 0);
			// Removes the test request and commits the delete.
			sess.delete(r);
			sess.flush();
			sess.connection().commit();
			sess.close();
		} catch (HibernateException he) { 
			he.printStackTrace();
			fail("hibernate Exception");
		} catch(SQLException se) {
			se.printStackTrace();
			fail("SQLException");
		} finally {
			// Closes the session if an exception left it open.
			if (sess != null && sess.isOpen()) sess.close();
		}
	}
}
