/*
 * Volume control interface with its own stream and flag constants, which implementations translate
 * to platform values.
 */
package nornelin.media;

public interface AudioManager {

    public static final int FLAG_SHOW_UI = 1;
    public static final int STREAM_MUSIC = 2;

    /**
     * The action is built from this interface's qualified name plus ".AUDIO_BECOMING_NOISY", so
     * renaming or moving the interface changes it.
     */
    public static final String ACTION_AUDIO_BECOMING_NOISY = String.format("%s.AUDIO_BECOMING_NOISY", AudioManager.class.getName());

    int getStreamVolume(final int streamMusic);

    int getStreamMaxVolume(final int streamMusic);

    void setStreamVolume(final int streamMusic, final int volume, final int flagShowUi);

}
