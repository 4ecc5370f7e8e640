/*
 * Thin wrapper over Sentry for tagging the user and capturing exceptions and messages. The
 * message-and-trace overload wraps a foreign stack trace in a new Exception so it is sent as one.
 * close does nothing.
 */
package com.galdanex.kasa.services;

import io.sentry.Sentry;
import io.sentry.protocol.User;

public class CrashService {
    public void identify(String username) {
        User user = new User();
        user.setUsername(username);
        Sentry.setUser(user);
    }

    public void report(Exception exception) {
        Sentry.captureException(exception);
    }

    public void report(String message, StackTraceElement[] stackTrace) {
        Exception exception = new Exception(message);
        exception.setStackTrace(stackTrace);
        report(exception);
    }

    public void log(String message) {
        Sentry.captureMessage(message);
    }

    public void close() {
    }
}
