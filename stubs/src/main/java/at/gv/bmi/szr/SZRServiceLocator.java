// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class SZRServiceLocator extends org.apache.axis.client.Service {

	private static final long serialVersionUID = 1L;

	public SZR getSZRTestumgebung(URL portAddress) throws ServiceException {
		return new SZRSoapBindingStub(portAddress, this);
	}

	public SZR getSZRProduktion(URL portAddress) throws ServiceException {
		return new SZRSoapBindingStub(portAddress, this);
	}
}
