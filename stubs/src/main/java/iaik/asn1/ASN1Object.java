// Stand-in for the IAIK ASN.1 library (not served by any registry): DER is handed to BouncyCastle's ASN.1.
package iaik.asn1;

/**
 * An ASN.1 value; constructed types also have components.
 */
public abstract class ASN1Object {

	public abstract Object getValue();

	public ASN1Object getComponentAt(int index) throws CodingException {
		throw new CodingException(getClass().getName() + " has no components.");
	}

	public int countComponents() {
		return 0;
	}
}
