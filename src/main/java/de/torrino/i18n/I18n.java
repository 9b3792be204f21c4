package de.torrino.i18n;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up localized texts in the resource bundles that the application registers.
 */
public class I18n {
    /** The registered bundle base names, searched in the order added. */
    private static final List<String> BASES = new ArrayList<>();

    /**
     * Registers a resource bundle base name, for example {@code "my.app.resources.Texts"}.
     *
     * @param base the base name of a resource bundle
     */
    public static void addAppResourceBase(String base) {
        BASES.add(base);
    }

    /**
     * Returns the locale used when none is given.
     *
     * @return the default {@link Locale} of this VM
     */
    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    /**
     * Returns the text of a tag in the default locale.
     *
     * @param tag the key in the bundles
     * @return the text, or the tag itself if no bundle has it
     */
    public static String getString(String tag) {
        return getString(tag, getDefaultLocale());
    }

    /**
     * Returns the text of a tag in the given locale.
     *
     * @param tag    the key in the bundles
     * @param locale the preferred {@link Locale}
     * @return the text of the first bundle that has the tag, or the tag itself
     */
    public static String getString(String tag, Locale locale) {
        for (String base : BASES) {
            try {
                return ResourceBundle.getBundle(base, locale).getString(tag);
            } catch (MissingResourceException e) {
                // try the next bundle
            }
        }
        return tag;
    }
}
