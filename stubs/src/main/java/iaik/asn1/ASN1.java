// Stand-in for the IAIK ASN.1 library (not served by any registry): DER is handed to BouncyCastle's ASN.1.
package iaik.asn1;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;

/**
 * An ASN.1 object with its DER encoding.
 */
public class ASN1 {

	private ASN1Object object;

	public ASN1(byte[] encoding) throws CodingException {
		object = fromDER(parse(encoding));
	}

	public ASN1(ASN1Object object) throws CodingException {
		toDER(object);
		this.object = object;
	}

	public ASN1Object toASN1Object() {
		return object;
	}

	public ASN1Object getComponentAt(int index) throws CodingException {
		return object.getComponentAt(index);
	}

	public int countComponents() {
		return object.countComponents();
	}

	public byte[] toByteArray() {
		try {
			return toDER(object).getDEREncoded();
		} catch (CodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/** SHA-1 of the DER encoding. */
	public byte[] fingerprint() {
		try {
			return MessageDigest.getInstance("SHA-1").digest(toByteArray());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/** One DER object from the bytes, which it must fill exactly. */
	public static DERObject parse(byte[] encoding) throws CodingException {
		try {
			ASN1InputStream in = new ASN1InputStream(encoding);
			DERObject o = in.readObject();
			if (o == null || in.readObject() != null) {
				throw new CodingException("Not one DER object.");
			}
			return o;
		} catch (IOException e) {
			throw new CodingException("DER decoding failed: " + e.getMessage());
		} catch (RuntimeException e) {
			throw new CodingException("DER decoding failed: " + e);
		}
	}

	/**
	 * Only INTEGER, BIT STRING and SEQUENCE get their own classes here; every other type is kept
	 * as an Other holding BouncyCastle's object, whereas the IAIK library maps types such as
	 * OBJECT IDENTIFIER and OCTET STRING to its own classes.
	 */
	public static ASN1Object fromDER(DERObject o) throws CodingException {
		if (o instanceof DERInteger) {
			return new INTEGER(((DERInteger) o).getValue());
		}
		if (o instanceof DERBitString) {
			return new BIT_STRING(((DERBitString) o).getBytes());
		}
		if (o instanceof ASN1Sequence) {
			SEQUENCE seq = new SEQUENCE();
			for (Enumeration e = ((ASN1Sequence) o).getObjects(); e.hasMoreElements();) {
				seq.addComponent(fromDER(((DEREncodable) e.nextElement()).getDERObject()));
			}
			return seq;
		}
		return new Other(o);
	}

	public static DERObject toDER(ASN1Object o) throws CodingException {
		if (o instanceof INTEGER) {
			return new DERInteger((java.math.BigInteger) o.getValue());
		}
		if (o instanceof BIT_STRING) {
			return new DERBitString((byte[]) o.getValue());
		}
		if (o instanceof SEQUENCE) {
			ASN1EncodableVector v = new ASN1EncodableVector();
			for (int i = 0; i < o.countComponents(); i++) {
				v.add(toDER(o.getComponentAt(i)));
			}
			return new DERSequence(v);
		}
		if (o instanceof Other) {
			return (DERObject) o.getValue();
		}
		throw new CodingException("Cannot encode " + (o == null ? "null" : o.getClass().getName()));
	}

	/** A type this library has no class for, kept as BouncyCastle holds it. */
	static class Other extends ASN1Object {
		private DERObject value;

		Other(DERObject value) {
			this.value = value;
		}

		public Object getValue() {
			return value;
		}
	}
}
