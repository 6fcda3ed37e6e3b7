/*
 * Supplies TLS sockets to commons-httpclient from one SSL context. That context trusts servers
 * through IAIKTrustManager and, when the javax.net.ssl.keyStore property is set, presents the key
 * from that store. createSSLContext builds the context and is also used by
 * IAIKSecureSocketFactory. getFactory builds the context once per instance, on first use, and
 * every createSocket variant goes through it.
 */
package valrito.ssl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * https sockets for commons-httpclient, trusted by the IAIKTrustManager, with the client key from
 * the javax.net.ssl.keyStore* properties.
 */
public class IAIKSecureProtocolSocketFactory implements SecureProtocolSocketFactory {

	/**
	 * Built lazily by getFactory and then reused by all sockets of this instance.
	 */
	private SSLSocketFactory factory = null;

	static SSLContext createSSLContext() throws GeneralSecurityException, IOException {
		// Stays null when no key store property is set, so the context then offers no client
		// certificate.
		KeyManager[] keyManagers = null;
		String keyStore = System.getProperty("javax.net.ssl.keyStore");
		if (keyStore != null) {
			// The same password opens the store and its keys; it defaults to empty, and the store
			// type defaults to JKS.
			char[] pw = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
			KeyStore ks = KeyStore.getInstance(System.getProperty("javax.net.ssl.keyStoreType", "JKS"));
			InputStream in = new FileInputStream(keyStore);
			try {
				ks.load(in, pw);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			keyManagers = kmf.getKeyManagers();
		}
		// A null SecureRandom lets the platform choose its default source.
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(keyManagers, new TrustManager[] { new IAIKTrustManager() }, null);
		return ctx;
	}

	/**
	 * Synchronized so that concurrent first calls build the context only once; a
	 * GeneralSecurityException becomes an IOException that carries only its message.
	 */
	private synchronized SSLSocketFactory getFactory() throws IOException {
		if (factory == null) {
			try {
				factory = createSSLContext().getSocketFactory();
			} catch (GeneralSecurityException e) {
				throw new IOException("Could not initialize SSL context: " + e.getMessage());
			}
		}
		return factory;
	}

	public Socket createSocket(String host, int port) throws IOException {
		return getFactory().createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return getFactory().createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException {
		int timeout = params.getConnectionTimeout();
		// A timeout of zero means no timeout, so the plain connecting call is used instead.
		if (timeout == 0) {
			return createSocket(host, port, localAddress, localPort);
		}
		// An unconnected socket is needed so that connect can take the timeout; it is bound to the
		// local address first.
		Socket socket = getFactory().createSocket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return getFactory().createSocket(socket, host, port, autoClose);
	}
}
