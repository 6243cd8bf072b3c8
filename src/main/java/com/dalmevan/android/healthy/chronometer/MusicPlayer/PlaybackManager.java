/*
 * Tracks which playlist and song are current, turns play, pause and stop requests into calls on a
 * Playback, and tells the service callback and any registered listener. The position lives in
 * static fields that other classes read directly, with -1 meaning none. Each play overload sets
 * those fields and then goes through handlePlayRequest(), which plays only when both indices are
 * set, while onCompletion advances the index and chains the next song.
 */
package com.dalmevan.android.healthy.chronometer.MusicPlayer;

import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.dalmevan.android.healthy.chronometer.IMediaPlayerCommunicaton;
import com.dalmevan.android.healthy.chronometer.MusicPlayerModel;

public class PlaybackManager implements Playback.Callback {

    public static final String TAG = "PlaybackManager";

    private MusicPlayerModel mMusicPlayerModel;
    private Playback mPlayback;
    private PlaybackServiceCallback mServiceCallback;
    /**
     * Holds one listener at a time: registering replaces it and unregistering clears it, so every
     * notification is null-checked.
     */
    IMediaPlayerCommunicaton callBackMediaPlayerCommunication;

    /**
     * Shared across instances and read from outside; -1 means no playlist, song or count yet.
     */
    public static int currentPlayListIndex = -1;
    public static int currentSongIndex = -1;
    public static int songCount = -1;


    public PlaybackManager(PlaybackServiceCallback serviceCallback, MusicPlayerModel musicPlayerModel,
                           Playback playback) {
        mMusicPlayerModel = musicPlayerModel;
        mServiceCallback = serviceCallback;
        mPlayback = playback;

        // Without this, the Playback's completion reports would not reach onCompletion to chain
        // the next song.
        mPlayback.setCallback(this);
    }

    public void registerListener(IMediaPlayerCommunicaton mediaplayerCommunication) {
        callBackMediaPlayerCommunication = mediaplayerCommunication;
    }

    public void unregisterListener() {
        callBackMediaPlayerCommunication = null;
    }



    @Override
    public void onCompletion() {
        // Advances and wraps to the start. With songCount 3, finishing index 2 plays index 0 next.
        // The count is read again, as songs may have been removed while this one played; with no
        // songs left, or no playlist, the index is -1 and nothing plays next.
        songCount = currentPlayListIndex != -1 ? mMusicPlayerModel.getPlayList(currentPlayListIndex).getSongCount() : 0;
        currentSongIndex++;
        if (currentSongIndex >= songCount) {
            currentSongIndex = songCount > 0 ? 0 : -1;
        }
        handlePlayRequest();
    }

    @Override
    public void onPlaybackStatusChanged(int state) {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void setCurrentMediaId(String mediaId) {

    }



    /**
     * The indices are kept, so a later handlePlayRequest() plays the same song again.
     */
    public void handleStopRequest(String withError) {
        Log.d(TAG, "handleStopRequest: mState=" + mPlayback.getState() + " error=" + withError);
        mPlayback.stop(true);
        mServiceCallback.onPlaybackStop();

        if (callBackMediaPlayerCommunication!= null) {
            callBackMediaPlayerCommunication.onUpdatedStopSong();
        }

    }


    /**
     * A value of -1 picks the first playlist, and with no playlists the method returns with
     * nothing changed. A playlist with 0 songs still becomes current, but its song index is -1, so
     * nothing plays.
     */
    public void handlePlayRequest(int playListIndex) {
        if (playListIndex == -1) {
            if (mMusicPlayerModel.getPlayListCount() > 0) {
                playListIndex = 0;
                Log.d(TAG, "Play the first playlist");
            } else {
                if (mMusicPlayerModel.getPlayListCount() == 0) {
                    return;
                }
            }
        }
        currentPlayListIndex = playListIndex;
        songCount = mMusicPlayerModel.getPlayList(currentPlayListIndex).getSongCount();
        if (songCount > 0) {
            currentSongIndex=0;
        } else {
            currentSongIndex = -1;
        }
        handlePlayRequest();
    }

    /**
     * An index past the end, such as 5 in a 4-song list, sets the song index to -1, so nothing
     * plays.
     */
    public void handlePlayRequest(int playListIndex, int SongIndex) {
        currentPlayListIndex = playListIndex;
        songCount = mMusicPlayerModel.getPlayList(currentPlayListIndex).getSongCount();
        if (SongIndex < songCount) {
            currentSongIndex = SongIndex;
        } else {
            currentSongIndex = -1;
        }
        handlePlayRequest();
    }

    /**
     * Looks the song ID up in the model at the current indices. The service hears of the start
     * before the Playback gets the ID.
     */
    public void handlePlayRequest() {
        Log.d(TAG, "handlePlayRequest: mState=" + mPlayback.getState());

        if (currentSongIndex != -1 && currentPlayListIndex != -1) {
            long musicId = mMusicPlayerModel.getPlayList(currentPlayListIndex).getSong(currentSongIndex).getID();
            mServiceCallback.onPlaybackStart();
            mPlayback.play(musicId);
            if (callBackMediaPlayerCommunication != null) {
                callBackMediaPlayerCommunication.onUpdatedPlayingSong(currentPlayListIndex, currentSongIndex);
            }
        }



    }

    /**
     * Does nothing unless playing. The service gets the same onPlaybackStop as for a stop, while
     * the listener is told it was a pause.
     */
    public void handlePauseRequest() {
        Log.d(TAG, "handlePauseRequest: mState=" + mPlayback.getState());
        if (mPlayback.isPlaying()) {
            mPlayback.pause();
            mServiceCallback.onPlaybackStop();

            if (callBackMediaPlayerCommunication != null) {
                callBackMediaPlayerCommunication.onUpdatedPausedSong();
            }

        }
    }


    public interface PlaybackServiceCallback {
        void onPlaybackStart();

        void onNotificationRequired();

        void onPlaybackStop();

        void onPlaybackStateUpdated(PlaybackStateCompat newState);
    }
}
