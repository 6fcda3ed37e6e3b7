/*
 * Builds a request for a physical-person recipient with one inline payload, commits it, then
 * passes it to MoaDeckblatt.makeDeckblatt and prints the resulting XML document's bytes to
 * standard output. The test makes no assertion, so it passes unless an exception escapes;
 * Hibernate and SQL exceptions are turned into explicit failures. The test body runs inside a
 * timing wrapper that logs its duration through TimerAspect's logger. A second session deletes the
 * request afterwards.
 */
import java.sql.SQLException;
import java.util.Date;

import junit.framework.TestCase;

import valrito.aspects.TimerAspect;
import valrito.modell.DeliveryQuality;
import valrito.modell.Payload;
import valrito.modell.Rcpt;
import valrito.modell.Request;
import valrito.modell.Status;
import valrito.modell.XmlDocument;
import valrito.util.MoaDeckblatt;
import valrito.util.MoaFactory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.hibernate.HibernateException;
import org.hibernate.classic.Session;

public class TestDeckblatt extends TestCase {
	private static final JoinPoint.StaticPart testDeckblattJoinPoint;

	// join point descriptor used for the timing log
	static {
		try {
			Factory factory = new Factory("TestDeckblatt.java", Class.forName("TestDeckblatt"));
			// The descriptor's signature supplies the names TestDeckblatt and testDeckblatt for
			// the timing log line.
			testDeckblattJoinPoint = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-testDeckblatt-TestDeckblatt----void-"), 21);
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	public TestDeckblatt(java.lang.String testName) {
		super(testName);
	}

	private static final void doTestDeckblatt(TestDeckblatt testDeckblatt) {
		try {
			Session sess = MoaFactory.getSession();
			Request r = new Request();

			// Status is loaded by id 2 and DeliveryQuality by id 0, so both rows must exist
			// beforehand.
			r.setStatus((Status) sess.load(Status.class, new Long(2)));
			r.setSenderProfileId("123456");
			r.setTs(new Date());
			r.setSignatureProfileId("");
			r.setDeliveryQuality(
				(DeliveryQuality) sess.load(DeliveryQuality.class, new Long(0)));

			Rcpt rcpt = new Rcpt();

			rcpt.setPhysicalPerson(true);
			rcpt.setGivenname("Foo");
			rcpt.setFamilyname("Bar");
			sess.save(rcpt);
			r.setRcpt(rcpt);
			r.setTs(new Date());
			sess.save(r);

			Payload p = new Payload();

			// The payload carries its data inline together with a filename, unlike the URL-based
			// payload in TestAsync.
			p.setData("Foobar".getBytes());
			p.setFilename("foobar.txt");
			p.setRequest(r);
			r.addPayload(p);
			sess.save(p);
			sess.flush();
			sess.connection().commit();
			sess.close();

			MoaDeckblatt db = new MoaDeckblatt();
			// The request object built above is passed in directly, not reloaded from the
			// database.
			XmlDocument xml = db.makeDeckblatt(r);

			// The bytes are decoded with the platform default charset, so non-ASCII content may
			// print differently across machines.
			System.out.println(new String(xml.getData()));
			sess = MoaFactory.getSession();
			// A new session is opened because the first one was closed after the commit.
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
		}
	}

	/**
	 * Logs "TestDeckblatt testDeckblatt dauerte n ms." in finally, so the duration is recorded
	 * even when the test fails.
	 */
	private static final void testDeckblattWithTiming(TestDeckblatt testDeckblatt, TimerAspect aspect, AroundClosure closure, JoinPoint.StaticPart part) {
		long start = System.currentTimeMillis();

		try {
			doTestDeckblatt(testDeckblatt);
		} finally {
			long duration = System.currentTimeMillis() - start;

			TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger()
				.info(new StringBuffer(String.valueOf(part.getSignature().getDeclaringType().getName())).append(" ")
				.append(part.getSignature().getName()).append(" dauerte ").append(duration).append(" ms.").toString());
		}
	}

	public void testDeckblatt() {
		testDeckblattWithTiming(this, TimerAspect.aspectOf(), null, testDeckblattJoinPoint);
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
