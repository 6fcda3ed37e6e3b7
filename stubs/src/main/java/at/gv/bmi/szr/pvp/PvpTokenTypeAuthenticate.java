// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr.pvp;

public class PvpTokenTypeAuthenticate {

	private String participantId;

	private String gvOuDomain;

	private PvpTokenTypeAuthenticateUserPrincipal userPrincipal;

	public void setParticipantId(String participantId) {
		this.participantId = participantId;
	}

	public void setGvOuDomain(String gvOuDomain) {
		this.gvOuDomain = gvOuDomain;
	}

	public void setUserPrincipal(PvpTokenTypeAuthenticateUserPrincipal userPrincipal) {
		this.userPrincipal = userPrincipal;
	}
}
