/*
 * Holds one named playlist: its saved index, a selected flag used for highlighting, and its songs
 * in insertion order.
 */
package com.dalmevan.android.healthy.chronometer;

import java.util.ArrayList;
import java.util.List;

public class PlayList
{
    private String name;
    private int index;
    private boolean isSelected;
    private List<Song> theSongs = new ArrayList<Song>();

    public PlayList(int index,String name)
    {
        this.index = index;
        this.name = name;
        this.isSelected = false;
        theSongs.clear();
    }

    public String getName()
    {
        return name;
    }

    public int getIndex()
    {
        return index;
    }

    public void setSelected(boolean isSelected)
    {
        this.isSelected = isSelected;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    public Song getSong(int index)
    {
        return theSongs.get(index);
    }

    public int getSongCount()
    {
        return theSongs.size();
    }

    /**
     * A linear scan by id keeps ids unique: adding a song with id 7 when one with id 7 is present
     * does nothing.
     */
    public void AddSong(final Song song)
    {
        long indexToFind = song.getID();

        for (int i = 0 ; i < theSongs.size() ; i++)
        {
            if (indexToFind== theSongs.get(i).getID())
            {
                // Item already on the list
                return;
            }
        }
        theSongs.add(song);
    }

    /**
     * Unlike AddSong, matching here uses the list's equals check on Song rather than ids, and
     * songs not present are skipped.
     */
    public void removeSongs(List<Song> songs)
    {
        for (int i = 0 ; i < songs.size() ; i++)
        {
            Song song = songs.get(i);
            if (theSongs.contains(song))
            {
                theSongs.remove(song);
            }
        }
    }
}
