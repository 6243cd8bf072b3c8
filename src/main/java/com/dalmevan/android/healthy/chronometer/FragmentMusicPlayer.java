/*
 * Shows either the list of playlists or the songs of one playlist in a single ListView, swapping
 * the adapter according to currentDisplayState. Tapping a playlist starts it through the
 * MediaController singleton, and the view-songs callback switches to song mode for that playlist.
 * Commands from the hosting activity (add, select, delete, cancel) are routed on the same state to
 * the adapter on screen, and the action bar is switched back on the Chronometer activity. Songs
 * picked in SelectMusicActivity come back through onSongsReceived, which copies them into the
 * current playlist and saves the model.
 */
package com.dalmevan.android.healthy.chronometer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

public class FragmentMusicPlayer extends Fragment implements communicateToFragment
{
    public static final String TAG = "FragmentMusicPlayer ";
    public static final int STATE_PLAYLIST = 0;
    public static final int STATE_SONG = 1;

    /**
     * Decides which adapter every command method acts on, so it must be changed only through
     * setDisplayState, which also rebuilds the list.
     */
    int currentDisplayState = STATE_PLAYLIST;

    TextView textViewTitle;
    ImageButton imageButtonBack;

    ListView listViewMusic;

    PlayListAdapter listAdapter;
    /**
     * Static, so one reference is shared by every instance of this class; it is assigned only when
     * song mode is entered, and the song-mode branches below rely on that having happened.
     */
    public static PlayListSongsAdapter listSongsAdapter;

    public FragmentMusicPlayer()
    {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView FragmentMusicPlayer");

        View rootView = inflater.inflate(R.layout.layout_fragment_musicplaylist, container, false);

        textViewTitle = (TextView)rootView.findViewById(R.id.textViewPlaylistTitle);
        textViewTitle.setText(getString(R.string.playlists));

        imageButtonBack = (ImageButton)rootView.findViewById(R.id.imageButtonPlayListBack);
        imageButtonBack.setVisibility(View.INVISIBLE);
        imageButtonBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Going back rebuilds a fresh playlist adapter rather than reusing the earlier
                // one.
                setDisplayState(STATE_PLAYLIST);
            }
        });

        listViewMusic = (ListView)rootView.findViewById(R.id.listViewMusic);
        listViewMusic.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                Adapter adapter = adapterView.getAdapter();
                // Only rows of the playlist adapter react; taps in song mode fall through and do
                // nothing.
                if(adapter instanceof PlayListAdapter)
                {
                    // Only start a playlist when the player isn't playing
                    if(MediaController.getInstance(getActivity()).getStateMedia() != MediaController.StateMedia.PLAYING)
                    {
                        PlayListAdapter playListAdapter = (PlayListAdapter) adapter;
                        // Marks the tapped row as current and redraws it before playback starts.
                        playListAdapter.setCurrentPlayList(position);
                        playListAdapter.notifyDataSetChanged();

                        playMusicPlayer(position);
                    }
                }
            }
        });

        // Must run after the three views are looked up, because setAdapter writes to all of them.
        setDisplayState(STATE_PLAYLIST);

        return rootView;
    }

    private void playMusicPlayer(int playlist)
    {
        MediaController.getInstance(getActivity()).playMusic(playlist);
    }

    /**
     * Each call builds a new adapter, even when the state does not change.
     */
    private void setDisplayState(int state)
    {
        currentDisplayState = state;
        setAdapter();
    }

    private void setAdapter()
    {
        switch(currentDisplayState)
        {
            case STATE_PLAYLIST:
            {
                textViewTitle.setText(getString(R.string.playlists));
                imageButtonBack.setVisibility(View.INVISIBLE);

                // A fresh adapter replaces the previous one each time this state is entered.
                listAdapter = new PlayListAdapter(getActivity());

                listAdapter.setListener(new PlayListAdapter.onSelectedViewSong()
                {
                    @Override
                    public void onViewSongs(int positionPlayList)
                    {
                        // The current playlist is set before switching state because the song
                        // branch reads listAdapter.getCurrentPlayList() to build its adapter.
                        listAdapter.setCurrentPlayList(positionPlayList);
                        setDisplayState(STATE_SONG);
                    }
                });
                listViewMusic.setAdapter(listAdapter);

            }break;

            case STATE_SONG:
            {
                textViewTitle.setText(getString(R.string.songs));
                imageButtonBack.setVisibility(View.VISIBLE);

                // Works only after playlist mode has created listAdapter; song mode is reached
                // only from its callback, so that holds.
                listSongsAdapter = new PlayListSongsAdapter(getActivity(), listAdapter.getCurrentPlayList());
                listViewMusic.setAdapter(listSongsAdapter);

            }break;
        }

    }

    /**
     * In playlist state this asks for a name. In song state it opens SelectMusicActivity through
     * the activity, so request code SelectMusicActivity.ACTIVITY_CODE comes back to the activity's
     * onActivityResult, not to this fragment.
     */
    @Override
    public void onCommandAddPlaylist()
    {
        switch(currentDisplayState)
        {
            case STATE_PLAYLIST:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(getString(R.string.play_list_message));

                // Set up the input
                final EditText input = new EditText(getActivity());
                // Specify the type of input expected
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

// Set up the buttons
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Leaves selection mode before adding, then the playlist action bar is
                        // restored to match.
                        listAdapter.setSelectable(false);

                        String playList = input.getText().toString();
                        // The typed text is passed on as is, including an empty name.
                        listAdapter.AddPlayList(playList);

                        Chronometer chronometer = (Chronometer) getActivity();
                        chronometer.setActionBarState(NavigationActionBarElementsListener.PLAY_LIST_ACTION_BAR);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel),   new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Cancelling leaves the playlists and the action bar untouched.
                        dialog.cancel();
                    }
                });

                builder.show();

            }break;

            case STATE_SONG:
            {
                Intent intent = new Intent(getActivity(), SelectMusicActivity.class);
                getActivity().startActivityForResult(intent, SelectMusicActivity.ACTIVITY_CODE);
            }break;
        }
    }

    @Override
    public void onCommandSelectItems()
    {
        switch(currentDisplayState)
        {
            case STATE_PLAYLIST:
            {
                // Turns on row selection and redraws so the rows show it; the action bar switches
                // to the selecting layout.
                listAdapter.setSelectable(true);
                listAdapter.notifyDataSetChanged();

                Chronometer chronometer = (Chronometer) getActivity();
                chronometer.setActionBarState(NavigationActionBarElementsListener.PLAY_LIST_SELECTING_ITEMS);

            }break;

            case STATE_SONG:
            {
                listSongsAdapter.setSelectable(true);
                listSongsAdapter.notifyDataSetChanged();

                Chronometer chronometer = (Chronometer) getActivity();
                chronometer.setActionBarState(NavigationActionBarElementsListener.SONGS_SELECTING_ITEMS);
            }break;
        }

    }

    @Override
    public void onCommandDeleteItems()
    {
        switch(currentDisplayState)
        {
            case STATE_PLAYLIST:
            {
                // Removes whatever rows were selected; the action bar is not changed here.
                listAdapter.RemoveSelectedPlayLists();
            }break;

            case STATE_SONG:
            {
                listSongsAdapter.RemoveSelectedSongs();
            }break;
        }
    }

    @Override
    public void onCommandCopyItems()
    {

    }

    /**
     * Leaves selection mode in whichever list is shown, drops the selection and restores that
     * mode's normal action bar.
     */
    @Override
    public void onCommandCancel()
    {
        switch(currentDisplayState)
        {
            case STATE_PLAYLIST:
            {
                listAdapter.setSelectable(false);
                listAdapter.notifyDataSetChanged();
                listAdapter.clearSelectedItems();

                Chronometer chronometer = (Chronometer) getActivity();
                chronometer.setActionBarState(NavigationActionBarElementsListener.PLAY_LIST_ACTION_BAR);

            }break;

            case STATE_SONG:
            {
                listSongsAdapter.setSelectable(false);
                listSongsAdapter.notifyDataSetChanged();
                listSongsAdapter.clearSelectedItems();

                Chronometer chronometer = (Chronometer) getActivity();
                chronometer.setActionBarState(NavigationActionBarElementsListener.PLAY_LIST_SONGS);
            }break;
        }
    }

    /**
     * Does nothing when no selection was stored. Each chosen song is copied through the Song copy
     * constructor before being added to the playlist currently open, then the whole model is saved
     * and the song list redrawn, e.g. three picked songs give three new entries and one save.
     */
    public void onSongsReceived()
    {
        if(SelectMusicActivity.selectedSongs != null)
        {
            for (int i=0; i< SelectMusicActivity.selectedSongs.size(); i++)
            {
                Song copySong = SelectMusicActivity.selectedSongs.get(i);
                Song song = new Song(copySong);

                listAdapter.getCurrentPlayList().AddSong(song);
            }

            MusicPlayerModel.getInstance(getContext()).SavePlayList();
            listSongsAdapter.notifyDataSetChanged();
        }
    }
}
