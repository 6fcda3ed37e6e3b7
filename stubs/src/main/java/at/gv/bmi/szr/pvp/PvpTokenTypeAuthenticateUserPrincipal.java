// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr.pvp;

public class PvpTokenTypeAuthenticateUserPrincipal {

	private String userId;

	private String cn;

	private String gvOuId;

	private String ou;

	private GvSecClassType gvSecClass;

	private String gvGid;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public void setGvOuId(String gvOuId) {
		this.gvOuId = gvOuId;
	}

	public void setOu(String ou) {
		this.ou = ou;
	}

	public void setGvSecClass(GvSecClassType gvSecClass) {
		this.gvSecClass = gvSecClass;
	}

	public void setGvGid(String gvGid) {
		this.gvGid = gvGid;
	}
}
