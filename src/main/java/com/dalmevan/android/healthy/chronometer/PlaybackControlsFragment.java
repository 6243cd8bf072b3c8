/*
 * Shows a play/pause button with the current song's title, artist and playlist name. The player
 * state lives in the shared MediaController, not in the fragment. The button reads that state to
 * choose between pause and play, and setControlMusicView reads it to pick the icon and, when
 * nothing plays, placeholder texts. While resumed, the fragment is registered with MusicService as
 * an IMediaPlayerCommunicaton, and each callback stores the new state in MediaController before
 * redrawing, so the redraw sees it. A newly created view rebuilds itself from that state and
 * PlaybackManager's static indices.
 */
package com.dalmevan.android.healthy.chronometer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevan.android.healthy.chronometer.MusicPlayer.PlaybackManager;
import com.dalmevan.android.healthy.chronometer.utils.LogHelper;

/**
 * Shows the play/pause control and the current song of the music player.
 */
public class PlaybackControlsFragment extends Fragment implements IMediaPlayerCommunicaton {

    private static final String TAG = LogHelper.makeLogTag(PlaybackControlsFragment.class);



    private ImageButton mPlayPause;
    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mExtraInfo;
    private ImageView mAlbumArt;
    private String mArtUrl;


    /**
     * Decides by the stored state rather than by the icon shown: PLAYING pauses, while STOPPED and
     * NOT_PLAYING both play.
     */
    private final View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {



        MediaController.StateMedia state = MediaController.getInstance(getContext()).getStateMedia();
        switch (state) {
                case PLAYING: // If playback is running, we pause.
                {
                    Log.d(TAG, "Trying to pause music");
                    MediaController.getInstance(getContext()).pauseMusic();
                    break;
                }
                case STOPPED: // If playback is paused, we play.
                {
                     Log.d(TAG, "Trying to play music");
                    MediaController.getInstance(getContext()).playMusic();
                    break;
                }
                case NOT_PLAYING: // If nothing is playing, we play.
                {
                    Log.d(TAG, "Not playing Trying to pause music");
                    MediaController.getInstance(getContext()).playMusic();
                    break;
                }
            }


        }
    };

    public PlaybackControlsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The views must be found before setTextsSong and setControlMusicView run, since both
        // write to them.
        View rootView = inflater.inflate(R.layout.fragment_playback_controls, container, false);
        mPlayPause = (ImageButton) rootView.findViewById(R.id.play_pause);
        mPlayPause.setEnabled(true);
        mPlayPause.setOnClickListener(mButtonListener);

        mTitle = (TextView) rootView.findViewById(R.id.title);
        mSubtitle = (TextView) rootView.findViewById(R.id.artist);
        mExtraInfo =(TextView) rootView.findViewById(R.id.extra_info);
        mAlbumArt = (ImageView) rootView.findViewById(R.id.album_art);

        // Restores the texts and icon from the shared state, so a recreated view shows what is
        // playing or paused.
        setTextsSong();
        setControlMusicView();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogHelper.d(TAG, "fragment.onStart");

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The state is set first, so the setControlMusicView call at the end of setTextsSong shows the
     * pause icon.
     */
    @Override
    public void onUpdatedPlayingSong(int playlistindex, int songindex) {
        MediaController.getInstance(getContext()).setStateMedia(MediaController.StateMedia.PLAYING);
        setTextsSong(playlistindex,songindex);


    }

    @Override
    public void onUpdatedPausedSong() {
        MediaController.getInstance(getContext()).setStateMedia(MediaController.StateMedia.STOPPED);

        setControlMusicView();

    }

    @Override
    public void onUpdatedStopSong() {
        MediaController.getInstance(getContext()).setStateMedia(MediaController.StateMedia.NOT_PLAYING);

        setControlMusicView();

    }

    /**
     * Only PLAYING and STOPPED have a song to show; for NOT_PLAYING, setControlMusicView fills in
     * placeholders instead.
     */
    private void setTextsSong() {
        MediaController.StateMedia state = MediaController.getInstance(getContext()).getStateMedia();
        if (state == MediaController.StateMedia.PLAYING || state == MediaController.StateMedia.STOPPED) {
            setTextsSong(PlaybackManager.currentPlayListIndex, PlaybackManager.currentSongIndex);
        }
    }


    /**
     * Looks both the song and the playlist up in the model by index, so both indices must be
     * valid, and then refreshes the button.
     */
    private void setTextsSong(int playlistindex,int songindex) {
        Log.d(TAG, "!!!!!IS WORKING updating song...");
        Song song = MusicPlayerModel.getInstance(getActivity()).getPlayList(playlistindex).getSong(songindex);
        String listName = MusicPlayerModel.getInstance(getActivity()).getPlayList(playlistindex).getName();
        mTitle.setText(song.getTitle());
        mSubtitle.setText(song.getArtist());
        mExtraInfo.setText(listName); //TODO is listname good?

        setControlMusicView();
    }

    private Drawable mPauseDrawable = null;
    private Drawable mPlayDrawable = null;

    /**
     * Loads each icon once and keeps it; an attached activity is needed.
     */
    public void loadDrawables() {
        if (mPauseDrawable == null) {
            mPauseDrawable = ContextCompat.getDrawable(getActivity(),
                    R.drawable.uamp_ic_pause_white_48dp);
        }
        if (mPlayDrawable == null) {
            mPlayDrawable = ContextCompat.getDrawable(getActivity(),
                    R.drawable.uamp_ic_play_arrow_white_48dp);
        }
    }


    /**
     * Only NOT_PLAYING rewrites the texts, with placeholder strings; PLAYING and STOPPED keep the
     * song texts and just swap the icon.
     */
    private void setControlMusicView() {
        loadDrawables();
        MediaController.StateMedia state = MediaController.getInstance(getContext()).getStateMedia();
        switch (state) {
            case NOT_PLAYING:
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(mPlayDrawable);
                mTitle.setText(getString(R.string.title));
                mSubtitle.setText(getString(R.string.artist));
                mExtraInfo.setText(getString(R.string.my_playlist));
                Log.d(TAG, "musicview not playing");
                break;
            case PLAYING:
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(mPauseDrawable);
                Log.d(TAG, "playing");
                break;
            case STOPPED:
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(mPlayDrawable);
                Log.d(TAG, "musicview stoppe");
                break;
        }
    }




    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so callbacks reach this fragment only between onResume and onPause.
        MusicService.unregisterIMediaCommunicationListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        MusicService.registerImediaCommunicationListener(this);
    }
}
