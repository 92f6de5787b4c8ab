/*
 * Sorts files newest first by modification time; files with equal times fall back to name order.
 */
package sorting;

import java.io.File;
import java.util.Comparator;

public class FileComparators {

    /** Newest first, then by name. */
    public static final Comparator<File> DEFAULT = (a, b) -> a.lastModified() != b.lastModified()
            ? Long.compare(b.lastModified(), a.lastModified()) : a.getName().compareTo(b.getName());
}
