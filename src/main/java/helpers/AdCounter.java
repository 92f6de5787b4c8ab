/*
 * Static state shared across screens: two counters, two speak-record lists and a cache-copy flag
 * that starts true.
 */
package helpers;

import java.util.ArrayList;

/** State shared between screens. */
public class AdCounter {
    public static int count, clickCount;
    public static ArrayList<SpeakRecord> favorites = new ArrayList<>();
    public static ArrayList<SpeakRecord> records = new ArrayList<>();
    public static boolean copyToCache = true;
}
