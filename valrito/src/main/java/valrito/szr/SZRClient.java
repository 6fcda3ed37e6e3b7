package valrito.szr;

import at.gv.bmi.szr.FremdBPKRequestType;
import at.gv.bmi.szr.FremdBPKType;
import at.gv.bmi.szr.GetBPK;
import at.gv.bmi.szr.GetBPKResponse;
import at.gv.bmi.szr.GetStammzahl;
import at.gv.bmi.szr.GetStammzahlResponse;
import at.gv.bmi.szr.PersonInfoType;
import at.gv.bmi.szr.SZR;
import at.gv.bmi.szr.SZRServiceLocator;
import at.gv.bmi.szr.SZRSoapBindingStub;
import at.gv.bmi.szr.TransformBPK;
import at.gv.bmi.szr.person.PersonNameType;
import at.gv.bmi.szr.person.PhysicalPersonType;
import at.gv.bmi.szr.wsse.Security;

import java.io.File;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import valrito.api.MoaException;
import valrito.util.MoaConfig;

import org.apache.axis.AxisFault;
import org.apache.log4j.Logger;

/**
 * Client for the SZR SOAP service. Every request goes through one stub that carries the PVP token
 * header.
 */
public class SZRClient {

    private SZR stub;

    private SZRServiceLocator locator;

    // Pfad zum Keystore.
    private String keyStore = null;

    // Passwort für den Keystore.
    private String keyStorePassword = null;

    // Keystore-Format für den keyStore, z.B. "JKS".
    private String keyStoreType = null;

    // Pfad zum Truststore.
    private String trustStore = null;

    // Passwort für den Truststore.
    private String trustStorePassword;

    // Keystore-Format für den Truststore, z.B. "JKS".
    private String trustStoreType = null;

    private static Logger log_ = Logger.getLogger(SZRClient.class);
    
    private MoaConfig conf=null;
    /**
     * Erzeugt einen neuen SZR Client und instanziiert eine Soap-Bindung zum SZR.
     * 
     * @param url - URL des SZR Servers.
     * @param isTestEnvironment - <code>true</code>, wenn die Tesumgebung verwendet werden soll.
     * @throws SZRClientException - im Fehlerfall
     */
    public SZRClient(URL url, boolean isTestEnvironment) throws SZRClientException {
      try {
        log_.debug("Initializing SZR connection.");
        // conf must be set before initConnection, which reads the PVP token from it.
        conf=new MoaConfig();

        initConnection(url, null, -1.0F, isTestEnvironment);
      } catch (ServiceException e) {
        throw new SZRClientException("Can't initialize the connection. " + e.getMessage());
      }
    }
    
    
    public void initConnection(URL url, File pvpFile, float pvpVersion, boolean isTestEnvironment) throws ServiceException {
      
        locator = new SZRServiceLocator();
        // The same URL serves either binding; the flag only picks the test or production port from
        // the locator.
        if (isTestEnvironment) stub = locator.getSZRTestumgebung(url);
        else stub = locator.getSZRProduktion(url);
        Security security = new Security();
        security.setPvpToken(conf.getPVPToken());
        ((SZRSoapBindingStub)stub).setHeader("http://schemas.xmlsoap.org/ws/2002/04/secext", "Security", security);
    }
    
    /**
     * Gibt die bPK für eine natürliche Person für den Bereich 'Organwalter' zurück.
     * SOAP-Fehler des SZR werden als {@link MoaException} geworfen.
     * @param personInfoType - ein {@link PersonInfoType}-Objekt
     * @return die bPK als String
     */
    public String processGetOrganwalterBPK(PersonInfoType personInfoType) throws SZRClientException, MoaException {
        return processGetBPK(personInfoType,"urn:publicid:gv.at:cdid+OW");
    }
    
    /**
     * Gibt die bPK für eine natürliche Person für den angegebenen Bereich zurück.
     * SOAP-Fehler des SZR werden als {@link MoaException} geworfen.
     * 
     * @param bereich - der Bereich für den die bPK gewünscht ist
     * @param personInfoType - ein {@link PersonInfoType}-Objekt
     * @return die bPK als String
     */

    public String processGetBPK(PersonInfoType personInfoType, String bereich) throws SZRClientException, MoaException {
      try {
        GetBPK getbpk = new GetBPK();
        getbpk.setPersonInfo(personInfoType);
        getbpk.setBereichsKennung(bereich);
        // Every bPK query is sent with no multiple-person list and an empty VKZ.
        getbpk.setListMultiplePersons(null);
        getbpk.setVKZ("");
        GetBPKResponse response = stub.getBPK(getbpk);
        
        return response.getGetBPKReturn();

      } catch (RemoteException e) {
          // SOAP faults from the SZR become MoaException as "code / text": code "X401" with text
          // "abc" gives "X401 / abc". Any other RemoteException becomes SZRClientException with
          // its message only.
          if (e instanceof AxisFault) {
              AxisFault af = (AxisFault)e;
              String codeString = af.getFaultCode().getLocalPart();      
              throw new MoaException(codeString + " / " 
                      + af.getFaultString());
          } else {
            throw new SZRClientException(e.getMessage());
          }
      }
    }
    
    
    /**
     * Transformiert eine bPK in eine andere bPK für einen anderen Bereich.
     * 
     * @param bPK - die Kombi-, Bereichs- oder Verschlüsselte bPK
     * @param inputTarget - der Bereich der zur Input-bPK gehört.
     * @param outputTarget - der Bereich für den die neue bPK verlangt ist.
     * @param vkz - VKZ für den Ziel-Request
     * @param reason - der Grund für die Transformation
     * @param personInfoType - Daten zur natürlichen Person.
     * @return ein {@link FremdBPKType}-Objekt
     */

    public FremdBPKType processTranslateBPK(PersonInfoType personInfoType, 
                                            String bPK,                                  
                                            String inputTarget,                                  
                                            String outputTarget, 
                                            String vkz,
                                            String reason) throws SZRClientException {
        
        FremdBPKRequestType fremdType = new FremdBPKRequestType();
        fremdType.setBereichsKennung(outputTarget);
        fremdType.setVKZ(vkz);
        FremdBPKRequestType[] target = { fremdType };
        
        TransformBPK tbpk = new TransformBPK(personInfoType,
                bPK, inputTarget, reason, target);
        
        
        try {
            FremdBPKType[] ftype = stub.transformBPK(tbpk);

            // One target was requested, so only the first result is returned; an empty array
            // throws ArrayIndexOutOfBoundsException.
            return ftype[0];
        } catch (RemoteException e) {
            if (e instanceof AxisFault) {
                e.printStackTrace();
                AxisFault af = (AxisFault) e;
                String codeString = af.getFaultCode().getLocalPart();      
                
                // Fehlercode ohne das erste Zeichen des Fault-Codes, sonst -1
                int error = -1;
                try {
                    // The first character of the local part is dropped: "X401" gives 401. A
                    // non-numeric rest such as "erver" from "Server" leaves -1. An empty code
                    // makes substring throw StringIndexOutOfBoundsException, which is not caught
                    // here.
                    error = Integer.parseInt(codeString.substring(1));
                } catch (NumberFormatException err) {
                                        
                }
                
                // Unlike the other requests, faults here become SZRClientException carrying the
                // numeric code, not MoaException.
                throw new SZRClientException(af.getFaultString(), error);
            } else {
                throw new SZRClientException(e.getMessage());
            }
        }
    }
    
    
    /**
     * Verwendet den GetStammzahl-Service und liefert die Stammzahl zur Person zurück.
     * 
     * @param personInfoType - Daten zur natürlichen Person.
     * @return Stammzahl als String
     */

    public String processGetStammzahl(PersonInfoType personInfoType) throws SZRClientException, MoaException {
      try {
        GetStammzahl getstammzahl = new GetStammzahl();
        getstammzahl.setPersonInfo(personInfoType);
        
        GetStammzahlResponse response = stub.getStammzahl(getstammzahl);
        return response.getStammzahl();

      } catch (RemoteException e) {
          if (e instanceof AxisFault) {
              AxisFault af = (AxisFault)e;
              String codeString = af.getFaultCode().getLocalPart();      
              throw new MoaException(codeString + " / " 
                      + af.getFaultString());
          } else {
            throw new SZRClientException(e.getMessage());
          }
      }
    }
    
    
    
    /**
     * Einfache Methode um einen <code>PersonInfoType</code> zu erzeugen. 
     * 
     * @param givenName - Vorname
     * @param familyName - Nachname
     * @param birthDay - Geburtsdatum
     * @return personInfoType - ein {@link PersonInfoType}-Objekt
     */
    public static PersonInfoType createPerson(String givenName, String familyName, String birthDay) throws SZRClientException {
        // Values are set as given without checks; birthDay stays a string in whatever format the
        // caller passes.
        PersonNameType name = new PersonNameType();
        name.setGivenName(givenName);
        name.setFamilyName(familyName);
        
        PhysicalPersonType person = new PhysicalPersonType();
        person.setDateOfBirth(birthDay);
        person.setName(name);
       
        PersonInfoType personInfo = new PersonInfoType();
        personInfo.setPerson(person);
        
        return personInfo;

    }

    
}
