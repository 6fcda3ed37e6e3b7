// Stand-in for the IAIK PKI module (not served by any registry): a profile names the trust store.
package iaik.pki;

import iaik.pki.store.truststore.DefaultTrustStoreProfile;

public interface PKIProfile {
	DefaultTrustStoreProfile getTrustStoreProfile();
}
