/*
 * Orders Language objects by name using String's case-sensitive natural order.
 */
package base;

import java.util.Comparator;

import helpers.Language;

/** Orders languages by their name. */
public class LanguageComparator implements Comparator<Language> {

    @Override
    public int compare(Language a, Language b) {
        return a.name.compareTo(b.name);
    }
}
