/*
 * Runs a polling loop on the main thread. play either seeks a file that is already loaded or
 * resets the player and prepares the new file asynchronously. onPrepared then starts playback, and
 * run re-posts itself every 100 ms until msEnd is reached, a pause or a stop. The preparing and
 * stopRequested flags keep pause, resume and stop consistent even when they arrive while
 * preparation is still under way. After release, a later play builds a new MediaPlayer.
 */
package app.reader;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one clip of a media overlay with MediaPlayer: loads the clip's file (a URL of the engine's
 * server or a path), seeks to msBegin, stops at msEnd and tells the listener the position while it
 * plays and when the clip has ended. A file already loaded is only seeked.
 */
public class AudioPlayer implements Runnable {
    private final Context context;
    /**
     * Bound to the main looper, so run and every onPositionChanged call happen on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private AudioPlayerListener listener;
    /**
     * The uri of the current data source. stop sets it to null, so the next play always loads the
     * file again.
     */
    private Uri loaded;
    private int msEnd;
    /**
     * True from prepareAsync until onPrepared. While it is set, the player cannot seek, pause or
     * start, so those paths check it first.
     */
    private boolean preparing;
    /**
     * Gates only the position reports. The check at msEnd still runs when this is false.
     */
    boolean running = true;
    /**
     * Set by stop. onPrepared, the completion listener and run all check it, so a stopped clip
     * neither starts nor reports its end.
     */
    boolean stopRequested;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public void setListener(AudioPlayerListener listener) {
        this.listener = listener;
    }

    public void play(Uri uri, final int msBegin, int msEnd) throws Exception {
        this.msEnd = msEnd;
        stopRequested = false;
        // Removes any pending poll before a new one is posted, so only one loop runs at a time.
        handler.removeCallbacks(this);
        // The file is loaded and prepared, so a seek is enough. For example, consecutive clips of
        // one audio file skip re-preparing.
        if (mediaPlayer != null && uri.equals(loaded) && !preparing) {
            mediaPlayer.seekTo(msBegin);
            mediaPlayer.start();
            handler.post(this);
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // A clip without an end, or ending with its file, ends when the file does.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    handler.removeCallbacks(AudioPlayer.this);
                    if (!stopRequested && listener != null) {
                        listener.onEnded();
                    }
                }
            });
        } else {
            // A used player must be reset before it can accept a new data source.
            mediaPlayer.reset();
        }
        loaded = uri;
        preparing = true;
        mediaPlayer.setDataSource(context, uri);
        // Set again on every load because the listener captures this call's msBegin.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                preparing = false;
                if (stopRequested) {
                    return;
                }
                mp.seekTo(msBegin);
                mp.start();
                handler.post(AudioPlayer.this);
            }
        });
        mediaPlayer.prepareAsync();
    }

    /**
     * Polls the position while the clip plays; at msEnd the clip is paused and the listener told.
     */
    public void run() {
        if (mediaPlayer == null || stopRequested || !mediaPlayer.isPlaying()) {
            return;
        }
        int position = mediaPlayer.getCurrentPosition();
        // An msEnd of 0 or less means the clip has no end of its own, so only the completion
        // listener ends it. With msEnd 5000, a poll at 5030 pauses the player and reports the end.
        if (msEnd > 0 && position >= msEnd) {
            mediaPlayer.pause();
            if (listener != null) {
                listener.onEnded();
            }
            return;
        }
        if (listener != null && running) {
            listener.onPositionChanged(position);
        }
        // A 100 ms delay gives ten position reports per second.
        handler.postDelayed(this, 100);
    }

    public void pause() {
        handler.removeCallbacks(this);
        // isPlaying is only asked once preparation has finished.
        if (mediaPlayer != null && !preparing && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (mediaPlayer != null && !preparing && !mediaPlayer.isPlaying()) {
            stopRequested = false;
            mediaPlayer.start();
            handler.post(this);
        }
    }

    public void stop() {
        stopRequested = true;
        handler.removeCallbacks(this);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        loaded = null;
        preparing = false;
    }

    public void release() {
        // stop runs first so the poll loop is removed and the player is reset before it is
        // released.
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isBusy() {
        return preparing;
    }
}
