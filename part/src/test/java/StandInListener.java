import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import standin.StandIns;

/**
 * Starts the stand-in servers before the tests and stops them after.
 */
public class StandInListener extends RunListener {

	/**
	 * JUnit calls this once, before the first test of the run.
	 */
	public void testRunStarted(Description description) throws Exception {
		StandIns.start();
	}

	/**
	 * Called once after the whole run, also when tests failed.
	 */
	public void testRunFinished(Result result) {
		StandIns.stop();
	}
}
