/*
 * Calls MoaListener.contextInitialized and contextDestroyed with null and, after each, checks the
 * worker count on MoaFactory's queue and whether the IAIK and IAIK_ECC security providers are
 * installed.
 */
import java.security.Security;

import junit.framework.TestCase;

import valrito.listener.MoaListener;
import valrito.util.MoaFactory;

/**
 * The listener starts the watchdog with its worker, and stops them and removes the providers.
 */
public class TestSync extends TestCase {

	public void testListenerStartsAndEndsWatchdogAndWorker() throws Exception {
		MoaListener listener = new MoaListener();
		listener.contextInitialized(null);
		// Polls at most 50 times at 100 ms, about 5 seconds, and stops as soon as the count leaves
		// 0.
		for (int i = 0; i < 50 && MoaFactory.getQueue().getCount() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals("worker thread on the queue", 1, MoaFactory.getQueue().getCount());
		assertNotNull(Security.getProvider("IAIK"));
		assertNotNull(Security.getProvider("IAIK_ECC"));

		listener.contextDestroyed(null);
		// Checked at once after contextDestroyed, with no polling.
		assertEquals("worker thread ended", 0, MoaFactory.getQueue().getCount());
		assertNull(Security.getProvider("IAIK"));
		assertNull(Security.getProvider("IAIK_ECC"));
	}
}
