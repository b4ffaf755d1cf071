package bm;

/**
 * String checks of the photo picker screens.
 */
public class StrUtil {
    /** true for null and "" */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
