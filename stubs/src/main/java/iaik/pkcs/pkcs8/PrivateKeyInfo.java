// Stand-in for the IAIK PKCS#8 key base (not served by any registry): PrivateKeyInfo
// { version, AlgorithmIdentifier, OCTET STRING key } in DER through BouncyCastle's ASN.1.
package iaik.pkcs.pkcs8;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.structures.AlgorithmID;
import iaik.utils.InternalErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

public abstract class PrivateKeyInfo implements PrivateKey {

	private static final long serialVersionUID = 1L;

	protected AlgorithmID private_key_algorithm;

	private byte[] encoded;

	protected PrivateKeyInfo() {
	}

	public PrivateKeyInfo(byte[] encoding) throws InvalidKeyException {
		try {
			decodeInfo(ASN1.parse(encoding));
		} catch (CodingException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	public PrivateKeyInfo(InputStream in) throws InvalidKeyException, IOException {
		DERObject o = new ASN1InputStream(in).readObject();
		if (o == null) {
			throw new IOException("No PrivateKeyInfo in the stream.");
		}
		decodeInfo(o);
	}

	public PrivateKeyInfo(ASN1Object privateKeyInfo) throws InvalidKeyException {
		try {
			decodeInfo(ASN1.toDER(privateKeyInfo));
		} catch (CodingException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	private void decodeInfo(DERObject o) throws InvalidKeyException {
		try {
			ASN1Sequence seq = (ASN1Sequence) o;
			// Only elements 1 and 2 are read: the version is not checked, and the encoded field
			// keeps the input's DER as given, including any elements after the key.
			private_key_algorithm = AlgorithmID.fromDER(seq.getObjectAt(1).getDERObject());
			decode(((ASN1OctetString) seq.getObjectAt(2)).getOctets());
			encoded = o.getDEREncoded();
		} catch (CodingException e) {
			throw new InvalidKeyException(e.getMessage());
		} catch (RuntimeException e) {
			throw new InvalidKeyException("No PrivateKeyInfo: " + e);
		}
	}

	/** Reads the key from the contents of the privateKey OCTET STRING. */
	protected abstract void decode(byte[] encoding) throws InvalidKeyException;

	/** The contents of the privateKey OCTET STRING. */
	public abstract byte[] encode();

	/** Builds the encoding once the key and private_key_algorithm are set. */
	protected void createPrivateKeyInfo() {
		try {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(new DERInteger(0));
			v.add(private_key_algorithm.toDER());
			v.add(new DEROctetString(encode()));
			encoded = new DERSequence(v).getDEREncoded();
		} catch (CodingException e) {
			throw new InternalErrorException(e);
		}
	}

	public byte[] getEncoded() {
		return (byte[]) encoded.clone();
	}

	public String getFormat() {
		return "PKCS#8";
	}
}
