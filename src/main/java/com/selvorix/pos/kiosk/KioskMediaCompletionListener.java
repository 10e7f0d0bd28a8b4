/*
 * Forwards each MediaPlayer playback-completion event to pKioskStory.onVideoCompletion with the
 * finished player; neither constructor keeps any state.
 */
package com.selvorix.pos.kiosk;

import android.media.MediaPlayer;

public final class KioskMediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public KioskMediaCompletionListener() {
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer it) {
        pKioskStory.onVideoCompletion(it);
    }

    public KioskMediaCompletionListener(int i) {
    }
}
