// Stand-in for the class Flutter's tool generates into an app to register its Dart plugins
// (io.flutter.plugins). The one plugin set up here is Sentry, as a Dart crash-reporting plugin
// starts it on the Android side: from the DSN in the system property sentry.dsn (or the
// environment variable SENTRY_DSN); with neither, Sentry stays off.
package io.flutter.plugins;

import io.flutter.app.FlutterActivity;
import io.sentry.Sentry;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterActivity activity) {
        final String dsn = System.getProperty("sentry.dsn", System.getenv("SENTRY_DSN"));
        if (dsn == null || dsn.isEmpty())
            return;
        Sentry.init(options -> options.setDsn(dsn));
    }
}
