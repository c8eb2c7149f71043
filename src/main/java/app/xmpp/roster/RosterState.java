/*
 * Holds connection flags for roster handling and reports a roster fetch as needed while the
 * ALREADY_FETCHED_ROSTER preference is unset or false.
 */
package app.xmpp.roster;

import app.settings2.SettingsHolder;

public class RosterState
{
    public boolean connected;

    public boolean sending;

    public boolean ready;


    public RosterState()
    {

    }

    public boolean needsRosterFetch()
    {
        return !SettingsHolder.getGlobalInstance().prefs.getBoolean("ALREADY_FETCHED_ROSTER", false);
    }

    public boolean isSending() {
        return this.sending;
    }
}
