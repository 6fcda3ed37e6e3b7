/*
 * Checks MoaSZR.transform on a recipient's family name, given name and birth date, together with a
 * target identifier and a base64 value, and prints the result. The result is then base64-decoded
 * and decrypted with RSA using the private key in priv.pem, and finally compared with an expected
 * string.
 */
import java.io.FileReader;
import java.security.KeyPair;
import java.util.Date;

import javax.crypto.Cipher;

import junit.framework.TestCase;

import valrito.api.MoaException;
import valrito.external.MoaSZR;
import valrito.modell.Rcpt;

import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.util.encoders.Base64;

public class TestSZR extends TestCase {

	public TestSZR(final java.lang.String name) {
		super(name);
	}

	public void testTransform() {
		Rcpt rcpt = new Rcpt();

		rcpt.setFamilyname("Mustermann");
		rcpt.setGivenname("Max");
		rcpt.setDateofbirth(new Date(51, 3, 16));
		
		MoaSZR mszr = new MoaSZR();
		String result = null;
		try {
			result = mszr.transform(rcpt, "urn:publicid:gv.at:cdid+ABC", "h+MgEQonXh7F0IrJjxON/tj4APg=");
			System.out.println(result);
		} catch (MoaException e) {
			e.printStackTrace();
			fail("Error transforming bPK");
		}
		
		try {
			// Any failure while decoding or decrypting fails the test.
			System.out.println(decode(Base64.decode(result.getBytes())));
		} catch (Exception e) {
			e.printStackTrace();
			fail("Decoding failed!");
		}
		assertEquals("Resultat", "12341234", result);
		
	}

	/**
	 * Returns an empty string if the BouncyCastle RSA cipher cannot be created. Otherwise it reads
	 * every PEM object, keeps the last KeyPair, and returns the decrypted bytes as a string in the
	 * platform charset.
	 */
	public String decode(byte[] in) throws Exception {
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("RSA", "BC");
		} catch (Exception e) {
			System.err.println(e);
			return "";
		}
		
		KeyPair key = null;
		
		FileReader fr = new FileReader("priv.pem");
		PEMReader rd = new PEMReader(fr, new GuruPwReader(), "BC");
		Object o = null;
		
		try {
			while ((o = rd.readObject()) != null) {
				if (o instanceof KeyPair) {
					key = (KeyPair) o;
				}
			}
		} finally {
			// The reader is closed in finally, even when reading throws.
			rd.close();
		}
		
		cipher.init(Cipher.DECRYPT_MODE, key.getPrivate());
		byte[] dec = cipher.doFinal(in);
		return new String(dec);
	}
}
