/*
 * Checks how AccountKey matches a product, user and domain, and that a product id is required to
 * build one.
 */
package app.account.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AccountKeyTest {

    @Test
    public void keyWithoutDomainMatchesAnyDomainOfItsProductAndUser() {
        AccountKey key = new AccountKey("acme", "alice@acme.example", null, "Alice");
        // A username given as an address keeps only the part before the at sign.
        assertEquals("alice", key.username);
        assertTrue(key.matches("acme", "alice", "one.example"));
        assertTrue(key.matches("acme", "alice", null));
        assertFalse(key.matches("other", "alice", null));
        assertFalse(key.matches("acme", "bob", null));
    }

    @Test
    public void keyWithDomainMatchesItsDomainOrItsCombinedName() {
        AccountKey key = new AccountKey("acme", "alice", "acme.example", "Alice");
        assertTrue(key.matches("acme", "alice", "acme.example"));
        assertFalse(key.matches("acme", "alice", "other.example"));
        // The combined form user_at_domain matches on the domain inside the name, even when the
        // domain argument differs.
        assertTrue(key.matches("acme", "alice_at_acme.example", "other.example"));
        assertFalse(key.matches("other", "alice_at_acme.example", null));
    }

    /**
     * Building a key with a null product id must throw.
     */
    @Test(expected = RuntimeException.class)
    public void productIdIsRequired() {
        new AccountKey(null, "alice", null, "Alice");
    }
}
