/*
 * Loads resource bundles from .properties files decoded as UTF-8, for a ResourceBundle.getBundle
 * lookup that uses this control. For each candidate locale, newBundle turns the base name and
 * locale into a resource path. On reload it opens that path through the supplied loader with
 * caching off, and otherwise through the class loader of LocalizedStrings. It returns null when
 * nothing is found, so the lookup moves on to the next candidate locale.
 */
package com.fenterio.commerce;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

class PropertiesBundleControl extends ResourceBundle.Control {

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
            throws IllegalAccessException, InstantiationException, IOException {
        // E.g. base name com.x.strings with locale fr_FR becomes com/x/strings_fr_FR.properties;
        // the format argument is not consulted, so each format asked for yields the same
        // properties lookup.
        String bundleName = toBundleName(baseName, locale);
        String resourceName = toResourceName(bundleName, "properties");
        ResourceBundle bundle = null;
        InputStream stream = null;
        if (reload) {
            URL url = loader.getResource(resourceName);
            if (url != null) {
                URLConnection connection = url.openConnection();
                if (connection != null) {
                    // Disable caching to get fresh data for
                    // reloading.
                    connection.setUseCaches(false);
                    stream = connection.getInputStream();
                }
            }
        } else {
            stream = LocalizedStrings.class.getClassLoader().getResourceAsStream(resourceName);
        }
        if (stream != null) {
            try {
                // Read the properties file as UTF-8.
                bundle = new PropertyResourceBundle(new InputStreamReader(stream, "UTF-8"));
            } finally {
                stream.close();
            }
        }
        return bundle;
    }
}
