// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr;

public class GetBPKResponse {

	private String getBPKReturn;

	public String getGetBPKReturn() {
		return getBPKReturn;
	}

	public void setGetBPKReturn(String getBPKReturn) {
		this.getBPKReturn = getBPKReturn;
	}
}
