/*
 * Runs music playback as a started Android service driven by intents, with no binding. onCreate
 * builds a PlaybackManager over the shared MusicPlayerModel and a LocalPlayback. onStartCommand
 * turns each ACTION_COMMAND intent into a play, pause or stop request on that manager, which
 * reports back through the PlaybackServiceCallback methods. A UI listener can be registered before
 * or after the service exists, because it is kept in a static field and handed to each new
 * manager.
 */
package com.dalmevan.android.healthy.chronometer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.dalmevan.android.healthy.chronometer.MusicPlayer.LocalPlayback;
import com.dalmevan.android.healthy.chronometer.MusicPlayer.PlaybackManager;

public class MusicService extends Service implements PlaybackManager.PlaybackServiceCallback
{
    // Log sign
    public static final String TAG = MusicService.class.getSimpleName();

    // Commands
    public static final String ACTION_COMMAND = "ACTION_COMMAND";
    /**
     * Intent extra carrying one of the three COMMAND values below.
     */
    public static final String COMMAND_NAME = "COMMAND_NAME";
    public static final String COMMAND_PLAY = "COMMAND_PLAY";
    public static final String COMMAND_PAUSE = "COMMAND_PAUSE";
    public static final String COMMAND_OFF = "COMMAND_OFF";
    /**
     * Int extras for play. A missing playlist index reads as -1, and a missing song index selects
     * the playlist-only request.
     */
    public static final String PLAY_LIST_INDEX = "PLAY_LIST_INDEX";
    public static final String SONG_INDEX = "SONG_INDEX";

    // References
    MusicPlayerModel mMusicPlayerModel;
    Context context;
    /**
     * Static so the static register methods can reach it. It is null until onCreate runs and
     * after onDestroy.
     */
    private static PlaybackManager mPlaybackManager;
    /**
     * Last registered UI listener, null after unregister.
     */
    private static IMediaPlayerCommunicaton mListener;



    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind, so all control goes through startService
        // intents.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        context = getApplicationContext();
        mMusicPlayerModel = MusicPlayerModel.getInstance(context);
        LocalPlayback playback = new LocalPlayback(this);
        mPlaybackManager = new PlaybackManager(this,mMusicPlayerModel,playback);
        // Hands over any listener registered before the service was created.
        mPlaybackManager.registerListener(mListener);

        Log.d(TAG,"Service Created");
    }

    /**
     * The listener is kept, so a service created later hands it to its PlaybackManager.
     */
    public static void registerImediaCommunicationListener(IMediaPlayerCommunicaton listener)
    {
        mListener = listener;
        if (mPlaybackManager != null)
        {
            mPlaybackManager.registerListener(listener);
        }
    }

    public static void unregisterIMediaCommunicationListener()
    {
        mListener = null;
        if (mPlaybackManager != null)
        {
            mPlaybackManager.unregisterListener();
        }
    }

    @Override
    public void onPlaybackStop()
    {
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    @Override
    public void onPlaybackStart()
    {
        // Starting itself keeps the service running on its own. The intent has no action, so
        // onStartCommand does nothing with it.
        startService(new Intent(getApplicationContext(), MusicService.class));
    }

    @Override
    public void onPlaybackStateUpdated(PlaybackStateCompat newState)
    {

    }

    @Override
    public void onNotificationRequired()
    {

    }

    /**
     * Service receiving the command order from the app to start, pause and stop playing.
     */
    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId)
    {
        // START_STICKY restarts can deliver a null intent, which is ignored.
        if (startIntent != null)
        {
            String action = startIntent.getAction();
            String command = startIntent.getStringExtra(COMMAND_NAME);
            if (action != null && action.equals(ACTION_COMMAND))
            {
                // Play
                if (command.equals(COMMAND_PLAY))
                {
                    int playListIndex = startIntent.getIntExtra(PLAY_LIST_INDEX,-1);
                    Log.d(TAG,"Gonna play " + playListIndex);
                    if (startIntent.hasExtra(SONG_INDEX))
                    {
                        // Picks the overload by whether a song index was sent.
                        mPlaybackManager.handlePlayRequest(playListIndex, startIntent.getIntExtra(SONG_INDEX, 0));
                    } else
                    {
                        mPlaybackManager.handlePlayRequest(playListIndex);
                    }
                }

                // Pause
                else if (command.equals(COMMAND_PAUSE))
                {
                    mPlaybackManager.handlePauseRequest();
                }

                // Off
                else if (command.equals(COMMAND_OFF))
                {
                    mPlaybackManager.handleStopRequest(null);
                }
            }
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the player.
        mPlaybackManager.handleStopRequest(null);
        // Cleared so the static register methods stop reaching a dead manager.
        mPlaybackManager = null;

        Log.d(TAG,"Destryo Service");
    }
}
