package valrito.ssl;

import iaik.logging.TransactionId;

/**
 * Names the log entries of one PKI module.
 */
public class TransactionIdImpl implements TransactionId {

	private static int counter = 0;

	private String logID;

	public TransactionIdImpl() {
		// The class lock keeps ids unique across threads; the first is "valrito-1".
		synchronized (TransactionIdImpl.class) {
			logID = "valrito-" + (++counter);
		}
	}

	public String getLogID() {
		return logID;
	}
}
