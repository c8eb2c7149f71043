/*
 * Checks how a conference bookmark is identified and shown. Equality depends on the jid attribute
 * alone, whether the jid came from the constructor or from setAttribute. A trailing slash on the
 * jid is stripped, which leaves a bare jid.
 */
package app.otr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.jingle.session.Jid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConferenceTest {

    @Test
    public void identifiedByItsJidAttributeOnly() {
        Conference room = new Conference(Jid.parse("room@muc.example.com"));
        room.setAttribute("name", "Team");
        Conference same = new Conference();
        same.setAttribute("jid", "room@muc.example.com");
        // The name attribute set on room does not count, so two conferences with the same jid are
        // equal.
        assertTrue(room.equals(same));
        // Two conferences that have no jid attribute are not equal to each other.
        assertFalse(new Conference().equals(new Conference()));
        assertEquals("Team", room.getName());
        // The element text lists jid before name, in the order the attributes were set here.
        assertEquals("<conference jid=\"room@muc.example.com\" name=\"Team\"/>", room.toString());
    }

    @Test
    public void jidDropsATrailingSlash() {
        Conference room = new Conference();
        // Before any jid attribute is set, getJid returns null.
        assertNull(room.getJid());
        room.setAttribute("jid", "room@muc.example.com/");
        assertEquals("room@muc.example.com", room.getJid().fullJid);
        assertTrue(room.getJid().isBare());
    }
}
