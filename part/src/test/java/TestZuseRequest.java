/*
 * Runs a set of JUnit checks on the person lookup of ZkopfRequest, each one timed. Each public
 * test method passes itself, the TimerAspect instance and a join point description to a static
 * wrapper. The wrapper notes the start time, runs the matching private body and, in a finally
 * block, logs how long it took. Each body builds a ZkopfRequest over the shared "text/xml" MIME
 * list, calls verify with one search value, and then checks the returned URL, that no server was
 * set, or the exact message of a MoaException. The static initializer must finish before any
 * wrapper runs, because the wrappers read the join point fields.
 */
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import valrito.api.MoaException;
import valrito.aspects.TimerAspect;
import valrito.external.ZkopfRequest;
import valrito.modell.Zuseserver;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class TestZuseRequest extends TestCase {

	/**
	 * Number of loop rounds in testGetZuseInfonoErrorBody, which sends the search values 100 up to
	 * nrOfTests*100.
	 */
	private int nrOfTests = 5;
	/**
	 * Request under test, read by verify. Each body assigns a new instance before calling verify,
	 * so a body that skipped this would hit a null reference or state left over from an earlier
	 * test.
	 */
	private ZkopfRequest zre = null;

	/**
	 * Shared by every ZkopfRequest these tests build; the static initializer fills it with the
	 * single entry "text/xml".
	 */
	private static List inputMimeTypes = null;
	/**
	 * One join point description per timed test; the wrappers read only its signature, to get the
	 * declaring type and method name for the log line.
	 */
	private static final JoinPoint.StaticPart ajc$tjp_0;
	private static final JoinPoint.StaticPart ajc$tjp_1;
	private static final JoinPoint.StaticPart ajc$tjp_2;
	private static final JoinPoint.StaticPart ajc$tjp_3;
	private static final JoinPoint.StaticPart ajc$tjp_4;
	private static final JoinPoint.StaticPart ajc$tjp_5;
	private static final JoinPoint.StaticPart ajc$tjp_6;
	private static final JoinPoint.StaticPart ajc$tjp_7;

	static {
		// Any Throwable raised here, including a ClassNotFoundException from Class.forName, is
		// rethrown unchanged. Because the catch ends in a throw, the compiler still sees every
		// final field as assigned when the block completes normally.
		try {
			// join point descriptions passed to the timer advice
			Factory factory = new Factory("TestZuseRequest.java", Class.forName("TestZuseRequest"));
			ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1-testGetZuseInfonoError-TestZuseRequest----void-"), 38);
			ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1-testGetZuseError404-TestZuseRequest----void-"), 70);
			ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1-testGetZuseInfoWrongzbPK-TestZuseRequest----void-"), 80);
			ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1-testGetZuseError401-TestZuseRequest----void-"), 90);
			ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1-testGetZuseError410-TestZuseRequest----void-"), 103);
			ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1-testGetZuseError500-TestZuseRequest----void-"), 116);
			ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1-testGetZuseError403-TestZuseRequest----void-"), 129);
			ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1-testGetZuseInfowithError-TestZuseRequest----void-"), 138);
			inputMimeTypes = new ArrayList();
			inputMimeTypes.add("text/xml");
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	
	/**
	 * JUnit 3 runs these public no-argument "test" methods. The around-closure argument is null,
	 * and the wrapper never reads it, nor the aspect instance.
	 */
	public void testGetZuseInfonoError() { testGetZuseInfonoErrorAdvice(this,TimerAspect.aspectOf(),null,ajc$tjp_0); }

	public void testGetZuseError404() { testGetZuseError404Advice(this,TimerAspect.aspectOf(),null,ajc$tjp_1); }

	public void testGetZuseInfoWrongzbPK() { testGetZuseInfoWrongzbPKAdvice(this,TimerAspect.aspectOf(),null,ajc$tjp_2); }
				
	public void testGetZuseError401() { testGetZuseError401Advice(this,TimerAspect.aspectOf(),null,ajc$tjp_3); }

	public void testGetZuseError410() { testGetZuseError410Advice(this,TimerAspect.aspectOf(),null,ajc$tjp_4); }

	public void testGetZuseError500() { testGetZuseError500Advice(this,TimerAspect.aspectOf(),null,ajc$tjp_5); }			
	public void testGetZuseError403() { testGetZuseError403Advice(this,TimerAspect.aspectOf(),null,ajc$tjp_6); }
			
	public void testGetZuseInfowithError() { testGetZuseInfowithErrorAdvice(this,TimerAspect.aspectOf(),null,ajc$tjp_7); }
	
	/**
	 * Sends the query for the first search value and returns the URL
	 * of the found Zuseserver.
	 * 
	 * @param searchValues search values, only the first one is used
	 * @return the Zuseserver URL or null if no Zuseserver was found
	 */
	private String verify(String[] searchValues) throws MoaException {

		String ret = null;
		// Any MoaException from queryPerson passes straight to the caller before getZs is read. An
		// empty array fails here with ArrayIndexOutOfBoundsException.
		zre.queryPerson(searchValues[0]);
		
		Zuseserver zsv = zre.getZs();
		// keine gefundene zSV URL
		if (zsv == null) return ret;

		ret = zsv.getUrl();

		return ret;
	}
	
	private void testGetZuseInfonoErrorBody() { // Test mit gültigen Angaben
	
			
			// Example: i = 3 sends "300" and expects the URL "test3". If nrOfTests were raised
			// above 5, the extra rounds fall to the default case and check nothing.
			for (int i=1;i < 1 + this.nrOfTests ;i++) { // searchvalues 100 ... n*100
				// A fresh request each round keeps a server found in one round from affecting the
				// next query.
				this.zre = new ZkopfRequest(inputMimeTypes); // für jeden Durchlauf zurücksetzen
				String ret = null;
				try {
					ret = verify(new String[] {String.valueOf(i*100)});
				} catch (MoaException me) {
					me.printStackTrace();
					// A MoaException in any round ends the whole test, so the later search values
					// are not tried.
					fail("MoaException");
				}
				switch (i) {
				case 1:
					assertEquals(ret,"test1");
					break;
				case 2:
					assertEquals(ret,"test2");
					break;
				case 3:
					assertEquals(ret,"test3");
					break;
				case 4:
					assertEquals(ret,"test4");
					break;
				case 5:
					assertEquals(ret,"test5");
					break;
				default:
					break;
				}		
			}	
	}
	
	private static final void testGetZuseInfonoErrorAdvice(TestZuseRequest ajc$this, valrito.aspects.TimerAspect ajc$aspectInstance, org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure, JoinPoint.StaticPart ajc$tjp) {
		// Wall-clock milliseconds. Example: a start of 1000 and an end of 1012 give dauer = 12.
		long startTime = System.currentTimeMillis();
		try {
			ajc$this.testGetZuseInfonoErrorBody();
		} finally {
			// This runs in finally, so the duration is logged even when the body fails an
			// assertion. The failure still propagates to JUnit afterwards.
			long dauer = System.currentTimeMillis()-startTime;
			// The log line holds the declaring type name, a space, the method name, " dauerte ",
			// the elapsed milliseconds and " ms.".
			TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger().info(new StringBuffer(String.valueOf(ajc$tjp.getSignature().getDeclaringType().getName())).append(" ").append(ajc$tjp.getSignature().getName()).append(" dauerte ").append(dauer).append(" ms.").toString());
		}	
	}
	
//	 2.Test mit gültigen Angaben nicht zutreffend Zuseadresse ungültig
	
	private void testGetZuseError404Body() {

		this.zre = new ZkopfRequest(inputMimeTypes); 
		String ret = null;
		try {
			ret = verify(new String[] {"600"}); 
			// The AssertionFailedError from fail is not a MoaException, so it escapes the catch.
			// The test therefore fails if queryPerson returns normally.
			fail("MoaException expected");
		} catch (MoaException me) {
			// The message must match exactly, including the leading status number.
			assertEquals(me.getMessage(), "404 Person unaddressable - no match found");
		}		
	}
	
	private static final void testGetZuseError404Advice(TestZuseRequest ajc$this, valrito.aspects.TimerAspect ajc$aspectInstance, org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure, JoinPoint.StaticPart ajc$tjp) {
		long startTime = System.currentTimeMillis();
		try {
			ajc$this.testGetZuseError404Body();
		} finally {
			long dauer = System.currentTimeMillis()-startTime;
			TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger().info(new StringBuffer(String.valueOf(ajc$tjp.getSignature().getDeclaringType().getName())).append(" ").append(ajc$tjp.getSignature().getName()).append(" dauerte ").append(dauer).append(" ms.").toString());
		}
	}
	
	
//	 3.Test mit mehr als einer zSV URL nicht zutreffend	
	private void testGetZuseInfoWrongzbPKBody() {

		this.zre = new ZkopfRequest(inputMimeTypes);
		try {
			// Both queries share one request object, so the second search runs after the first has
			// already set a server; the second must raise the exception.
			String ret = verify(new String[] {"100"});
			ret = verify(new String[] {"700"});
			fail("MoaException expected");
		} catch (MoaException me) {
			// This is the same message the 830 test expects, so a second hit on a request that
			// already holds a server is reported as too many hits.
			assertEquals(me.getMessage(), "403 Person unaddressable - too many hits");
		}		
	}
	
	private static final void testGetZuseInfoWrongzbPKAdvice(TestZuseRequest ajc$this, valrito.aspects.TimerAspect ajc$aspectInstance, org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure, JoinPoint.StaticPart ajc$tjp) {
		long startTime = System.currentTimeMillis();
		try {
			ajc$this.testGetZuseInfoWrongzbPKBody();
		} finally {
			long dauer = System.currentTimeMillis()-startTime;
			TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger().info(new StringBuffer(String.valueOf(ajc$tjp.getSignature().getDeclaringType().getName())).append(" ").append(ajc$tjp.getSignature().getName()).append(" dauerte ").append(dauer).append(" ms.").toString());
		}
		
	}

//	 5.Test mit ungültigen Angaben

	private void testGetZuseError401Body() { 

		// For "800" the test passes only if no exception is thrown and the request holds no server
		// after the query.
		this.zre = new ZkopfRequest(inputMimeTypes);
		String ret = null;
		try {
			ret = verify(new String[] {"800"}); 
			Zuseserver zs = zre.getZs();
			// This reads getZs directly instead of relying on verify's null return, so it confirms
			// that the request object itself stayed empty.
			assertEquals(zs,null);
		} catch (MoaException me) {
			me.printStackTrace();
			fail("MoaException");

		}		
	}
	
	private static final void testGetZuseError401Advice(TestZuseRequest ajc$this, valrito.aspects.TimerAspect ajc$aspectInstance, org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure, JoinPoint.StaticPart ajc$tjp) {
		long startTime = System.currentTimeMillis();
		try {
			ajc$this.testGetZuseError401Body();
		} finally {
			long dauer = System.currentTimeMillis()-startTime;
			TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger().info(new StringBuffer(String.valueOf(ajc$tjp.getSignature().getDeclaringType().getName())).append(" ").append(ajc$tjp.getSignature().getName()).append(" dauerte ").append(dauer).append(" ms.").toString());
		}		
	}
	
	private void testGetZuseError410Body() {

		// This is the same pattern as the 800 case: "810" must return without a MoaException and
		// leave no server set.
		this.zre = new ZkopfRequest(inputMimeTypes);
		String ret = null;
		try {
			ret = verify(new String[] {"810"});
			Zuseserver zs = zre.getZs();
			assertEquals(zs,null);
		} catch (MoaException me) {
			me.printStackTrace();
			fail("MoaException");
		}		
	}
	
	private static final void testGetZuseError410Advice(TestZuseRequest ajc$this, valrito.aspects.TimerAspect ajc$aspectInstance, org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure, JoinPoint.StaticPart ajc$tjp) {
		long startTime = System.currentTimeMillis();
		try {
			ajc$this.testGetZuseError410Body();
		} finally {
			long dauer = System.currentTimeMillis()-startTime;
			TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger().info(new StringBuffer(String.valueOf(ajc$tjp.getSignature().getDeclaringType().getName())).append(" ").append(ajc$tjp.getSignature().getName()).append(" dauerte ").append(dauer).append(" ms.").toString());
		}
	}

	//	 Test unknown exception: search failed
	private void testGetZuseError500Body() {

		// The search value "820" must also complete without a MoaException and leave getZs null;
		// any exception fails the test.
		this.zre = new ZkopfRequest(inputMimeTypes);
		String ret = null;
		try {
			ret = verify(new String[] {"820"});
			Zuseserver zs = zre.getZs();
			assertEquals(zs,null);
		} catch (MoaException me) {
			me.printStackTrace();
			fail("MoaException");
		}		
	}
	
	private static final void testGetZuseError500Advice(TestZuseRequest ajc$this, valrito.aspects.TimerAspect ajc$aspectInstance, org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure, JoinPoint.StaticPart ajc$tjp) {
		long startTime = System.currentTimeMillis();
		try {
			ajc$this.testGetZuseError500Body();
		} finally {
			long dauer = System.currentTimeMillis()-startTime;
			TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger().info(new StringBuffer(String.valueOf(ajc$tjp.getSignature().getDeclaringType().getName())).append(" ").append(ajc$tjp.getSignature().getName()).append(" dauerte ").append(dauer).append(" ms.").toString());
		}
	}

//	 Test max hits returned:
		
	private void testGetZuseError403Body() { 

		this.zre = new ZkopfRequest(inputMimeTypes);
		try {
			// A single query with "830" must throw by itself, with no earlier query on this
			// request.
			String ret = verify(new String[] {"830"}); 
			fail("MoaException expected");
		} catch (MoaException me) {
			assertEquals(me.getMessage(), "403 Person unaddressable - too many hits");
		}		
	}
	
	private static final void testGetZuseError403Advice(TestZuseRequest ajc$this, valrito.aspects.TimerAspect ajc$aspectInstance, org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure, JoinPoint.StaticPart ajc$tjp) {
		long startTime = System.currentTimeMillis();
		try {
			ajc$this.testGetZuseError403Body();
		} finally {
			long dauer = System.currentTimeMillis()-startTime;
			TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger().info(new StringBuffer(String.valueOf(ajc$tjp.getSignature().getDeclaringType().getName())).append(" ").append(ajc$tjp.getSignature().getName()).append(" dauerte ").append(dauer).append(" ms.").toString());
		}
	}
	
	private void testGetZuseInfowithErrorBody() {

		// Unlike the success loop, one request serves both rounds, so the second query runs after
		// the first has already thrown.
		this.zre = new ZkopfRequest(inputMimeTypes);
		
		// i = 0 and 1 give 900 + i*10, i.e. 900 and 910; each iteration must raise a
		// MoaException.
		for (int i=0;i < 2 ;i++) { // searchvalues 900 and 910
			String ret = null;
			try {
				ret = verify(new String[] {String.valueOf(900+i*10)});
				// A normal return from verify fails the test. The resulting AssertionFailedError
				// is not caught by the MoaException handler.
				fail("MoaException expected");
			} catch (MoaException me) {
				assertEquals(me.getMessage(), "404 Person unaddressable - no match found");
			}
		}
	}
	
	private static final void testGetZuseInfowithErrorAdvice(TestZuseRequest ajc$this, valrito.aspects.TimerAspect ajc$aspectInstance, org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure, JoinPoint.StaticPart ajc$tjp) {
		long startTime = System.currentTimeMillis();
		try {
			ajc$this.testGetZuseInfowithErrorBody();
		} finally {
			long dauer = System.currentTimeMillis()-startTime;
			TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger().info(new StringBuffer(String.valueOf(ajc$tjp.getSignature().getDeclaringType().getName())).append(" ").append(ajc$tjp.getSignature().getName()).append(" dauerte ").append(dauer).append(" ms.").toString());
		}
	}
	
	/**
	 * The cast to T is unchecked, and T erases to Throwable, so the caught exception is thrown as
	 * it is, even a checked one, without being wrapped. The RuntimeException return type is never
	 * produced; it lets callers write "throw rethrow(...)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}// end of TestZuseRequest
