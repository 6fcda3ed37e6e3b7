/*
 * Starts Jetty on a free port with the web application from src/main/webapp, then checks the ping
 * reply and the status page. It also checks that stopping the server stops a sync watchdog
 * registered beforehand.
 */
package valrito;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import junit.framework.TestCase;

import valrito.api.MoaSync;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application as its own web.xml joins it: listener, servlet, ping and status page.
 */
public class TestWebApp extends TestCase {

	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// The \A delimiter makes next() return the whole stream as one token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	public void testPingAndStatusPage() throws Exception {
		Server server = new Server(0);
		WebAppContext ctx = new WebAppContext("src/main/webapp", "/valrito");
		// Parent classes are loaded first, so the webapp sees the same static MoaSync list that
		// the test adds to.
		ctx.setParentLoaderPriority(true);
		server.setHandler(ctx);
		server.start();
		MoaSync sync = new MoaSync();
		MoaSync.getSyncWatchDogThreads().add(sync);
		try {
			assertTrue("webapp started", ctx.isAvailable());
			String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/valrito/";
			assertEquals("pong", get(base + "ping"));
			String status = get(base);
			assertTrue(status, status.indexOf("Version: " + Constants.VERSION + "<br>") != -1);
			// (?s) lets .* span the page's line breaks.
			assertTrue(status, status.matches("(?s).*Queue: \\d+<br>.*Threads: \\d+<br>.*"));
		} finally {
			server.stop();
		}
		assertTrue("running sync watchdog terminated", sync.isStopped());
	}
}
