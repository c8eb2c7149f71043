package securitycode.sdk.core.impl.ui.listener;

/**
 * What the security code pages tell the activity that hosts them.
 */
public interface SecurityCodeOptionsListener {

    /** The current code was confirmed to change it: show the change page. */
    void showChangeSecurityCodePage();

    /** The current code was confirmed to turn it off. */
    void onTurnOffRequested();

    /** A new code and its hint were entered and checked. */
    void onSecurityCodeChanged(String password, String hint);
}
