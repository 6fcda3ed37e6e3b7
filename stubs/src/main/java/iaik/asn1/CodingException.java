// Stand-in for the IAIK ASN.1 library (not served by any registry): DER is handed to BouncyCastle's ASN.1.
package iaik.asn1;

public class CodingException extends Exception {

	private static final long serialVersionUID = 1L;

	public CodingException(String message) {
		super(message);
	}
}
