// Stand-in for the IAIK ASN.1 library (not served by any registry): an AlgorithmIdentifier.
package iaik.asn1.structures;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.utils.InternalErrorException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;

/**
 * Only esdh is defined in this stub, unlike IAIK's AlgorithmID, which offers constants for many
 * algorithms.
 */
public class AlgorithmID implements Cloneable {

	/** dhpublicnumber (ANSI X9.42). */
	public static final AlgorithmID esdh = new AlgorithmID("1.2.840.10046.2.1");

	private String oid;
	private ASN1Object parameter;

	public AlgorithmID(String oid) {
		this.oid = oid;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalErrorException(e);
		}
	}

	public void setParameter(ASN1Object parameter) {
		this.parameter = parameter;
	}

	/** The parameters, or null when there are none. */
	public ASN1Object getParameter() {
		return parameter;
	}

	public DERObject toDER() throws CodingException {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new DERObjectIdentifier(oid));
		if (parameter != null) {
			v.add(ASN1.toDER(parameter));
		}
		return new DERSequence(v);
	}

	public static AlgorithmID fromDER(DERObject o) throws CodingException {
		try {
			ASN1Sequence seq = (ASN1Sequence) o;
			AlgorithmID id = new AlgorithmID(((DERObjectIdentifier) seq.getObjectAt(0)).getId());
			if (seq.size() > 1 && !(seq.getObjectAt(1) instanceof DERNull)) {
				id.setParameter(ASN1.fromDER(seq.getObjectAt(1).getDERObject()));
			}
			return id;
		} catch (RuntimeException e) {
			throw new CodingException("No AlgorithmIdentifier: " + e);
		}
	}
}
