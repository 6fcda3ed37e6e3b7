/*
 * Runs a loop on its own thread. Each pass restarts the MoaWorker if its thread is gone, queues
 * the ids of pending requests of the configured queue, and then sleeps WatchdogSleep ms. end()
 * wakes the sleep and stops the loop; after that the worker is told to end and is joined.
 */
package valrito.watchdog;

import java.util.Date;
import java.util.List;

import valrito.async.MoaWorker;
import valrito.util.MoaConfig;
import valrito.util.MoaFactory;

import net.sf.workqueue.WorkQueue;

import org.apache.log4j.Logger;
import org.hibernate.classic.Session;

/**
 * Keeps a MoaWorker thread on the work queue and puts the ids of this queue's pending requests into the work queue, until end() is called. A
 * request that failed waits WatchdogLimit ms after its retry time.
 */
public class Watchdog implements Runnable {

	private static Logger logger = Logger.getLogger(Watchdog.class);

	/**
	 * Volatile because end() is called from a different thread than run().
	 */
	private volatile boolean running = true;

	public void run() {
		MoaConfig mcfg = new MoaConfig();
		int queueId = mcfg.getQueueId();
		logger.info("Watchdog started for queue " + queueId + ".");
		WorkQueue queue = MoaFactory.getQueue();
		MoaWorker worker = null;
		Thread workerThread = null;
		while (running) {
			if (workerThread == null || !workerThread.isAlive()) {
				worker = new MoaWorker();
				worker.setQueue(queue);
				workerThread = new Thread(worker, "MoaWorker");
				workerThread.setDaemon(true);
				workerThread.start();
			}
			try {
				// A failure in one pass is logged and the loop continues, so a database outage
				// only delays queueing.
				queuePending(queue, queueId, mcfg.getWatchdogLimit());
			} catch (Exception e) {
				logger.warn("Error while looking for pending requests.", e);
			}
			synchronized (this) {
				// Checking again under the monitor ensures that an end() arriving after the loop
				// test is not missed for a whole sleep.
				if (running) {
					try {
						wait(mcfg.getWatchdogSleep());
					} catch (InterruptedException ie) {
						running = false;
					}
				}
			}
		}
		if (worker != null) {
			worker.end();
			try {
				workerThread.join();
			} catch (InterruptedException ie) {
				logger.warn("Interrupted while waiting for the worker.", ie);
			}
		}
		logger.info("Watchdog stopped.");
	}

	private void queuePending(WorkQueue queue, int queueId, int limit) {
		Session sess = MoaFactory.getSession();
		try {
			// Pending means a status id below that of Done, which relies on status ids being
			// ordered by progress. With limit 60000, a request whose retry time lies 30 s back
			// stays out until 60 s have passed.
			List ids = sess.createQuery("select r.id from Request r, Status done where done.name = :done"
					+ " and r.status.id < done.id and r.queueId = :queue"
					+ " and (r.retryTs is null or r.retryTs < :retry)")
					.setString("done", "Done")
					.setInteger("queue", queueId)
					.setTimestamp("retry", new Date(System.currentTimeMillis() - limit))
					.list();
			for (int i = 0; i < ids.size(); i++) {
				// Skips ids still waiting in the work queue, so ids not yet taken are not added
				// again.
				if (!queue.contains(ids.get(i))) {
					logger.debug("Queueing request " + ids.get(i));
					queue.add(ids.get(i));
				}
			}
		} finally {
			sess.close();
		}
	}

	public synchronized void end() {
		running = false;
		notifyAll();
	}
}
