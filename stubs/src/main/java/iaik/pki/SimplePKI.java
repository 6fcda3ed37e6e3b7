// Stand-in for the IAIK PKI module (not served by any registry): validates a certificate by PKIX
// against the certificates of the trust store directory, intermediates from the cert store directories.
package iaik.pki;

import iaik.logging.TransactionId;
import iaik.pki.store.certstore.CertStoreParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class SimplePKI {

	private static Logger logger = Logger.getLogger(SimplePKI.class);

	private TransactionId tid;
	private DefaultPKIConfiguration configuration;
	private PKIProfile profile;

	public SimplePKI(TransactionId tid) {
		this.tid = tid;
	}

	public void setConfiguration(DefaultPKIConfiguration configuration) {
		this.configuration = configuration;
	}

	public void setProfile(PKIProfile profile) throws PKIException {
		String dir = profile.getTrustStoreProfile().getUri();
		if (!"directory".equals(profile.getTrustStoreProfile().getType()) || !new File(dir).isDirectory()) {
			throw new PKIException("Trust store directory not found: " + dir, null);
		}
		this.profile = profile;
	}

	/**
	 * True when a PKIX path leads from cert to a trusted certificate, at date (now when null).
	 */
	public boolean isCertificateValid(Date date, X509Certificate cert) throws PKIException {
		if (profile == null) {
			throw new PKIException("No PKI profile set.", null);
		}
		try {
			Set anchors = new HashSet();
			// The trust store and cert store directories are read again on every call, so
			// certificates added to them count at once.
			List trusted = readCertificates(profile.getTrustStoreProfile().getUri());
			for (int i = 0; i < trusted.size(); i++) {
				anchors.add(new TrustAnchor((X509Certificate) trusted.get(i), null));
			}
			if (anchors.isEmpty()) {
				logger.warn(tid.getLogID() + ": trust store is empty.");
				return false;
			}
			List known = new ArrayList();
			known.add(cert);
			if (configuration != null) {
				CertStoreParameters[] stores = configuration.getCertStoreParameters();
				for (int i = 0; i < stores.length; i++) {
					known.addAll(readCertificates(stores[i].getDirectory()));
				}
			}
			X509CertSelector target = new X509CertSelector();
			target.setCertificate(cert);
			PKIXBuilderParameters params = new PKIXBuilderParameters(anchors, target);
			params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(known)));
			// Revocation is switched off, so this stub validates by the path alone and never
			// consults CRLs or OCSP.
			params.setRevocationEnabled(false);
			params.setDate(date != null ? date : new Date());
			CertPathBuilder.getInstance("PKIX").build(params);
			return true;
		} catch (java.security.cert.CertPathBuilderException e) {
			logger.info(tid.getLogID() + ": no valid path for " + cert.getSubjectX500Principal() + ": " + e.getMessage());
			return false;
		} catch (Exception e) {
			throw new PKIException("Certificate validation failed: " + e.getMessage(), e);
		}
	}

	private static List readCertificates(String directory) throws Exception {
		List certs = new ArrayList();
		File[] files = directory == null ? null : new File(directory).listFiles();
		if (files == null) {
			return certs;
		}
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				InputStream in = new FileInputStream(files[i]);
				try {
					certs.addAll(cf.generateCertificates(in));
				} catch (java.security.cert.CertificateException e) {
					logger.warn("Not a certificate: " + files[i]);
				} finally {
					in.close();
				}
			}
		}
		return certs;
	}
}
