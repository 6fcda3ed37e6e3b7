package valrito.api;

/**
 * The error of a delivery step; the code, where one is given, is one of the Constants.ERROR_* values.
 */
public class MoaException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructors without a code keep this value, the unclassified processing error.
	 */
	private int code = valrito.Constants.ERROR_PROCESSING_UNCLASSIFIED;

	public MoaException(String text) {
		super(text);
	}

	public MoaException(Throwable cause) {
		super(cause);
	}

	public MoaException(int code, String text) {
		super(text);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
