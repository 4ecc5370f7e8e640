/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi.data;

/** Version of one file on the reader. */
public class FileVersionInfo {
    public String version;
    public String verFlag;

    public FileVersionInfo(String version, String verFlag) {
        this.version = version;
        this.verFlag = verFlag;
    }
}
