// Stand-in for the IAIK crypto toolkit's provider (not served by any registry): registers this stub's own algorithms.
package iaik.security.provider;

import java.security.Provider;

public class IAIK extends Provider {

	private static final long serialVersionUID = 1L;

	public IAIK() {
		super("IAIK", 1.0, "IAIK stand-in provider");
		// Only this entry is registered, while the IAIK provider registers many algorithms.
		put("AlgorithmParameters.ESDH", "iaik.security.dh.ESDHParameters");
	}
}
