/*
 * Holds one XML document of a request, with the bytes of two stylesheets and the place where a
 * signature is to go. Every accessor only stores or returns its value, and byte arrays are kept as
 * given rather than copied.
 */
package valrito.modell;

/**
 * The XML document of a request, with its preview (pstylesheet) and signature (sstylesheet) stylesheets; xpath and xpathIndex say where a signature goes.
 */
public class XmlDocument {
	private long id;
	private String filename;
	private byte[] data;
	private String pstylesheetName;
	private byte[] pstylesheet;
	private byte[] sstylesheet;
	/**
	 * Path of the element that receives the signature; MoaDeckblatt sets it to the cover sheet's
	 * root, "/Deckblatt".
	 */
	private String xpath;
	/**
	 * Child position under the xpath element where the signature goes; MoaDeckblatt passes the
	 * root's child count, so the signature follows the last child.
	 */
	private int xpathIndex;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getPstylesheetName() {
		return pstylesheetName;
	}

	public void setPstylesheetName(String pstylesheetName) {
		this.pstylesheetName = pstylesheetName;
	}

	public byte[] getPstylesheet() {
		return pstylesheet;
	}

	public void setPstylesheet(byte[] pstylesheet) {
		this.pstylesheet = pstylesheet;
	}

	public byte[] getSstylesheet() {
		return sstylesheet;
	}

	public void setSstylesheet(byte[] sstylesheet) {
		this.sstylesheet = sstylesheet;
	}

	public String getXpath() {
		return xpath;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

	public int getXpathIndex() {
		return xpathIndex;
	}

	public void setXpathIndex(int xpathIndex) {
		this.xpathIndex = xpathIndex;
	}
}
