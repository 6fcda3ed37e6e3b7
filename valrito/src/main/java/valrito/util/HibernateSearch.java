/*
 * Finds a Status or DeliveryQuality by its name through the thread's session from HibernateUtil;
 * uniqueResult gives null when no row matches.
 */
package valrito.util;

import valrito.modell.DeliveryQuality;
import valrito.modell.Status;

/**
 * Looks rows up by name on the current session.
 */
public class HibernateSearch {

	public static Status getStatus(String name) {
		return (Status) HibernateUtil.getCurrentSession()
				.createQuery("from Status s where s.name = :name")
				.setString("name", name).uniqueResult();
	}

	public static DeliveryQuality getDeliveryQuality(String name) {
		return (DeliveryQuality) HibernateUtil.getCurrentSession()
				.createQuery("from DeliveryQuality q where q.name = :name")
				.setString("name", name).uniqueResult();
	}
}
