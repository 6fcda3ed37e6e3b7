/*
 * Validates SSL certificate chains against an IAIK SimplePKI instance that a static initializer
 * builds once, when the class loads. Client and server checks are handled the same way. The
 * initializer reads the truststoretype property, which defaults to JKS. Only for the value IAIK
 * does it create the SimplePKI and configure it from the certstore/ and truststore/ subdirectories
 * of the directory named by the javax.net.ssl.trustStore system property. Each check passes just
 * the first certificate of the chain to that shared instance, and rejects the chain when the
 * instance was never created.
 */
package valrito.ssl;

import iaik.logging.TransactionId;
import iaik.pki.DefaultPKIConfiguration;
import iaik.pki.DefaultPKIProfile;
import iaik.pki.PKIException;
import iaik.pki.PKIProfile;
import iaik.pki.SimplePKI;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.pki.store.truststore.DefaultTrustStoreProfile;
import iaik.utils.Util;

import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import valrito.util.MoaConfig;

import org.apache.log4j.Logger;

/**
 * Einfacher Trustmanager der das IAIK API benutzt
 * 
 */
public class IAIKTrustManager implements X509TrustManager {
	
	// Logger
	private static Logger logger = Logger.getLogger(IAIKTrustManager.class);
	
	/**
	 * Shared by all instances. It stays null when the type is not IAIK or the SimplePKI
	 * constructor throws, and while it is null checkTrusted rejects every chain.
	 */
	private static SimplePKI simplePKI=null;
	private static TransactionId tid=new TransactionIdImpl();

	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		checkTrusted(chain);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		checkTrusted(chain);
	}

	/**
	 * A null or empty chain is rejected before the PKI is tested. Only chain[0] is converted to
	 * the IAIK certificate type and validated, with a null first argument. A PKIException is
	 * rethrown as a CertificateException carrying its message, so callers see only the interface's
	 * exception type.
	 */
	private void checkTrusted(X509Certificate[] chain)
			throws CertificateException {
		if (chain == null || chain.length == 0) {
			throw new CertificateException("Keine SSL Zertifikatskette vorhanden.");
		}
		if (simplePKI == null) {
			throw new CertificateException("IAIK Truststore nicht initialisiert.");
		}
		
		try {
			if (!simplePKI.isCertificateValid(null, Util.convertCertificate(chain[0]))) {
				throw new CertificateException("SSL Zertifikat nicht g\ufffdltig.");
			}
		} catch (PKIException e) {
			throw new CertificateException(e.getMessage());
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}
	
	static {
	  try {
	    MoaConfig mcfg = new MoaConfig();
	    String truststoretype; 
	    // When the property is missing the type becomes JKS, nothing below runs, and simplePKI
	    // stays null.
	    if (mcfg.getProperty("truststoretype")!=null) {
	      truststoretype=mcfg.getProperty("truststoretype");
	    } else {
	      truststoretype="JKS";
	    }
	    
	    if ("IAIK".equalsIgnoreCase(truststoretype)) {
  	    logger.info("Initializing IAIK PKI module.");
  	    
  	    String sslBase=System.getProperty("javax.net.ssl.trustStore");
  	    // This is created before the directory check, so with an unset or non-directory trustStore
  	    // path simplePKI is non-null but gets no configuration or profile.
  	    simplePKI = new SimplePKI(tid);
  	    
  	    if (sslBase!=null) {
  
  	      File sslBaseDir=new File(sslBase);
  	      if (!sslBaseDir.isDirectory()) {
  	        logger.warn("IAIK Truststore Base Verzeichnis '"+sslBaseDir.getAbsolutePath()+"' existiert nicht. Truststore konnte nicht initialisiert werden.");
  	      } else {
  	    
  	        // For example, a trustStore of /etc/ssl gives /etc/ssl/certstore/ and
  	        // /etc/ssl/truststore/.
  	        String certStoreLocation=sslBase+"/certstore/";  
  	        logger.debug("IAIK certstore location: "+certStoreLocation);
  	        String trustStoreLocation=sslBase+"/truststore/";
  	        logger.debug("IAIK truststore location: "+trustStoreLocation);
  
  	        logger.info("Initialisiere IAIK truststore.");
  	    
  	        DefaultDirectoryCertStoreParameters certParams =
  	          new DefaultDirectoryCertStoreParameters("valrito-cs-01",
  	              certStoreLocation, false, false);
  	  
  	        DefaultPKIConfiguration config = new DefaultPKIConfiguration(
  	            new CertStoreParameters [] { certParams });
  	  
  	        config.setChainingMode("pkix");
  	  
  	        // create the truststore profile
  	        DefaultTrustStoreProfile trustStoreProfile =
  	         new DefaultTrustStoreProfile("valrito-ts-01", "directory", trustStoreLocation);
  	    
  	        // create the profile from the TrustStoreProfile
  	        PKIProfile pkiProfile = new DefaultPKIProfile(trustStoreProfile);
  	     
  
  	        // add the configuration
  	        simplePKI.setConfiguration(config);
  	  
  	        // finally add the profile (the profile provides the trust stores)
  	        simplePKI.setProfile(pkiProfile);
  	      }
  	    }
	    }
	  } catch (PKIException e) {
	    // A PKIException from any step is only logged, so loading the class still succeeds, and
	    // simplePKI may be null or only partly set up.
	    logger.warn("Fehler beim Initialisieren des Trustmanagers: ", e);
	  }
	}
}
