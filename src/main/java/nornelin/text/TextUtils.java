package nornelin.text;

/**
 * Declares no members; used only as a type.
 */
public interface TextUtils {

}
