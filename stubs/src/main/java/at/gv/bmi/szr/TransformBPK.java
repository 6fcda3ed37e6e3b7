// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr;

public class TransformBPK {

	private PersonInfoType personInfo;
	private String inputBPK;
	private String inputBereichsKennung;
	private String begruendung;
	private FremdBPKRequestType[] target;

	public TransformBPK(PersonInfoType personInfo, String inputBPK, String inputBereichsKennung,
			String begruendung, FremdBPKRequestType[] target) {
		this.personInfo = personInfo;
		this.inputBPK = inputBPK;
		this.inputBereichsKennung = inputBereichsKennung;
		this.begruendung = begruendung;
		this.target = target;
	}

	public PersonInfoType getPersonInfo() {
		return personInfo;
	}

	public String getInputBPK() {
		return inputBPK;
	}

	public String getInputBereichsKennung() {
		return inputBereichsKennung;
	}

	public FremdBPKRequestType[] getTarget() {
		return target;
	}
}
