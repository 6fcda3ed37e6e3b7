/*
 * Builds the JUnit suite named ValriTo by loading thirteen test classes by their simple names and
 * adding each one with addTestSuite, in a fixed order from TestSync first to TestDeckblatt last.
 * Each lookup reuses a Class already held in its static field and calls Class.forName only while
 * that field is still null, then stores the result for later calls. A class that cannot be found
 * becomes a NoClassDefFoundError, which aborts building the whole suite rather than skipping that
 * one entry.
 */
import junit.framework.TestSuite;

public class TestAll {
	/**
	 * Cache of loaded test classes, one per block in suite(). Each starts null and is filled on
	 * the first successful lookup, so later calls to suite() skip the reflective load.
	 */
	static Class testSyncClass;
	static Class testAsyncClass;
	static Class testSenderClass;
	static Class testRcptClass;
	static Class testPayloadClass;
	static Class testMoaConfigClass;
	static Class testEncryptionClass;
	static Class testDeliveryNotificationClass;
	static Class testSSClass;
	static Class testMoaDeliveryClass;
	static Class testZuseRequestClass;
	static Class testSZRClass;
	static Class testDeckblattClass;

	public static TestSuite suite() {
		// The name is only a label that test runners show for the suite.
		TestSuite suite = new TestSuite("ValriTo");

		// Reading the field into a local means the null check, the lookup and addTestSuite all use
		// the same value. Every block below repeats this pattern for its own class.
		Class localTestSyncClass = testSyncClass;

		if (localTestSyncClass == null) {
			try {
				// The lookup uses the simple name, so TestSync must sit in the default package on
				// the test classpath.
				localTestSyncClass = Class.forName("TestSync");
			} catch (ClassNotFoundException ex) {
				// Wrapping the checked exception in an Error with the same message lets suite()
				// need no throws clause. Any missing class stops the suite outright.
				throw new NoClassDefFoundError(ex.getMessage());
			}

			// The field is written only after a successful lookup. After a failed lookup it stays
			// null, so a later call to suite() tries again.
			testSyncClass = localTestSyncClass;
		}

		// addTestSuite turns each public test method of the class into one test, in the position
		// this call gives it.
		suite.addTestSuite(localTestSyncClass);

		Class localTestAsyncClass = testAsyncClass;

		if (localTestAsyncClass == null) {
			try {
				localTestAsyncClass = Class.forName("TestAsync");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}

			testAsyncClass = localTestAsyncClass;
		}

		suite.addTestSuite(localTestAsyncClass);

		Class localTestSenderClass = testSenderClass;

		if (localTestSenderClass == null) {
			try {
				localTestSenderClass = Class.forName("TestSender");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}

			testSenderClass = localTestSenderClass;
		}

		suite.addTestSuite(localTestSenderClass);

		Class localTestRcptClass = testRcptClass;

		if (localTestRcptClass == null) {
			try {
				localTestRcptClass = Class.forName("TestRcpt");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}

			testRcptClass = localTestRcptClass;
		}

		suite.addTestSuite(localTestRcptClass);

		Class localTestPayloadClass = testPayloadClass;

		if (localTestPayloadClass == null) {
			try {
				localTestPayloadClass = Class.forName("TestPayload");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}

			testPayloadClass = localTestPayloadClass;
		}

		suite.addTestSuite(localTestPayloadClass);

		Class localTestMoaConfigClass = testMoaConfigClass;

		if (localTestMoaConfigClass == null) {
			try {
				localTestMoaConfigClass = Class.forName("TestMoaConfig");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}

			testMoaConfigClass = localTestMoaConfigClass;
		}

		suite.addTestSuite(localTestMoaConfigClass);

		Class localTestEncryptionClass = testEncryptionClass;

		if (localTestEncryptionClass == null) {
			try {
				localTestEncryptionClass = Class.forName("TestEncryption");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}

			testEncryptionClass = localTestEncryptionClass;
		}

		suite.addTestSuite(localTestEncryptionClass);

		// Adding it here places these tests after TestEncryption and before TestSS in run order.
		Class localTestDeliveryNotificationClass = testDeliveryNotificationClass;

		if (localTestDeliveryNotificationClass == null) {
			try {
				localTestDeliveryNotificationClass = Class
						.forName("TestDeliveryNotification");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}

			testDeliveryNotificationClass =
				localTestDeliveryNotificationClass;
		}

		suite.addTestSuite(localTestDeliveryNotificationClass);

		Class localTestSSClass = testSSClass;

		if (localTestSSClass == null) {
			try {
				localTestSSClass = Class.forName("TestSS");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}

			testSSClass = localTestSSClass;
		}

		suite.addTestSuite(localTestSSClass);

		Class localTestMoaDeliveryClass = testMoaDeliveryClass;

		if (localTestMoaDeliveryClass == null) {
			try {
				localTestMoaDeliveryClass = Class.forName("TestMoaDelivery");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}

			testMoaDeliveryClass = localTestMoaDeliveryClass;
		}

		suite.addTestSuite(localTestMoaDeliveryClass);

		Class localTestZuseRequestClass = testZuseRequestClass;

		if (localTestZuseRequestClass == null) {
			try {
				localTestZuseRequestClass = Class.forName("TestZuseRequest");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}

			testZuseRequestClass = localTestZuseRequestClass;
		}

		suite.addTestSuite(localTestZuseRequestClass);

		Class localTestSZRClass = testSZRClass;

		if (localTestSZRClass == null) {
			try {
				localTestSZRClass = Class.forName("TestSZR");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}

			testSZRClass = localTestSZRClass;
		}

		suite.addTestSuite(localTestSZRClass);

		Class localTestDeckblattClass = testDeckblattClass;

		if (localTestDeckblattClass == null) {
			try {
				localTestDeckblattClass = Class.forName("TestDeckblatt");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}

			testDeckblattClass = localTestDeckblattClass;
		}

		suite.addTestSuite(localTestDeckblattClass);

		// Reaching this line means all thirteen lookups succeeded and every class was added.
		return suite;
	}
}
