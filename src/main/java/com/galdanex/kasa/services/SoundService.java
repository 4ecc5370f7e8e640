/*
 * Plays short tones through an Android ToneGenerator on the music stream at full volume, with a
 * different tone and length for beeps, alerts, notifications and errors. On devices whose build
 * fingerprint contains "generic" no generator is created, and every call is silent.
 */
package com.galdanex.kasa.services;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;

public class SoundService {

  private Context _context;
  private ToneGenerator _toneGenerator;

  public SoundService(Context context) {
    _context = context;

    if (!isEmulator()) {
      _toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
    }
  }

  public void beep(int count) {
    // Counts other than 0, 1 and 2 play nothing.
    switch (count) {
      case 0:
        play(24, 200);
        break;
      case 1:
        play(44, 200);
        break;
      case 2:
        play(90, 100);
        break;
    }
  }

  public void alert() {
    play(86, 1000);
  }

  public void notification() {
    play(45, 1000);
  }

  public void error() {
    play(97, 1000);
  }

  private void play(int toneCode, int durationMs) {
    if (_toneGenerator != null)
      _toneGenerator.startTone(toneCode, durationMs);
  }

  private boolean isEmulator() {
    return Build.FINGERPRINT.contains("generic");
  }
}
