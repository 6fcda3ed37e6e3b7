// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr;

public class GetBPK {

	private PersonInfoType personInfo;

	private String bereichsKennung;

	private Boolean listMultiplePersons;

	private String VKZ;

	public PersonInfoType getPersonInfo() {
		return personInfo;
	}

	public void setPersonInfo(PersonInfoType personInfo) {
		this.personInfo = personInfo;
	}

	public String getBereichsKennung() {
		return bereichsKennung;
	}

	public void setBereichsKennung(String bereichsKennung) {
		this.bereichsKennung = bereichsKennung;
	}

	public void setListMultiplePersons(Boolean listMultiplePersons) {
		this.listMultiplePersons = listMultiplePersons;
	}

	public void setVKZ(String VKZ) {
		this.VKZ = VKZ;
	}
}
