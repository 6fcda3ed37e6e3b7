package valrito.util;

import at.gv.bmi.szr.pvp.GvSecClassType;
import at.gv.bmi.szr.pvp.GvVersionType;
import at.gv.bmi.szr.pvp.PvpTokenType;
import at.gv.bmi.szr.pvp.PvpTokenTypeAuthenticate;
import at.gv.bmi.szr.pvp.PvpTokenTypeAuthenticateUserPrincipal;
import at.gv.bmi.szr.pvp.PvpTokenTypeAuthorize;
import at.gv.bmi.szr.pvp.Role;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.FileHandler;

import valrito.api.MoaException;
import valrito.modell.DeliveryQuality;
import valrito.modell.DualDelivery;
import valrito.modell.DynamicSenderData;
import valrito.modell.Identification;
import valrito.modell.Internetaddress;
import valrito.modell.Mailbody;
import valrito.modell.Payload;
import valrito.modell.Postaladdress;
import valrito.modell.QueueInfo;
import valrito.modell.Rcpt;
import valrito.modell.Request;
import valrito.modell.Status;
import valrito.modell.Telephone;
import valrito.modell.XmlDocument;
import valrito.modell.Zuseserver;
import valrito.szr.SZRClient;
import valrito.szr.SZRClientException;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;
import org.jconfig.Category;
import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;
import org.jconfig.ConfigurationManagerException;
import org.jconfig.handler.XMLFileHandler;
import org.jconfig.parser.NestedConfigParser;

/**
 * Holds the MOA-ZS configuration in static state shared by all instances. The first construction
 * loads it, sets up the optional SZR client and Hibernate, and seeds the lookup tables.
 */
public class MoaConfig {

	/**
	 * Null until the first successful init(). Every accessor below depends on it being loaded.
	 */
	private static Configuration conf = null;
	private static final String CONFIG_SYSTEM_PROP = "valrito.configuration";
	
	private static SZRClient szrClient = null; 
	
	private static final float PVP_STANDARD_VERSION = 1.8f;
	private static Logger logger = Logger.getLogger(MoaConfig.class);
	/**
	 * These collections are static, filled by init() and returned directly by the getters, so
	 * callers see and share the same instances.
	 */
	private static List preferredServers = new ArrayList();
	private static Hashtable dualDeliveryServers = new Hashtable();
	private static List corporateBodies = new ArrayList();
	
	private static org.hibernate.cfg.Configuration hibernateConf = null;
	private static boolean canOrderSort = false;
	public MoaConfig() {
		
		// Set before init() on every construction, so it is in place when the configuration is
		// parsed.
		System.setProperty("jconfig.trimValue", "true");
		
		// conf is static, so only the first instance loads the configuration and later instances
		// share it. A load failure ends the whole JVM with exit code -1.
		if (conf == null) {
			try {
				init();
			} catch (MoaException e) {
				e.printStackTrace();
				System.exit(-1);
			}
		}
		
	}
	
	private void checkMandatoryParameters() throws MoaException {
		if(getBereichskennung() == null)
			throw new MoaException("Parameter " +
					"target/bereichskennung must not be null. Please check configuration or see sample configuration.");
		
		if(getBereichskennungEncrypted() == null)
			throw new MoaException("Parameter target/bereichskennung_ver must not be null." +
					" Please check configuration or see sample configuration.");
		
	}
	
	/**
	 * Reads all configured corporate bodies out of the configuration for use in Corporate body
	 * delivery operations.
	 */
	private void initCorporateBodies() {
		corporateBodies.clear();
		Properties cbp = conf.getProperties("target/corporatebody");
		// Without this section, corporate body delivery by Stammzahl is off and the list stays
		// empty.
		if(cbp == null || cbp.size() == 0) {
			logger.warn("No corporate bodies defined. Delivery by using Stammzahl for corporate bodies DISABLED!");
			return;
		}
		
		Enumeration propList = cbp.keys();
		
		while(propList.hasMoreElements()) {
			String key = (String)propList.nextElement();
			String value = cbp.getProperty(key);
			// Entries without the baseid prefix are logged and dropped, so getCorporateBodies
			// never returns them.
			if(!value.startsWith("urn:publicid:gv.at:baseid+")) {
				logger.warn("Corporate body identifier for '" + key + "' does not start with 'urn:publicid:gv.at:baseid+'");
			} else {
				logger.info("Found corporate body in config: " + value);
				corporateBodies.add(value);
			}
		}
		
		logger.debug("Total number of corporate bodies found: " + corporateBodies.size());
	}
	
	/**
	 * Returns the configured Bereichskennung (official id for the organization) of the 
	 * sending organization (which is this MOA-ZS).
	 * @return the Bereichskennung or null if not defined.
	 */
	public String getBereichskennung() {
		// Returns null, not an empty string, when the entry is absent. checkMandatoryParameters
		// relies on that.
		return conf.getProperty("bereichskennung", null, "target");
	}
	
	/**
	 * Returns the configured Bereichskennung of the sending organization in an
	 * encrypted form.
	 * @return the encrypted Bereichskennung or null if not defined.
	 */
	public String getBereichskennungEncrypted() {
		return conf.getProperty("bereichskennung_ver", null, "target");
	}
	
	/**
	 * Returns a list containing all corporate body identifiers. Corporate bodies defined not starting 
	 * with "urn:publicid:gv.at:baseid+" are NOT returned. To define corporate bodies add one line per 
	 * corporate body to section "target/corporatebody" in moa configuration. 
	 * @return list of corporate body identifiers.
	 */
	public List getCorporateBodies() {
		return corporateBodies;
	}
	
	/**
	 * Returns the global WebService URL from section "general".
	 * @return the global WebService endpoint URL or null if not defined.
	 */
	public String getGlobalWebServiceUrl() {
		return conf.getProperty("global.webservice.url", null, "general");
	}

	/**
	 * Returns false if signature key store should not be used for verifying the signature of the notifications.
	 * @return true (default) if signature should be verified, false if not.
	 */
	public boolean verifyNotificationSignature() {
		// Defaults to true, so notifications are verified unless the entry is explicitly false.
		return conf.getBooleanProperty("verifysignature", true, "deliverynotification");
	}
	
	/**
	 * Returns true if MOA-ZS is set to demo mode.
	 * @return true if demo mode was switched on, false if not
	 */
	public boolean isDemoMode() {
		return conf.getBooleanProperty("demo.mode", false);
	}
	
	public String getDeliveryNotificationProperty(String name) {
		return conf.getProperty(name, null, "deliverynotification");

	}
	
	public boolean getDeliveryNotificationBooleanProperty(String name) {
		return conf.getBooleanProperty(name, false, "deliverynotification");
	}
	
	private void init() throws MoaException {
		try {
			// The nested parser must be chosen before either loading path below runs, or the
			// configuration would be read with the default parser.
			System.setProperty("jconfig.parser", NestedConfigParser.class.getName());
			String systemPropertyConfigFile = System.getProperty(CONFIG_SYSTEM_PROP);
			// An explicit file named by the system property takes precedence over the classpath
			// lookup.
			if (systemPropertyConfigFile != null) {
				logger.debug("Loading configuration via system property " + systemPropertyConfigFile);
				XMLFileHandler handler = new XMLFileHandler();
				handler.setFile(new File(systemPropertyConfigFile));
				conf = handler.load("valrito");
			} else {
				logger.debug("Searching for configuration in classpath.");
				conf = ConfigurationManager.getConfiguration("valrito");
			}
			if (conf == null) {
				logger.debug("No configuration found.");
				throw new MoaException("No configuration found.");
			}
			
			// Checked before the SZR client and the database are set up, so a missing
			// Bereichskennung aborts startup before anything else is built.
			checkMandatoryParameters();
			
			if(isDemoMode()) {
				logger.debug("Starting MOA-ZS in demo mode.");
			}
			
			if(useSZR()) {

				logger.debug("Activating bPK Transformation via Stammzahlenregister.");
				String szrURL = conf.getProperty("endpoint", null, "moaszr");
				if (szrURL == null) {
					throw new MoaException("Endpoint address of Stammzahlenregister not defined.");
				}
				
				String pvpVersionString = conf.getProperty("pvpVersion", null, "moaszr");
				
				// A missing value, or one that is not a number, leaves the 1.8 default in place.
				float pvpVersion = PVP_STANDARD_VERSION;
				
				try {
					if (pvpVersionString != null)
						pvpVersion = Float.parseFloat(pvpVersionString);
				} catch (NumberFormatException e) {
					//do nothing
				}
				
				String vkz = conf.getProperty("vkz", null, "moaszr");
				if (vkz == null) {
					throw new MoaException("No Verfahrenskennzeichen for Stammzahlenregister query defined.");
				}
				
				// Missing entry means false, so the client is built for the non-test environment.
				boolean isTestEnvironment = conf.getBooleanProperty("test", false, "moaszr"); 
				
				szrClient = new SZRClient(new URL(szrURL), isTestEnvironment);
				logger.debug("bPK Transformation successfully configured.");
			}
			
			// Order matters. initHibernate builds hibernateConf before HibernateUtil.initHibernate
			// receives this instance, and initializeTables needs the current session that call
			// provides, so it runs last.
			initPreferredServers();
			initDualDeliveryServers();
			initCorporateBodies();
			initHibernate();
			HibernateUtil.initHibernate(this);
			initializeTables();
		} catch (ConfigurationManagerException e) {
			throw new MoaException(e);
		} catch (MalformedURLException e) {
			throw new MoaException(e);
		} catch (SZRClientException e) {
			throw new MoaException(e);
		}
	}
	
	/**
	 * Returns a property from section "moaszr" (the SZR section).
	 * @param propname the name of the property to return
	 * @return the wanted property or <code>null</code> if no such property exists.
	 */
	public String getSZRConfiguration(String propname) {
		return conf.getProperty(propname, null, "moaszr");
	}
	
	/**
	 * Returns a property from section "moaszr/pvpToken" (the PVP-Token section). 
	 * @param propname the name of the property to return.
	 * @return the wanted property or <code>null</code> if no such property exists.
	 */
	public String getPVPTokenConfiguration(String propname) {
		return conf.getProperty(propname, null, "moaszr/pvpToken");
	}
	
	/**
	 * Returns a property from section "moaszr/pvpToken/userPrincipal" (the user principal section).
	 * @param propname the name of the property to return.
	 * @return the wanted property or <code>null</code> if no such property exists.
	 */
	public String getUserPrincipalConfiguration(String propname) {
		return conf.getProperty(propname, null, "moaszr/pvpToken/userPrincipal");
	}
	
	public PvpTokenType getPVPToken() {
		
		//get all required properties from config
		String version = conf.getProperty("pvpVersion", String.valueOf(PVP_STANDARD_VERSION), "moaszr");
		String participantId = getPVPTokenConfiguration("participantId");
		String gvOuDomain = getPVPTokenConfiguration("gvOuDomain");
		String userId = getUserPrincipalConfiguration("userId");
		String cn = getUserPrincipalConfiguration("cn");
		String gvOuId = getUserPrincipalConfiguration("gvOuId");
		String ou = getUserPrincipalConfiguration("ou");
		String gvSecClass = getUserPrincipalConfiguration("gvSecClass");
		String gvGid = getUserPrincipalConfiguration("gvGid");
		String roles = getPVPTokenConfiguration("roles");
		
		PvpTokenType pvp = new PvpTokenType();
		pvp.setVersion(GvVersionType.fromString(version));
		
		//set authentication information
		PvpTokenTypeAuthenticate authenticate = new PvpTokenTypeAuthenticate();
		authenticate.setParticipantId(participantId);
		authenticate.setGvOuDomain(gvOuDomain);
		
		//user principal of the PVP token
		PvpTokenTypeAuthenticateUserPrincipal userPrincipal = new PvpTokenTypeAuthenticateUserPrincipal();
		userPrincipal.setUserId(userId);
		userPrincipal.setCn(cn);
		userPrincipal.setGvOuId(gvOuId);
		userPrincipal.setOu(ou);
		userPrincipal.setGvSecClass(GvSecClassType.fromString(gvSecClass));
		userPrincipal.setGvGid(gvGid);
		authenticate.setUserPrincipal(userPrincipal);
		pvp.setAuthenticate(authenticate);
		
		//set roles (comma separated list)
		String[] rolesArray = roles.split(",");
		Role[] pvpRoles = new Role[rolesArray.length];
		for(int i = 0; i < pvpRoles.length; i++) {
			pvpRoles[i] = new Role(null, null, rolesArray[i]);
		}
		
		PvpTokenTypeAuthorize authorizeType = new PvpTokenTypeAuthorize();
		authorizeType.setRole(pvpRoles);
		pvp.setAuthorize(authorizeType);
		
		
		return pvp;
	}
	
	public void reload() throws MoaException {
		init();
	}
	
	private void initPreferredServers() {
		preferredServers.clear();
		Category prefCat = conf.getCategory("zustellserver/preferred");
		if(prefCat == null) {
			logger.debug("No preferred delivery servers found.");
			return;
		}
		
		Properties servers = prefCat.getProperties();
		logger.info("Found " + servers.size() + " preferred delivery servers in config.");
		
		//generate SortedMap for later sorting...
		SortedMap smap = new TreeMap();
		Enumeration keys = servers.keys();
		
		while(keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			// Only keys with a numeric suffix after the first dot take part. "server.2" gets index
			// 2, while "server" and "a.b.3" (suffix "b.3") are skipped.
			if(key.indexOf(".") == -1) { // Entry without sort-index. Leave it out.
				continue;
			}
			
			int index = -1;
			try {
				index = Integer.parseInt(key.substring(key.indexOf(".") + 1));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				continue;
			}

			smap.put(new Integer(index), servers.get(key));
		}
		
		Iterator it = smap.keySet().iterator();
		while(it.hasNext()) {
			Object serverIndex = it.next();
			logger.info("Adding preferred delivery server (index=" + serverIndex + "): " + smap.get(serverIndex));
			preferredServers.add(smap.get(serverIndex));
		}
	}
	
	private void initDualDeliveryServers() {
		Category dualServerCat = conf.getCategory("dual/servers");
		if(dualServerCat == null) {
			logger.debug("No dual delivery servers configured.");
			return;
		}
		
		Properties servers = dualServerCat.getProperties();
		logger.info("Found " + servers.size() + " dual delivery servers in config.");
		
		Enumeration keys = servers.keys();
		
		while(keys.hasMoreElements()) {
			String friendlyName = (String)keys.nextElement();
			String url = servers.getProperty(friendlyName);
			logger.info("Adding dual delivery server: Friendlyname: " + friendlyName + " / URL: " + url);
			// Keys come from one Properties object, so friendly names are unique and none is
			// overwritten while loading.
			dualDeliveryServers.put(friendlyName, url);
		}
	}
	
	/**
	 * Returns the preferred servers in the order of processing or an empty list (no preferred servers defined).
	 * @return an (maybe) empty list of preferred servers
	 */
	public List getPreferredServers() {
		return preferredServers;
	}
	
	/**
	 * Returns the list (a hashtable instance) of all dualdelivery servers with the url being the value and 
	 * the friendlynames beeing the keys of the Hashtable. It MUST NOT modify this list as it is global.
	 */
	public Hashtable getDualDeliveryServers() {
		return dualDeliveryServers;
	}
	
	/**
	 * Returns the first dual delivery server found in the table of configured servers. If no dual
	 * delivery server is defined the result is null.
	 * @return the url of the first dual delivery server found (if any).
	 */
	public String getFirstDualDeliveryServer() {
		if(dualDeliveryServers.size() == 0)
			return null;
		// Hashtable enumeration order follows hashing, not the order in the configuration file, so
		// "first" means whichever key the table yields first.
		return (String)dualDeliveryServers.get(dualDeliveryServers.keys().nextElement());
	}
	
	/**
	 * Returns the url of the dual delivery server with the matching friendly name. Returns
	 * null if the friendly name does not exists.
	 * @param friendlyName the friendly name
	 * @return a (URL) String containing the URL (as set in MOA-ZS configuration) of the matching server
	 */
	public String getDualDeliveryServer(String friendlyName) {
		return (String)dualDeliveryServers.get(friendlyName);
	}
	
	private void initHibernate() {
		logger.debug("Initializing Hibernate.");

		// Only the Firebird dialect switches canOrderSort on. It is never set back to false here.
		if (getProperty("hibernate.dialect", "Hibernate").equals(
				"org.hibernate.dialect.FirebirdDialect")) {
			
			canOrderSort = true;			
		}
	
		//create hibernate configuration
		logger.debug("Adding hibernate classes.");

		hibernateConf = new org.hibernate.cfg.Configuration();
		// Each entity is registered by class. Hibernate loads the mapping resource named after the
		// class, and the connection properties from the "Hibernate" category are added after all
		// mappings.
		hibernateConf.addClass(QueueInfo.class);
		hibernateConf.addClass(Status.class);
		hibernateConf.addClass(Request.class);
		hibernateConf.addClass(Payload.class);
		hibernateConf.addClass(Rcpt.class);
		hibernateConf.addClass(Identification.class);
		hibernateConf.addClass(Internetaddress.class);
		hibernateConf.addClass(Postaladdress.class);
		hibernateConf.addClass(Telephone.class);
		hibernateConf.addClass(DeliveryQuality.class);
		hibernateConf.addClass(XmlDocument.class);
		hibernateConf.addClass(Zuseserver.class);
		hibernateConf.addClass(DualDelivery.class);
		hibernateConf.addClass(Mailbody.class);
		hibernateConf.addClass(DynamicSenderData.class);

		hibernateConf.addProperties(getHibernateProperties());
	}
	
	public org.hibernate.cfg.Configuration getHibernateConfiguration() {
		return hibernateConf;	
	}
	
	/**
	 * Returns true if the Firebird Hibernate dialect is configured.
	 * 
	 * @return true if the configured dialect is org.hibernate.dialect.FirebirdDialect
	 */
	public boolean canOrderSort() {
		return canOrderSort;
	}
	
	/**
	 * Returns the Verfahrenskennzeichen (key for classification of the action) as String of the MOA-ZS
	 * used in an active PVP Token.
	 */
	public String getVKZ() {
		return conf.getProperty("vkz", null, "moaszr");
	}
	
	/**
	 * Both tables are seeded in one transaction. Any exception is logged and rolled back, but
	 * init() continues, so startup does not fail on a seeding error.
	 */
	private void initializeTables() {
		logger.debug("Initializing standard tables.");
        Session sess = HibernateUtil.getCurrentSession();
        Transaction tx = sess.beginTransaction();

		try {
			logger.debug("Initializing DeliveryQuality table.");
			initialize_deliveryquality();
			logger.debug("Initializing status table.");
			initialize_status();
			tx.commit();
				
		} catch (Exception e) {
			logger.warn("Error while initializing tables.", e);
			try {
				if (HibernateUtil.getCurrentSession().getTransaction().isActive())
					HibernateUtil.getCurrentSession().getTransaction().rollback();
			} catch (HibernateException err) {
				System.err.println("Could not rollback transaction.");
			}
		}
	
	}
	
	/**
	 * Rows are inserted only when no status with that name exists, with fixed ids 0 to 4. Existing
	 * rows are left as they are, so running this again adds nothing.
	 */
	private void initialize_status() {
		 Session s = HibernateUtil.getCurrentSession();
		 Status incoming = HibernateSearch.getStatus("Incoming");

		 if (incoming == null) {
			 Status st = new Status();
			 st.setId(0L);
			 st.setName("Incoming");
			 s.save(st);
		 }
		 
		 Status signed = HibernateSearch.getStatus("Signed");
		 if (signed == null) {
			 Status st = new Status();
			 st.setId(1L);
			 st.setName("Signed");
			 s.save(st);
		 }
		 
		 Status encrypted = HibernateSearch.getStatus("Encrypted");
		 if (encrypted == null) {
			 Status st = new Status();
			 st.setId(2L);
			 st.setName("Encrypted");
			 s.save(st);
		 }
		 
		 Status sent = HibernateSearch.getStatus("Sent");
		 if (sent == null) {
			 Status st = new Status();
			 st.setId(3L);
			 st.setName("Sent");
			 s.save(st);
		 }
		 
		 Status done = HibernateSearch.getStatus("Done");
		 if (done == null) {
			 Status st = new Status();
			 st.setId(4L);
			 st.setName("Done");
			 s.save(st);
		 }
		 
		 
	}
	
	/**
	 * Same scheme as initialize_status: fixed ids 0 to 9, and a row is inserted only when its name
	 * is not found.
	 */
	private void initialize_deliveryquality() {
		 Session s = HibernateUtil.getCurrentSession();
		 DeliveryQuality rsa = HibernateSearch.getDeliveryQuality("RSa");

		 if (rsa == null) {
			 DeliveryQuality dq = new DeliveryQuality();
			 dq.setId(0L);
			 dq.setName("RSa");
			
			 s.save(dq);
		 }
		 
		 DeliveryQuality nonRsa = HibernateSearch.getDeliveryQuality("nonRSa");
		 if (nonRsa == null) {
			 DeliveryQuality dq = new DeliveryQuality();
			 dq.setId(1L);
			 dq.setName("nonRSa");
			 s.save(dq);
		 }
		 
		 DeliveryQuality rsaPlus = HibernateSearch.getDeliveryQuality("RSa+");
		 if (rsaPlus == null) {
			 DeliveryQuality dq = new DeliveryQuality();
			 dq.setId(2L);
			 dq.setName("RSa+");
			 s.save(dq);
		 }
		 
		 DeliveryQuality nonRsaPlus = HibernateSearch.getDeliveryQuality("nonRSa+");
		 if (nonRsaPlus == null) {
			 DeliveryQuality dq = new DeliveryQuality();
			 dq.setId(3L);
			 
			 dq.setName("nonRSa+");
			 s.save(dq);
		 }
		 
		 DeliveryQuality rsb = HibernateSearch.getDeliveryQuality("RSb");
		 if (rsb == null) {
			 DeliveryQuality dq = new DeliveryQuality();
			 dq.setId(4L);
			 dq.setName("RSb");
			 s.save(dq);
		 }
		 
		 DeliveryQuality rsbPlus = HibernateSearch.getDeliveryQuality("RSb+");
		 if (rsbPlus == null) {
			 DeliveryQuality dq = new DeliveryQuality();
			 dq.setId(5L);
			 dq.setName("RSb+");
			 s.save(dq);
		 }
		 
		 
		 DeliveryQuality r = HibernateSearch.getDeliveryQuality("R");
		 if (r == null) {
			 DeliveryQuality dq = new DeliveryQuality();
			 dq.setId(6L);
			 dq.setName("R");
			 s.save(dq);
		 }
		 
		 DeliveryQuality rPlus = HibernateSearch.getDeliveryQuality("R+");
		 if (rPlus == null) {
			 DeliveryQuality dq = new DeliveryQuality();
			 dq.setId(7L);
			 
			 dq.setName("R+");
			 s.save(dq);
		 }
		 
		 DeliveryQuality rs = HibernateSearch.getDeliveryQuality("RS");
		 if (rs == null) {
			 DeliveryQuality dq = new DeliveryQuality();
			 dq.setId(8L);
			 dq.setName("RS");
			 s.save(dq);
		 }
		 
		 DeliveryQuality rsPlus = HibernateSearch.getDeliveryQuality("RS+");
		 if (rsPlus == null) {
			 DeliveryQuality dq = new DeliveryQuality();
			 dq.setId(9L);
			 dq.setName("RS+");
			 s.save(dq);
		 }
		 
		 
	}
	
	/**
	 * Determines whether or not the SZR client should be used. This depends
	 * on the option "active" in section "moaszr" of the configuration file.
	 */
	public boolean useSZR() {
		return conf.getBooleanProperty("active", false, "moaszr");
	}
	
	/**
	 * Returns the instance of the SZR client.
	 * @return SZR client instance
	 * 
	 * @throws MoaException if SZR is not activated in the configuration
	 */
	public SZRClient getSZRClient() throws MoaException {
		// Tests the current "active" flag and returns the client built by the last init(). The
		// client is created only when that flag was true at load time.
		if(!useSZR()) {
			logger.debug("SZR connection not activated. Please activate first in configuration. Aborting.");
			throw new MoaException("SZR connection not actived. Please activate first in configuration.");
		}
		return szrClient;
	}
	
	public Properties getHibernateProperties() {
		return conf.getCategory("Hibernate").getProperties();
	}
	
	public Properties getPVPHeader() {
		return conf.getCategory("moaszr/pvp-header").getProperties();
	}
	
	public String getProperty(String propertyName) {
		return conf.getProperty(propertyName);
	}
	
	public boolean getBooleanProperty(String propertyName, boolean def) {
		return conf.getBooleanProperty(propertyName, def);
	}
	
	public int getIntProperty(String name, int def, String category) {
		return conf.getIntProperty(name, def, category);
	}
	
	public String getProperty(String propertyName, String category) {
		return conf.getProperty(propertyName, null, category);
	}

	public String getProperty(String propertyName, String def, String category) {
		return conf.getProperty(propertyName, def, category);
	}
	
	public void setLogging() {
		
//		Create a FileHandler for the MOA logfile, XML or plain text formatted
		FileHandler fh = null;
		try {
			// A logFileSize of 0 leaves the file size unlimited, and nrOfLogFiles defaults to a
			// single file. XML formatting is the default unless useXML is false.
			fh = new FileHandler(
				conf.getProperty( "logFile", null, "Logging" ),
				conf.getIntProperty("logFileSize",0,"Logging"),
				conf.getIntProperty("nrOfLogFiles",1,"Logging"));
			if (conf.getBooleanProperty("useXML", true, "Logging")) {
				fh.setFormatter(new java.util.logging.XMLFormatter());
			} else {
				fh.setFormatter(new java.util.logging.SimpleFormatter());
			}
			java.util.logging.Logger.getLogger("").addHandler(fh);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	
	}
	
	public boolean getZuseContainer() {
		// Only the exact string "true" enables this. "TRUE", "yes" or a missing entry all give
		// false.
		return "true".equals(conf.getProperty("ZuseContainer"));
	}
		
	public int getQueueId() {
		// QueueID must be present and a valid integer, otherwise Integer.parseInt throws
		// NumberFormatException.
		return Integer.parseInt(conf.getProperty("QueueID")); 
	}
	
	public int getWatchdogSleep() {
		return conf.getIntProperty("WatchdogSleep", 5000); 
	}
	
	public boolean getSchemaValidation() {
		return conf.getBooleanProperty("schema.validation", true);
	}
	
	public boolean getDebugRequests() {
		return conf.getBooleanProperty("debug.requests", false);
	}
	
	public int getWatchdogLimit() {
		return conf.getIntProperty("WatchdogLimit", 15000); 
	}
	
	public String getPingUrl() {
		return conf.getProperty("PingUrl");
	}
	
	public Properties getProperties( String category ) {
		return conf.getCategory(category).getProperties();
	}
	
	public Properties getSenderInfo(String profilId) {
		return conf.getCategory("SenderProfileIDInfo/" + profilId).getProperties();
	}
	
	protected void setProperty(String key, String value, String group) {
		conf.setProperty(key, value, group);
	}
	
	public boolean getCheckMimetypes() {
		return getBooleanProperty("check.mimetypes", true);
	}
	
}
