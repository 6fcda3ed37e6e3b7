// Stand-in for the IAIK PKI module (not served by any registry): where intermediate certificates are kept.
package iaik.pki.store.certstore;

public interface CertStoreParameters {
	String getDirectory();
}
