// Stand-in for Couchbase Lite's Android context (com.couchbase.lite.android.AndroidContext, shipped
// in an AAR whose natives cannot load on a JVM): the package's own JavaContext, rooted in the
// Android context's files folder, so the databases live under <filesDir>/cblite.
package com.couchbase.lite.android;

import com.couchbase.lite.JavaContext;

import java.io.File;

public class AndroidContext extends JavaContext {
    private final android.content.Context wrapped;

    public AndroidContext(android.content.Context context) {
        wrapped = context;
    }

    @Override
    public File getRootDirectory() {
        return wrapped.getFilesDir();
    }
}
