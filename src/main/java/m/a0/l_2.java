package m.a0;

/**
 * The app's static helpers, under the name that their callers use.
 */
public final class l_2 {
    private l_2() {
    }

    /** The shared date format of the Room date converter (DateFormats), created on first use. */
    public static java.text.SimpleDateFormat d_4;

    /** This device's name as sent with token requests: maker and model. */
    public static String e() {
        String model = android.os.Build.MODEL;
        String maker = android.os.Build.MANUFACTURER;
        if (model == null) {
            return maker;
        }
        return maker == null || model.startsWith(maker) ? model : maker + " " + model;
    }
}
