package valrito.modell;

/**
 * A recipient's delivery server: its url, the recipient's id there (bpk) and its certificate (Base64 DER X.509).
 */
public class Zuseserver {
	private long id;
	private String url;
	private String bpk;
	/**
	 * The Base64 text of the certificate as ASCII bytes, as ZkopfRequest stores it.
	 */
	private byte[] cert;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBpk() {
		return bpk;
	}

	public void setBpk(String bpk) {
		this.bpk = bpk;
	}

	public byte[] getCert() {
		return cert;
	}

	public void setCert(byte[] cert) {
		this.cert = cert;
	}
}
