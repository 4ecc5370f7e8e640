/*
 * Adapts the volume interface to the Android audio service, handling the music stream and mapping
 * the portable flag to the platform flag.
 */
package nornelin.media.android;

import android.content.Context;

import nornelin.media.AudioManager;

public class AndroidAudioManager implements AudioManager {

    private final android.media.AudioManager audioManager;

    public AndroidAudioManager(final Context context) {
        // The system service is looked up once here and reused by every call.
        this.audioManager = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public int getStreamVolume(final int streamMusic) {
        // Only the portable music stream is mapped, and any other stream id reads as volume 0.
        if (streamMusic == AudioManager.STREAM_MUSIC) {
            return this.audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
        } else {
            return 0;
        }
    }

    @Override
    public int getStreamMaxVolume(final int streamMusic) {
        // Unmapped streams report a maximum of 0, which matches the 0 returned by getStreamVolume
        // for them.
        if (streamMusic == AudioManager.STREAM_MUSIC) {
            return this.audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
        } else {
            return 0;
        }
    }

    @Override
    public void setStreamVolume(final int streamMusic, final int volume, final int flagShowUi) {
        if (streamMusic == AudioManager.STREAM_MUSIC) {
            // Bits other than FLAG_SHOW_UI are dropped. For example, flags 3 becomes the platform
            // show-UI flag, and flags 2 becomes 0.
            boolean showUi = (flagShowUi & AudioManager.FLAG_SHOW_UI) != 0;
            this.audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, volume, showUi ? android.media.AudioManager.FLAG_SHOW_UI : 0);
        }
    }
}
