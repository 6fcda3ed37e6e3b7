// Stand-in for the IAIK ASN.1 library (not served by any registry): DER is handed to BouncyCastle's ASN.1.
package iaik.asn1;

public class BIT_STRING extends ASN1Object {

	private byte[] value;

	public BIT_STRING(byte[] value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
