// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr;

public class FremdBPKRequestType {

	private String bereichsKennung;

	private String VKZ;

	public String getBereichsKennung() {
		return bereichsKennung;
	}

	public void setBereichsKennung(String bereichsKennung) {
		this.bereichsKennung = bereichsKennung;
	}

	public void setVKZ(String VKZ) {
		this.VKZ = VKZ;
	}
}
