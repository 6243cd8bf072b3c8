package com.dalmevan.android.healthy.chronometer.MusicPlayer;

/**
 * Plays one song at a time, known by its MediaStore id.
 */
public interface Playback
{
    void setCallback(Callback callback);

    /**
     * One of PlaybackStateCompat's STATE_ values.
     */
    int getState();

    void play(long musicId);

    void pause();

    void stop(boolean notifyListeners);

    boolean isPlaying();

    interface Callback
    {
        void onCompletion();

        void onPlaybackStatusChanged(int state);

        void onError(String error);

        void setCurrentMediaId(String mediaId);
    }
}
