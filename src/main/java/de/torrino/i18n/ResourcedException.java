package de.torrino.i18n;

import java.util.Locale;

/**
 * An exception whose message is a tag that is localized when it is shown.
 */
public class ResourcedException extends Exception {
    /**
     * Creates a new {@link ResourcedException}.
     *
     * @param tag the message tag, looked up through {@link I18n}
     */
    public ResourcedException(String tag) {
        super(tag);
    }

    /**
     * Returns the message in the given locale.
     *
     * @param locale the preferred {@link Locale}
     * @return the localized message
     */
    public String getMessage(Locale locale) {
        return I18n.getString(getMessage(), locale);
    }
}
