package valrito.listener;

import iaik.cms.SecurityProvider;
import iaik.cms.ecc.IaikEccProvider;
import iaik.security.ecc.provider.ECCProvider;
import iaik.security.provider.IAIK;

import java.security.Provider;
import java.security.Security;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import valrito.Constants;
import valrito.api.MoaSync;
import valrito.ssl.IAIKSecureProtocolSocketFactory;
import valrito.util.MoaConfig;
import valrito.util.MoaXMLUtils;
import valrito.watchdog.Watchdog;

import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.log4j.Logger;

/**
 * <b>MoaListener</b> implements a
 * {@link javax.servlet.ServletContextListener ServletContextListener} for the
 * automatic initiation of the
 * {@link valrito.watchdog.Watchdog Watchdog} when the J2EE application starts
 * up. When the J2EE application is stopped, the watchdog and the sync threads
 * are shut down and the security providers are removed.
 * 
 */
public class MoaListener implements ServletContextListener {

  /**
   * Shared by all instances; the constructor logs through it before any instance state exists.
   */
  private static Logger logger = Logger.getLogger(MoaListener.class);
  private Watchdog watchdog = null;
  private Thread th = null;
  private String truststore = null;
  private String keystore = null;
  private String truststorepw = null;
  private String truststoretype = null;
  private String keystorepw = null;
  private String keystoretype = null;
  /**
   * Fully qualified class name of the SSL provider, instantiated reflectively in
   * initializeSSLContext.
   */
  private String provider = null;
  private String pkgs = null;
  private ECCProvider eccProvider = null;

  /**
   * Reads the SSL key- and truststore settings from the configuration.
   */
  public MoaListener() {
    super();
    logger.info("Starting MOA-ZS v" + Constants.VERSION);
    MoaConfig mcfg = new MoaConfig();
    truststore = mcfg.getProperty("truststore");
    // Missing passwords default to "" and missing store types to "JKS". Missing store paths stay
    // null, so the matching javax.net.ssl properties are not set.
    truststorepw = (mcfg.getProperty("truststorepw") != null) ? mcfg
        .getProperty("truststorepw") : "";
    truststoretype = (mcfg.getProperty("truststoretype") != null) ? mcfg
        .getProperty("truststoretype") : "JKS";
    keystore = mcfg.getProperty("keystore");
    keystorepw = (mcfg.getProperty("keystorepw") != null) ? mcfg
        .getProperty("keystorepw") : "";
    keystoretype = (mcfg.getProperty("keystoretype") != null) ? mcfg
        .getProperty("keystoretype") : "JKS";
    provider = mcfg.getProperty("sslprovider");
    pkgs = mcfg.getProperty("sslpkgs");
  }

  /**
   * Sets JVM-wide system properties and registers a global https protocol, so this affects every
   * SSL connection in the process. Any exception skips the remaining steps and is only printed,
   * and startup carries on.
   */
  public void initializeSSLContext() {
    try {
      // The configured class must extend Provider and have a public no-argument constructor.
      Provider sslProvider = (Provider) Class.forName(provider).newInstance();
      Security.addProvider(sslProvider);
      // System.setProperty rejects a null value, so sslpkgs must be configured for the key- and
      // truststore settings below to be applied.
      System.setProperty("java.protocol.handler.pkgs", pkgs);

      logger.info("Initializing key- and truststores.");

      if (keystore != null) {
        logger.debug("Keystore: " + keystore);
        logger.debug("KeystorePW: ****");
        logger.debug("KeystoreType: " + keystoretype);

        System.setProperty("javax.net.ssl.keyStore", keystore);
        System.setProperty("javax.net.ssl.keyStorePassword", keystorepw);
        System.setProperty("javax.net.ssl.keyStoreType", keystoretype);
      }

      if (truststore != null) {
        logger.debug("trustStore: " + truststore);
        System.setProperty("javax.net.ssl.trustStore", truststore);
        System.setProperty("javax.net.ssl.trustStorePassword", truststorepw);
        System.setProperty("javax.net.ssl.trustStoreType", truststoretype);
      }

      // The IAIK socket factories are chosen by the truststore type, not by the sslprovider
      // setting. The https registration uses 443 as the default port.
      if ("IAIK".equalsIgnoreCase(truststoretype)) {
        logger.info("Using IAIK as SSL trust provider.");
        System.setProperty(
            "org.apache.axis.components.net.SecureSocketFactory",
            "valrito.ssl.IAIKSecureSocketFactory");
        Protocol
            .registerProtocol("https", new Protocol("https",
                new IAIKSecureProtocolSocketFactory(), 443));
      } else {
        logger.info("SSL truststoretype: " + truststoretype);
      }
    } catch (Exception e) {
      System.out
          .println("An exception occured during initialization of the security environment");
      e.printStackTrace();
    }

  }

  /**
   * contextInitialized gets called when the application server is started,
   * initializes the SSL context, starts the watchdog thread and registers the
   * security providers.
   * 
   * @param sce
   *          ServletContextEvent not used
   */

  public void contextInitialized(ServletContextEvent sce) {
    // The SSL system properties are in place before the watchdog thread is started.
    initializeSSLContext();

    // Start the Watchdog
    watchdog = new Watchdog();
    th = new Thread(watchdog);
    // Daemon, so a watchdog that is still running does not keep the JVM alive.
    th.setDaemon(true);
    th.start();
    // Register the (IAIK) security provider
    logger.debug("Registering security providers.");
    logger.debug("Registering IAIK provider.");
    // Positions 1 and 2 give IAIK, then its ECC provider, precedence over all other providers for
    // algorithm lookup.
    Security.insertProviderAt(new IAIK(), 1);
    logger.debug("Registering IAIK ECC provider.");
    // Kept in a field so contextDestroyed can remove it by its name.
    eccProvider = new ECCProvider();
    Security.insertProviderAt(eccProvider, 2);

    SecurityProvider.setSecurityProvider(new IaikEccProvider());

    MoaXMLUtils.initialize();

  }

  /**
   * contextDestroyed gets called when the application server is shut down
   * gracefully, stops the watchdog thread and the sync threads and removes the
   * security providers.
   * 
   * @param sce
   *          ServletContextEvent
   */

  public void contextDestroyed(ServletContextEvent sce) {
    logger.debug("Shutting down MOA-ZS worker.");
    // The watchdog is told to end, and join then blocks until its run method returns.
    watchdog.end();
    try {
      th.join();
    } catch (InterruptedException ie) {
      logger.warn("MOA-ZS worker interrupted.", ie);
    }
    List syncWatchDogList = MoaSync.getSyncWatchDogThreads();
    logger.debug("Shutting down sync threads ("
        + syncWatchDogList.size() + " remaining)");
    for (int i = 0; syncWatchDogList.size() > i; i++) {
      MoaSync wd = (MoaSync) syncWatchDogList.get(i);
      if (!wd.isStopped()) {
        wd.terminate();
        while (!wd.isStopped()) {
          try {
            Thread.sleep(10);
          } catch (InterruptedException ie) {
          }
        }
      }
    }

    logger.debug("Unregistering security providers.");
    Security.removeProvider("IAIK");
    Security.removeProvider(eccProvider.getName());

  }
}
