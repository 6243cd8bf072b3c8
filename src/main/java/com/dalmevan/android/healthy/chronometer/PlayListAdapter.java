/*
 * Shows the model's playlists in a list, reading count, items and rows straight from the
 * MusicPlayerModel singleton, which the constructor loads. In selectable mode each row shows a
 * checkbox whose changes fill selectedPlayLists and switch the hosting Chronometer's action bar;
 * otherwise the checkbox is hidden. The static currentPlayListItem marks the highlighted playlist
 * across all adapter instances. setCurrentPlayList keeps that playlist's selected flag in step so
 * its row shows an animated equalizer. Removal keeps currentPlayListItem and PlaybackManager's
 * playlist index pointing at the same playlists.
 */
package com.dalmevan.android.healthy.chronometer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevan.android.healthy.chronometer.MusicPlayer.PlaybackManager;

import java.util.ArrayList;
import java.util.List;

public class PlayListAdapter extends BaseAdapter
{
    onSelectedViewSong listenerOnSelectedViewSong;
    public static final String TAG = PlayListAdapter.class.getSimpleName();
    Context context;
    private LayoutInflater inflater = null;
    /**
     * Position of the highlighted playlist in the model, or -1 for none; static, so shared by
     * every adapter.
     */
    static int currentPlayListItem = -1;
    boolean areItemsSelectable = false;
    /**
     * Checked playlists, each at most once. The list outlives redraws and is emptied only by
     * clearSelectedItems.
     */
    List<PlayList> selectedPlayLists = new ArrayList<PlayList>();

    public interface onSelectedViewSong
    {
        void onViewSongs(int index);
    }

    public PlayListAdapter(Context context)
    {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Loads only on the first call per process; later adapters reuse the list already in
        // memory.
        MusicPlayerModel.getInstance(context).loadPlayList();
    }

    /**
     * Takes effect on the next redraw, when getView shows or hides the checkboxes.
     */
    public void setSelectable(boolean isSelectable)
    {
        areItemsSelectable = isSelectable;

    }

    public void setListener(onSelectedViewSong listener)
    {
        listenerOnSelectedViewSong = listener;
    }

    @Override
    public int getCount()
    {
        return MusicPlayerModel.getInstance(context).getPlayListCount();
    }

    @Override
    public Object getItem(int i)
    {
        return MusicPlayerModel.getInstance(context).getPlayList(i);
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
        // A fresh holder and row are made on each call, so the recycled view argument is ignored.
        final PlaylistHolder holder = new PlaylistHolder();
        View rowView = inflater.inflate(R.layout.playlist_item, null);

        PlayList playList = MusicPlayerModel.getInstance(context).getPlayList(position);

        holder.checkBoxSelected = (CheckBox)rowView.findViewById(R.id.checkboxSelectedPlayList);
        holder.checkBoxSelected.setTag(position);

        if (areItemsSelectable)
        {
            holder.checkBoxSelected.setVisibility(View.VISIBLE);
            // A redrawn row shows whether its playlist is still selected.
            holder.checkBoxSelected.setChecked(selectedPlayLists.contains(playList));

            holder.checkBoxSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    // The cast requires the adapter's context to be a Chronometer activity.
                    Chronometer chronometer = (Chronometer) context;
                    if (isChecked) {
                        // Checking any row switches the action bar to the select-items state;
                        // unchecking leaves the state as is.
                        chronometer.setActionBarState(NavigationActionBarElementsListener.PLAY_LIST_SELECT_ITEMS);
                    }

                    int getPosition = (Integer) buttonView.getTag();
                    PlayList selectedPlayList = MusicPlayerModel.getInstance(context).getPlayList(getPosition);
                    if (isChecked) {
                        if (!selectedPlayLists.contains(selectedPlayList)) {
                            selectedPlayLists.add(selectedPlayList);
                        }
                    } else {
                        if (selectedPlayLists.contains(selectedPlayList)) {
                            selectedPlayLists.remove(selectedPlayList);
                        }
                    }
                }
            });
        }
        else
        {
            holder.checkBoxSelected.setVisibility(View.GONE);
        }

        holder.imageViewPlaying = (ImageView) rowView.findViewById(R.id.imageViewPlayList);
        // The selected flag set by setCurrentPlayList picks the animated icon; other rows get the
        // still equalizer in the same tint.
        if (playList.isSelected())
        {
            {
                // The drawable is cast to AnimationDrawable, so this resource must be an animation
                // list.
                AnimationDrawable animation = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ic_equalizer_white_36dp);
                DrawableCompat.setTintList(animation, ColorStateList.valueOf(context.getResources().getColor(R.color.media_item_icon_playing)));
                holder.imageViewPlaying.setImageDrawable(animation);
                holder.imageViewPlaying.setVisibility(View.VISIBLE);

                animation.start();
            }
        }
        else
        {
            {
                Drawable playDrawable = ContextCompat.getDrawable(context, R.drawable.ic_equalizer1_white_36dp);
                DrawableCompat.setTintList(playDrawable, ColorStateList.valueOf(context.getResources().getColor(R.color.media_item_icon_playing)));
                holder.imageViewPlaying.setImageDrawable(playDrawable);
                holder.imageViewPlaying.setVisibility(View.VISIBLE);
            }
        }

        holder.textViewPlayListName = (TextView) rowView.findViewById(R.id.textViewPlayListName);
        holder.textViewPlayListName.setText(playList.getName());

        // The click handler reports the row's position, not a playlist index.
        holder.imageViewGoToSongs = (ImageView)rowView.findViewById(R.id.imageViewCheckSongs);
        holder.imageViewGoToSongs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.d(TAG, "Selected Go to Songs");
                if(listenerOnSelectedViewSong != null)
                {
                    listenerOnSelectedViewSong.onViewSongs(position);
                }
            }
        });
        return rowView;
    }

    public void AddPlayList(String name)
    {
        MusicPlayerModel.getInstance(context).AddPlayList(name);
        // The model has already saved the file; this redraws the list with the new row.
        notifyDataSetChanged();
    }

    public void RemoveSelectedPlayLists()
    {
        // Removes by object. selectedPlayLists is left as is, and clearSelectedItems empties it.
        // The current and the playing positions follow their playlists; a removed one is -1, and
        // a removed playing playlist stops.
        MusicPlayerModel model = MusicPlayerModel.getInstance(context);
        // Playlists are captured before removal because positions shift after it.
        PlayList current = currentPlayListItem != -1 ? model.getPlayList(currentPlayListItem) : null;
        PlayList playing = PlaybackManager.currentPlayListIndex != -1 ? model.getPlayList(PlaybackManager.currentPlayListIndex) : null;
        model.removePlayListItems(selectedPlayLists);
        // Example: with playlists A, B, C, current at 2 and A removed, C moves to 1, so current
        // becomes 1. Had A been playing, its index becomes -1 and music stops.
        currentPlayListItem = model.indexOf(current);
        PlaybackManager.currentPlayListIndex = model.indexOf(playing);
        if (playing != null && PlaybackManager.currentPlayListIndex == -1)
        {
            PlaybackManager.currentSongIndex = -1;
            MediaController.getInstance(context).stopMusic();
        }
        notifyDataSetChanged();
    }

    public void setCurrentPlayList(int index)
    {
        // Clears the old flag first so only the new current playlist draws as playing.
        if (currentPlayListItem != -1)
        {
            MusicPlayerModel.getInstance(context).getPlayList(currentPlayListItem).setSelected(false);
        }

        currentPlayListItem = index;
        // index must be a valid position, or get throws.
        MusicPlayerModel.getInstance(context).getPlayList(currentPlayListItem).setSelected(true);
    }

    public PlayList getCurrentPlayList()
    {
        // Needs a current playlist; with -1 the get throws.
        return MusicPlayerModel.getInstance(context).getPlayList(currentPlayListItem);

    }
    public void clearSelectedItems()
    {
        // Only forgets the picks; rows show unchecked on their next redraw.
        selectedPlayLists.clear();
    }
}
