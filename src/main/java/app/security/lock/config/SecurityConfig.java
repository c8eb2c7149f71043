package app.security.lock.config;

/**
 * How the lock screen looks: resource ids set by the application, 0 where it sets none (the
 * default lock layout, no logo or icon change, no tint).
 */
public class SecurityConfig {
    /** Colour of the status bar while the lock screen shows. */
    public int colorResId;
    /** Text naming the app, e.g. in the turn-on dialog. */
    public int titleResId;
    public int iconResId;
    public int logoResId;
    /**
     * A resource id like the others; 0 sets none.
     */
    public int fingerprintIconResId;
    /** Layout to inflate instead of the default lock layout. */
    public int layoutResId;
    /** Colour tints of the password field and the unlock button. */
    public int passwordInputTint;
    /**
     * A colour resource id, not a colour value; 0 means no tint.
     */
    public int unlockButtonTint;
}
