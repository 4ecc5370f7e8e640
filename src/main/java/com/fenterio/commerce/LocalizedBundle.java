package com.fenterio.commerce;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Container class for a ResourceBundle and its corresponding Locale.
 */
class LocalizedBundle {
    private final Locale locale;
    private final ResourceBundle bundle;

    /**
     * @param locale The Locale of the resource.
     * @param bundle The ResourceBundle.
     */
    public LocalizedBundle(final Locale locale, final ResourceBundle bundle) {
        this.locale = locale;
        this.bundle = bundle;
    }

    /**
     * @return The Locale.
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Gets the localized string from a key.
     * @param key The key.
     * @return The String.
     */
    public String getMessage(final String key) {
        return bundle.getString(key);
    }
}
