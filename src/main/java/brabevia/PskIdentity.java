/*
 * Holds one PSK identity and key for the secrets file.
 */
package brabevia;

import java.util.List;

public class PskIdentity {
    protected final String identity;
    protected final String key;

    public PskIdentity(String identity, String key) {
        this.identity = identity;
        this.key = key;
    }

    /**
     * Joins "identity:key" entries with newlines and no trailing newline, e.g. two entries give
     * "a:k1\nb:k2"; an empty list gives "".
     */
    public static String formatAll(List<PskIdentity> identities) {
        StringBuilder sb = new StringBuilder();
        for (PskIdentity pskIdentity : identities) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(pskIdentity.format());
        }
        return sb.toString();
    }

    public String format() {
        return identity + ":" + key;
    }
}
