package valrito.modell;

/**
 * A <b>Status</b> row: an assigned id and its name, seeded by MoaConfig.
 */
public class Status {
	/**
	 * Defaults to 0 until set; a long id is never null.
	 */
	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
