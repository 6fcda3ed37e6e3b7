package valrito.modell;

/**
 * <b>Telephone</b> row; nothing in this code reads more than its id.
 */
public class Telephone {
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
