/*
 * Gives the port of a hardware connection, as a string.
 */
package nornelin.hardware;

public interface Connection {
    String getPort();
}
