package com.fenterio.terminal.roam.util;

import java.io.File;

/**
 * Utility class to help with file path operations
 *
 */
public class FilePathUtil {

    /**
     * Joins with backslashes: ("dir", "a.txt") gives "\dir\a.txt". A blank filename gives null,
     * and a blank path returns filename unchanged.
     */
    public static String joinPath(String path, String filename) {
        String result = null;
        if (filename == null || filename.trim().isEmpty()) {
            result = null;
        } else if (path == null || path.trim().isEmpty()) {
            result = filename;
        } else {
            String tempPath = path.trim();
            StringBuilder sb = new StringBuilder(32);
            if (!tempPath.startsWith("\\")) {
                sb.append("\\");
            }
            sb.append(tempPath);
            if (!tempPath.endsWith("\\")) {
                sb.append("\\");
            }
            sb.append(filename);
            result = sb.toString();
        }
        return result;
    }

    public static boolean fileExists(String fullFilename) {
        File f = new File(fullFilename);
        return f.exists();
    }

    public static String getFileExtension(String file) {
        // Without a dot in the last name, "" is returned. "a.b.txt" gives "txt", and null gives
        // an empty string.
        if (file == null || file.lastIndexOf(".") <= Math.max(file.lastIndexOf('\\'), file.lastIndexOf('/'))) {
            return "";
        }
        return file.substring(file.lastIndexOf(".") + 1);
    }
}
