// Stand-in for the IAIK X.509 public key base (not served by any registry): SubjectPublicKeyInfo
// { AlgorithmIdentifier, BIT STRING key } in DER through BouncyCastle's ASN.1.
package iaik.x509;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.structures.AlgorithmID;
import iaik.utils.InternalErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;

public abstract class PublicKeyInfo implements PublicKey {

	private static final long serialVersionUID = 1L;

	protected AlgorithmID public_key_algorithm;

	private byte[] encoded;

	protected PublicKeyInfo() {
	}

	public PublicKeyInfo(byte[] encoding) throws InvalidKeyException {
		try {
			decodeInfo(ASN1.parse(encoding));
		} catch (CodingException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	public PublicKeyInfo(InputStream in) throws InvalidKeyException, IOException {
		DERObject o = new ASN1InputStream(in).readObject();
		if (o == null) {
			throw new IOException("No SubjectPublicKeyInfo in the stream.");
		}
		decodeInfo(o);
	}

	public PublicKeyInfo(ASN1Object publicKeyInfo) throws InvalidKeyException {
		try {
			decodeInfo(ASN1.toDER(publicKeyInfo));
		} catch (CodingException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	private void decodeInfo(DERObject o) throws InvalidKeyException {
		try {
			ASN1Sequence seq = (ASN1Sequence) o;
			public_key_algorithm = AlgorithmID.fromDER(seq.getObjectAt(0).getDERObject());
			// getBytes gives the BIT STRING contents without its unused-bits count, and
			// createPublicKeyInfo writes the key back with zero unused bits.
			decode(((DERBitString) seq.getObjectAt(1)).getBytes());
			encoded = o.getDEREncoded();
		} catch (CodingException e) {
			throw new InvalidKeyException(e.getMessage());
		} catch (RuntimeException e) {
			throw new InvalidKeyException("No SubjectPublicKeyInfo: " + e);
		}
	}

	/** Reads the key from the contents of the subjectPublicKey BIT STRING. */
	protected abstract void decode(byte[] encoding) throws InvalidKeyException;

	/** The contents of the subjectPublicKey BIT STRING. */
	public abstract byte[] encode();

	/** Builds the encoding once the key and public_key_algorithm are set. */
	protected void createPublicKeyInfo() {
		try {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(public_key_algorithm.toDER());
			v.add(new DERBitString(encode()));
			encoded = new DERSequence(v).getDEREncoded();
		} catch (CodingException e) {
			throw new InternalErrorException(e);
		}
	}

	public byte[] getEncoded() {
		return (byte[]) encoded.clone();
	}

	public String getFormat() {
		return "X.509";
	}
}
