/*
 * Platform-neutral context that gives access to a content resolver and an audio manager.
 */
package nornelin.content;

import nornelin.media.AudioManager;

public interface Context {
    public ContentResolver getContentResolver();

    public AudioManager getAudioManager();
}
