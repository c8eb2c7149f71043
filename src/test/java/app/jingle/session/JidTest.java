/*
 * Checks Jid parsing, building, comparison and validation. Without prep, the node and resource are
 * lower-cased while bare and value keep the written form; with Jid.prepEnabled set, the resource
 * keeps its case. validate either passes or throws InvalidJidException, whose cause tells a
 * stringprep failure apart from an invalid domain.
 */
package app.jingle.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.tordevia.swiss.securium.xmpp.jid.InvalidJidException;

import gnu.inet.encoding.StringprepException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JidTest {

    @After
    public void resetPrep() {
        // prepEnabled is static, so it is reset after each test to give the next one the no-prep
        // default.
        Jid.prepEnabled = false;
    }

    @Test
    public void parseWithoutPrepLowerCasesNodeAndResourceButKeepsTheWrittenForm() {
        Jid jid = Jid.parse("Bob@example.com/Phone");
        assertEquals("bob", jid.node);
        // node and localpart hold the same value.
        assertEquals("bob", jid.localpart);
        assertEquals("example.com", jid.getDomain());
        // The resource accessor also gives the lower-cased form.
        assertEquals("phone", jid.getResource());
        assertEquals("Bob@example.com", jid.bare);
        assertEquals("Bob@example.com/Phone", jid.value);
        assertFalse(jid.isBare());
    }

    @Test
    public void parseWithPrepRunsResourceprepWhichKeepsCase() {
        Jid.prepEnabled = true;
        Jid jid = Jid.parse("Bob@example.com/Phone");
        assertEquals("bob", jid.node);
        assertEquals("Phone", jid.resource);
    }

    @Test
    public void parseTakesTheFirstOfSeveralJids() {
        // Text after the comma is ignored; only the first JID is parsed.
        assertEquals("a@x/r", Jid.parse("a@x/r, b@y").fullJid);
    }

    @Test
    public void atAfterTheSlashBelongsToTheResource() {
        // The first slash ends the domain, so the @ after it belongs to the resource and the node
        // stays empty.
        Jid jid = Jid.fromString("b/c@d");
        assertEquals("", jid.node);
        assertEquals("b", jid.domain);
        assertEquals("c@d", jid.resource);
    }

    @Test
    public void trailingDotIsDroppedFromTheDomainOnly() {
        Jid jid = Jid.parse("a@example.com.");
        assertEquals("example.com", jid.domain);
        // bareJid keeps the trailing dot as written.
        assertEquals("a@example.com.", jid.bareJid);
    }

    @Test
    public void aDomainThatIdnRefusesIsKeptAsWritten() {
        // IDN conversion refuses an underscore host, so it is kept as written; a trailing dot is
        // still dropped.
        assertEquals("my_host", Jid.parse("a@my_host").domain);
        assertEquals("my_host", Jid.parse("a@my_host.").domain);
    }

    @Test
    public void createDropsTheAtForAnEmptyNode() {
        // With an empty node no @ is written, and a null resource leaves out the slash.
        assertEquals("x/r", Jid.create("", "x", "r").toString());
        assertEquals("n@x", Jid.of("n", "x", null).toString());
    }

    @Test
    public void bareAndWithResource() {
        Jid full = Jid.parse("a@x/r");
        Jid bare = full.toBare();
        assertTrue(bare.isBare());
        assertEquals("a@x", bare.fullJid);
        assertEquals("a@x/s", Jid.withResource(full, "s").fullJid);
        // withResource returns null when either the JID or the resource is null.
        assertNull(Jid.withResource(full, null));
        assertNull(Jid.withResource(null, "s"));
    }

    @Test
    public void equalityComparesTheParsedParts() {
        // Case differences vanish in the compared parts, so these two are equal; a Jid never
        // equals its own string form.
        assertEquals(Jid.parse("A@x/R"), Jid.parse("a@x/r"));
        assertNotEquals(Jid.parse("a@x/r"), Jid.parse("a@x/s"));
        assertNotEquals(Jid.parse("a@x/r"), "a@x/r");
    }

    @Test
    public void validateAcceptsWellFormedJids() throws InvalidJidException {
        Jid.validate("user@example.com");
        Jid.validate("example.com");
        // Both a trailing slash inside the resource and an @ after the slash are accepted.
        Jid.validate("a@b/c/");
        Jid.validate("a@b/c@d");
    }

    @Test
    public void validateRejectsBadShapes() {
        // Each shape lacks a required part: empty input, an empty node before @, an empty domain
        // after @, a leading slash, or an empty resource after the slash.
        for (String bad : new String[]{"", "@a", "a@", "/a", "a@b/", "a@/r"}) {
            try {
                Jid.validate(bad);
                fail("accepted " + bad);
            } catch (InvalidJidException expected) {
            }
        }
    }

    @Test
    public void validateReportsAFailedStringprep() {
        try {
            // The space in the node fails stringprep, which is reported as the cause.
            Jid.validate("a b@example.com");
            fail();
        } catch (InvalidJidException e) {
            assertTrue(e.getCause() instanceof StringprepException);
        }
    }

    @Test
    public void validateRejectsAnInvalidDomain() {
        try {
            // Unlike parse, which keeps such a domain as written, validate rejects the underscore
            // host with an IllegalArgumentException as the cause.
            Jid.validate("a@exa_mple.com");
            fail();
        } catch (InvalidJidException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }
}
