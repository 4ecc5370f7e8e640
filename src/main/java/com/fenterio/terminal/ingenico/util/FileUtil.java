/*
 * Static helpers for joining backslash-separated paths, testing whether a file exists, extracting
 * an extension, copying a stream into a temporary file and closing streams while ignoring close
 * failures. writeToTempFile closes its destination through closeOutputStream, which hands off to
 * closeQuietly, so the stream is closed whether the copy succeeds or throws.
 */
package com.fenterio.terminal.ingenico.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Returns null when path2 is null or blank, and path2 unchanged when path1 is blank. Otherwise
     * it trims path1, makes sure it starts and ends with a backslash, and appends path2 untrimmed.
     * For example, ("data", "a.txt") gives "\data\a.txt" and ("\data\", "a.txt") gives the same.
     */
    public static String joinPath(String path1, String path2) {

        String result = null;

        if (path2 != null && !path2.trim().isEmpty()) {

            if (path1 == null || path1.trim().isEmpty()) {
                result = path2;
            } else {
                final String trimmedPath1 = path1.trim();

                // 32 is only a starting capacity; the builder grows for longer paths.
                final StringBuilder pathBuilder = new StringBuilder(32);

                if (!trimmedPath1.startsWith("\\")) {
                    pathBuilder.append("\\");
                }

                pathBuilder.append(trimmedPath1);

                if (!trimmedPath1.endsWith("\\")) {
                    pathBuilder.append("\\");
                }

                pathBuilder.append(path2);

                result = pathBuilder.toString();
            }
        }
        return result;
    }

    /**
     * The path must not be null, because the File constructor throws NullPointerException on null.
     */
    public static boolean fileExists(String path) {

        File file = new File(path);

        return file.exists();
    }
    /**
     * Compares the last dot with the last separator of either kind, so a dot inside a directory
     * name is not treated as an extension. For example, "x/y.tar.gz" gives "gz" and "a.b\c" gives
     * "" (dot at 1, separator at 3). Null, no dot or a trailing dot all give "".
     */
    public static String getFileExtension(String path) {

        String extension = "";

        if (path != null) {

            final int extIndex = path.lastIndexOf(".");
            final int sepIndex = Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/'));

            if (extIndex > sepIndex) {
                extension = path.substring(extIndex + 1);
            }
        }
        return extension;
    }

    /**
     * Copies src into a new temporary file with prefix "resource" and returns that file. src is
     * read to its end but is not closed here, so the caller still owns it. On any IOException the
     * partly written file is deleted before the exception is rethrown.
     */
    public static File writeToTempFile(InputStream src, boolean deleteOnExit) throws IOException {
        File result = null;
        OutputStream dest = null;
        try {
            result = File.createTempFile("resource", null);
            dest = new FileOutputStream(result);
            if (deleteOnExit) {
                result.deleteOnExit();
            }

            final byte[] buffer = new byte[4096];
            int bytesRead = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((bytesRead = src.read(buffer)) > 0) {
                dest.write(buffer, 0, bytesRead);
            }
        } catch (IOException ioErr) {
            // result is non-null only if createTempFile succeeded, so there is nothing to delete
            // when creation itself failed.
            if (result != null) {//clean up
                result.delete();
            }
            throw ioErr;
        } finally {
            closeOutputStream(dest);
        }
        return result;
    }

    /**
     * Can safely handle a null input
     */
    public static void closeInputStream(final InputStream in) {
        FileUtil.closeQuietly(in);
    }

    /**
     * Can safely handle a null input
     */
    public static void closeOutputStream(final OutputStream out) {
        FileUtil.closeQuietly(out);
    }

    /**
     * Closes the specified Closeable if not null <br>
     * and ignores IOExceptions
     */
    private static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }
}
