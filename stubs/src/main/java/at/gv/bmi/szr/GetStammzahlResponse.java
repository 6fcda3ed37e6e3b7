// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr;

public class GetStammzahlResponse {

	private String stammzahl;

	public String getStammzahl() {
		return stammzahl;
	}

	public void setStammzahl(String stammzahl) {
		this.stammzahl = stammzahl;
	}
}
