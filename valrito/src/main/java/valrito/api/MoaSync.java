package valrito.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A watchdog of a synchronous delivery; the listener terminates those still registered when the
 * application stops.
 */
public class MoaSync {

	/**
	 * The list is shared by all threads. Iterating it still requires holding its lock, as with any
	 * synchronizedList.
	 */
	private static List syncWatchDogThreads = Collections.synchronizedList(new ArrayList());

	/**
	 * Volatile, so a terminate call from one thread is seen by isStopped in another.
	 */
	private volatile boolean stopped = false;

	public static List getSyncWatchDogThreads() {
		return syncWatchDogThreads;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void terminate() {
		stopped = true;
	}
}
