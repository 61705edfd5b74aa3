/*
 * Receives progress and end events, set through AudioPlayer.setListener.
 */
package app.reader;

/**
 * Hears an AudioPlayer: the position of the clip playing, every tenth of a second, and its end.
 */
public interface AudioPlayerListener {
    void onPositionChanged(int msPosition);

    void onEnded();
}
