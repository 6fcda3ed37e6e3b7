// Stand-in for the IAIK PKI module (not served by any registry): its error type.
package iaik.pki;

public class PKIException extends Exception {

	private static final long serialVersionUID = 1L;

	public PKIException(String message, Throwable cause) {
		super(message, cause);
	}
}
