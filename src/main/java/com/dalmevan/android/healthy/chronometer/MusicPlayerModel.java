/*
 * Keeps the app's playlists in one shared in-memory list and mirrors that list to a JSON file in
 * the app's private files directory. getInstance hands out the single instance and swaps in the
 * caller's context on each call, and getFilePath uses that context to find the file. loadPlayList
 * fills the list from the file once per process; after that only in-memory changes count. Each add
 * or remove rewrites the whole file through SavePlayList and getPlayListJSON. The JSON holds a
 * Playlists array of objects with index, name and a Songs array of id, title and artist.
 */
package com.dalmevan.android.healthy.chronometer;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicPlayerModel
{
    /**
     * Created lazily by getInstance and never reset, so all callers share one list.
     */
    private static MusicPlayerModel INSTANCE = null;
    Context context;
    /**
     * Set once loadPlayList has run, even if reading or parsing failed, so later loads leave the
     * list untouched.
     */
    private boolean playListIsLoaded = false;
    public static final String TAG = "MusicPlayerModel";

    public static final String JSON_FILE_NAME = "PlayList.json";
    public static final String JSON_FIELD_PLAYLISTS = "Playlists";
    public static final String JSON_FIELD_PLAYLIST_INDEX = "index";
    public static final String JSON_FIELD_PLAYLIST_NAME = "name";
    public static final String JSON_FIELD_SONGS = "Songs";
    public static final String JSON_FIELD_SONG_ID = "id";
    public static final String JSON_FIELD_SONG_TITLE = "title";
    public static final String JSON_FIELD_SONG_ARTIST = "artist";

    private ArrayList<PlayList> playLists = new ArrayList<PlayList>();

    private MusicPlayerModel(){}

    public static MusicPlayerModel getInstance(Context context)
    {
        if (INSTANCE == null)
        {
            INSTANCE = new MusicPlayerModel();
        }
        // Replaced on every call, so file access uses whichever context asked last.
        INSTANCE.context = context;

        return INSTANCE;
    }

    public int getPlayListCount()
    {
        return playLists.size();
    }

    public PlayList getPlayList(int index)
    {
        // Throws IndexOutOfBoundsException for an index outside 0 to count minus 1.
        return playLists.get(index);
    }

    /**
     * -1 when the playlist is not in the model.
     */
    public int indexOf(PlayList playList)
    {
        return playLists.indexOf(playList);
    }

    public void AddPlayList(String name)
    {
        // The stored index is the count before adding: with two playlists the new one gets index
        // 2.
        PlayList playList = new PlayList(playLists.size(),name);
        playLists.add(playList);

        SavePlayList();
    }

    /**
     * PlayList does not override equals, so matching is by object identity. Items not in the model
     * are skipped, and the file is rewritten once after the loop.
     */
    public void removePlayListItems(List<PlayList> items)
    {
        for (int i = 0 ; i < items.size() ; i++)
        {
            PlayList item = items.get(i);
            if (playLists.contains(item))
            {
                playLists.remove(item);
            }
        }
        SavePlayList();
    }

    public void loadPlayList()
    {
        if (!playListIsLoaded)
        {
            playLists.clear();
            String jsonString = "";
            BufferedReader bufferedReader;
            FileReader file;

            File fileExists = new File(getFilePath());
            // Without the file, jsonString stays empty, fails to parse below and the list stays
            // empty.
            if (fileExists.exists())
            {
                Log.d(TAG,"Existe el archivo");

                try {
                    file = new FileReader(getFilePath());
                    bufferedReader = new BufferedReader(file);

                    String line;
                    while ((line = bufferedReader.readLine()) != null)
                    {
                        // readLine drops line breaks, which JSON parsing does not need.
                        jsonString += line;
                    }

                    Log.d(TAG, "Reading content " + jsonString);
                    bufferedReader.close();
                }
                catch(Exception ex)
                {
                    // A null string skips parsing entirely.
                    jsonString = null;
                }
            }

            if (jsonString != null)
            {
                try {

                    // Get Top Object;
                    JSONObject jObj = new JSONObject(jsonString);

                    // Get list playlist
                    JSONArray jArr = jObj.getJSONArray(JSON_FIELD_PLAYLISTS);
                    // Any parse error ends the loop silently, keeping the playlists already added.
                    for (int i=0; i < jArr.length(); i++)
                    {
                        JSONObject obj = jArr.getJSONObject(i);
                        int index = obj.getInt(JSON_FIELD_PLAYLIST_INDEX);
                        String name = obj.getString(JSON_FIELD_PLAYLIST_NAME);
                        // The saved index is restored as is, not recomputed from the position in
                        // the array.
                        PlayList playList = new PlayList(index,name);

                        // Get list of songs
                        JSONArray jsonArraySongs = obj.getJSONArray(JSON_FIELD_SONGS);
                        for (int s=0 ; s < jsonArraySongs.length() ; s++)
                        {
                            JSONObject jsonSong = jsonArraySongs.getJSONObject(s);
                            long id = jsonSong.getLong(JSON_FIELD_SONG_ID);
                            // A null title or artist is saved without its field, so it reads
                            // back as null.
                            String title = jsonSong.optString(JSON_FIELD_SONG_TITLE, null);
                            String artist = jsonSong.optString(JSON_FIELD_SONG_ARTIST, null);

                            Song song = new Song(id,title,artist);
                            // AddSong drops a song whose id is already in this playlist.
                            playList.AddSong(song);
                        }
                        playLists.add(playList);
                    }
                }
                catch(Exception ex)
                {

                }

            }
            playListIsLoaded = true;
        }
    }

    // Make a string and store it in the json file.
    public void SavePlayList()
    {
        String json = getPlayListJSON();
        Log.d(TAG,"Json is " + json);

        try {
            // FileWriter truncates the file on open, so the whole model is written each time; any
            // exception is swallowed.
            FileWriter fw = new FileWriter(getFilePath());
            BufferedWriter bw = new BufferedWriter(fw);

            bw.write(json);
            bw.close();
        }
        catch (Exception e) {}
    }

    private String getFilePath()
    {
        // Relies on context having been set by getInstance.
        return context.getFilesDir() + "/" + JSON_FILE_NAME;
    }

    public String getPlayListJSON()
    {
        // Stays null if building the JSON throws.
        String modelJsonData = null;

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArr = new JSONArray();

            // Playlists are written in list order, so loading rebuilds the same order.
            for (PlayList playlist :  playLists)
            {
                JSONObject pnObj = new JSONObject();
                pnObj.put(JSON_FIELD_PLAYLIST_INDEX, playlist.getIndex());
                pnObj.put(JSON_FIELD_PLAYLIST_NAME, playlist.getName());

                //create songs list
                JSONArray jsonArraySongs = new JSONArray();
                for (int i = 0 ; i < playlist.getSongCount() ; i++)
                {
                    Song song = playlist.getSong(i);
                    JSONObject jsonSong = new JSONObject();
                    jsonSong.put(JSON_FIELD_SONG_ID,song.getID());
                    jsonSong.put(JSON_FIELD_SONG_TITLE,song.getTitle());
                    jsonSong.put(JSON_FIELD_SONG_ARTIST,song.getArtist());

                    jsonArraySongs.put(jsonSong);
                }
                pnObj.put(JSON_FIELD_SONGS,jsonArraySongs);

                jsonArr.put(pnObj);
            }

            jsonObject.put(JSON_FIELD_PLAYLISTS , jsonArr);

            modelJsonData = jsonObject.toString();
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }
        return modelJsonData;
    }
}
