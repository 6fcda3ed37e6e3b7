// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr.wsse;

public class Security {

	private at.gv.bmi.szr.pvp.PvpTokenType pvpToken;

	public void setPvpToken(at.gv.bmi.szr.pvp.PvpTokenType pvpToken) {
		this.pvpToken = pvpToken;
	}
}
