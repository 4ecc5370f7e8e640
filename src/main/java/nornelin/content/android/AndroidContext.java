/*
 * Wraps an Android context and hands out Android-backed content resolver and audio manager
 * wrappers, building a new wrapper on every call. getContext exposes the wrapped native context to
 * Android-specific code.
 */
package nornelin.content.android;

import nornelin.content.ContentResolver;
import nornelin.content.Context;
import nornelin.media.AudioManager;
import nornelin.media.android.AndroidAudioManager;

public class AndroidContext implements Context {

    private final android.content.Context context;

    public AndroidContext(android.content.Context context) {
        this.context = context;
    }

    public ContentResolver getContentResolver() {
        // A null native context yields a null resolver instead of an exception.
        if(this.context == null) {
            return null;
        }

        return new AndroidContentResolver(this.context.getContentResolver());
    }

    @Override
    public AudioManager getAudioManager() {
        return new AndroidAudioManager(context);
    }

    public android.content.Context getContext() {
        return this.context;
    }
}
