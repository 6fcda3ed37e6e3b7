// Stand-in for the IAIK ASN.1 library (not served by any registry): DER is handed to BouncyCastle's ASN.1.
package iaik.asn1;

import java.util.ArrayList;
import java.util.List;

public abstract class ConstructedType extends ASN1Object {

	private List components = new ArrayList();

	public void addComponent(ASN1Object component) {
		components.add(component);
	}

	public ASN1Object getComponentAt(int index) throws CodingException {
		if (index < 0 || index >= components.size()) {
			throw new CodingException("No component " + index + ".");
		}
		return (ASN1Object) components.get(index);
	}

	public int countComponents() {
		return components.size();
	}

	/** The components. */
	public Object getValue() {
		return components.toArray(new ASN1Object[components.size()]);
	}
}
