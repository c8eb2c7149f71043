package m.a0;

/**
 * The app's static helpers, under the name that their callers use.
 */
public final class l_2 {
    private l_2() {
    }
}
