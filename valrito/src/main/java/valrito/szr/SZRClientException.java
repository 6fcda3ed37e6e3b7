package valrito.szr;

/**
 * An error of the SZR client; errorCode is the numeric part of the register's fault code, or -1.
 */
public class SZRClientException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 unless a code is passed. processTranslateBPK passes -1 for non-numeric codes.
	 */
	private int errorCode = -1;

	public SZRClientException(String message) {
		super(message);
	}

	public SZRClientException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}
}
