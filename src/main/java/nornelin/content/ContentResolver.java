/*
 * Exposes device identity and platform details: device ID, version string and platform kind.
 */
package nornelin.content;

public interface ContentResolver {
    public String getDeviceID();
    public String getPlatformVersion();
    public Platform getPlatform();
}
