// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr;

public class FremdBPKType {

	private String fremdBPK;

	public String getFremdBPK() {
		return fremdBPK;
	}

	public void setFremdBPK(String fremdBPK) {
		this.fremdBPK = fremdBPK;
	}
}
