// Stand-in for the IAIK PKI module (not served by any registry).
package iaik.pki;

import iaik.pki.store.truststore.DefaultTrustStoreProfile;

public class DefaultPKIProfile implements PKIProfile {

	private DefaultTrustStoreProfile trustStoreProfile;

	public DefaultPKIProfile(DefaultTrustStoreProfile trustStoreProfile) {
		this.trustStoreProfile = trustStoreProfile;
	}

	public DefaultTrustStoreProfile getTrustStoreProfile() {
		return trustStoreProfile;
	}
}
