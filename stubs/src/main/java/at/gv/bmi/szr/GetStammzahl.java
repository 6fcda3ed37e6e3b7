// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr;

public class GetStammzahl {

	private PersonInfoType personInfo;

	public PersonInfoType getPersonInfo() {
		return personInfo;
	}

	public void setPersonInfo(PersonInfoType personInfo) {
		this.personInfo = personInfo;
	}
}
