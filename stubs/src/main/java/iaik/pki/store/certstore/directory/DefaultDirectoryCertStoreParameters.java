// Stand-in for the IAIK PKI module (not served by any registry): a cert store in a directory.
package iaik.pki.store.certstore.directory;

import iaik.pki.store.certstore.CertStoreParameters;

public class DefaultDirectoryCertStoreParameters implements CertStoreParameters {

	private String id;
	private String directory;

	/**
	 * readOnly and dontUseCache are ignored here, unlike in the IAIK PKI module.
	 */
	public DefaultDirectoryCertStoreParameters(String id, String directory, boolean readOnly, boolean dontUseCache) {
		this.id = id;
		this.directory = directory;
	}

	public String getDirectory() {
		return directory;
	}
}
