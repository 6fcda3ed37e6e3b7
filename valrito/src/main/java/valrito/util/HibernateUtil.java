package valrito.util;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.classic.Session;

/**
 * Holds the process's SessionFactory, built from MoaConfig's Hibernate configuration, and a session
 * bound to each thread.
 */
public class HibernateUtil {

	private static Logger logger = Logger.getLogger(HibernateUtil.class);

	private static SessionFactory sessionFactory = null;

	/**
	 * Holds one Session per thread. Nothing here closes or unbinds it.
	 */
	private static final ThreadLocal currentSession = new ThreadLocal();

	public static synchronized void initHibernate(MoaConfig config) {
		logger.debug("Building Hibernate session factory.");
		// A second call, for example from reload, closes the old factory before building the new
		// one.
		if (sessionFactory != null) {
			sessionFactory.close();
		}
		sessionFactory = config.getHibernateConfiguration().buildSessionFactory();
	}

	public static SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	/**
	 * The session bound to this thread; a new one when there is none or it was closed.
	 */
	public static Session getCurrentSession() {
		Session s = (Session) currentSession.get();
		if (s == null || !s.isOpen()) {
			// Throws NullPointerException if initHibernate has not run yet.
			s = sessionFactory.openSession();
			currentSession.set(s);
		}
		return s;
	}
}
