/*
 * Joins the strings as given, adding no dot: "a" and ".txt" give "a.txt".
 */
package util;

public class FileNameUtils {

    public static String concat(String base, String ext) {
        return base + ext;
    }
}
