/*
 * Unit tests for MoaConfig that check property lookup, Hibernate properties, root logger setup and
 * reloading from a changed configuration file. Three tests take a timed path: the public method
 * fetches the TimerAspect instance and hands a prebuilt AspectJ join point to a private Timed
 * method, which runs the matching Body method and logs its duration. The join points are built
 * once in the static initializer. testReload points the valrito.configuration property at a
 * temporary copy and restores it afterward, so later tests see the original file again.
 */
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import junit.framework.TestCase;

import valrito.aspects.TimerAspect;
import valrito.util.MoaConfig;

import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class TestMoaConfig
	extends TestCase
{
	public void testMoaConfig (  )
	{
		TimerAspect aspectInstance = TimerAspect.aspectOf(  );
		testMoaConfigTimed( this, aspectInstance, null, testMoaConfigJoinPoint );
	}

	public void testGetHibernateProperties (  )
	{
		TimerAspect aspectInstance = TimerAspect.aspectOf(  );
		testGetHibernatePropertiesTimed( this, aspectInstance, null, testGetHibernatePropertiesJoinPoint );
	}

	public void testSetLogging (  )
	{
		TimerAspect aspectInstance = TimerAspect.aspectOf(  );
		testSetLoggingTimed( this, aspectInstance, null, testSetLoggingJoinPoint );
	}

	public void testReload (  ) throws Exception
	{
		// A reload lists each configured server and corporate body once, and the optional
		// pvpVersion may be left out of the configuration.
		MoaConfig mcfg = new MoaConfig(  );
		// Counts come from the configuration as first loaded, so the assertions after the reload
		// compare the stripped copy against the original.
		int servers = mcfg.getPreferredServers(  ).size(  );
		int bodies = mcfg.getCorporateBodies(  ).size(  );
		// Kept so the finally block can point the property back at it; if the property is unset
		// this is null and Paths.get throws before anything is changed.
		String file = System.getProperty( "valrito.configuration" );
		File copy = File.createTempFile( "valrito", ".xml" );
		copy.deleteOnExit(  );
		// Removes each pvpVersion element whose tags share a line, since the dot does not match
		// line breaks; for example <a/><pvpVersion>2</pvpVersion> becomes <a/>. Reading and
		// writing as UTF-8 keeps all other characters unchanged.
		Files.write( copy.toPath(  ), new String( Files.readAllBytes( Paths.get( file ) ), "UTF-8" )
				.replaceAll( "<pvpVersion>.*</pvpVersion>", "" ).getBytes( "UTF-8" ) );
		System.setProperty( "valrito.configuration", copy.getPath(  ) );
		try {
			mcfg.reload(  );
			assertEquals( servers, mcfg.getPreferredServers(  ).size(  ) );
			assertEquals( bodies, mcfg.getCorporateBodies(  ).size(  ) );
		} finally {
			// Runs even when an assertion fails, restoring the property and reloading so the
			// configuration is back to the original for later tests.
			System.setProperty( "valrito.configuration", file );
			mcfg.reload(  );
		}
	}

	private static void testMoaConfigBody ( TestMoaConfig test )
	{
		MoaConfig mcfg = new MoaConfig(  );
		String aProperty = mcfg.getProperty( "nonexistingvalue" );
		assertNull( aProperty );
		String bProperty = mcfg.getProperty( "Application.Name" );
		assertEquals( "MOA-ZS", bProperty );
	}

	private static void testMoaConfigTimed ( TestMoaConfig test, TimerAspect aspect, AroundClosure closure, StaticPart joinPoint ) {
		// The finally block logs even when the body fails an assertion; with a start of 1000 and
		// an end of 1012 it logs "TestMoaConfig testMoaConfig dauerte 12 ms."
		long startTime = System.currentTimeMillis(  );
		try {
			testMoaConfigBody( test );
		} finally {
			long endTime = System.currentTimeMillis(  );
			long duration = endTime - startTime;
			TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger(  ).info( new StringBuffer().append( joinPoint.getSignature(  ).getDeclaringType(  ).getName(  ) ).append( " " ).append( joinPoint.getSignature(  ).getName(  ) ).append( " dauerte " ).append( String.valueOf( duration ) ).append( " ms." ).toString(  ) );
		}
	}

	private static void testGetHibernatePropertiesBody ( TestMoaConfig test )
	{
		MoaConfig mcfg = new MoaConfig(  );
		Properties myprob = mcfg.getHibernateProperties(  );
		assertNotNull( myprob );
		assertNotSame( new Properties(  ), myprob );
		String testvalue = myprob.getProperty( "hibernate.dialect" );
		assertNotNull( testvalue );
	}

	private static void testGetHibernatePropertiesTimed ( TestMoaConfig test, TimerAspect aspect, AroundClosure closure, StaticPart joinPoint ) {
		long startTime = System.currentTimeMillis(  );
		try {
			testGetHibernatePropertiesBody( test );
		} finally {
			long endTime = System.currentTimeMillis(  );
			long duration = endTime - startTime;
			TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger(  ).info( new StringBuffer().append( joinPoint.getSignature(  ).getDeclaringType(  ).getName(  ) ).append( " " ).append( joinPoint.getSignature(  ).getName(  ) ).append( " dauerte " ).append( String.valueOf( duration ) ).append( " ms." ).toString(  ) );
		}
	}

	private static void testSetLoggingBody ( TestMoaConfig test )
	{
		MoaConfig mcfg = new MoaConfig(  );
		Logger rootLog = Logger.getLogger( "" );
		Handler[] logHandler = rootLog.getHandlers(  );
		// Indexing element 0 needs at least one root handler; with none the test errors with
		// ArrayIndexOutOfBoundsException instead of failing an assertion.
		assertNotNull( logHandler[ 0 ] );
		Level logLevel = logHandler[ 0 ].getLevel(  );
		assertNotNull( logLevel );
		Formatter fm = logHandler[ 0 ].getFormatter(  );
		assertNotNull( fm );
	}

	private static void testSetLoggingTimed ( TestMoaConfig test, TimerAspect aspect, AroundClosure closure, StaticPart joinPoint ) {
		long startTime = System.currentTimeMillis(  );
		try {
			testSetLoggingBody( test );
		} finally {
			long endTime = System.currentTimeMillis(  );
			long duration = endTime - startTime;
			TimerAspect.ajc$inlineAccessFieldGet$valrito_aspects_TimerAspect$valrito_aspects_TimerAspect$logger(  ).info( new StringBuffer().append( joinPoint.getSignature(  ).getDeclaringType(  ).getName(  ) ).append( " " ).append( joinPoint.getSignature(  ).getName(  ) ).append( " dauerte " ).append( String.valueOf( duration ) ).append( " ms." ).toString(  ) );
		}
	}

	private static final StaticPart testMoaConfigJoinPoint;

	private static final StaticPart testGetHibernatePropertiesJoinPoint;

	private static final StaticPart testSetLoggingJoinPoint;

	static {
		try {
			// One Factory per class builds a method-execution join point for each timed test;
			// Class.forName can throw a checked ClassNotFoundException, hence the try block.
			Factory factory = new Factory( "TestMoaConfig.java", Class.forName( "TestMoaConfig" ) );
			testMoaConfigJoinPoint = factory.makeSJP( "method-execution", factory.makeMethodSig( "1-testMoaConfig-TestMoaConfig----void-" ), 28 );
			testGetHibernatePropertiesJoinPoint = factory.makeSJP( "method-execution", factory.makeMethodSig( "1-testGetHibernateProperties-TestMoaConfig----void-" ), 37 );
			testSetLoggingJoinPoint = factory.makeSJP( "method-execution", factory.makeMethodSig( "1-testSetLogging-TestMoaConfig----void-" ), 47 );
		}
		catch ( Throwable initFailure ) {
			// Any non-Error throwable leaving a static initializer makes class initialization fail
			// with ExceptionInInitializerError, so none of the tests can run.
			throw rethrow( initFailure );
		}

	}

	// Rethrows the given throwable unchanged, even if it is a checked exception.
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException rethrow ( Throwable thrown ) throws T {
		// T is inferred as RuntimeException at the call site, so no throws clause is needed there;
		// the return type only lets callers write throw rethrow(...), and the method never returns
		// normally.
		throw (T) thrown;
	}

}
