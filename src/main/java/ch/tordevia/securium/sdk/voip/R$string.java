/*
 * Holds a single integer resource constant named app_name.
 */
package ch.tordevia.securium.sdk.voip;

public final class R$string {
    public static final int app_name = 2131886131;
}
