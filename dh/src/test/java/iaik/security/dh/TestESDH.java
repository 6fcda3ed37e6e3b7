/*
 * Checks that ESDH private and public keys rebuilt from their encodings, and parameters rebuilt
 * through the IAIK provider's AlgorithmParameters, carry the same values as PARAMS, and that
 * validatePublicKey accepts one y and rejects two others. assertParams compares all six parameter
 * values of a spec with PARAMS, using Arrays.equals for the seed because arrays have no value
 * equals. Every test reads the same static PARAMS, whose getSeed returns the stored array itself,
 * so no test may change that array.
 */
package iaik.security.dh;

import iaik.security.provider.IAIK;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.spec.DHParameterSpec;

import junit.framework.TestCase;

/**
 * ESDH keys and parameters: p = 23, g = 2 of order q = 11.
 */
public class TestESDH extends TestCase {

	/**
	 * g = 2 has order 11 modulo 23, as 2^11 = 2048 = 89 × 23 + 1, and j = 2 equals (p − 1) / q =
	 * 22 / 11.
	 */
	private static final ESDHParameterSpec PARAMS = new ESDHParameterSpec(BigInteger.valueOf(23),
			BigInteger.valueOf(2), BigInteger.valueOf(11), BigInteger.valueOf(2), new byte[] { 1, 2, 3 }, 7);

	private static void assertParams(ESDHParameterSpec s) {
		assertEquals(PARAMS.getP(), s.getP());
		assertEquals(PARAMS.getG(), s.getG());
		assertEquals(PARAMS.getQ(), s.getQ());
		assertEquals(PARAMS.getJ(), s.getJ());
		assertTrue(Arrays.equals(PARAMS.getSeed(), s.getSeed()));
		assertEquals(7, s.getPGenCounter());
	}

	public void testKeysComeBackFromTheirEncoding() throws Exception {
		ESDHPrivateKey priv = new ESDHPrivateKey(new ESDHPrivateKeySpec(BigInteger.valueOf(5), PARAMS));
		// Decodes from the first key's encoding; the byte comparison below then shows that
		// encoding the decoded key again gives the same bytes.
		ESDHPrivateKey priv2 = new ESDHPrivateKey(priv.getEncoded());
		assertEquals(BigInteger.valueOf(5), priv2.getX());
		assertParams((ESDHParameterSpec) priv2.getParams());
		assertTrue(Arrays.equals(priv.getEncoded(), priv2.getEncoded()));
		assertEquals(priv.hashCode(), priv2.hashCode());

		ESDHPublicKey pub = new ESDHPublicKey(new ESDHPublicKeySpec(BigInteger.valueOf(9), PARAMS));
		// Reads back through the stream constructor, whereas the private key above used the
		// byte-array one, so both ways in are covered.
		ESDHPublicKey pub2 = new ESDHPublicKey(new ByteArrayInputStream(pub.getEncoded()));
		assertEquals(BigInteger.valueOf(9), pub2.getY());
		assertParams((ESDHParameterSpec) pub2.getParams());
		assertTrue(Arrays.equals(pub.getFingerprint(), pub2.getFingerprint()));
	}

	public void testParametersThroughAlgorithmParameters() throws Exception {
		AlgorithmParameters ap = AlgorithmParameters.getInstance("ESDH", new IAIK());
		ap.init(PARAMS);
		AlgorithmParameters ap2 = AlgorithmParameters.getInstance("ESDH", new IAIK());
		ap2.init(ap.getEncoded());
		assertParams((ESDHParameterSpec) ap2.getParameterSpec(ESDHParameterSpec.class));
		// Requesting the plain DHParameterSpec must still return the ESDH subclass, or this cast
		// throws ClassCastException.
		assertParams((ESDHParameterSpec) ap2.getParameterSpec(DHParameterSpec.class));
		try {
			// As the failure message says, this encoding has no g and no q; init must refuse it
			// with IOException, since any other exception type escapes the catch and fails the
			// test.
			AlgorithmParameters.getInstance("ESDH", new IAIK()).init(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x17 });
			fail("parameters without g and q accepted");
		} catch (IOException expected) {
		}
	}

	public void testValidatePublicKey() throws Exception {
		// 9 = 2^5 mod 23 lies in the subgroup of order 11: 9^11 mod 23 = 1.
		ESDHPublicKey.validatePublicKey(new ESDHPublicKey(BigInteger.valueOf(9), PARAMS));
		// 5 lies outside that subgroup, since 5^11 mod 23 = 22, not 1.
		BigInteger[] invalid = { BigInteger.valueOf(5), BigInteger.valueOf(2) };
		for (int i = 0; i < invalid.length; i++) {
			try {
				ESDHPublicKey.validatePublicKey(new ESDHPublicKey(invalid[i], PARAMS));
				fail("y = " + invalid[i] + " accepted");
			} catch (InvalidKeyException expected) {
			}
		}
	}
}
