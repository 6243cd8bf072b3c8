package com.dalmevan.android.healthy.chronometer;

import android.content.Context;
import android.content.Intent;

import com.dalmevan.android.healthy.chronometer.MusicPlayer.PlaybackManager;

/**
 * Process-wide state of the music player, as the controls show it, and the commands that go to
 * MusicService as intents.
 */
public class MediaController
{
    /**
     * NOT_PLAYING: nothing chosen yet or playback is off; STOPPED: paused.
     */
    public enum StateMedia
    {
        NOT_PLAYING, PLAYING, STOPPED
    }

    private static MediaController INSTANCE = null;
    Context context;
    private StateMedia stateMedia = StateMedia.NOT_PLAYING;

    private MediaController(){}

    public static MediaController getInstance(Context context)
    {
        if (INSTANCE == null)
        {
            INSTANCE = new MediaController();
        }
        INSTANCE.context = context;

        return INSTANCE;
    }

    public StateMedia getStateMedia()
    {
        return stateMedia;
    }

    public void setStateMedia(StateMedia stateMedia)
    {
        this.stateMedia = stateMedia;
    }

    public void playMusic(int playList)
    {
        context.startService(getCommandIntent(MusicService.COMMAND_PLAY).putExtra(MusicService.PLAY_LIST_INDEX, playList));
    }

    /**
     * Plays on where playback paused; with nothing chosen yet the playlist is -1, the first.
     */
    public void playMusic()
    {
        Intent intent = getCommandIntent(MusicService.COMMAND_PLAY)
                .putExtra(MusicService.PLAY_LIST_INDEX, PlaybackManager.currentPlayListIndex);
        if (PlaybackManager.currentSongIndex != -1)
        {
            intent.putExtra(MusicService.SONG_INDEX, PlaybackManager.currentSongIndex);
        }
        context.startService(intent);
    }

    public void pauseMusic()
    {
        context.startService(getCommandIntent(MusicService.COMMAND_PAUSE));
    }

    public void stopMusic()
    {
        context.startService(getCommandIntent(MusicService.COMMAND_OFF));
    }

    private Intent getCommandIntent(String command)
    {
        return new Intent(context, MusicService.class)
                .setAction(MusicService.ACTION_COMMAND)
                .putExtra(MusicService.COMMAND_NAME, command);
    }
}
