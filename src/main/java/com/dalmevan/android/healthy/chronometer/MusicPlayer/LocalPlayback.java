/*
 * Holds at most one MediaPlayer, built fresh for each new song from MediaStore's external audio
 * URI, and reports state changes, completions and errors to the Callback. Together, mState and
 * mCurrentMusicId decide whether play resumes the song or starts over, and releasePlayer clears
 * both the player and the id. setCallback must come first, because every report reaches mCallback
 * without a null check.
 */
package com.dalmevan.android.healthy.chronometer.MusicPlayer;

import android.content.ContentUris;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

/**
 * Plays the device's songs with a MediaPlayer. Playing the paused song again resumes it where it
 * stopped.
 */
public class LocalPlayback implements Playback, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    public static final String TAG = "LocalPlayback";

    private final Context mContext;
    private MediaPlayer mMediaPlayer;
    private Callback mCallback;
    /**
     * Always one of PlaybackStateCompat's STATE_ values; it starts at STATE_NONE.
     */
    private int mState = PlaybackStateCompat.STATE_NONE;
    /**
     * -1 while no player holds a song; releasePlayer sets it back to -1.
     */
    private long mCurrentMusicId = -1;

    public LocalPlayback(Context context)
    {
        mContext = context;
    }

    @Override
    public void setCallback(Callback callback)
    {
        mCallback = callback;
    }

    @Override
    public int getState()
    {
        return mState;
    }

    @Override
    public void play(long musicId)
    {
        // Only the same id while paused resumes from the player's position. Any other case,
        // including the same id while playing, releases the player and starts the song from the
        // beginning.
        if (musicId == mCurrentMusicId && mState == PlaybackStateCompat.STATE_PAUSED)
        {
            mMediaPlayer.start();
            setState(PlaybackStateCompat.STATE_PLAYING);
            return;
        }
        releasePlayer();
        // Assigned after releasePlayer, because releasePlayer resets the id to -1.
        mCurrentMusicId = musicId;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        try
        {
            mMediaPlayer.setDataSource(mContext,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicId));
            // prepare is synchronous, so the calling thread waits until the song can start.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            setState(PlaybackStateCompat.STATE_PLAYING);
        } catch (Exception e)
        {
            Log.e(TAG, "Cannot play " + musicId, e);
            releasePlayer();
            setState(PlaybackStateCompat.STATE_ERROR);
            mCallback.onError(e.toString());
        }
    }

    @Override
    public void pause()
    {
        if (isPlaying())
        {
            mMediaPlayer.pause();
            setState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    @Override
    public void stop(boolean notifyListeners)
    {
        releasePlayer();
        // Set directly rather than through setState, so the callback hears about the stop only
        // when notifyListeners is true.
        mState = PlaybackStateCompat.STATE_STOPPED;
        if (notifyListeners)
        {
            mCallback.onPlaybackStatusChanged(mState);
        }
    }

    @Override
    public boolean isPlaying()
    {
        return mState == PlaybackStateCompat.STATE_PLAYING;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        // mState stays PLAYING here; choosing what comes next is left to the callback.
        mCallback.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
    {
        releasePlayer();
        setState(PlaybackStateCompat.STATE_ERROR);
        mCallback.onError("MediaPlayer error " + what + " (" + extra + ")");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion after it.
        return true;
    }

    private void setState(int state)
    {
        // The field is updated before the callback runs, so a callback that calls getState already
        // sees the new value.
        mState = state;
        mCallback.onPlaybackStatusChanged(state);
    }

    private void releasePlayer()
    {
        if (mMediaPlayer != null)
        {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mCurrentMusicId = -1;
    }
}
