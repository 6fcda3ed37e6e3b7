// Stand-in for the IAIK CMS security provider hook (not served by any registry).
package iaik.cms;

public class SecurityProvider {

	private static SecurityProvider securityProvider = new SecurityProvider();

	/**
	 * Only stored here, while IAIK-CMS routes its crypto through the installed provider.
	 */
	public static void setSecurityProvider(SecurityProvider provider) {
		securityProvider = provider;
	}
}
