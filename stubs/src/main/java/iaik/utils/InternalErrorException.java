// Stand-in for the IAIK toolkit's utilities (not served by any registry): an error that should not happen.
package iaik.utils;

public class InternalErrorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InternalErrorException(Throwable cause) {
		super(cause);
	}
}
