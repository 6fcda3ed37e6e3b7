/*
 * Holds one recipient: a long internal id, name and organisation fields, a birth date, a zusebpk
 * value with its type, and four sets of identifications, internet addresses, postal addresses and
 * telephone numbers. The sets start out null; each add method creates a HashSet on first use,
 * while the set methods replace a whole set. Getters hand out the stored objects themselves, so a
 * caller that changes a returned set or Date changes this recipient.
 */
package valrito.modell;

/**
 * <b>Rcpt</b> holds the data of a recipient, possessing sets of
 * identifications, internet addresses, postal addresses and telephone
 * numbers.
 * 
 * 
 */
public class Rcpt {

	private long id;
	private String zusebpk;
	private String zusebpkType;
	/**
	 * This flag and primary default to false until set; their getters use the get prefix rather
	 * than is.
	 */
	private boolean physicalPerson;
	private String givenname;
	private String familyname;
	private boolean primary;
	private String prefix;
	private java.util.Date dateofbirth;
	private String fullname;
	private String organisation;
	/**
	 * Raw sets: the add methods accept only the matching model type, but the set methods take a
	 * set with any contents.
	 */
	private java.util.Set identification;
	private java.util.Set internetaddress;
	private java.util.Set postaladdress;
	private java.util.Set telephone;

	/**
	 * Returns the internal id of this recipient
	 * 
	 * @return the id
	 */
	public long getId() {
		return this.id;
	}

	/**
	 * Set the internal id of this recipient
	 * 
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	public String getZusebpk() {
		return zusebpk;
	}

	public void setZusebpk(String zusebpk) {
		this.zusebpk = zusebpk;
	}

	public boolean getPhysicalPerson() {
		return physicalPerson;
	}

	public void setPhysicalPerson(boolean physicalPerson) {
		this.physicalPerson = physicalPerson;
	}

	public String getGivenname() {
		return givenname;
	}

	public void setGivenname(String givenname) {
		this.givenname = givenname;
	}

	public String getFamilyname() {
		return familyname;
	}

	public void setFamilyname(String familyname) {
		this.familyname = familyname;
	}

	public boolean getPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public java.util.Date getDateofbirth() {
		return dateofbirth;
	}

	public void setDateofbirth(java.util.Date dateofbirth) {
		this.dateofbirth = dateofbirth;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getOrganisation() {
		return organisation;
	}

	public void setOrganisation(String organisation) {
		this.organisation = organisation;
	}

	/**
	 * Returns null when neither setIdentification nor addIdentification has run.
	 */
	public java.util.Set getIdentification() {
		return identification;
	}

	public void setIdentification(java.util.Set identification) {
		this.identification = identification;
	}

	public void addIdentification(
			valrito.modell.Identification id) {
		// Lazy creation lets a new recipient take its first entry without a prior
		// setIdentification; for example, two adds of equal identifications on a fresh Rcpt leave
		// a set of size one, since HashSet keeps elements unique by equals and hashCode.
		if (this.identification == null) {
			this.identification = new java.util.HashSet();
		}
		// If the set came from setIdentification, the element goes into that caller-supplied set
		// itself.
		this.identification.add(id);
	}

	public java.util.Set getInternetaddress() {
		return internetaddress;
	}

	public void setInternetaddress(java.util.Set internetaddress) {
		this.internetaddress = internetaddress;
	}

	public void addInternetaddress(
			valrito.modell.Internetaddress email) {
		if (this.internetaddress == null) {
			this.internetaddress = new java.util.HashSet();
		}
		this.internetaddress.add(email);

	}

	public java.util.Set getPostaladdress() {
		return postaladdress;
	}

	public void setPostaladdress(java.util.Set postaladdress) {
		this.postaladdress = postaladdress;
	}

	public void addPostaladdress(
			valrito.modell.Postaladdress post) {
		if (this.postaladdress == null) {
			this.postaladdress = new java.util.HashSet();
		}
		this.postaladdress.add(post);

	}

	public java.util.Set getTelephone() {
		return telephone;
	}

	public void setTelephone(java.util.Set telephone) {
		this.telephone = telephone;
	}

	public void addTelephone(
			valrito.modell.Telephone telephone) {
		// Same lazy HashSet creation as for identifications, here for telephone entries.
		if (this.telephone == null) {
			this.telephone = new java.util.HashSet();
		}
		this.telephone.add(telephone);

	}

	public String getZusebpkType() {
		return zusebpkType;
	}

	public void setZusebpkType(String zusebpkType) {
		this.zusebpkType = zusebpkType;
	}

}
