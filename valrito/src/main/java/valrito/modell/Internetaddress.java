package valrito.modell;

/**
 * <b>Internetaddress</b> row; nothing in this code reads more than its id.
 */
public class Internetaddress {
	/**
	 * Defaults to 0 until set; a long id is never null.
	 */
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
