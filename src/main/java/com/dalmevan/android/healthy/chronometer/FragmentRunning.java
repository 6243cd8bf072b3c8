/*
 * Keeps a run's time, calories and GPS distance in static fields that outlive each view, and
 * rebinds the static views and redraws from that state in onCreateView. The play/stop button
 * zeroes the counters, starts or ends GPS updates and flips isPlaying and isChronometerAlive. The
 * update methods change the counters on the calling thread and post the redraw, and that redraw
 * runs only while the chronometer is alive.
 */
package com.dalmevan.android.healthy.chronometer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Runner mode: time, burnt calories and average speed of a run. Like the other timer pages its
 * state is static, and the activity's background thread advances it.
 */
public class FragmentRunning extends Fragment
{
    public static final String TAG = "FragmentRunning";
    /**
     * Request code sent with the fine-location prompt, so that the permission answer can be
     * matched to this request.
     */
    public static final int MY_REQUEST_FINE_LOCATION_PERMISSION = 4001;
    /**
     * Energy a runner spends, about 650 kcal an hour.
     */
    public static final float KILOCALORIES_PER_SECOND = 0.18f;
    /**
     * Text shown whenever the display is reset, laid out as hours:minutes:seconds.centiseconds.
     */
    public static final String TIMERTOZERO = "00:00:00.00";

    /**
     * Replaced by each new fragment in onCreateView, so it points at the fragment that bound the
     * static views last.
     */
    public static FragmentRunning Instance;
    /**
     * Volatile because the UI thread writes it while other threads read it; posted redraws also
     * check it on the UI thread before they touch any view.
     */
    public static volatile boolean isChronometerAlive = false;
    public static boolean isPlaying = false;
    public static long elapsedTime = 0;
    public static long lastTime = 0;
    public static int centiseconds, seconds, minutes, hours;

    public static float kiloCalories = 0;
    /**
     * Meters between successive GPS fixes, and the seconds the run has lasted.
     */
    public static float distance = 0;
    public static float runningTime = 0;
    /**
     * The previous GPS fix; it is null at the start of a run, so the first fix adds no distance.
     */
    public static Location lastLocation;

    public static TextView textViewDipslayTime, textViewKiloCalories, textViewSpeed;
    public static Button btnPlayStop;

    LocationListener locationListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            // The first fix only sets the starting point. Each later fix adds its straight-line
            // distance in meters from the one before: fixes 3 m and then 4 m apart give a distance
            // of 7.
            if (lastLocation != null)
            {
                distance += lastLocation.distanceTo(location);
            }
            lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Set before the views are bound, so that Instance and the static views belong to the same
        // fragment.
        Instance = this;
        View rootView = inflater.inflate(R.layout.layout_fragment_running, container, false);

        textViewDipslayTime = (TextView) rootView.findViewById(R.id.TextViewDisplayTime);
        textViewKiloCalories = (TextView) rootView.findViewById(R.id.textViewKiloCalories);
        textViewSpeed = (TextView) rootView.findViewById(R.id.textViewSpeed);

        btnPlayStop = (Button) rootView.findViewById(R.id.btnPlayStop);
        btnPlayStop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.d(TAG, "Onclick");
                // Fetched on every click because both branches need it, to register the listener
                // or to remove it.
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // Start: every counter is zeroed and the last fix is forgotten. A fix left over
                // from the previous run would otherwise add the gap between the two runs to the
                // distance.
                if (isPlaying == false)//start
                {
                    elapsedTime = 0;
                    kiloCalories = 0;
                    distance = 0;
                    runningTime = 0;
                    lastLocation = null;
                    // Without the permission the run goes on, and the speed stays 0.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED)
                    {
                        // Asks for fixes at most once a second (1000 ms) with no minimum movement
                        // (0 m), so a slow runner still gets readings.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                    } else
                    {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_REQUEST_FINE_LOCATION_PERMISSION);
                    }
                    // Written before the volatile isChronometerAlive turns on, so any thread that
                    // sees the run as alive also sees the new start time.
                    lastTime = System.currentTimeMillis();
                    isChronometerAlive = true;
                    isPlaying = true;
                } else//we are stopping
                {
                    // Stop: the alive flag drops first, so redraws that are already posted skip
                    // their update and cannot overwrite the zeroed display that restoreDisplayGUI
                    // puts up next.
                    isChronometerAlive = false;
                    isPlaying = false;
                    elapsedTime = 0;
                    kiloCalories = 0;
                    distance = 0;
                    runningTime = 0;
                    locationManager.removeUpdates(locationListener);
                }
                restoreDisplayGUI();
            }
        });

        // A recreated view is drawn from the static state, so the button shows stop while a run is
        // still going on.
        restoreDisplayGUI();
        return rootView;
    }

    /**
     * Sets the time back to zeros, shows the current calories and speed, and gives the button the
     * stop icon and label while a run is on, or the play ones otherwise.
     */
    public void restoreDisplayGUI()
    {
        textViewDipslayTime.setText(TIMERTOZERO);
        showKiloCalories();
        showSpeed();
        if (isPlaying == true)
        {
            btnPlayStop.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_stop_black_48dp, 0, 0);
            btnPlayStop.setText(R.string.stop);
        } else
        {
            btnPlayStop.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_play_circle_outline_black_48dp, 0, 0);
            btnPlayStop.setText(R.string.play);
        }
    }

    private void showKiloCalories()
    {
        // Two decimals: one second of running gives 0.18 kcal.
        textViewKiloCalories.setText(String.format("%.2f kcal", kiloCalories));
    }

    /**
     * Average speed of the run in km/h: meters per second times 3.6.
     */
    private void showSpeed()
    {
        // The guard avoids dividing by zero before any time has passed. For example, 100 m in 30 s
        // gives 100 / 30 * 3.6 = 12.00 km/h.
        float speed = runningTime > 0 ? distance / runningTime * 3.6f : 0;
        textViewSpeed.setText(String.format("%.2f km/h", speed));
    }

    public void updateKiloCalories(float seconds)
    {
        // Each call adds seconds times 0.18, so a 0.5 s tick adds 0.09 kcal; the sum changes on
        // the calling thread and only the display is posted.
        kiloCalories += seconds * KILOCALORIES_PER_SECOND;
        runOnUiThreadWhileAlive(new Runnable()
        {
            public void run()
            {
                showKiloCalories();
            }
        });
    }

    public void updateSpeed(float seconds)
    {
        // The elapsed time is summed on the calling thread, and showSpeed then divides the
        // distance by this total.
        runningTime += seconds;
        runOnUiThreadWhileAlive(new Runnable()
        {
            public void run()
            {
                showSpeed();
            }
        });
    }

    /**
     * Takes the time already formatted by the caller; only setting the text waits for the UI
     * thread.
     */
    public void updateText(final String text)
    {
        runOnUiThreadWhileAlive(new Runnable()
        {
            public void run()
            {
                textViewDipslayTime.setText(text);
            }
        });
    }

    /**
     * Rechecks on the UI thread that the run goes on, so a late tick cannot overwrite the reset
     * displays.
     */
    private void runOnUiThreadWhileAlive(final Runnable update)
    {
        // With no activity, for example while the fragment is detached, the update is dropped
        // rather than queued.
        Activity parentActivity = getActivity();
        if (parentActivity != null)
        {
            parentActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // The null check covers a tick that arrives before onCreateView has bound the
                    // views.
                    if (isChronometerAlive == true && textViewDipslayTime != null)
                    {
                        update.run();
                    }
                }
            });
        }
    }
}
