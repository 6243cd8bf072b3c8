/*
 * Robolectric tests of the music page. Playlists and songs are added through the menus and
 * dialogs, saved to the model's JSON file and read back after a simulated restart, and playlists
 * are played through MusicService while the controls follow. Each test begins with newProcess and
 * storage granted, and start opens the activity on page 3. The helpers drive menus, rows and
 * dialogs and idle the main looper after each step. Playback tests set up MusicService by hand and
 * feed it the started-service intents through deliver. ShadowMediaPlayer entries of 1000 ms let
 * songs end on simulated time.
 */
package com.dalmevan.android.healthy.chronometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevan.android.healthy.chronometer.MusicPlayer.PlaybackManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest
{
    ActivityController<Chronometer> controller;
    Chronometer activity;

    /**
     * The app's process-wide state starts anew, as in a new process.
     */
    static void newProcess() throws Exception
    {
        // The model singleton is cleared by reflection, so the next getInstance builds a new model
        // and data can only survive a restart through the saved file.
        Field model = MusicPlayerModel.class.getDeclaredField("INSTANCE");
        model.setAccessible(true);
        model.set(null, null);
        // The static indexes go back to -1, which MediaController.playMusic treats as no song
        // chosen.
        PlayListAdapter.currentPlayListItem = -1;
        PlaybackManager.currentPlayListIndex = -1;
        PlaybackManager.currentSongIndex = -1;
        // The MediaController singleton itself is kept; only its state is reset.
        MediaController.getInstance(RuntimeEnvironment.getApplication()).setStateMedia(MediaController.StateMedia.NOT_PLAYING);
    }

    @Before
    public void setUp() throws Exception
    {
        newProcess();
        // Granted before start, so the music page at index 3 exists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        start();
    }

    void start()
    {
        controller = Robolectric.buildActivity(Chronometer.class).setup();
        activity = controller.get();
        idle();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3);
        idle();
    }

    @After
    public void tearDown()
    {
        controller.pause().stop().destroy();
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void menu(int id)
    {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    boolean visible(int id)
    {
        return activity.applicationMenu.findItem(id).isVisible();
    }

    ListView list()
    {
        return activity.findViewById(R.id.listViewMusic);
    }

    View row(int position)
    {
        // Idles first so the list has laid out its rows; getChildAt counts visible rows, which
        // matches positions only while the list is not scrolled.
        idle();
        return list().getChildAt(position);
    }

    /**
     * The row as the list builds it again, when it is scrolled back or redrawn.
     */
    static View redrawn(ListView list, int position)
    {
        // Passing no recycled view forces a freshly built row, so a check that survives here is
        // held by the adapter rather than only by the old CheckBox.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Selects the row and deletes it from the menu.
     */
    void deleteRow(int position)
    {
        // Select mode comes first, because it shows the checkboxes.
        menu(R.id.menuitem_select_items);
        find(row(position), CheckBox.class).setChecked(true);
        menu(R.id.menuitem_delete);
    }

    static <T extends View> T find(View view, Class<T> type)
    {
        // Depth-first search: it returns the first view of the type, checking the view itself
        // before its children, and returns null when none matches.
        if (type.isInstance(view))
        {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    void addPlayList(String name)
    {
        menu(R.id.menuitem_playlist);
        // The latest dialog is the name prompt that the playlist menu item just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    String savedFile() throws Exception
    {
        // Reads the saved model file as text from the app's files directory.
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), MusicPlayerModel.JSON_FILE_NAME).toPath()));
    }

    @Test
    public void playlistsAreAddedDeletedSavedAndReadBack() throws Exception
    {
        // With no playlists, selecting items is not offered.
        assertTrue(visible(R.id.menuitem_playlist));
        assertFalse(visible(R.id.menuitem_select_items));
        addPlayList("Morning");
        addPlayList("Evening");
        assertEquals(2, list().getCount());
        assertTrue(visible(R.id.menuitem_select_items));

        // Cancel leaves both playlists in place and hides the checkboxes again.
        menu(R.id.menuitem_select_items);
        assertTrue(visible(R.id.menuitem_cancel));
        find(row(0), CheckBox.class).setChecked(true);
        assertTrue(visible(R.id.menuitem_delete));
        menu(R.id.menuitem_cancel);
        assertEquals(2, list().getCount());
        assertEquals(View.GONE, find(row(0), CheckBox.class).getVisibility());

        menu(R.id.menuitem_select_items);
        find(row(1), CheckBox.class).setChecked(true);
        // The check must survive a redraw of the row.
        assertTrue(find(redrawn(list(), 1), CheckBox.class).isChecked());
        menu(R.id.menuitem_delete);
        assertEquals(1, list().getCount());
        assertTrue(visible(R.id.menuitem_playlist));
        assertTrue(savedFile().contains("Morning"));
        assertFalse(savedFile().contains("Evening"));

        // Ending the activity and clearing the process state means the single remaining playlist
        // can only come from the file.
        tearDown();
        newProcess();
        start();
        assertEquals(1, list().getCount());
        assertEquals("Morning", ((TextView) row(0).findViewById(R.id.textViewPlayListName)).getText().toString());
    }

    /**
     * Picks the given songs of the device in SelectMusicActivity, ends it with the given button
     * and hands its result back to the app.
     */
    void pickSongs(int button, int... songs)
    {
        // The activity started for a result is the song picker; its intent is reused to build that
        // picker here.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<SelectMusicActivity> select = Robolectric.buildActivity(SelectMusicActivity.class, request).setup();
        idle();
        ListView songList = select.get().findViewById(R.id.listViewSongs);
        for (int song : songs)
        {
            find(songList.getChildAt(song), CheckBox.class).setChecked(true);
            assertTrue(find(redrawn(songList, song), CheckBox.class).isChecked());
        }
        select.get().findViewById(button).performClick();
        // Only the picker's result code is handed back, with null data.
        shadowOf(activity).receiveResult(request, shadowOf(select.get()).getResultCode(), null);
        idle();
    }

    /**
     * The device's MediaStore, holding four songs, the last without an artist.
     */
    public static class DeviceAudio extends ContentProvider
    {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            // Ids 11 to 14; "Four" has a null artist.
            MatrixCursor audio = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST});
            audio.addRow(new Object[]{11L, "One", "Ann"});
            audio.addRow(new Object[]{12L, "Two", "Bob"});
            audio.addRow(new Object[]{13L, "Three", "Cid"});
            audio.addRow(new Object[]{14L, "Four", null});
            return audio;
        }

        public boolean onCreate()
        {
            return true;
        }

        public String getType(Uri uri)
        {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        public int delete(Uri uri, String selection, String[] selectionArgs)
        {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
        {
            return 0;
        }
    }

    @Test
    public void songsPickedFromTheDeviceAreAddedOnceDeletedAndReadBack() throws Exception
    {
        // Registered under MediaStore's authority, so the app's audio queries reach DeviceAudio.
        Robolectric.setupContentProvider(DeviceAudio.class, MediaStore.AUTHORITY);
        addPlayList("Run");

        // Tapping a playlist's icon switches the page to that playlist's songs.
        row(0).findViewById(R.id.imageViewCheckSongs).performClick();
        assertEquals("Songs", ((TextView) activity.findViewById(R.id.textViewPlaylistTitle)).getText().toString());
        menu(R.id.menuitem_playlist);
        // Songs 0, 2 and 3 (One, Three, Four), then 1 and 2 (Two, Three), where Three is not added
        // twice, and the cancelled pick adds none. That leaves One, Three, Four, Two: 4 rows, with
        // Three at row 1.
        pickSongs(R.id.btnSelect, 0, 2, 3);
        menu(R.id.menuitem_playlist);
        pickSongs(R.id.btnSelect, 1, 2);
        menu(R.id.menuitem_playlist);
        pickSongs(R.id.btnCancel, 0);
        assertEquals(4, list().getCount());
        assertEquals("Three", ((TextView) row(1).findViewById(R.id.textViewTitle)).getText().toString());
        assertTrue(savedFile().contains("Two"));

        menu(R.id.menuitem_select_items);
        find(row(0), CheckBox.class).setChecked(true);
        assertTrue(find(redrawn(list(), 0), CheckBox.class).isChecked());
        assertTrue(visible(R.id.menuitem_delete));
        // Deleting One leaves Three, Four, Two, so after the restart row 1 is Four.
        menu(R.id.menuitem_delete);
        assertEquals(3, list().getCount());
        assertFalse(savedFile().contains("One"));

        // The back button returns from the song list to the playlists.
        activity.findViewById(R.id.imageButtonPlayListBack).performClick();
        assertEquals("Playlists", ((TextView) activity.findViewById(R.id.textViewPlaylistTitle)).getText().toString());

        tearDown();
        newProcess();
        start();
        row(0).findViewById(R.id.imageViewCheckSongs).performClick();
        assertEquals(3, list().getCount());
        assertEquals("Four", ((TextView) row(1).findViewById(R.id.textViewTitle)).getText().toString());
    }

    /**
     * Hands MusicService the intents sent to it, as Android would.
     */
    static void deliver(MusicService service)
    {
        Intent intent;
        // Drains every queued started-service intent in order, then idles so the UI updates run.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
        {
            // Called with flags 0 and startId 1 for every intent.
            service.onStartCommand(intent, 0, 1);
        }
        idle();
    }

    String control(int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int controlImage()
    {
        // The resource the play/pause image was created from tells whether it shows pause or play.
        return shadowOf(((ImageButton) activity.findViewById(R.id.play_pause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappedPlaylistPlaysItsSongsThroughTheServiceAndTheControlsFollow()
    {
        addPlayList("Run");
        String[] titles = {"Alpha", "Beta", "Gamma"};
        for (int i = 0; i < titles.length; i++)
        {
            // Songs with ids 21 to 23, each given a 1000 ms duration and a zero preparation delay.
            MusicPlayerModel.getInstance(activity).getPlayList(0).AddSong(new Song(21 + i, titles[i], "Artist " + i));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 21 + i)), new MediaInfo(1000, 0));
        }
        // The service is created directly, because Robolectric does not run the started intents
        // itself.
        MusicService service = Robolectric.setupService(MusicService.class);

        list().performItemClick(row(0), 0, 0);
        deliver(service);
        assertEquals("Alpha", control(R.id.title));
        assertEquals("Artist 0", control(R.id.artist));
        assertEquals("Run", control(R.id.extra_info));
        assertEquals(R.drawable.uamp_ic_pause_white_48dp, controlImage());

        // Alpha is 600 ms in when paused. Pause and resume happen without advancing the clock, so
        // 500 ms more (1100 ms in total) passes Alpha's 1000 ms end and reaches Beta. Each further
        // 1000 ms moves one song on, wrapping from Gamma back to Alpha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(R.id.play_pause).performClick();
        deliver(service);
        assertEquals(R.drawable.uamp_ic_play_arrow_white_48dp, controlImage());
        activity.findViewById(R.id.play_pause).performClick();
        deliver(service);
        assertEquals("Alpha", control(R.id.title));
        assertEquals(R.drawable.uamp_ic_pause_white_48dp, controlImage());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Beta", control(R.id.title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Gamma", control(R.id.title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Alpha", control(R.id.title));

        // Sends the off command straight to the service, after which the controls fall back to
        // their default texts and the play icon.
        service.onStartCommand(new Intent(activity, MusicService.class).setAction(MusicService.ACTION_COMMAND)
                .putExtra(MusicService.COMMAND_NAME, MusicService.COMMAND_OFF), 0, 1);
        assertEquals("Title", control(R.id.title));
        assertEquals("My playlist", control(R.id.extra_info));
        assertEquals(R.drawable.uamp_ic_play_arrow_white_48dp, controlImage());
    }

    @Test
    public void playlistsAndSongsRemovedWhilePlayingLeavePlaybackOnWhatRemains()
    {
        addPlayList("Run");
        addPlayList("Walk");
        MusicPlayerModel.getInstance(activity).getPlayList(1).AddSong(new Song(31, "Alpha", "Ann"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 31)), new MediaInfo(1000, 0));
        MusicService service = Robolectric.setupService(MusicService.class);
        // Plays Alpha, the only song of Walk, the second playlist.
        list().performItemClick(row(1), 1, 1);
        deliver(service);

        // The playlist before the playing one goes: the song plays on in its own playlist.
        deleteRow(0);
        // Passes Alpha's 1000 ms end; the controls still name Walk, even though Walk has moved
        // from index 1 to index 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("Walk", control(R.id.extra_info));
        row(0).findViewById(R.id.imageViewCheckSongs).performClick();
        assertEquals(1, list().getCount());

        // Its only song goes while it plays: when it ends, nothing plays next.
        deleteRow(0);
        // The emptied playlist gives nothing to play next once the song's 1000 ms are over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(-1, PlaybackManager.currentSongIndex);

        // The playing playlist goes: playback stops.
        activity.findViewById(R.id.imageButtonPlayListBack).performClick();
        // Walk is now row 0, and deleting it sends the stop that deliver hands to the service.
        deleteRow(0);
        deliver(service);
        assertEquals("Title", control(R.id.title));
        assertEquals(R.drawable.uamp_ic_play_arrow_white_48dp, controlImage());
    }
}
