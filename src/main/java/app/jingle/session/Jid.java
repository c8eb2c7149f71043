/*
 * Holds an XMPP address split into node, domain and resource, with bare and full string forms and
 * many alias fields fixed at construction. The string constructor parses leniently: the node is
 * the text before the first "@" if that comes before any "/", the resource is everything after the
 * first "/", both are stringprepped when prepEnabled is set or lowercased otherwise, and the
 * domain goes through IDN, with the raw text kept on any failure. validate applies the same split
 * strictly and throws InvalidJidException instead. The static factories and getters delegate to
 * parse, create and the fields.
 */
package app.jingle.session;

import android.text.TextUtils;

import com.tordevia.swiss.securium.xmpp.jid.InvalidJidException;

import gnu.inet.encoding.StringprepException;

import java.net.IDN;

import app.stringprep.JidPrep;

public final class Jid {
    /**
     * These three can be changed later, but bareJid, fullJid and the alias fields are not
     * recomputed when they are.
     */
    public String node;
    public String domain;
    public String resource;

    public final String bareJid;
    public final String fullJid;

    // The same parts under the names the callers read them by, fixed at construction like
    // bareJid and fullJid.
    public String local, localpart, localPart, username, domainpart, resourcepart;
    public String bare, bareAddress, full, fullAddress, address, value, jid;

    /**
     * Global switch for every string parse: when false, node and resource are lowercased instead
     * of stringprepped.
     */
    public static boolean prepEnabled;

    /**
     * Parts are taken as given, with no preparation or IDN step; a null or empty resource makes
     * fullJid equal bareJid, e.g. ("u", "d", null) gives "u@d".
     */
    public Jid(String node, String domain, String resource) {
        this.node = node;
        this.domain = domain;
        this.resource = resource;
        this.bareJid = node + "@" + domain;
        if (TextUtils.isEmpty(resource)) {
            this.fullJid = bareJid;
        } else {
            this.fullJid = bareJid + "/" + resource;
        }
        aliases();
    }

    private void aliases() {
        local = localpart = localPart = username = node;
        domainpart = domain;
        resourcepart = resource;
        bare = bareAddress = bareJid;
        full = fullAddress = address = value = jid = fullJid;
    }

    /**
     * The domain field holds the ASCII form after string parsing, so this converts it back to
     * Unicode.
     */
    public String getUnicodeDomain() {
        return IDN.toUnicode(domain);
    }

    /**
     * Text containing ", " is cut at the first occurrence, so "a@d, b@d" parses as a@d.
     */
    public static Jid parse(String fullJid) {
        if (fullJid != null && fullJid.contains(", ")) {
            int indexOfSpaces = fullJid.indexOf(", ");
            String firstJid = fullJid.substring(0, indexOfSpaces);
            return new Jid(firstJid);
        } else {
            return new Jid(fullJid);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (Jid.class != o.getClass()) return false;

        final Jid jid = (Jid) o;
        return jid.hashCode() == this.hashCode();
    }

    @Override
    public int hashCode() {
        // Combines the three parts with factor 31; all three must be non-null, which the string
        // constructor ensures by using "" for a missing node or resource.
        int result = node.hashCode();
        result = 31 * result + domain.hashCode();
        result = 31 * result + resource.hashCode();
        return result;
    }

    /**
     * An empty resource makes fullJid equal bareJid and hasNoResource true.
     */
    public Jid toBareJid() {
        return withResource(this, "");
    }

    @Override
    public String toString() {
        return fullJid;
    }

    public static Jid withResource(final Jid jid, final String resource) {

        // A null Jid or null resource gives null rather than a Jid.
        if (jid == null) return null;
        if (resource == null) return null;
        return new Jid(jid.node, jid.domain, resource);
    }

    /**
     * The parts are joined to text and parsed, so they go through the same preparation and IDN
     * steps; an empty or null node or resource is left out, e.g. (null, "d", "r") becomes "d/r".
     */
    public static Jid create(final String node, final String domain, final String resource) {
        String jid = domain;
        if (node != null && !node.isEmpty()) {
            jid = node + "@" + jid;
        }
        if (resource != null && !resource.isEmpty()) {
            jid = jid + "/" + resource;
        }
        return new Jid(jid);
    }

    public boolean hasNoResource() {
        return resource.isEmpty();
    }

    public static void validate(final String input) throws InvalidJidException {
        // Counts "@" and "/" by deleting them and comparing lengths, e.g. "u@d/r/x" has one "@"
        // and two slashes.
        final int atCount = input.length() - input.replace("@", "").length();
        final int slashCount = input.length() - input.replace("/", "").length();

        // Rejects empty input and input longer than 1023 * 3 = 3069 characters.
        if (input.isEmpty() || input.length() > 1023 * 3) {
            throw new InvalidJidException("JID must be between 0 and 3071 characters");
        }

        // A leading "@" or "/" is rejected, and so is a trailing "@" when there is no slash, or a
        // trailing "/" with fewer than two slashes: "u@d/" fails, while "u@d/r/" passes because
        // its resource is "r/".
        if (input.startsWith("@") || (input.endsWith("@") && slashCount == 0) || input.startsWith("/") || (input.endsWith("/") && slashCount < 2)) {
            throw new InvalidJidException("JID contains an invalid character");
        }

        int indexOfNode = 0;
        int indexOfAt = input.indexOf("@");
        int indexOfSlash = input.indexOf("/");

        String node = "";
        // The node exists only when an "@" is present and, if there is a slash, comes before it;
        // in "d/r@x" the "@" belongs to the resource and the node stays empty.
        if (atCount == 0 || (atCount > 0 && indexOfSlash != -1 && indexOfAt > indexOfSlash)) {
            //node is missing
        } else {
            //node is present
            node = input.substring(0, indexOfAt);
            try {
                node = JidPrep.nodeprep(node);
            } catch (final StringprepException e) {
                throw new InvalidJidException("The STRINGPREP operation has failed for the given JID", e);
            }
            if (node.isEmpty()) {
                throw new InvalidJidException("JID part must be between 0 and 1023 characters");
            }
            if (node.length() > 1023) {
                throw new InvalidJidException("JID part must be between 0 and 1023 characters");
            }
            indexOfNode = indexOfAt + 1;
            node += "@";
        }

        String resource = "";
        String domain;
        if (slashCount > 0) {
            //there is a resource
            resource = input.substring(indexOfSlash + 1, input.length());
            try {
                resource = JidPrep.resourceprep(resource);
            } catch (final StringprepException e) {
                throw new InvalidJidException("The STRINGPREP operation has failed for the given JID", e);
            }
            if (resource.isEmpty()) {
                throw new InvalidJidException("JID part must be between 0 and 1023 characters");
            }
            if (resource.length() > 1023) {
                throw new InvalidJidException("JID part must be between 0 and 1023 characters");
            }

            domain = IDN.toUnicode(input.substring(indexOfNode, indexOfSlash), IDN.USE_STD3_ASCII_RULES);
            String fullJid = node + domain + "/" + resource;
        } else {
            //no resource
            domain = IDN.toUnicode(input.substring(indexOfNode, input.length()), IDN.USE_STD3_ASCII_RULES);
            String fullJid = node + domain;
        }

        String asciiDomain;
        // A trailing dot is dropped before ASCII conversion, so "u@d." checks the domain "d"; an
        // empty result after conversion is rejected.
        boolean endsWithDot = domain.endsWith(".");
        if (endsWithDot) {
            try {
                asciiDomain = IDN.toASCII(domain.substring(0, domain.length() - 1), IDN.USE_STD3_ASCII_RULES);
            } catch (final IllegalArgumentException e) {
                throw new InvalidJidException(e);
            }
        } else {
            try {
                asciiDomain = IDN.toASCII(domain, IDN.USE_STD3_ASCII_RULES);
            } catch (final IllegalArgumentException e) {
                throw new InvalidJidException(e);
            }
        }

        if (asciiDomain.isEmpty()) {
            throw new InvalidJidException("JID part must be between 0 and 1023 characters");
        }
        if (asciiDomain.length() > 1023) {
            throw new InvalidJidException("JID part must be between 0 and 1023 characters");
        }

    }

    public Jid(final String input) {
        final int atCount = input.length() - input.replace("@", "").length();
        final int slashCount = input.length() - input.replace("/", "").length();
        if (input.isEmpty() || input.length() > 1023 * 3) {
            // length is not enforced while parsing
        }

        if (input.startsWith("@") || (input.endsWith("@") && slashCount == 0) || input.startsWith("/") || (input.endsWith("/") && slashCount < 2)) {
            // invalid characters are not enforced while parsing
        }

        int indexOfNode = 0;
        int indexOfAt = input.indexOf("@");
        int indexOfSlash = input.indexOf("/");

        String node = "";
        // Same split as validate; with prepEnabled off, "User@d/Res" gives node "user" and
        // resource "res".
        if (atCount == 0 || (atCount > 0 && indexOfSlash != -1 && indexOfAt > indexOfSlash)) {
            //node is missing
            this.node = "";
        } else {
            //node is present
            node = input.substring(0, indexOfAt);
            try {
                this.node = prepEnabled ? JidPrep.nodeprep(node) : (node == null ? node : node.toLowerCase());
            } catch (final StringprepException e) {
                // a failed preparation is tolerated while parsing
                this.node = node;
            }
            if (this.node.isEmpty()) {
                // length is not enforced while parsing
            }
            if (this.node.length() > 1023) {
                // length is not enforced while parsing
            }
            indexOfNode = indexOfAt + 1;
            node += "@";
        }

        String resource = "";
        String domain;
        if (slashCount > 0) {
            //there is a resource
            resource = input.substring(indexOfSlash + 1, input.length());
            try {
                this.resource = prepEnabled ? JidPrep.resourceprep(resource) : (resource == null ? resource : resource.toLowerCase());
            } catch (final StringprepException e) {
                // a failed preparation is tolerated while parsing
                this.resource = resource;
            }
            if (this.resource.isEmpty()) {
                // length is not enforced while parsing
            }
            if (this.resource.length() > 1023) {
                // length is not enforced while parsing
            }

            domain = IDN.toUnicode(input.substring(indexOfNode, indexOfSlash), IDN.USE_STD3_ASCII_RULES);
            // bareJid and fullJid are built from the unprepared node and resource text and the
            // Unicode domain, so "User@d/Res" keeps fullJid "User@d/Res" while the node and
            // resource fields are lowercased.
            this.bareJid = node + domain;
            this.fullJid = this.bareJid + "/" + resource;
        } else {
            //no resource
            this.resource = "";
            domain = IDN.toUnicode(input.substring(indexOfNode, input.length()), IDN.USE_STD3_ASCII_RULES);
            this.bareJid = node + domain;
            this.fullJid = bareJid;
        }

        // A trailing dot is removed from the domain field but stays in bareJid and fullJid: "u@d."
        // gives domain "d" and bareJid "u@d.".
        boolean endsWithDot = domain.endsWith(".");
        if (endsWithDot) {
            try {
                this.domain = IDN.toASCII(domain.substring(0, domain.length() - 1), IDN.USE_STD3_ASCII_RULES);
            } catch (final IllegalArgumentException e) {
                // an invalid domain is tolerated while parsing
                this.domain = domain.substring(0, domain.length() - 1);
            }
        } else {
            try {
                this.domain = IDN.toASCII(domain, IDN.USE_STD3_ASCII_RULES);
            } catch (final IllegalArgumentException e) {
                // an invalid domain is tolerated while parsing
                this.domain = domain;
            }
        }
        if (this.domain.isEmpty()) {
            // length is not enforced while parsing
        }
        if (this.domain.length() > 1023) {
            // length is not enforced while parsing
        }

        // Aliases are filled last, once node, domain, resource, bareJid and fullJid are all set.
        aliases();
    }

    /**
     * from and fromString both go through parse, including its cut at ", ".
     */
    public static Jid from(String jid) {
        return parse(jid);
    }

    public static Jid fromString(String jid) {
        return parse(jid);
    }

    public static Jid fromParts(String node, String domain, String resource) {
        return create(node, domain, resource);
    }

    public static Jid of(String node, String domain, String resource) {
        return create(node, domain, resource);
    }

    /**
     * toBare and isBare delegate to toBareJid and hasNoResource.
     */
    public Jid toBare() {
        return toBareJid();
    }

    public boolean isBare() {
        return hasNoResource();
    }

    /**
     * The getters return the current field values, which may differ from bareJid and fullJid if a
     * field was changed after construction.
     */
    public String getUsername() {
        return node;
    }

    public String getDomain() {
        return domain;
    }

    public String getServer() {
        return domain;
    }

    public String getResource() {
        return resource;
    }

    public String getBareJid() {
        return bareJid;
    }

    public String asString() {
        return fullJid;
    }
}
