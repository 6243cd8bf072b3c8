/*
 * Lap stopwatch page. The play/stop button arms or resets the shared static timer state that
 * Chronometer's background thread advances, and the lap button records splits in a LapsAdapter.
 * Because the state, views and adapter are static, they outlive a view rebuild; onCreateView
 * rebinds the new views, and restoreDisplayGUI redraws the button and last lap mark from the kept
 * values. The thread reads isChronometerAlive, lastTime and elapsedTime, writes the time fields
 * and calls updateText, which posts the text to the UI thread.
 */
package com.dalmevan.android.healthy.chronometer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class FragmentChronometer extends Fragment
{
    public static final String TAG = "FragmentChronometer";
    public static  FragmentChronometer Instance;
    /**
     * Volatile because the button sets it on the UI thread while Chronometer's timer thread reads
     * it.
     */
    public static volatile boolean isChronometerAlive = false;
    public static boolean isPlaying = false;

    public static final String TIMERTOZERO = "00:00:00.00";
    /**
     * Milliseconds counted so far, increased by the timer thread on each tick.
     */
    public static long elapsedTime = 0;
    /**
     * Wall-clock time of the last tick; the next tick adds the difference from now to elapsedTime.
     */
    public static long lastTime = 0;

    /**
     * elapsedTime at the last lap press, which marks where the current lap starts.
     */
    public static long previousTime = 0;
    /**
     * Timer Chronometer Implementation Members
     */
    public static int centiseconds, seconds, minutes, hours;

    public static ListView listViewLaps;
    /**
     * The display Text Views for the total time and the last lap
     */
    public static TextView textViewDipslayTime, textViewDisplayTimeLap;
    public static Button btnPlayStop;
    public static Button btnLap;

    /**
     * Created once and kept across view rebuilds, so recorded laps survive them.
     */
    public static LapsAdapter theLapsAdapter;

    public FragmentChronometer()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Chronometer's thread reaches this page through Instance to push display text.
        Instance = this;
        View rootView = inflater.inflate(
                R.layout.layout_fragment_chronometer, container, false);
        getArguments();
        /**
         * Formatting Text Views
         */
        textViewDipslayTime = (TextView) rootView.findViewById(R.id.TextViewDisplayTime);
        textViewDisplayTimeLap = (TextView) rootView.findViewById(R.id.TextViewDisplayTimeLap);

        btnPlayStop = (Button) rootView.findViewById(R.id.btnPlayStop);
        btnPlayStop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.d(TAG, "Onclick");
                if (isPlaying == false)//start
                {
                    ClearLaps();

                    Log.d(TAG, "playint now start");
                    // lastTime is set before isChronometerAlive becomes true, so the thread's
                    // first delta is measured from the press and not from an old timestamp.
                    lastTime = System.currentTimeMillis();
                    isChronometerAlive = true;
                    elapsedTime = 0;
                    previousTime = 0;
                    isPlaying = true;
                    btnPlayStop.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_stop_black_48dp, 0, 0);
                    btnPlayStop.setText(R.string.stop);
                } else//we are stopping
                {
                    Log.d(TAG, "playint 02");
                    // Clearing the alive flag first stops further ticks. updateText also checks
                    // the flag, so posts already queued cannot overwrite the zeros set below.
                    isChronometerAlive = false;
                    elapsedTime = 0;
                    previousTime = 0;
                    isPlaying = false;

                    btnPlayStop.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_play_circle_outline_black_48dp, 0, 0);
                    btnPlayStop.setText(R.string.play);

                    textViewDipslayTime.setText(TIMERTOZERO);
                    textViewDisplayTimeLap.setText(TIMERTOZERO);
                }
            }
        });
        btnLap = (Button) rootView.findViewById(R.id.btnPlayLap);
        btnLap.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (isPlaying == false)
                {
                    //Toast no chronometer running
                    Toast.makeText(getActivity(), getString(R.string.chronometer_not_running), Toast.LENGTH_SHORT).show();
                } else
                {
                    // Example: previousTime 10000 and elapsedTime 25500 give a lap of 15500 from
                    // 10000 to 25500. The lap view shows the cumulative mark 00:00:25.50, not the
                    // lap length.
                    long startTime = previousTime;
                    previousTime = elapsedTime;

                    long lapTime = previousTime - startTime;

                    textViewDisplayTimeLap.setText(getFormattedStringTime(previousTime));
                    Log.d(TAG, "lastTime " + lastTime);
                    Log.d(TAG, "startTime" + startTime);
                    AddLap(lapTime, startTime, previousTime);
                }
            }
        });
        // Reuses the existing adapter on later view creations instead of losing the laps.
        if(theLapsAdapter ==null)
        {
            theLapsAdapter = new LapsAdapter(getActivity());
        }
        listViewLaps = (ListView) rootView.findViewById(R.id.listViewLaps);
        listViewLaps.setAdapter(theLapsAdapter);


        //UpdateTextView Laps
        restoreDisplayGUI();
        return rootView;
    }

    public void restoreDisplayGUI()
    {
        // Shows the last lap mark, which is zero after a stop or before any lap.
        textViewDisplayTimeLap.setText(getFormattedStringTime(previousTime));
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

    public void AddLap(long lapTime, long startTime, long endTime)
    {
        // The adapter takes the values in the order start, end, lap, which differs from this
        // method's parameter order.
        theLapsAdapter.addLap(startTime, endTime, lapTime);
        theLapsAdapter.notifyDataSetChanged();
    }

    public void ClearLaps()
    {
        theLapsAdapter.clearLaps();
        theLapsAdapter.notifyDataSetChanged();
    }

    /**
     * Same conversion the timer thread uses: 61010 ms gives 00:01:01.01, and hours wrap at 24.
     */
    static String getFormattedStringTime(long time)
    {
        int centiseconds = (int) (time / Chronometer.CENTISECONDS_DIVISOR) % 100;
        int seconds = (int) (time / Chronometer.SECONDS_DIVISOR) % 60;
        int minutes = (int) ((time / (Chronometer.MINUTES_DIVISOR) % 60));
        int hours = (int) ((time / (Chronometer.HOURS_DIVISOR) % 24));

        return String.format("%02d:%02d:%02d.%02d",
                hours, minutes, seconds, centiseconds);
    }

    public void updateText(final String text)
    {
        Activity parentActivity = getActivity();
        if (parentActivity != null)
        {
            parentActivity.runOnUiThread(
                    new Runnable()
                    {
                        public void run()
                        {
                            // Drops text that arrives after a stop, and skips the update when no
                            // view is bound.
                            if (isChronometerAlive == true && textViewDipslayTime != null)
                            {
                                textViewDipslayTime.setText(text);
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate....");
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "onDestroy....");
    }
}
