package app.stringprep;

import gnu.inet.encoding.Stringprep;
import gnu.inet.encoding.StringprepException;

/**
 * The stringprep profiles of a JID's parts (RFC 3920): Nodeprep for the node, Resourceprep for
 * the resource.
 */
public final class JidPrep {

    private JidPrep() {
    }

    public static String nodeprep(String node) throws StringprepException {
        // Throws StringprepException on characters the profile prohibits; callers must handle it
        // rather than fall back on the raw text.
        return Stringprep.nodeprep(node);
    }

    public static String resourceprep(String resource) throws StringprepException {
        return Stringprep.resourceprep(resource);
    }
}
