// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr.pvp;

public class Role {

	private String value;

	public Role(String param, String function, String value) {
		this.value = value;
	}

	public String toString() {
		return value;
	}
}
