package support.common.text.util;

/**
 * String joining for messages built from text and numbers.
 */
public final class StringConcat {
    private StringConcat() {
    }

    public static String concat(String text, int value) {
        // Plain Java concatenation: ("x", -3) gives "x-3", and a null text gives "null" followed
        // by the digits.
        return text + value;
    }
}
