// Stand-in for the IAIK toolkit's utilities (not served by any registry): the JDK does the work.
package iaik.utils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

public class Util {

	public static byte[] Base64Encode(byte[] data) {
		return Base64.getMimeEncoder().encode(data);
	}

	public static X509Certificate convertCertificate(X509Certificate cert) throws CertificateException {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(cert.getEncoded()));
	}
}
