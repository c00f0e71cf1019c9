package com.selnoto.android.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * The player is static, so every instance shares one MediaPlayer and a new play replaces the
 * previous one.
 */
public class AudioPlayer {

    private Context context;
    private static MediaPlayer player;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when the file is null or missing.
     */
    public void play(File voice, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (voice != null && voice.exists()) {
            Uri uri = Uri.fromFile(voice);
            // MediaPlayer.create already prepares the player, so the prepare call below can throw
            // IllegalStateException, which is logged. If create returns null, nothing is played.
            stop();
            player = MediaPlayer.create(context, uri);
            if (player == null) {
                return;
            }
            try {
                player.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            player.start();
            player.setOnCompletionListener(onCompletionListener);
        }
    }

    public void resume() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }


    /**
     * Stops and releases the player, whether it is playing, paused or finished.
     */
    public void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

}
