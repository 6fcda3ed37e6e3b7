// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr.pvp;

public class GvSecClassType {

	private String value;

	private GvSecClassType(String value) {
		this.value = value;
	}

	public static GvSecClassType fromString(String value) {
		if (value == null) {
			throw new IllegalArgumentException("GvSecClassType: no value");
		}
		return new GvSecClassType(value);
	}

	public String toString() {
		return value;
	}
}
