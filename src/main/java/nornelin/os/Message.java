/*
 * An empty class with no fields or methods.
 */
package nornelin.os;

public class Message {
}
