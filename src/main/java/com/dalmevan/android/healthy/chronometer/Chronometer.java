/*
 * Hosts a pager of timer pages and a music playlist page, and drives all three timers from one
 * background thread that this activity runs itself. onCreate checks storage access, loads the
 * playlist, binds the in-app billing service, loads a banner ad, wires the toolbar and pager, then
 * starts the ticking thread and the music service. On each pass the thread advances the static
 * time fields of FragmentChronometer, FragmentRegressiveTimer and FragmentRunning and posts
 * formatted text back through each fragment's Instance. Toolbar item visibility follows an integer
 * state set through setActionBarState, which has no effect until onCreateOptionsMenu has stored
 * the menu.
 */
package com.dalmevan.android.healthy.chronometer;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.fitness.request.OnDataPointListener;

/**
 * Acts as the Runnable for its own timer thread and receives toolbar state changes as a
 * NavigationActionBarElementsListener.
 */
public class Chronometer extends AppCompatActivity implements Runnable, NavigationActionBarElementsListener
{
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MY_REQUEST_READ_EXTERNAL_STORAGE_PERMISSION = 4000;

    public static final String TAG = "FragmentActivity";
    /**
     * Divisors turn a millisecond count into units: ms/10 gives centiseconds, ms/1000 seconds,
     * ms/60000 minutes and ms/3600000 hours.
     */
    public static final int CENTISECONDS_DIVISOR = 10;
    public static final int SECONDS_DIVISOR = 1000;
    public static final int MINUTES_DIVISOR = 60000;
    public static final int HOURS_DIVISOR = 3600000;
    /**
     * Points to the most recently created activity, because onCreate assigns it first.
     */
    public static Chronometer Instance = null;
    /**
     * Read by FragmentItemsPagerAdapter.getCount, so it decides whether the pager shows 3 pages or
     * 4.
     */
    public static boolean isMusicPlayerAvailable = false;
    /**
     * Null until onCreateOptionsMenu runs; changeActionBar and the page listener do nothing to the
     * toolbar while it is null.
     */
    Menu applicationMenu;
    communicateToFragment listenerToFragment;
    private OnDataPointListener mListener;
    FragmentItemsPagerAdapter pagerAdapter;
    ViewPager mViewPager;
    /**
     * Index of the selected page, kept by the page listener; menu commands and activity results
     * act only when it equals 3.
     */
    int currentFragment = 0;
    /**
     * Replaced each time runThread is called, so it refers to the newest activity's thread.
     */
    public static Thread thread = null;
    /**
     * Store the Time Variables. TimeDisplay is written by both the lap chronometer and the running
     * mode, so it holds whichever of them ticked last.
     */
    public static String TimeDisplay = "00:00:00.00";
    /**
     * Written only by the regressive branch of run, so the regressive timer keeps its own text
     * apart from TimeDisplay.
     */
    public static String TimeDisplayRegressive = "00:00:00.00";
    /**
     * Volatile because onDestroy clears it on the UI thread while the timer thread reads it in its
     * loop condition.
     */
    private volatile boolean isRunningThread = false;
    /**
     * Volatile because onPause and onResume write it on the UI thread while the timer thread polls
     * it.
     */
    private volatile boolean isPaused = false;

    //Bind to IAB Service
    IInAppBillingService mService;
    /**
     * mService stays null until the bind completes and again after a disconnect.
     */
    ServiceConnection mServiceConn = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Stub.asInterface wraps the raw binder in a proxy that exposes the billing calls.
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Instance = this;

        // Runs before the pager adapter is built, so getCount already sees the permission result
        // known at this point.
        setAvailableStorage();

        //Initialize MusicPlayerModel - Load Playlist!
        MusicPlayerModel.getInstance(this).loadPlayList();

        isPaused = false;
        setContentView(R.layout.layout_chronometer_activity);

        // Setup services
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the Play Store package gives bindService the explicit target
        // that newer Android versions require.
        serviceIntent.setPackage("com.android.vending");
        // The bind completes asynchronously; mService is set later in onServiceConnected, not
        // here.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        //Setup AdMob app id
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        //Show banner with id value of "adView" in the layout
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Setup main toolbar action bar
        Toolbar theToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(theToolBar);
        getSupportActionBar();

        // The activity is passed as the context that the adapter uses to load page titles.
        pagerAdapter = new FragmentItemsPagerAdapter(getSupportFragmentManager(), this);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(pagerAdapter);
        // Pages 0-2 use ALL_INVISIBLE, which hides every item; page 3 uses PLAY_LIST_ACTION_BAR.
        // The null check covers page changes before the menu has been created.
        mViewPager.setOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener()
                {
                    @Override
                    public void onPageSelected(int position)
                    {
                        currentFragment = position;
                        //Change toolbar if possible
                        if (applicationMenu != null)
                        {
                            // Positions above 3 match no case and leave the toolbar unchanged.
                            switch (position)
                            {
                                case 0:
                                case 1:
                                case 2:
                                    setActionBarState(ALL_INVISIBLE);
                                    break;
                                case 3:
                                    setActionBarState(PLAY_LIST_ACTION_BAR);
                                    break;
                            }
                        }
                    }
                });
        isPaused = false;
        // Starts the ticking thread; onDestroy ends it by clearing isRunningThread on this same
        // instance.
        runThread();

        //Start the music service
        Intent intent = new Intent(this, MusicService.class);
        // Starts the music service with startService, so it is not tied to this activity's
        // binding.
        startService(intent);
    }

    /**
     * On API 23 and later, storage access is a runtime permission. When it is missing, the flag
     * stays false and an asynchronous request is made, and the answer comes back in
     * onRequestPermissionsResult. Below API 23 the permission is granted at install time, so the
     * flag is set true directly.
     */
    private void setAvailableStorage()
    {
        //Check if there are any songs to show off
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
            {
                isMusicPlayerAvailable = true;
            } else
            {
                isMusicPlayerAvailable = false;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_REQUEST_READ_EXTERNAL_STORAGE_PERMISSION);
            }
        } else
        {
            isMusicPlayerAvailable = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            // Other request codes fall through the switch and are ignored.
            case MY_REQUEST_READ_EXTERNAL_STORAGE_PERMISSION:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // permission was granted!
                    isMusicPlayerAvailable = true;
                    // Makes the pager read getCount again, which now returns 4 and so adds the
                    // music page.
                    pagerAdapter.notifyDataSetChanged();
                } else
                {
                    // permission denied, we cant do much.
                    isMusicPlayerAvailable = false;
                }
                return;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu and add it to the Action Bar
        getMenuInflater().inflate(R.menu.menu_actionbar, menu);
        // Keeping the menu lets changeActionBar toggle its items later.
        applicationMenu = menu;

        // Tints every item icon white. On API 21 and later the drawable is tinted directly; older
        // versions go through a DrawableCompat wrapper, and mutate keeps the tint from reaching
        // other users of the same drawable resource.
        for (int i = 0; i < applicationMenu.size(); i++)
        {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                icon.setTint(Color.WHITE);
            } else
            {
                Drawable wrappedIcon = DrawableCompat.wrap(icon);
                DrawableCompat.setTint(wrappedIcon.mutate(), Color.WHITE);
                item.setIcon(wrappedIcon);
            }
        }
        // Starts in ALL_INVISIBLE, which hides all items until page 3 is selected.
        setActionBarState(ALL_INVISIBLE);
        // Returning true makes the menu display.
        return true;
    }

    /**
     * Commands act only on page 3, and the cast assumes that page holds a FragmentMusicPlayer.
     * Delete and cancel return the toolbar to PLAY_LIST_ACTION_BAR. Every item is reported as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menuitem_playlist:
                if (currentFragment == 3)
                {
                    // getCurrentFragment returns the object that instantiateItem last cached for
                    // position 3.
                    FragmentMusicPlayer fragment = (FragmentMusicPlayer) pagerAdapter.getCurrentFragment(currentFragment);
                    fragment.onCommandAddPlaylist();
                }
                break;
            case R.id.menuitem_delete:
                if (currentFragment == 3)
                {
                    FragmentMusicPlayer fragment = (FragmentMusicPlayer) pagerAdapter.getCurrentFragment(currentFragment);
                    fragment.onCommandDeleteItems();
                    setActionBarState(PLAY_LIST_ACTION_BAR);
                }
                break;
            case R.id.menuitem_cancel:
                if (currentFragment == 3)
                {
                    FragmentMusicPlayer fragment = (FragmentMusicPlayer) pagerAdapter.getCurrentFragment(currentFragment);
                    fragment.onCommandCancel();
                    setActionBarState(PLAY_LIST_ACTION_BAR);
                }
                break;
            case R.id.menuitem_select_items:
                if (currentFragment == 3)
                {
                    FragmentMusicPlayer fragment = (FragmentMusicPlayer) pagerAdapter.getCurrentFragment(currentFragment);
                    fragment.onCommandSelectItems();
                }
                break;
            case R.id.menuitem_settings:
                // Settings only shows a toast and opens nothing.
                Toast.makeText(this, "Settings selected", Toast.LENGTH_SHORT).show();

                break;
        }
        return true;
    }

    /**
     * The flag is set before start so the first loop check in run passes.
     */
    private void runThread()
    {
        isRunningThread = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Polls until isRunningThread is cleared. While paused it only sleeps 100 ms and leaves
     * lastTime untouched, so the first tick after resuming adds the whole paused span: a 5000 ms
     * pause adds 5000 ms to every timer that is still alive. Otherwise each alive timer gets one
     * tick followed by a 10 ms sleep.
     */
    @Override
    public void run()
    {
        while (isRunningThread)
        {
            if (isPaused == true)
            {
                try
                {
                    Thread.sleep(100);
                } catch (Exception e)
                {
                }
            } else
            {
                if (FragmentChronometer.isChronometerAlive)
                {
                    long currentTime = System.currentTimeMillis();
                    // Adds the wall-clock delta since the last tick instead of sleeping a fixed
                    // step. For example, lastTime 1000 and now 1012 give updateTime 12, which is
                    // added to elapsedTime.
                    long updateTime = currentTime - FragmentChronometer.lastTime;

                    FragmentChronometer.elapsedTime += updateTime;
                    FragmentChronometer.lastTime = currentTime;

                    // Worked example: elapsedTime 3723450 gives centiseconds 372345 % 100 = 45,
                    // seconds 3723 % 60 = 3, minutes 62 % 60 = 2 and hours 1, which format as
                    // "01:02:03.45". Hours wrap at 24, so 25 hours shows as 01.
                    FragmentChronometer.centiseconds = (int) (FragmentChronometer.elapsedTime / CENTISECONDS_DIVISOR) % 100;
                    FragmentChronometer.seconds = (int) (FragmentChronometer.elapsedTime / SECONDS_DIVISOR) % 60;
                    FragmentChronometer.minutes = (int) ((FragmentChronometer.elapsedTime / (MINUTES_DIVISOR)) % 60);
                    FragmentChronometer.hours = (int) ((FragmentChronometer.elapsedTime / (HOURS_DIVISOR)) % 24);

                    TimeDisplay = String.format("%02d:%02d:%02d.%02d",
                            FragmentChronometer.hours, FragmentChronometer.minutes,
                            FragmentChronometer.seconds, FragmentChronometer.centiseconds);

                    // updateText posts the string to the UI thread, because this thread cannot
                    // touch views.
                    FragmentChronometer.Instance.updateText(TimeDisplay);
                    try
                    {
                        Thread.sleep(10);
                    } catch (Exception e)
                    {
                    }
                }
                if (FragmentRegressiveTimer.isChronometerAlive)
                {
                    long currentTime = System.currentTimeMillis();
                    long updateTime = currentTime - FragmentRegressiveTimer.lastTime;

                    // Subtracts the delta, so this timer counts down toward zero.
                    FragmentRegressiveTimer.elapsedTime -= updateTime;
                    FragmentRegressiveTimer.lastTime = currentTime;

                    FragmentRegressiveTimer.centiseconds = (int) (FragmentRegressiveTimer.elapsedTime / CENTISECONDS_DIVISOR) % 100;
                    FragmentRegressiveTimer.seconds = (int) (FragmentRegressiveTimer.elapsedTime / SECONDS_DIVISOR) % 60;
                    FragmentRegressiveTimer.minutes = (int) ((FragmentRegressiveTimer.elapsedTime / (MINUTES_DIVISOR)) % 60);
                    FragmentRegressiveTimer.hours = (int) ((FragmentRegressiveTimer.elapsedTime / (HOURS_DIVISOR)) % 24);

                    // Once the count reaches zero or below, every field is forced to 0 so the
                    // display never shows negative remainders. For example, 5 ms left minus a 12
                    // ms delta gives -7, which shows as 00:00:00.00. finishClock is called on
                    // every pass where this holds while isChronometerAlive stays true.
                    if (FragmentRegressiveTimer.elapsedTime <= 0)
                    {
                        FragmentRegressiveTimer.centiseconds = 0;
                        FragmentRegressiveTimer.seconds = 0;
                        FragmentRegressiveTimer.minutes = 0;
                        FragmentRegressiveTimer.hours = 0;

                        FragmentRegressiveTimer.Instance.finishClock();
                    }

                    TimeDisplayRegressive = String.format("%02d:%02d:%02d.%02d",
                            FragmentRegressiveTimer.hours, FragmentRegressiveTimer.minutes,
                            FragmentRegressiveTimer.seconds, FragmentRegressiveTimer.centiseconds);


                    FragmentRegressiveTimer.Instance.updateText(TimeDisplayRegressive);
                    try
                    {
                        Thread.sleep(10);

                    } catch (Exception e)
                    {
                    }
                }
                if (FragmentRunning.isChronometerAlive)
                {
                    long currentTime = System.currentTimeMillis();
                    long updateTime = currentTime - FragmentRunning.lastTime;

                    // Counts up the same way as the lap chronometer, keeping its own elapsedTime
                    // and lastTime.
                    FragmentRunning.elapsedTime += updateTime;
                    FragmentRunning.lastTime = currentTime;

                    FragmentRunning.centiseconds = (int) (FragmentRunning.elapsedTime / CENTISECONDS_DIVISOR) % 100;
                    FragmentRunning.seconds = (int) (FragmentRunning.elapsedTime / (SECONDS_DIVISOR)) % 60;
                    FragmentRunning.minutes = (int) ((FragmentRunning.elapsedTime / (MINUTES_DIVISOR)) % 60);
                    FragmentRunning.hours = (int) ((FragmentRunning.elapsedTime / (HOURS_DIVISOR)) % 24);

                    TimeDisplay = String.format("%02d:%02d:%02d.%02d",
                            FragmentRunning.hours, FragmentRunning.minutes,
                            FragmentRunning.seconds, FragmentRunning.centiseconds);

                    FragmentRunning.Instance.updateText(TimeDisplay);
                    // Converts the tick delta to seconds for the calorie and speed updates; for
                    // example, 12 ms passes 0.012.
                    FragmentRunning.Instance.updateKiloCalories(updateTime / (float) SECONDS_DIVISOR);
                    FragmentRunning.Instance.updateSpeed(updateTime / (float) SECONDS_DIVISOR);

                    try
                    {
                        Thread.sleep(10);
                    } catch (Exception e)
                    {
                    }
                }
            }
        }
    }



    @Override
    public void onPause()
    {
        super.onPause();
        // Ticks stop, but lastTime keeps its old value, as described at run.
        isPaused = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        isPaused = false;
    }

    /**
     * States: PLAY_LIST_ACTION_BAR shows playlist and conditional select; PLAY_LIST_SELECTING_ITEMS
     * shows playlist and cancel; PLAY_LIST_SELECT_ITEMS, SONGS_SELECT_ITEMS and
     * SONGS_SELECTING_ITEMS show delete and cancel; PLAY_LIST_SONGS shows select depending on the
     * song list count; ALL_INVISIBLE and any other value leave everything hidden.
     */
    int actionBarState = ALL_INVISIBLE;

    /**
     * Stores the state and applies it at once. A state set before the menu exists is replaced by
     * ALL_INVISIBLE when onCreateOptionsMenu runs.
     */
    @Override
    public void setActionBarState(final int actionBarState)
    {
        this.actionBarState = actionBarState;
        changeActionBar();
    }

    /**
     * Hides every item first, so each case only has to switch on the items its state needs.
     */
    public void changeActionBar()
    {
        if (applicationMenu != null)
        {
            for (int i = 0; i < applicationMenu.size(); i++)
            {
                MenuItem item = applicationMenu.getItem(i);
                item.setVisible(false);
            }
            switch (actionBarState)
            {
                case PLAY_LIST_ACTION_BAR:
                    applicationMenu.findItem(R.id.menuitem_playlist).setVisible(true);
                    // Select is offered only when the playlist model holds at least one playlist.
                    if (MusicPlayerModel.getInstance(this).getPlayListCount() == 0)
                    {
                        applicationMenu.findItem(R.id.menuitem_select_items).setVisible(false);
                    } else
                    {
                        applicationMenu.findItem(R.id.menuitem_select_items).setVisible(true);
                    }
                    break;
                case PLAY_LIST_SELECTING_ITEMS:
                    applicationMenu.findItem(R.id.menuitem_playlist).setVisible(true);
                    if (MusicPlayerModel.getInstance(this).getPlayListCount() == 0)
                    {
                        applicationMenu.findItem(R.id.menuitem_select_items).setVisible(false);
                    } else
                    {
                        applicationMenu.findItem(R.id.menuitem_select_items).setVisible(true);
                    }
                    applicationMenu.findItem(R.id.menuitem_select_items).setVisible(false);
                    applicationMenu.findItem(R.id.menuitem_cancel).setVisible(true);
                    break;
                case PLAY_LIST_SELECT_ITEMS:
                    applicationMenu.findItem(R.id.menuitem_playlist).setVisible(false);
                    applicationMenu.findItem(R.id.menuitem_select_items).setVisible(false);
                    applicationMenu.findItem(R.id.menuitem_delete).setVisible(true);
                    applicationMenu.findItem(R.id.menuitem_cancel).setVisible(true);
                    break;
                case PLAY_LIST_SONGS:
                    applicationMenu.findItem(R.id.menuitem_playlist).setVisible(true);
                    // Reads the static song adapter of FragmentMusicPlayer, so that adapter must
                    // exist before PLAY_LIST_SONGS is requested.
                    if (FragmentMusicPlayer.listSongsAdapter.getCount() == 0)
                    {
                        applicationMenu.findItem(R.id.menuitem_select_items).setVisible(false);
                    } else
                    {
                        applicationMenu.findItem(R.id.menuitem_select_items).setVisible(true);
                    }
                    break;
                case SONGS_SELECT_ITEMS:
                    applicationMenu.findItem(R.id.menuitem_playlist).setVisible(false);
                    applicationMenu.findItem(R.id.menuitem_select_items).setVisible(false);
                    applicationMenu.findItem(R.id.menuitem_delete).setVisible(true);
                    applicationMenu.findItem(R.id.menuitem_cancel).setVisible(true);
                    break;
                case SONGS_SELECTING_ITEMS:
                    applicationMenu.findItem(R.id.menuitem_playlist).setVisible(false);
                    applicationMenu.findItem(R.id.menuitem_select_items).setVisible(false);
                    applicationMenu.findItem(R.id.menuitem_delete).setVisible(true);
                    applicationMenu.findItem(R.id.menuitem_cancel).setVisible(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from SelectMusicActivity is forwarded, and only while the music
        // page is selected.
        if (requestCode == SelectMusicActivity.ACTIVITY_CODE && resultCode == Activity.RESULT_OK)
        {
            Log.d(TAG, "RESULT OK, CALLING SONGS");
            if (currentFragment == 3)
            {
                FragmentMusicPlayer fragment = (FragmentMusicPlayer) pagerAdapter.getCurrentFragment(currentFragment);
                fragment.onSongsReceived();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // super.onDestroy runs before the thread flag and the service bind are released.
        super.onDestroy();
        // Ends the ticking thread; the next activity starts its own.
        isRunningThread = false;
        // The bind from onCreate is released whether or not it completed.
        unbindService(mServiceConn);
    }
}
