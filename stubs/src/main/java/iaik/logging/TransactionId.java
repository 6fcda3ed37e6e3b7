// Stand-in for the IAIK logging transaction id (not served by any registry).
package iaik.logging;

public interface TransactionId {
	String getLogID();
}
