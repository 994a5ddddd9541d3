/*
 * Identity function: compat returns its argument unchanged, null included.
 */
package text;

/**
 * Name as it goes into a usage stat. Names are reported unchanged.
 */
public class NameCompat {

    public static String compat(String name) {
        return name;
    }
}
