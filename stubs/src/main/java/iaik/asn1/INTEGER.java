// Stand-in for the IAIK ASN.1 library (not served by any registry): DER is handed to BouncyCastle's ASN.1.
package iaik.asn1;

import java.math.BigInteger;

public class INTEGER extends ASN1Object {

	private BigInteger value;

	public INTEGER(BigInteger value) {
		this.value = value;
	}

	public INTEGER(int value) {
		this(BigInteger.valueOf(value));
	}

	public Object getValue() {
		return value;
	}
}
