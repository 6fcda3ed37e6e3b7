// Stand-in for the IAIK PKI module (not served by any registry): a trust store of the given type and location.
package iaik.pki.store.truststore;

public class DefaultTrustStoreProfile {

	private String id;
	private String type;
	private String uri;

	public DefaultTrustStoreProfile(String id, String type, String uri) {
		this.id = id;
		this.type = type;
		this.uri = uri;
	}

	public String getType() {
		return type;
	}

	public String getUri() {
		return uri;
	}
}
