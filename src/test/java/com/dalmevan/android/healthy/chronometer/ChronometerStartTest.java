/*
 * Robolectric tests that start the Chronometer activity and check its pages, permission prompts
 * and music service. start builds and sets up the activity, then idles the main looper so that
 * posted work has finished. tearDown moves the same controller through pause, stop and destroy
 * after each test. The tests cover three pages and a storage prompt without read permission, and a
 * fourth music page once storage is granted beforehand or at the prompt. They also check that
 * recreating the activity ends the old ticking thread.
 */
package com.dalmevan.android.healthy.chronometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChronometerStartTest
{
    /**
     * Kept in a field so that tearDown ends the same activity the test started.
     */
    private ActivityController<Chronometer> controller;

    private Chronometer start()
    {
        controller = Robolectric.buildActivity(Chronometer.class).setup();
        // Runs work the activity posted during setup, so the checks see the finished layout.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @After
    public void tearDown()
    {
        controller.pause().stop().destroy();
    }

    @Test
    public void startsWithTimerPagesControlsAndAdButNoMusicWithoutStorage()
    {
        Chronometer activity = start();
        ViewPager pager = activity.findViewById(R.id.pager);

        // Without storage permission the pager holds three pages, and the last permission request
        // asks for READ_EXTERNAL_STORAGE.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Lap", pager.getAdapter().getPageTitle(0));
        assertEquals("Runner mode", pager.getAdapter().getPageTitle(2));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("00:00:00.00", ((TextView) activity.findViewById(R.id.TextViewDisplayTimeLap)).getText().toString());
        assertEquals("Title", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, ((AdView) activity.findViewById(R.id.adView)).getVisibility());
        // MusicService is started and the activity's connection is bound even when there is no
        // music page.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().anyMatch(
                intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(MusicService.class.getName())));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()
                .contains(activity.mServiceConn));
    }

    @Test
    public void recreatingEndsTheOldTickingThread() throws Exception
    {
        start();
        // Captured before recreate, because recreating replaces the static Chronometer.thread with
        // a new one.
        Thread ticking = Chronometer.thread;
        controller.recreate();
        // Waits at most one second for the old thread to finish.
        ticking.join(1000);
        assertFalse(ticking.isAlive());
        assertTrue(Chronometer.thread.isAlive());
    }

    @Test
    public void grantedStorageAddsTheMusicPageAndSettingsAnswers()
    {
        // Granted before start, so the fourth page exists from the first layout onward.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Chronometer activity = start();
        ViewPager pager = activity.findViewById(R.id.pager);

        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Music", pager.getAdapter().getPageTitle(3));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_settings));
        assertEquals("Settings selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantingAtThePromptAddsTheMusicPage()
    {
        Chronometer activity = start();
        ViewPager pager = activity.findViewById(R.id.pager);

        // Answers the prompt by hand with the activity's request code, as if the user had granted
        // the permission.
        activity.onRequestPermissionsResult(Chronometer.MY_REQUEST_READ_EXTERNAL_STORAGE_PERMISSION,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Moving to index 3 only succeeds if the fourth page was added after the answer.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Playlists", ((TextView) activity.findViewById(R.id.textViewPlaylistTitle)).getText().toString());
    }
}
