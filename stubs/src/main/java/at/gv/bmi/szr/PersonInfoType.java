// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr;

public class PersonInfoType {

	private at.gv.bmi.szr.person.PhysicalPersonType person;

	public at.gv.bmi.szr.person.PhysicalPersonType getPerson() {
		return person;
	}

	public void setPerson(at.gv.bmi.szr.person.PhysicalPersonType person) {
		this.person = person;
	}
}
