/*
 * Collects the program's shared constants: version strings, the accepted notification type names,
 * integer error codes, XML namespace URIs, schema resource paths and one DOM element that carries
 * namespace declarations. The error codes are grouped in blocks of a thousand, and each block
 * opens with an unclassified code at its round value. The static initializer runs once when the
 * class is loaded and is the only code that sets NAMESPACE_NODE; every other value is fixed at
 * compile time.
 */
package valrito;

import javax.xml.parsers.ParserConfigurationException;

import valrito.util.MoaXMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Constants {
	
	public static final String VERSION = "1.5.0";
	public static final String APP2ZUSE_VERSION = "1.4.1";
	
	/**
	 * Three format names; the last one combines the first two with a plus sign.
	 */
	public static final String[] NOTIFICATION_TYPES = {"xml", "pdf", "xml+pdf"};

	/**
	 * Request errors take the 3000 block, and the more specific request codes run from 3001 to
	 * 3008.
	 */
	public static final int ERROR_REQUEST_UNCLASSIFIED					= 3000;
	public static final int ERROR_REQUEST_ZBPK_MISSING					= 3001;
	public static final int ERROR_REQUEST_DELIVERY_QUALITY_UNKNOWN		= 3002;
	public static final int ERROR_REQUEST_SENDER_PROFILE_NOT_FOUND		= 3003;
	public static final int ERROR_REQUEST_SCHEMA_VALIDATION_FAILED		= 3004;
	public static final int ERROR_REQUEST_X509_MISSING					= 3005;
	public static final int ERROR_REQUEST_DELIVERY_QUALITY_NOT_ALLOWED	= 3006;
	public static final int ERROR_REQUEST_DOCUMENT_CLASS_NOT_ALLOWED	= 3007;
	public static final int ERROR_REQUEST_DOCUMENT_CLASS_INVALID_FORMAT	= 3008;
	
	public static final int ERROR_ZKOPF_UNCLASSIFIED					= 4000;
	public static final int ERROR_ZKOPF_NO_CONNECTION					= 4001;
	public static final int ERROR_ZKOPF_WRONG_STATUS_CODE				= 4002;
	public static final int ERROR_ZKOPF_TOO_MANY						= 4003;
	public static final int ERROR_ZKOPF_NOT_FOUND						= 4004;
	public static final int ERROR_ZKOPF_READING_RESPONSE				= 4005;
	public static final int ERROR_ZKOPF_NO_PK_AV						= 4006;
	
	public static final int ERROR_PROCESSING_UNCLASSIFIED				= 5000;
	public static final int ERROR_PROCESSING_UNKNOWN_APP_NOTIFICATION	= 5001;
	
	public static final int ERROR_MOASP_UNCLASSIFIED					= 7000;
	public static final int ERROR_MOASP_SIGNATURE_INVALID				= 7001;
	
	/**
	 * The 6000 block is declared after the 7000 block, so only the numeric values tell the groups
	 * apart.
	 */
	public static final int ERROR_SZR_UNCLASSIFIED						= 6000;

	public static final int ERROR_DUAL_UNCLASSIFIED						= 8000;
	public static final int ERROR_DUAL_NO_SERVER_AVAILABLE				= 8001;
	public static final int ERROR_DUAL_SERVER_NOT_FOUND					= 8002;
	
	public static final String ZKOPF_NS = "http://reference.e-government.gv.at/namespaces/zustellung/kopf";
	public static final String MZS_NS   = "http://reference.e-government.gv.at/namespace/valrito10/app2mzs#";
	public static final String P_NS     = "http://reference.e-government.gv.at/namespace/persondata/20020228#";
	public static final String DSIG_NS  = "http://www.w3.org/2000/09/xmldsig#";
	/**
	 * Unlike the other namespace constants, this one is a schema file name, the same name
	 * SAML_SCHEMA appends to SCHEMA_BASE.
	 */
	public static final String SAML_NS  = "cs-sstc-schema-assertion-01.xsd";
	public static final String ZUSE_NS  = "http://reference.e-government.gv.at/namespace/zustellung/msg";
	public static final String ECDSA_NS = "http://www.w3.org/2001/04/xmldsig-more#";
	
	public static final String DELIVERYNOTIFICATION = "DeliveryNotification";
	
	public static final String DEFAULT_COUNTRYCODE = "AT";

	/**
	 * Left mutable and null here so the static block can fill it; it stays null if that block
	 * fails.
	 */
	public static Element NAMESPACE_NODE = null;

	/**
	 * Every schema path is built from this prefix, so MZS_SCHEMA becomes
	 * "/wsdl/schemas/app2mzs.xsd".
	 */
	public static final String SCHEMA_BASE        = "/wsdl/schemas/";
	public static final String MZS_SCHEMA         = SCHEMA_BASE + "app2mzs.xsd";
	public static final String ZUS_SCHEMA         = SCHEMA_BASE + "zuse.xsd";
	public static final String MZS_PERSONDATA_SCHEMA_MZS = SCHEMA_BASE + "mzs_mypersondata_en.xsd";
	public static final String ZUSE_PERSONDATA_SCHEMA_MZS = SCHEMA_BASE + "zuse_mypersondata_en.xsd";
	public static final String XMLDSIG_SCHEMA     = SCHEMA_BASE + "W3C-XMLDSig.xsd";
	public static final String SAML_SCHEMA        = SCHEMA_BASE + "cs-sstc-schema-assertion-01.xsd";
	public static final String ECDSA_SCHEMA       = SCHEMA_BASE + "ECDSAKeyValue.xsd";

	
	static {
		Document doc = null;
		
		try {
			doc = MoaXMLUtils.createNewDocument();

			// The element is never appended to doc, so it is a detached node whose only content is
			// the two xmlns attributes that bind the prefixes zkopf and mzs.
			NAMESPACE_NODE = doc.createElement("NameSpaceNode");
			
	        NAMESPACE_NODE.setAttribute("xmlns:zkopf", ZKOPF_NS);
	        NAMESPACE_NODE.setAttribute("xmlns:mzs",   MZS_NS);
			
		} catch (ParserConfigurationException e) {
			// A parser configuration failure is printed but not rethrown, so class loading still
			// succeeds and NAMESPACE_NODE remains null.
			e.printStackTrace();
		}		
	}
}
