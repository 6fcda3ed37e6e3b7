package valrito.ssl;

import java.io.IOException;
import java.util.Hashtable;

import org.apache.axis.components.net.JSSESocketFactory;

/**
 * https sockets for Axis (named in the listener's system property), from the same SSL context as
 * IAIKSecureProtocolSocketFactory.
 */
public class IAIKSecureSocketFactory extends JSSESocketFactory {

	public IAIKSecureSocketFactory(Hashtable attributes) {
		super(attributes);
	}

	/**
	 * Axis gets the same IAIK-trusting context as commons-httpclient. A GeneralSecurityException
	 * surfaces as an IOException with its message.
	 */
	protected void initFactory() throws IOException {
		try {
			sslFactory = IAIKSecureProtocolSocketFactory.createSSLContext().getSocketFactory();
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException("Could not initialize SSL context: " + e.getMessage());
		}
	}
}
