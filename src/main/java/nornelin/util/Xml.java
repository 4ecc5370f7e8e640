package nornelin.util;

/**
 * Declares no members; used only as a type.
 */
public class Xml {
}
