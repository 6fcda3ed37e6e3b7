// Stand-in for the IAIK ECC provider (not served by any registry); the JDK's own providers do the EC work.
package iaik.security.ecc.provider;

import java.security.Provider;

public class ECCProvider extends Provider {

	private static final long serialVersionUID = 1L;

	/**
	 * Registers no algorithms, while the IAIK ECC provider registers ECDSA and other EC services.
	 */
	public ECCProvider() {
		super("IAIK_ECC", 1.0, "IAIK ECC stand-in provider");
	}
}
