// Stand-in for the generated SZR client binding (not served by any registry). The identity register
// behind it is a plain stand-in computed here from the input: a person's Stammzahl is Base64 of SHA-1
// over the person's data, a bPK is Base64 of SHA-1 over "Stammzahl+area".
package at.gv.bmi.szr;

import java.net.URL;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;

import at.gv.bmi.szr.person.PhysicalPersonType;

public class SZRSoapBindingStub extends org.apache.axis.client.Stub implements SZR {

	private static final String AREA_PREFIX = "urn:publicid:gv.at:cdid+";

	/**
	 * Only stores the endpoint and service: no method in this stub sends anything to that
	 * endpoint, unlike a generated Axis binding stub, which sends each call there as a SOAP
	 * request.
	 */
	public SZRSoapBindingStub(URL endpointURL, Service service) {
		this.service = service;
		this.cachedEndpoint = endpointURL;
	}

	public GetBPKResponse getBPK(GetBPK parameters) throws RemoteException {
		GetBPKResponse response = new GetBPKResponse();
		response.setGetBPKReturn(bpk(stammzahl(parameters.getPersonInfo()), parameters.getBereichsKennung()));
		return response;
	}

	public FremdBPKType[] transformBPK(TransformBPK parameters) throws RemoteException {
		String stammzahl = stammzahl(parameters.getPersonInfo());
		if (!bpk(stammzahl, parameters.getInputBereichsKennung()).equals(parameters.getInputBPK())) {
			throw fault("F402", "bPK does not match the person");
		}
		FremdBPKRequestType[] targets = parameters.getTarget();
		FremdBPKType[] result = new FremdBPKType[targets.length];
		for (int i = 0; i < targets.length; i++) {
			result[i] = new FremdBPKType();
			result[i].setFremdBPK(bpk(stammzahl, targets[i].getBereichsKennung()));
		}
		return result;
	}

	public GetStammzahlResponse getStammzahl(GetStammzahl parameters) throws RemoteException {
		GetStammzahlResponse response = new GetStammzahlResponse();
		response.setStammzahl(stammzahl(parameters.getPersonInfo()));
		return response;
	}

	private static String stammzahl(PersonInfoType info) throws AxisFault {
		PhysicalPersonType p = info == null ? null : info.getPerson();
		if (p == null || p.getName() == null || p.getName().getFamilyName() == null
				|| p.getName().getGivenName() == null || p.getDateOfBirth() == null) {
			throw fault("F401", "Person not found");
		}
		return sha1(p.getName().getGivenName() + "|" + p.getName().getFamilyName() + "|" + p.getDateOfBirth());
	}

	private static String bpk(String stammzahl, String area) throws AxisFault {
		if (area == null) {
			throw fault("F403", "No area given");
		}
		if (area.startsWith(AREA_PREFIX)) {
			area = area.substring(AREA_PREFIX.length());
		}
		return sha1(stammzahl + "+" + area);
	}

	private static String sha1(String s) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static AxisFault fault(String code, String text) {
		return new AxisFault(new QName("urn:SZRServices", code), text, null, null);
	}
}
