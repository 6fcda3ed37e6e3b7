/*
 * Translates a recipient's bPK into the bPK of a target area through the SZR client from
 * MoaConfig, passing the configured area, the VKZ and the purpose "Zustellung". The person is
 * identified by given name, family name and birth date, formatted as yyyy-MM-dd, or null when
 * absent. An SZRClientException becomes a MoaException with the SZR code; other exceptions pass
 * unchanged.
 */
package valrito.external;

import java.text.SimpleDateFormat;

import at.gv.bmi.szr.PersonInfoType;

import valrito.Constants;
import valrito.api.MoaException;
import valrito.modell.Rcpt;
import valrito.szr.SZRClient;
import valrito.szr.SZRClientException;
import valrito.util.MoaConfig;

/**
 * Transforms a recipient's bPK of this application's area (Bereichskennung) into the bPK of
 * another area, through the identity register (SZR).
 */
public class MoaSZR {

	public String transform(Rcpt rcpt, String target, String bpk) throws MoaException {
		MoaConfig mcfg = new MoaConfig();
		String dateOfBirth = rcpt.getDateofbirth() == null ? null
				: new SimpleDateFormat("yyyy-MM-dd").format(rcpt.getDateofbirth());
		try {
			PersonInfoType person = SZRClient.createPerson(rcpt.getGivenname(), rcpt.getFamilyname(), dateOfBirth);
			return mcfg.getSZRClient().processTranslateBPK(person, bpk, mcfg.getBereichskennung(), target,
					mcfg.getVKZ(), "Zustellung").getFremdBPK();
		} catch (SZRClientException e) {
			throw new MoaException(Constants.ERROR_SZR_UNCLASSIFIED, "bPK transformation failed: " + e.getMessage());
		}
	}
}
