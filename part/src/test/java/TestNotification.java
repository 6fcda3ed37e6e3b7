/*
 * Sends a success notification for profile 123456 and an error notification for profile 345123,
 * then looks for the XML each should produce among the messages in StandIns.getReceived().
 */
import junit.framework.TestCase;

import valrito.external.AppNotification;

import standin.StandIns;

/**
 * A notification reaches the target of its sender profile: the webservice, or the mail address.
 */
public class TestNotification extends TestCase {

	private static boolean received(String text) {
		// Scans under the received list's own monitor; a match is any recorded message that
		// contains text anywhere, so one message can satisfy several checks.
		synchronized (StandIns.getReceived()) {
			for (int i = 0; i < StandIns.getReceived().size(); i++) {
				if (((String) StandIns.getReceived().get(i)).indexOf(text) != -1) {
					return true;
				}
			}
		}
		return false;
	}

	public void testNotificationsReachTheirTargets() {
		new AppNotification("123456", "APP_soap").sendSuccess("9001");
		assertTrue("webservice got the success", received("<ns1:MZSDeliveryID>MZS9001</ns1:MZSDeliveryID>"));

		new AppNotification("345123", "APP_mail").sendError("9002", "500", "kaputt", null);
		assertTrue("mail got the error", received("<MZSDeliveryID>MZS9002</MZSDeliveryID><Code>500</Code>"));
	}
}
