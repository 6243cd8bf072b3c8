package com.dalmevan.android.healthy.chronometer;

/**
 * Told by PlaybackManager when a song starts, pauses or playback stops.
 */
public interface IMediaPlayerCommunicaton
{
    void onUpdatedPlayingSong(int playlistindex, int songindex);

    void onUpdatedPausedSong();

    void onUpdatedStopSong();
}
