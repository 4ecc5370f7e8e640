/*
 * Lists the platforms that a content resolver can report as its platform.
 */
package nornelin.content;

public enum Platform {
    ANDROID,
    WINDOWS
}
