// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr.pvp;

public class PvpTokenTypeAuthorize {

	private Role[] role;

	public void setRole(Role[] role) {
		this.role = role;
	}
}
