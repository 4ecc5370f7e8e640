/*
 * Interface with one method reporting whether the device appears rooted.
 */
package nornelin.security;

public interface RootDetection {

    boolean isRooted();
}
