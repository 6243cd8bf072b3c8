/*
 * Runs a countdown timer screen: the user sets a start time in a dialog, Play counts down from it,
 * and Lap records how much time passed since the previous mark. Timer values, views and the laps
 * adapter are static fields, so they outlive a single view and restoreDisplayGUI can redraw the
 * screen from them when the view is recreated. The countdown itself is driven from outside through
 * updateText and finishClock, which move work to the UI thread. isPlaying and isChronometerAlive
 * together tell the click handlers and pending UI updates whether a run is active.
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

public class FragmentRegressiveTimer extends Fragment
{
    public static final String TAG = "FragmentRegressiveTimer";

    /**
     * Points to the fragment whose view was created most recently, set at the top of onCreateView.
     */
    public static FragmentRegressiveTimer Instance;

    /**
     * Volatile because it is written by finishClock from the ticking thread and read in runnables
     * on the UI thread.
     */
    public static volatile boolean isChronometerAlive =  false;

    public static final String	TIMERTOZERO  = "00:00:00.00";

    public static TextView textViewDipslayTime;
    public static TextView textViewDisplayTimeLap;

    public static Button btnPlayStop;
    public static Button btnLap;

    public static ListView listViewLaps;
    public static LapsAdapter theLapsAdapter;

    public static boolean isPlaying = false;

    //global chronometer elapsedTime
    public static long elapsedTime = Chronometer.MINUTES_DIVISOR;
    /**
     * Default setup time: one minute.
     */
    public static long SETUP_INITIAL_TIME = Chronometer.MINUTES_DIVISOR;
    /**
     * Receives the wall-clock millis when Play starts; in this class it is otherwise only logged.
     */
    public static long lastTime = 0;
    /**
     * The remaining time at the last lap mark, or the start time right after Play; it is the start
     * point of the next lap.
     */
    public static long previousTime = 0;

    public static int centiseconds;
    public static int seconds;
    public static int minutes;
    public static int hours;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Instance = this;

        View rootView = inflater.inflate(R.layout.layout_fragment_chronometer, container, false);

        getArguments();

        textViewDipslayTime = (TextView)rootView.findViewById(R.id.TextViewDisplayTime);
        textViewDisplayTimeLap  = (TextView)rootView.findViewById(R.id.TextViewDisplayTimeLap);

        textViewDipslayTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The start time can only be edited while stopped; the dialog opens prefilled with
                // the current setting split into hours, minutes and seconds.
                if(isPlaying==false)
                {
                    InputTimeDialog fragment = new InputTimeDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("HOURS", getHours(SETUP_INITIAL_TIME));
                    bundle.putInt("MINUTES", getMinutes(SETUP_INITIAL_TIME));
                    bundle.putInt("SECONDS", getSeconds(SETUP_INITIAL_TIME));

                    fragment.setArguments(bundle);

                    fragment.setNoticeDialogListener(new InputTimeDialog.NoticeDialogTimeListener()
                    {
                        @Override
                        public void onDialogPositiveClick(int hours, int minutes, int seconds)
                        {
                            SETUP_INITIAL_TIME = getTimeInLong(hours, minutes, seconds);

                            // The new setting is shown at once by making it the remaining time
                            // too.
                            elapsedTime = SETUP_INITIAL_TIME;
                            textViewDipslayTime.setText(getFormattedStringTime(elapsedTime));
                        }

                        @Override
                        public void onDialogNegativeClick()
                        {

                        }
                    });

                    fragment.show(getFragmentManager(), "TAG");
                }
            }
        });

        btnPlayStop  = (Button)rootView.findViewById(R.id.btnPlayStop);
        btnPlayStop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.d(TAG, "Onclick");


                if(isPlaying == false)
                {
                    // Laps of the previous run are discarded before a new run begins.
                    ClearLaps();

                    Log.d(TAG, "playint now start");

                    lastTime = System.currentTimeMillis();

                    isChronometerAlive = true;

                    // Both values start at the setup time, so the first lap measures from the
                    // beginning of the countdown.
                    elapsedTime = SETUP_INITIAL_TIME;
                    previousTime = SETUP_INITIAL_TIME;

                    isPlaying = true;

                    btnPlayStop.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_stop_black_48dp, 0, 0);
                    btnPlayStop.setText(R.string.stop);
                }
                else
                {
                    Log.d(TAG, "playint 02");

                    // Clearing this first means text updates already queued for the UI thread are
                    // dropped and cannot overwrite the reset display.
                    isChronometerAlive = false;

                    elapsedTime = SETUP_INITIAL_TIME;
                    previousTime = 0;

                    isPlaying = false;

                    btnPlayStop.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_play_circle_outline_black_48dp, 0, 0);
                    btnPlayStop.setText(R.string.play);

                    textViewDipslayTime.setText(getFormattedStringTime(SETUP_INITIAL_TIME));
                    textViewDisplayTimeLap.setText(TIMERTOZERO);
                }
            }
        });

        btnLap  = (Button)rootView.findViewById(R.id.btnPlayLap);
        btnLap.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(isPlaying==false)
                {
                    Toast.makeText(getActivity(), getString(R.string.chronometer_not_running), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // A countdown falls, so the lap length is the old mark minus the current
                    // remaining time, e.g. a mark of 60000 and 45000 left gives a delta of 15000;
                    // the current value becomes the next mark.
                    long startTime = previousTime;
                    previousTime = elapsedTime;
                    long endTime = previousTime;
                    long delta = startTime - previousTime;
                    textViewDisplayTimeLap.setText(getFormattedStringTime(previousTime));

                    Log.d(TAG, "lastTime "+lastTime);
                    Log.d(TAG, "startTime"+startTime);

                    AddLap(delta, startTime, endTime);
                }
            }
        });

        // Created once and kept in a static field, so laps survive the view being destroyed and
        // inflated again.
        if(theLapsAdapter == null)
        {
            theLapsAdapter = new LapsAdapter(getActivity());
        }

        listViewLaps = (ListView) rootView.findViewById(R.id.listViewLaps);
        listViewLaps.setAdapter(theLapsAdapter);

        // Redraws the screen from the static state, which matters when the view is rebuilt during
        // a run.
        restoreDisplayGUI();

        return rootView;
    }

    /**
     * Adds each part scaled by its Chronometer divisor; the result is in the same unit as
     * elapsedTime.
     */
    public long getTimeInLong(int hour ,int minute, int second)
    {
        long sec = second*Chronometer.SECONDS_DIVISOR;
        long min = minute*Chronometer.MINUTES_DIVISOR;
        long hours = hour*Chronometer.HOURS_DIVISOR;

        return sec + min + hours;
    }

    private int getSeconds(long time)
    {
        return (int)(time/Chronometer.SECONDS_DIVISOR)%60;
    }

    private int getMinutes(long time)
    {
        return (int)((time / Chronometer.MINUTES_DIVISOR) % 60);
    }

    private int getHours(long time)
    {
        // Wraps at 24, e.g. a time of 25 hour units gives 1.
        return (int)((time / (Chronometer.HOURS_DIVISOR)) % 24);
    }

    public void restoreDisplayGUI()
    {
        textViewDipslayTime.setText(getFormattedStringTime(elapsedTime));
        // After Stop previousTime is 0, so this shows 00:00:00.00 for the lap display.
        textViewDisplayTimeLap.setText(getFormattedStringTime(previousTime));

        if(isPlaying==true)
        {
            btnPlayStop.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_stop_black_48dp, 0, 0);
            btnPlayStop.setText(R.string.stop);
        }
        else
        {
            btnPlayStop.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_play_circle_outline_black_48dp, 0, 0);
            btnPlayStop.setText(R.string.play);
        }
    }

    public void AddLap(long duration, long startTime, long endTime)
    {
        theLapsAdapter.addLap(startTime, endTime, duration);
        theLapsAdapter.notifyDataSetChanged();
    }

    public void ClearLaps()
    {
        theLapsAdapter.clearLaps();
        theLapsAdapter.notifyDataSetChanged();
    }

    /**
     * Each field is the time divided by its divisor and wrapped to its range, zero-padded to two
     * digits, e.g. 75 minute units show 15 in the minutes field.
     */
    private String getFormattedStringTime(long elapsedTimeTotal)
    {
        String cs = String.format("%02d", (int) ((elapsedTimeTotal / Chronometer.CENTISECONDS_DIVISOR) % 100));
        String seconds = String.format("%02d", (int) ((elapsedTimeTotal / Chronometer.SECONDS_DIVISOR) % 60));
        String minutes = String.format("%02d", (int) ((elapsedTimeTotal / Chronometer.MINUTES_DIVISOR) % 60));
        String hours = String.format("%02d", (int) ((elapsedTimeTotal / Chronometer.HOURS_DIVISOR) % 24));

        return hours+":"+minutes+":"+seconds+"."+cs;
    }

    public void updateText(final String text)
    {
        Activity activity = getActivity();
        // getActivity() is null while detached, and the update is then skipped rather than
        // crashing.
        if(activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Checked when the runnable runs, not when it is posted, so a stop in between
                    // suppresses the update.
                    if(isChronometerAlive == true)
                    {
                        if (textViewDipslayTime != null)
                        {
                            textViewDipslayTime.setText(text);
                        }
                    }
                }
            });
        }
    }

    /**
     * Called by the ticking thread at zero: the countdown stops, and the UI thread shows
     * 00:00:00.00 and the Play button again.
     */
    public void finishClock()
    {
        isChronometerAlive = false;
        isPlaying = false;
        // Zeroing the remaining time makes restoreDisplayGUI show all zeros and the Play button.
        elapsedTime = 0;
        Activity activity = getActivity();
        if(activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    restoreDisplayGUI();
                }
            });
        }
    }

    /**
     * Lifecycle hooks only log; the static timer state is neither saved nor cleared here.
     */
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
