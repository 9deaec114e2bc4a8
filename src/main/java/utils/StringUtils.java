package utils;

/**
 * String checks.
 */
public class StringUtils {

    /**
     * True for null, "" or a string of only whitespace.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
