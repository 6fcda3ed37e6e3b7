// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr.pvp;

public class GvVersionType {

	private String value;

	private GvVersionType(String value) {
		this.value = value;
	}

	public static GvVersionType fromString(String value) {
		if (value == null) {
			throw new IllegalArgumentException("GvVersionType: no value");
		}
		return new GvVersionType(value);
	}

	public String toString() {
		return value;
	}
}
