/*
 * Shows the songs of one PlayList given at construction, one row per song with an optional
 * selection checkbox. In selectable mode, checking rows collects songs in selectedSongs and
 * switches the hosting Chronometer's action bar. RemoveSelectedSongs then removes those songs from
 * the playlist, rewrites the model's file and leaves selectable mode.
 */
package com.dalmevan.android.healthy.chronometer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PlayListSongsAdapter extends BaseAdapter
{
    Context context;
    private LayoutInflater inflater = null;
    boolean areItemsSelectable = false;
    /**
     * Changes reach the saved file only if this is a playlist held by MusicPlayerModel, since
     * SavePlayList writes the model's lists.
     */
    private PlayList currentPlayList;
    List<Song> selectedSongs = new ArrayList<Song>();

    public PlayListSongsAdapter(Context context,PlayList playList)
    {
        this.context = context;
        this.currentPlayList = playList;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return currentPlayList.getSongCount();
    }

    @Override
    public Object getItem(int i)
    {
        return currentPlayList.getSong(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Uses the position as the id.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {
        // A new row per call, so the recycled view argument is ignored.
        View rowView = inflater.inflate(R.layout.song_item, null);

        Song song = currentPlayList.getSong(position);

        TextView textViewTitle = (TextView) rowView.findViewById(R.id.textViewTitle);
        TextView textViewArtist = (TextView) rowView.findViewById(R.id.textViewArtist);
        CheckBox checkBoxSelection = (CheckBox)rowView.findViewById(R.id.checkboxSelectedSong);

        if (areItemsSelectable)
        {
            checkBoxSelection.setVisibility(View.VISIBLE);
            // The position tag lets the listener find its song; it is set only in selectable mode.
            checkBoxSelection.setTag(position);
            // A redrawn row shows whether its song is still selected.
            checkBoxSelection.setChecked(selectedSongs.contains(song));

            // Attached after setChecked, so restoring the saved state does not run this listener.
            checkBoxSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    // Requires the context to be a Chronometer activity.
                    Chronometer chronometer = (Chronometer) context;
                    if (isChecked)
                    {
                        // Checking switches the action bar to the song select-items state;
                        // unchecking leaves it.
                        chronometer.setActionBarState(NavigationActionBarElementsListener.SONGS_SELECT_ITEMS);
                    }

                    int getPosition = (Integer) buttonView.getTag();
                    Song selectedSong = currentPlayList.getSong(getPosition);
                    if (isChecked) {
                        if (!selectedSongs.contains(selectedSong)) {
                            selectedSongs.add(selectedSong);
                        }
                    } else {
                        if (selectedSongs.contains(selectedSong)) {
                            selectedSongs.remove(selectedSong);
                        }
                    }
                }
            });
        }
        else
        {
            checkBoxSelection.setVisibility(View.GONE);
        }

        textViewTitle.setText(song.getTitle());
        textViewArtist.setText(song.getArtist());

        return rowView;
    }

    public void setSelectable(boolean isSelectable)
    {
        areItemsSelectable = isSelectable;
    }

    public void clearSelectedItems()
    {
        selectedSongs.clear();
    }

    public void RemoveSelectedSongs()
    {
        // selectedSongs keeps the removed songs until clearSelectedItems is called.
        currentPlayList.removeSongs(selectedSongs);
        MusicPlayerModel.getInstance(context).SavePlayList();
        // Leaving selectable mode hides the checkboxes on the redraw that follows.
        setSelectable(false);

        notifyDataSetChanged();
    }
}
