/*
 * Carries one postal address as plain fields (postal code, municipality, street name and
 * building), with an id and the recipient it belongs to. The getters and setters only store and
 * return values. Nothing here checks or formats them, so any field may be null.
 */
package valrito.modell;

/**
 * A postal address of a recipient.
 */
public class Postaladdress {
	private long id;
	private Rcpt rcpt;
	private String postalcode;
	private String municipality;
	private String streetname;
	private String building;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Rcpt getRcpt() {
		return rcpt;
	}

	public void setRcpt(Rcpt rcpt) {
		this.rcpt = rcpt;
	}

	public String getPostalcode() {
		return postalcode;
	}

	public void setPostalcode(String postalcode) {
		this.postalcode = postalcode;
	}

	public String getMunicipality() {
		return municipality;
	}

	public void setMunicipality(String municipality) {
		this.municipality = municipality;
	}

	public String getStreetname() {
		return streetname;
	}

	public void setStreetname(String streetname) {
		this.streetname = streetname;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}
}
