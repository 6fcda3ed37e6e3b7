/*
 * Two tests, each building an AppNotification for the application name APP_test and calling
 * sendError with the same arguments and a null last argument. They differ only in the identifier
 * passed to the constructor; testEMail also calls sendError. Neither test asserts anything, so
 * each passes unless sendError throws. Each test body runs inside a wrapper that logs its elapsed
 * milliseconds through TimerAspect's logger.
 */
import junit.framework.TestCase;

import valrito.aspects.TimerAspect;
import valrito.external.AppNotification;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class TestDeliveryNotification extends TestCase {
	private static final JoinPoint.StaticPart testErrorJoinPoint;
	private static final JoinPoint.StaticPart testEMailJoinPoint;

	// join point descriptors used for the timing log
	static {
		try {
			// One factory serves both descriptors, since both methods belong to the same class.
			Factory factory = new Factory("TestDeliveryNotification.java", Class.forName("TestDeliveryNotification"));
			testErrorJoinPoint = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-testError-TestDeliveryNotification----void-"), 9);
			testEMailJoinPoint = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-testEMail-TestDeliveryNotification----void-"), 14);
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	public TestDeliveryNotification(java.lang.String testName) {
		super(testName);
	}

	private static final void doTestError(TestDeliveryNotification testDeliveryNotification) {
		AppNotification an = new AppNotification("123456", "APP_test");

		// The strings passed here are fixed test values; the result of the call is not checked.
		an.sendError("foobar", "500", "kaputt", null);
	}

	/**
	 * The finally block logs a line such as "TestDeliveryNotification testError dauerte 40 ms."
	 * whether or not the body throws.
	 */
	private static final void testErrorWithTiming(TestDeliveryNotification testDeliveryNotification, TimerAspect aspect, AroundClosure closure, JoinPoint.StaticPart part) {
		long start = System.currentTimeMillis();

		try {
			doTestError(testDeliveryNotification);
		} finally {
			long duration = System.currentTimeMillis() - start;

			TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger()
				.info(new StringBuffer(String.valueOf(part.getSignature().getDeclaringType().getName())).append(" ")
				.append(part.getSignature().getName()).append(" dauerte ").append(duration).append(" ms.").toString());
		}
	}

	public void testError() {
		testErrorWithTiming(this, TimerAspect.aspectOf(), null, testErrorJoinPoint);
	}

	private static final void doTestEMail(TestDeliveryNotification testDeliveryNotification) {
		AppNotification an = new AppNotification("345123", "APP_test");

		// The only difference from doTestError is the identifier given to the constructor.
		an.sendError("foobar", "500", "kaputt", null);
	}

	/**
	 * Same timing wrapper as testErrorWithTiming, logging under the name testEMail.
	 */
	private static final void testEMailWithTiming(TestDeliveryNotification testDeliveryNotification, TimerAspect aspect, AroundClosure closure, JoinPoint.StaticPart part) {
		long start = System.currentTimeMillis();

		try {
			doTestEMail(testDeliveryNotification);
		} finally {
			long duration = System.currentTimeMillis() - start;

			TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger()
				.info(new StringBuffer(String.valueOf(part.getSignature().getDeclaringType().getName())).append(" ")
				.append(part.getSignature().getName()).append(" dauerte ").append(duration).append(" ms.").toString());
		}
	}

	public void testEMail() {
		testEMailWithTiming(this, TimerAspect.aspectOf(), null, testEMailJoinPoint);
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked throwable escape without a throws clause, so the
		// static initializer can rethrow it.
		throw (T) thrown;
	}
}
