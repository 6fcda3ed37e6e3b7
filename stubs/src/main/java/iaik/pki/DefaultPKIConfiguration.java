// Stand-in for the IAIK PKI module (not served by any registry): the cert stores and the chaining mode.
package iaik.pki;

import iaik.pki.store.certstore.CertStoreParameters;

public class DefaultPKIConfiguration {

	private CertStoreParameters[] certStoreParameters;
	private String chainingMode = "pkix";

	public DefaultPKIConfiguration(CertStoreParameters[] certStoreParameters) {
		this.certStoreParameters = certStoreParameters;
	}

	public CertStoreParameters[] getCertStoreParameters() {
		return certStoreParameters;
	}

	public void setChainingMode(String chainingMode) {
		this.chainingMode = chainingMode;
	}
}
