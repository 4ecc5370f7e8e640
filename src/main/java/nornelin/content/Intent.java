/*
 * Minimal intent abstraction that exposes only the action string it carries.
 */
package nornelin.content;

public interface Intent {
    String getAction();
}
