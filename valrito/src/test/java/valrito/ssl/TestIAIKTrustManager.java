/*
 * Builds a throwaway CA and certificates with Bouncy Castle and writes the CA into a temporary
 * truststore directory named by javax.net.ssl.trustStore. It then checks which chains
 * IAIKTrustManager accepts.
 */
package valrito.ssl;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import junit.framework.TestCase;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The trust manager validates against the certificates in the truststore directory.
 */
public class TestIAIKTrustManager extends TestCase {

	/**
	 * One validity window for all certificates: PKIX wants a version 1 CA valid over the whole
	 * validity of the certificates it issued. Distinct serials, as issuers give them.
	 */
	private static final long NOW = System.currentTimeMillis();
	/**
	 * Incremented per certificate, so no two certificates made in one run share a serial.
	 */
	private static long serial = NOW;

	/**
	 * Makes a version 1 certificate for subject and key, signed with the issuer's private key
	 * under SHA256withRSA, and valid from a minute before NOW to an hour after.
	 */
	private static X509Certificate cert(String subject, PublicKey key, String issuer, KeyPair issuerKeys) throws Exception {
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v1CertificateBuilder(
				new X500Principal(issuer), BigInteger.valueOf(serial++), new Date(NOW - 60000),
				new Date(NOW + 3600000), new X500Principal(subject), key)
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate())));
	}

	public void testTrustsOnlyCertificatesFromTrustedCa() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair ca = kpg.generateKeyPair();
		KeyPair server = kpg.generateKeyPair();
		KeyPair stranger = kpg.generateKeyPair();
		X509Certificate caCert = cert("CN=Test CA", ca.getPublic(), "CN=Test CA", ca);

		// The temporary file is deleted so its unique name can serve as a directory holding
		// certstore and truststore.
		File base = File.createTempFile("valrito-ssl", "");
		base.delete();
		new File(base, "certstore").mkdirs();
		new File(base, "truststore").mkdirs();
		FileOutputStream out = new FileOutputStream(new File(base, "truststore/ca.der"));
		out.write(caCert.getEncoded());
		out.close();
		// Points at the base directory, not at a keystore file; its truststore subdirectory holds
		// ca.der.
		System.setProperty("javax.net.ssl.trustStore", base.getPath());

		IAIKTrustManager tm = new IAIKTrustManager();
		// Issued under the CA's name and signed with its key, so it passes; the test succeeds here
		// if no exception is thrown.
		tm.checkServerTrusted(new X509Certificate[] { cert("CN=localhost", server.getPublic(), "CN=Test CA", ca) }, "RSA");
		try {
			// Self-issued by an unknown CA with a key that is not in the truststore, so it must be
			// refused.
			tm.checkServerTrusted(new X509Certificate[] { cert("CN=localhost", stranger.getPublic(), "CN=Other CA", stranger) }, "RSA");
			fail("certificate of an unknown CA accepted");
		} catch (CertificateException expected) {
		}
		try {
			// An empty chain must also throw.
			tm.checkClientTrusted(new X509Certificate[0], "RSA");
			fail("empty chain accepted");
		} catch (CertificateException expected) {
		}
	}
}
