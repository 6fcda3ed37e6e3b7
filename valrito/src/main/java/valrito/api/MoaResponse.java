/*
 * Builds the XML reply documents the program returns for a delivery request, each with a
 * DeliveryResponse root in one namespace. That namespace is read from MoaConfig once, when the
 * class is loaded, and it is the only state the four static builders share. Each builder makes a
 * fresh DocumentBuilder and Document, creates its elements, links them from the root down and
 * returns the tree. If the parser cannot be configured, the builder logs a warning and returns
 * null instead.
 */
package valrito.api;

import iaik.utils.Util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import valrito.util.MoaConfig;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MoaResponse {
	
	/**
	 * Set only by the static block below, from the "mzs" entry under "Namespaces"; every element
	 * these methods create uses it.
	 */
	private static String NS_MZS = null;
	
	private static Logger logger = Logger.getLogger(MoaResponse.class);
	
	static {
		MoaConfig mcfg = new MoaConfig();
		NS_MZS = mcfg.getProperty("mzs", "Namespaces");
	}
	
    /**
     * Produces DeliveryResponse/Success with AppDeliveryID and MZSDeliveryID children; the MZS id
     * gets a "MZS" prefix, so an mzsid of "42" is written as "MZS42".
     */
    public static Document getSuccess(String appid, String mzsid) {
		try {
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			
		    // Each call creates a new document, so the returned trees share no nodes and callers
		    // can change them independently.
		    Document result = db.newDocument();
		    Element response = result.createElementNS(NS_MZS, "DeliveryResponse");
		    
		    Element success = result.createElementNS(NS_MZS, "Success");
		        
		    Element app_id = result.createElementNS(NS_MZS, "AppDeliveryID");
		    app_id.appendChild(result.createTextNode(appid));
		        
		    Element mzs_id = result.createElementNS(NS_MZS, "MZSDeliveryID");
		    mzs_id.appendChild(result.createTextNode("MZS"+mzsid));		        
		        
	        // The order of the appends fixes the child order, so AppDeliveryID always comes before
	        // MZSDeliveryID.
	        result.appendChild(response);
	        response.appendChild(success);
	        success.appendChild(app_id);
	        success.appendChild(mzs_id);		        
	        
	        return result;
	        
	    } catch (ParserConfigurationException pce) {
	    	logger.warn("ParserConfigException", pce);	        
	    }	    	    
     
    // Reached only after a ParserConfigurationException, so callers must allow for a null
    // document.
    return null;
    }
    
    /**
     * @param deliveryConfirmation confirmation data, embedded Base64-encoded
     */
    public static Document getDeliveryConfirmation(byte[] deliveryConfirmation) {
		// Produces DeliveryResponse/DeliveryConfirmation with no id elements; the whole byte array
		// becomes one Base64 text node.
		try {
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			
		    Document result = db.newDocument();
		    Element response = result.createElementNS(NS_MZS, "DeliveryResponse");
		    
		    Element confirmation = result.createElementNS(NS_MZS, "DeliveryConfirmation");
		    // Base64 output is ASCII, so turning the encoded bytes into a String with the default
		    // charset keeps the text intact.
		    confirmation.appendChild(result.createTextNode(new String(Util.Base64Encode(deliveryConfirmation))));
	        		        
	        result.appendChild(response);
	        response.appendChild(confirmation);
	        
	        return result;
	        
	    } catch (ParserConfigurationException pce) {
	        logger.warn("ParserConfigException", pce);	        
	    }	    	    
     
    return null;
    }
    
    
    /**
     * Same tree shape and "MZS" id prefix as getSuccess; only the middle element is named
     * PartialSuccess.
     */
    public static Document getPartialSuccess(String appid, String mzsid) {
		try {
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			
		    Document result = db.newDocument();
		    Element response = result.createElementNS(NS_MZS, "DeliveryResponse");
		    
		    Element success = result.createElementNS(NS_MZS, "PartialSuccess");
		        
		    Element app_id = result.createElementNS(NS_MZS, "AppDeliveryID");
		    app_id.appendChild(result.createTextNode(appid));
		        
		    Element mzs_id = result.createElementNS(NS_MZS, "MZSDeliveryID");
		    mzs_id.appendChild(result.createTextNode("MZS" + mzsid));		        
		        
		        result.appendChild(response);
		        response.appendChild(success);
		        success.appendChild(app_id);
		        success.appendChild(mzs_id);		        
		        
		        return result;
		        
		    } catch (ParserConfigurationException pce) {
		    	logger.warn("ParserConfigException", pce);	        
	    }	    	    
     
    return null;
    }
    
    /**
     * @param url optional document reference, omitted when null
     */
    public static Document getError(String appid, String mzsid, String errcode, String errdesc, String url) {
		// Produces DeliveryResponse/Error with children in the order AppDeliveryID, MZSDeliveryID,
		// Code, Text and, when url is given, DocumentReference; the code is taken as text, not as
		// a number.
		try {
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			
		    Document result = db.newDocument();
		    Element response = result.createElementNS(NS_MZS, "DeliveryResponse");
		    
		    Element error = result.createElementNS(NS_MZS, "Error");
		        
		    Element app_id = result.createElementNS(NS_MZS, "AppDeliveryID");
		    app_id.appendChild(result.createTextNode(appid));
		    
		    Element mzs_id = result.createElementNS(NS_MZS, "MZSDeliveryID");
		    mzs_id.appendChild(result.createTextNode("MZS" + mzsid));		        
		        
		    Element ecode = result.createElementNS(NS_MZS, "Code");
		    ecode.appendChild(result.createTextNode(errcode));		        
		        
		    Element etext = result.createElementNS(NS_MZS, "Text");
		    etext.appendChild(result.createTextNode(errdesc));		        
		      
		        
		    result.appendChild(response);
		    response.appendChild(error);
		    error.appendChild(app_id);
		    error.appendChild(mzs_id);
		    error.appendChild(ecode);
		    error.appendChild(etext);
		            
		    // Only a null url drops the element; an empty string still produces an empty
		    // DocumentReference, placed after Text.
		    if (url != null) {
		        Element eurl = result.createElementNS(NS_MZS, "DocumentReference");
		        eurl.appendChild(result.createTextNode(url));		        
		        error.appendChild(eurl);
		    }
		    
		    return result;
		    
		} catch (ParserConfigurationException pce) {
			logger.warn("ParserConfigException", pce);	        
		}
		    	    	
	 return null;
	}	
}
