/*
 * Supplies one fixed password to Bouncy Castle's PEM reading through the PasswordFinder callback.
 */
import org.bouncycastle.openssl.PasswordFinder;

class GuruPwReader implements PasswordFinder {

	public char[] getPassword() {

		return "foobar".toCharArray();

	}
}
