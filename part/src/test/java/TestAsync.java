/*
 * Exercises the asynchronous worker end to end against a one-shot HTTP server on port 9999 that a
 * background thread runs, answering GET /foo with the three-byte body Foo. The test stores a
 * Request with a Rcpt and a Payload whose URL points at that server, commits, runs
 * MoaWorker.doSomething on the request id, then reloads the request and asserts the first payload
 * now holds Foo. Both the test method and the server thread's run go through timing wrappers that
 * log elapsed milliseconds through TimerAspect's logger in a finally block. The stored request is
 * deleted at the end so reruns start clean.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Date;

import junit.framework.TestCase;

import valrito.aspects.TimerAspect;
import valrito.async.MoaWorker;
import valrito.modell.DeliveryQuality;
import valrito.modell.Payload;
import valrito.modell.Rcpt;
import valrito.modell.Request;
import valrito.modell.Status;
import valrito.util.MoaFactory;

import net.sf.workqueue.WorkQueue;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.hibernate.HibernateException;
import org.hibernate.classic.Session;

public class TestAsync extends TestCase {
	/**
	 * Descriptors whose signatures give the type and method names written in the timing log lines.
	 */
	private static final JoinPoint.StaticPart testHttpJoinPoint;
	private static final JoinPoint.StaticPart runJoinPoint;

	// join point descriptors used for the timing log
	static {
		// Any failure here, such as Class.forName not finding a class, is rethrown unchanged and
		// so fails class initialization.
		try {
			Factory factory = new Factory("TestAsync.java", Class.forName("TestAsync"));
			testHttpJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-testHttp-TestAsync----void-"), 28);
			Factory runFactory = new Factory("TestAsync.java", Class.forName("TestAsync$1"));
			runJoinPoint = runFactory.makeSJP("method-execution", runFactory.makeMethodSig("1-run-TestAsync$1----void-"), 30);
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	public TestAsync(java.lang.String testName) {
		super(testName);
	}

	private static final void doTestHttp(final TestAsync testAsync) {
		(new Thread(new Runnable() {
					private void doRun() {
						try {
							// The port must match the one in the payload URL set below, or the
							// worker's fetch cannot reach this server.
							ServerSocket ssock = new ServerSocket(9999);
							// accept blocks until the first client connects. Only one connection
							// is ever served, after which the socket is closed.
							Socket sock = ssock.accept();
							BufferedReader isr =
								new BufferedReader(
										new InputStreamReader(
												sock.getInputStream()));
							BufferedWriter owr =
								new BufferedWriter(
										new OutputStreamWriter(
												sock.getOutputStream()));
							String request;

							// Only an exact request line gets a reply. Any other first line closes
							// the connection with no response written.
							if ("GET /foo HTTP/1.1".equals(request =
									isr.readLine())) {
								owr.write("HTTP/1.1 200 OK\n");
								owr.write("Server: dummythread\n");
								owr.write("Accept-Ranges: bytes\n");
								// The length 3 matches the body Foo written below, so the client
								// stops reading after those three bytes.
								owr.write("Content-Length: 3\n");
								owr.write("Keep-Alive: timeout=15, max=100\n");
								owr.write("Connection: Keep-Alive\n");
								owr.write("Content-Type: text/plain\n");
								owr.write("\n");
								owr.write("Foo");
								owr.flush();
								owr.close();
							}

							isr.close();
							sock.close();
							ssock.close();
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}

					// Records the start time and logs in finally, so a line such as "TestAsync$1
					// run dauerte 12 ms." is written even when doRun throws.
					private void runWithTiming(TimerAspect aspect, AroundClosure closure, JoinPoint.StaticPart part) {
						long start = System.currentTimeMillis();

						try {
							doRun();
						} finally {
							long duration = System.currentTimeMillis() - start;

							TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger()
								.info(new StringBuffer(String.valueOf(part.getSignature().getDeclaringType().getName()))
								.append(" ").append(part.getSignature().getName()).append(" dauerte ").append(duration)
								.append(" ms.").toString());
						}
					}

					public void run() {
						runWithTiming(TimerAspect.aspectOf(), null, runJoinPoint);
					}
				}
			)).start();

		try {
			// The pause gives the server thread time to bind the port before the worker tries to
			// connect. An interruption is ignored and the test goes on.
			Thread.sleep(500);
		} catch (InterruptedException ie) {
		}

		// Starting at null lets the finally block close only a session that was actually opened.
		Session sess = null;
		try {
			sess = MoaFactory.getSession();
			Request r = new Request();

			// Status and DeliveryQuality are loaded by id 0, so those rows must already exist in
			// the database.
			r.setStatus(
				(Status) sess.load(Status.class, new Long(0)));
			r.setSenderProfileId("");
			r.setSignatureProfileId("");
			r.setDeliveryQuality(
				(DeliveryQuality) sess.load(DeliveryQuality.class, new Long(0)));

			Rcpt rcpt = new Rcpt();

			sess.save(rcpt);
			r.setRcpt(rcpt);
			r.setTs(new Date());
			sess.save(r);
			// The flush writes the request and recipient before the payload that refers to the
			// request is saved.
			sess.flush();

			Payload p = new Payload();

			p.setUrl("http://localhost:9999/foo");
			p.setRequest(r);
			r.addPayload(p);
			sess.save(p);
			sess.flush();
			// The commit goes through the session's JDBC connection, and the session is closed
			// before the worker is called.
			sess.connection().commit();
			sess.close();

			MoaWorker mw = new MoaWorker();

			mw.setQueue(new WorkQueue());
			// The assertion below expects this call to fill the payload's data from the URL served
			// by the thread above.
			mw.doSomething(new Long(r.getId()));
			sess = MoaFactory.getSession();
			// The request is reloaded in a fresh session, so it reflects the state the worker left
			// in the database.
			r =
				(Request) sess.load(Request.class, new Long(r.getId()));

			// Only one payload was added, so the first element of the collection is that payload.
			Payload pn = (Payload) r.getPayload().toArray()[0];

			assertEquals("callback payload", "Foo",
				new String(pn.getDataAsByteArray()));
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
		} catch (IOException ioe) {
			ioe.printStackTrace();
			fail("SQLException");
		} finally {
			// Closes the session if an exception left it open. A session already closed in the try
			// block is skipped by the isOpen check.
			if (sess != null && sess.isOpen()) sess.close();
		}
	}

	/**
	 * Same timing wrapper as in the thread, here around the test body; the message names TestAsync
	 * and testHttp.
	 */
	private static final void testHttpWithTiming(TestAsync testAsync, TimerAspect aspect, AroundClosure closure, JoinPoint.StaticPart part) {
		long start = System.currentTimeMillis();

		try {
			doTestHttp(testAsync);
		} finally {
			long duration = System.currentTimeMillis() - start;

			TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger()
				.info(new StringBuffer(String.valueOf(part.getSignature().getDeclaringType().getName())).append(" ")
				.append(part.getSignature().getName()).append(" dauerte ").append(duration).append(" ms.").toString());
		}
	}

	public void testHttp() {
		testHttpWithTiming(this, TimerAspect.aspectOf(), null, testHttpJoinPoint);
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked throwable escape without a throws clause. The
		// RuntimeException return type lets callers write throw rethrow(...) so the compiler sees
		// the block end.
		throw (T) thrown;
	}
}
