// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr.person;

public class PhysicalPersonType {

	private PersonNameType name;

	private String dateOfBirth;

	public PersonNameType getName() {
		return name;
	}

	public void setName(PersonNameType name) {
		this.name = name;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}
}
