/*
 * Tests for MoaDelivery that store a delivery request through Hibernate and then check what
 * createDeliveryRequest returns. createTestData saves a recipient, request, postal address,
 * Zuseserver and payload in one session, flushing between steps and committing on the session's
 * JDBC connection, then returns the request. Each test runs through a private Timed method that
 * calls its Body method and logs the duration through TimerAspect's logger, using a join point
 * built once in the static initializer.
 */
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;

import junit.framework.TestCase;

import valrito.aspects.TimerAspect;
import valrito.external.MoaDelivery;
import valrito.modell.DeliveryQuality;
import valrito.modell.Payload;
import valrito.modell.Postaladdress;
import valrito.modell.Rcpt;
import valrito.modell.Request;
import valrito.modell.Status;
import valrito.modell.Zuseserver;
import valrito.util.MoaFactory;

import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.hibernate.HibernateException;
import org.hibernate.classic.Session;

public class TestMoaDelivery
	extends TestCase {
	public void testMoaDeliverySessionRequest (  ) {
		TimerAspect aspectInstance = TimerAspect.aspectOf(  );
		testMoaDeliverySessionRequestTimed( this, aspectInstance, null, testMoaDeliverySessionRequestJoinPoint );
	}

	private static void testMoaDeliverySessionRequestBody ( TestMoaDelivery test ) {
	}

	private static void testMoaDeliverySessionRequestTimed ( TestMoaDelivery test, TimerAspect aspect, AroundClosure closure, StaticPart joinPoint ) {
		// The finally block logs even when the body throws; with a start of 500 and an end of 730
		// it logs "TestMoaDelivery testMoaDeliverySessionRequest dauerte 230 ms."
		long startTime = System.currentTimeMillis(  );
		try {
			testMoaDeliverySessionRequestBody( test );
		} finally {
			long endTime = System.currentTimeMillis(  );
			long duration = endTime - startTime;
			TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger(  ).info( new StringBuffer().append( joinPoint.getSignature(  ).getDeclaringType(  ).getName(  ) ).append( " " ).append( joinPoint.getSignature(  ).getName(  ) ).append( " dauerte " ).append( String.valueOf( duration ) ).append( " ms." ).toString(  ) );
		}
	}

	/**
	 * A HibernateException or SQLException prints its stack trace and fails the test, so the
	 * request is returned only after everything was saved and committed.
	 */
	private Request createTestData ( String zuseServerUrl ) {
		Request r = new Request(  );
		try {
			Session sess = MoaFactory.getSession(  );

			// Status
			r.setStatus( ((Status)sess.load(Status.class, new Long( 3L ) )) );

			String senderprofileid = "123456";
			r.setSenderProfileId( senderprofileid );

			String signatureprofileid = "Signaturdienst_I";
			r.setSignatureProfileId( signatureprofileid );

			String appdeliveryid = "0815";
			r.setAppDeliveryId( appdeliveryid );

			// Like the Status with id 3 above, this expects an existing row; load may hand back a
			// proxy, so a missing row can surface as ObjectNotFoundException only when the object
			// is first used.
			DeliveryQuality q = ((DeliveryQuality)sess.load(DeliveryQuality.class, new Long( 0L ) ));
			r.setDeliveryQuality( q );

			Rcpt rcpt = new Rcpt(  );

			// dateofbirth
			Date nd = new Date(  );
			rcpt.setDateofbirth( nd );

			// familyname
			String familyname = "bar";
			rcpt.setFamilyname( familyname );

			// givenname
			String givenname = "foo";
			rcpt.setGivenname( givenname );

			// physicalperson
			rcpt.setPhysicalPerson( true );

			// The recipient is saved and flushed before the request refers to it, so its row
			// exists when the request row is written.
			sess.save( rcpt );
			sess.flush(  );

			// Recipient
			r.setRcpt( rcpt );

			// TS
			Date now = new Date(  );
			r.setTs( now );
			sess.save( r );

			sess.flush(  );

			// Postaladdress
			Postaladdress pa = new Postaladdress(  );
			String postalcode = "1234";
			pa.setPostalcode( postalcode );
			String municipality = "wien";
			pa.setMunicipality( municipality );
			String streetname = "foobarweg";
			pa.setStreetname( streetname );
			String building = "12";
			pa.setBuilding( building );
			pa.setRcpt( rcpt );
			// The address points at the saved recipient; the recipient's set is filled afterward
			// so both sides of the link agree in memory.
			sess.save( pa );

			sess.flush(  );

			HashSet postAdd = new HashSet(  );
			postAdd.add( pa );
			rcpt.setPostaladdress( postAdd );

			r.setRcpt( rcpt );

			// Zuseserver
			Zuseserver z = new Zuseserver(  );
			String bpk = "54321";
			z.setBpk( bpk );
			z.setUrl( zuseServerUrl );
			sess.save( z );

			r.setZuseserver( z );

			HashSet payloads = new HashSet(  );
			Payload p1 = new Payload(  );
			// getBytes uses the platform default charset; for this ASCII text the six bytes are
			// the same in any ASCII-compatible charset.
			p1.setData( new String( "Foobar" ).getBytes(  ) );
			p1.setFilename( "foobar.txt" );
			p1.setMimetype( "multipart/mixed" );
			p1.setRequest( r );
			payloads.add( p1 );
			// The payload is saved after the request it points to, and the request receives the
			// one-element payload set afterward.
			sess.save( p1 );
			r.setPayload( payloads );

			sess.flush(  );

			// Commits on the JDBC connection behind the session after the last flush, making all
			// flushed rows permanent.
			sess.connection(  ).commit(  );
		}
		catch ( HibernateException he ) {
			he.printStackTrace(  );
			fail( "HibernateException" );
		}
		catch ( SQLException se ) {
			se.printStackTrace(  );
			fail( "SQLException" );
		}

		return r;
	}

	public void testCreateDeliveryRequest (  ) {
		TimerAspect aspectInstance = TimerAspect.aspectOf(  );
		testCreateDeliveryRequestTimed( this, aspectInstance, null, testCreateDeliveryRequestJoinPoint );
	}

	private static void testCreateDeliveryRequestBody ( TestMoaDelivery test ) {
		Session sess = null;
		Request r = null;
		sess = MoaFactory.getSession(  );
		// test fail
		r = test.createTestData( "http://localhost:8000/zuse?error" );
		MoaDelivery mdeliv = new MoaDelivery(  );
		int status = mdeliv.createDeliveryRequest( sess, r );
		assertEquals( status, 0 );
		// test success
		r = test.createTestData( "http://localhost:8000/zuse?success" );
		mdeliv = new MoaDelivery(  );
		status = mdeliv.createDeliveryRequest( sess, r );
		assertEquals( status, 1 );
	}

	private static void testCreateDeliveryRequestTimed ( TestMoaDelivery test, TimerAspect aspect, AroundClosure closure, StaticPart joinPoint ) {
		long startTime = System.currentTimeMillis(  );
		try {
			testCreateDeliveryRequestBody( test );
		} finally {
			long endTime = System.currentTimeMillis(  );
			long duration = endTime - startTime;
			TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger(  ).info( new StringBuffer().append( joinPoint.getSignature(  ).getDeclaringType(  ).getName(  ) ).append( " " ).append( joinPoint.getSignature(  ).getName(  ) ).append( " dauerte " ).append( String.valueOf( duration ) ).append( " ms." ).toString(  ) );
		}
	}

	private static final StaticPart testMoaDeliverySessionRequestJoinPoint;

	private static final StaticPart testCreateDeliveryRequestJoinPoint;

	static {
		try {
			// Builds the join points for the two timed tests; a checked ClassNotFoundException
			// from Class.forName passes through rethrow unchanged and fails class initialization.
			Factory factory = new Factory( "TestMoaDelivery.java", Class.forName( "TestMoaDelivery" ) );
			testMoaDeliverySessionRequestJoinPoint = factory.makeSJP( "method-execution", factory.makeMethodSig( "1-testMoaDeliverySessionRequest-TestMoaDelivery----void-" ), 40 );
			testCreateDeliveryRequestJoinPoint = factory.makeSJP( "method-execution", factory.makeMethodSig( "1-testCreateDeliveryRequest-TestMoaDelivery----void-" ), 116 );
		}
		catch ( Throwable initFailure ) {
			throw rethrow( initFailure );
		}
	}

	// Rethrows the given throwable unchanged, even if it is a checked exception.
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException rethrow ( Throwable thrown ) throws T {
		throw (T) thrown;
	}
}
