// Stand-in for the workqueue library (not served by any registry): a FIFO of work items over java.util.concurrent.
package net.sf.workqueue;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class WorkQueue {

	private LinkedBlockingQueue queue = new LinkedBlockingQueue();
	/** The item each taking thread holds until it takes the next one. */
	private Map current = new ConcurrentHashMap();

	public void add(Object work) {
		queue.add(work);
	}

	/**
	 * The next item, or null when none comes within timeout ms. The calling thread counts as one of
	 * the queue's threads from now on, while it lives.
	 */
	public Object take(long timeout) throws InterruptedException {
		current.put(Thread.currentThread(), Boolean.FALSE);
		Object work = queue.poll(timeout, TimeUnit.MILLISECONDS);
		current.put(Thread.currentThread(), work != null ? work : Boolean.FALSE);
		return work;
	}

	/** True while the item waits in the queue or a thread works on it. */
	public boolean contains(Object work) {
		return queue.contains(work) || current.containsValue(work);
	}

	/** The number of waiting items. */
	public int size() {
		return queue.size();
	}

	/** The number of live threads that take from this queue. */
	public int getCount() {
		int count = 0;
		for (Iterator it = current.keySet().iterator(); it.hasNext();) {
			if (((Thread) it.next()).isAlive()) {
				count++;
			} else {
				it.remove();
			}
		}
		return count;
	}
}
