/*
 * Needs a configured, reachable SZR. It fetches the person's bPK for the own sector, transforms it
 * to another sector and compares the result with a direct lookup. It then expects a bPK that does
 * not belong to the person to be refused.
 */
package valrito.external;

import java.util.Date;

import junit.framework.TestCase;

import valrito.api.MoaException;
import valrito.modell.Rcpt;
import valrito.szr.SZRClient;
import valrito.util.MoaConfig;

/**
 * MoaSZR.transform through the configured SZR client.
 */
public class TestMoaSZR extends TestCase {

	public void testTransform() throws Exception {
		Rcpt rcpt = new Rcpt();
		rcpt.setGivenname("Max");
		rcpt.setFamilyname("Mustermann");
		// The deprecated Date constructor counts years from 1900 and months from 0, so these
		// arguments give the same day as the string passed to createPerson below.
		rcpt.setDateofbirth(new Date(51, 3, 16));
		MoaConfig mcfg = new MoaConfig();
		SZRClient szr = mcfg.getSZRClient();
		String ownBpk = szr.processGetBPK(SZRClient.createPerson("Max", "Mustermann", "1951-04-16"), mcfg.getBereichskennung());

		MoaSZR mszr = new MoaSZR();
		String abc = mszr.transform(rcpt, "urn:publicid:gv.at:cdid+ABC", ownBpk);
		assertEquals(szr.processGetBPK(SZRClient.createPerson("Max", "Mustermann", "1951-04-16"), "urn:publicid:gv.at:cdid+ABC"), abc);

		try {
			mszr.transform(rcpt, "urn:publicid:gv.at:cdid+ABC", "h+MgEQonXh7F0IrJjxON/tj4APg=");
			fail("bPK of another person transformed");
		} catch (MoaException expected) {
		}
	}
}
