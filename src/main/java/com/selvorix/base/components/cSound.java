/*
 * Plays the system key-click effects for taps and long taps through AudioManager. Nothing plays
 * when the context or the audio service is missing, and the system's sound-effect setting decides
 * whether anything is heard.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.media.AudioManager;

/**
 * Key sounds of the touch lists.
 */
public final class cSound {

    private cSound() {}

    public static void playTap(Context context) {
        play(context, AudioManager.FX_KEY_CLICK);
    }

    public static void playLongTap(Context context) {
        play(context, AudioManager.FX_KEYPRESS_STANDARD);
    }

    private static void play(Context context, int effect) {
        if (context == null) return;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) audio.playSoundEffect(effect);
    }
}
