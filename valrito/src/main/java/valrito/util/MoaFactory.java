package valrito.util;

import net.sf.workqueue.WorkQueue;

import org.hibernate.classic.Session;

/**
 * Hands out new database sessions and the one work queue of the process.
 */
public class MoaFactory {

	/**
	 * One queue per process, shared by every caller of getQueue.
	 */
	private static final WorkQueue queue = new WorkQueue();

	/**
	 * A new session; the configuration, and with it Hibernate, is loaded first.
	 */
	public static Session getSession() {
		new MoaConfig();
		return HibernateUtil.getSessionFactory().openSession();
	}

	public static WorkQueue getQueue() {
		return queue;
	}
}
