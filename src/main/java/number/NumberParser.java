/*
 * Parses trimmed text as an int and returns a fixed fallback on any failure.
 */
package number;

/**
 * Whole-number parsing with a fallback.
 */
public class NumberParser {

    /**
     * The fallback for text that is not a number: 10, the default of the one caller
     * (ConvertLimiter.getLimitTimes, uses per day).
     */
    private static final int DEFAULT = 10;

    public static int parseInt(String text) {
        try {
            // Null text throws inside the try, so null, empty, decimal and out-of-range text all
            // give 10, while " 7 " gives 7.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return DEFAULT;
        }
    }
}
