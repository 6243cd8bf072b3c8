/*
 * Lists the device's audio tracks for picking songs, acting as the adapter behind a list view.
 * loadMusicFiles queries the media store and rebuilds songList. getView draws one row per song
 * with a checkbox, and checking or unchecking a row adds or removes that song in selectedSongs.
 * getSelectedSongs returns that live list. Selections persist across redraws because each new row
 * reads its checked state from selectedSongs.
 */
package com.dalmevan.android.healthy.chronometer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MusicProvider extends BaseAdapter {

    public static final String TAG = "MusicProvider";
    private ArrayList<Song> songList = new ArrayList<Song>();
    Context currentContext;
    private LayoutInflater inflater = null;
    /**
     * Shared by every getView call and overwritten for each row, so they point at the last row
     * drawn.
     */
    TextView textViewTitle;
    TextView textViewArtist;
    CheckBox checkBoxSelected;
    /**
     * Holds each picked song at most once, in the order picked.
     */
    List<Song> selectedSongs = new ArrayList<Song>();

    public MusicProvider(Context context)
    {
        currentContext = context;
        // The context must be an Activity or this cast throws.
        inflater = ((Activity)currentContext).getLayoutInflater();
    }

    @Override
    public int getCount() {
        return songList.size();
    }

    @Override
    public Object getItem(int i) {
        return songList.get(i);
    }

    public List<Song> getSelectedSongs()
    {
        return selectedSongs;
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {
        View rowView;

        // A new row is inflated on each call, so the recycled view argument is ignored.
        rowView = inflater.inflate(R.layout.song_item, null);
        textViewTitle = (TextView) rowView.findViewById(R.id.textViewTitle);
        textViewArtist = (TextView) rowView.findViewById(R.id.textViewArtist);
        checkBoxSelected = (CheckBox)rowView.findViewById(R.id.checkboxSelectedSong);

        // The position rides on the checkbox tag so the listener can find its song.
        checkBoxSelected.setTag(position);
        // A redrawn row shows whether its song is still selected.
        checkBoxSelected.setChecked(selectedSongs.contains(songList.get(position)));
        // Attached after setChecked, so restoring the saved state does not run this listener.
        checkBoxSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                int getPosition = (Integer) buttonView.getTag();
                Song selectedSong = songList.get(getPosition);
                if (isChecked)
                {
                    if (!selectedSongs.contains(selectedSong))
                    {
                        selectedSongs.add(selectedSong);
                    }
                }
                else
                {
                    if (selectedSongs.contains(selectedSong))
                    {
                        selectedSongs.remove(selectedSong);
                    }
                }
            }
        });

        textViewTitle.setText(songList.get(position).getTitle());
        textViewArtist.setText(songList.get(position).getArtist());

        return rowView;
    }

    public void loadMusicFiles()
    {
        Log.d(TAG,"loadMusicFiles begin");

        //retrieve song info
        songList.clear();
        ContentResolver musicResolver = currentContext.getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Null projection, selection and sort order fetch all columns of every external audio row
        // in the provider's default order.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
        // A null cursor or no rows leaves songList empty.
        if(musicCursor!=null && musicCursor.moveToFirst())
        {
            //get columns
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            //add songs to list
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                Log.d(TAG,"thisTitle es " + thisTitle);

                songList.add(new Song(thisId, thisTitle, thisArtist));
            }
            while (musicCursor.moveToNext());
        }
        // Closed whether or not rows were read. Observers are not notified, so a bound list view
        // shows the new songs only after notifyDataSetChanged.
        if (musicCursor != null)
        {
            musicCursor.close();
        }
        Log.d(TAG,"loadMusicFiles end");
    }
}
