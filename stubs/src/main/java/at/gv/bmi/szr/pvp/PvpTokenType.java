// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr.pvp;

public class PvpTokenType {

	private GvVersionType version;

	private PvpTokenTypeAuthenticate authenticate;

	private PvpTokenTypeAuthorize authorize;

	public void setVersion(GvVersionType version) {
		this.version = version;
	}

	public void setAuthenticate(PvpTokenTypeAuthenticate authenticate) {
		this.authenticate = authenticate;
	}

	public void setAuthorize(PvpTokenTypeAuthorize authorize) {
		this.authorize = authorize;
	}
}
