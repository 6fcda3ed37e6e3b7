// Stand-in for the IAIK CMS ECC security provider (not served by any registry).
package iaik.cms.ecc;

import iaik.cms.SecurityProvider;

public class IaikEccProvider extends SecurityProvider {
}
