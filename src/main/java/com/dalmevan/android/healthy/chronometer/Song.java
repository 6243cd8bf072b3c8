/*
 * Holds a song's MediaStore id, title and artist, which are set once by a constructor and only
 * read afterwards; the copy constructor takes all three values from another song.
 */
package com.dalmevan.android.healthy.chronometer;

/**
 * One song of the device's audio, known by its MediaStore id.
 */
public class Song
{
    private long id;
    private String title;
    private String artist;

    public Song(long id, String title, String artist)
    {
        this.id = id;
        this.title = title;
        this.artist = artist;
    }

    public Song(Song song)
    {
        this(song.id, song.title, song.artist);
    }

    public long getID()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getArtist()
    {
        return artist;
    }
}
