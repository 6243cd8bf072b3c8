/*
 * Exercises the stopwatch and countdown pages of the Chronometer activity under Robolectric, and
 * holds static helpers that RunnerModeTest reuses. setUp builds a fresh activity and idles the
 * main looper. The tests reach each page through its fragment's static Instance field, click
 * buttons, let real time pass with waitReal and parse displayed hh:mm:ss.cc text back to
 * milliseconds with millis. The countdown start time is set through the dialog that a click on the
 * time display opens, looked up by the tag "TAG".
 */
package com.dalmevan.android.healthy.chronometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimersTest
{
    /**
     * Built in setUp and destroyed in tearDown, so each test starts from a new activity.
     */
    private ActivityController<Chronometer> controller;

    @Before
    public void setUp()
    {
        controller = Robolectric.buildActivity(Chronometer.class).setup();
        idle();
    }

    @After
    public void tearDown()
    {
        controller.pause().stop().destroy();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The activity's thread ticks on the wall clock: lets real time pass, then runs what it
     * posted to the UI thread.
     */
    static void waitReal(long millis) throws InterruptedException
    {
        // The sleep runs on the test thread; displayed text catches up only once idle runs the UI
        // work posted meanwhile.
        Thread.sleep(millis);
        idle();
    }

    /**
     * hh:mm:ss.cc in milliseconds.
     */
    static long millis(String time)
    {
        // Splits on colons and the dot, e.g. "01:02:03.45" gives ((1*60+2)*60+3)*1000 + 45*10 =
        // 3,723,450 ms; the last part counts hundredths, hence the factor 10, and text with fewer
        // than four parts throws.
        String[] parts = time.split("[:.]");
        return ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 1000
                + Long.parseLong(parts[3]) * 10;
    }

    static String text(View page, int id)
    {
        // Also reads button labels, since Button extends TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String lapRow(View page, int row, int id)
    {
        ListView laps = page.findViewById(R.id.listViewLaps);
        // Builds the row's view straight from the adapter with no view to reuse, so rows can be
        // read without the list having laid them out.
        return text(laps.getAdapter().getView(row, null, laps), id);
    }

    private static int lapCount(View page)
    {
        return ((ListView) page.findViewById(R.id.listViewLaps)).getAdapter().getCount();
    }

    @Test
    public void stopwatchCountsUpTakesLapsAndResets() throws InterruptedException
    {
        View page = FragmentChronometer.Instance.getView();

        page.findViewById(R.id.btnPlayLap).performClick();
        // Taking a lap before starting only shows a toast.
        assertEquals("The chronometer is not running", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.btnPlayStop).performClick();
        assertEquals("Stop", text(page, R.id.btnPlayStop));
        waitReal(300);
        // After 300 ms of real time the display must show at least 200 ms.
        assertTrue(millis(text(page, R.id.TextViewDisplayTime)) >= 200);

        page.findViewById(R.id.btnPlayLap).performClick();
        waitReal(200);
        page.findViewById(R.id.btnPlayLap).performClick();
        // Each lap click adds one row, so two clicks give two rows.
        assertEquals(2, lapCount(page));
        long firstEnd = millis(lapRow(page, 0, R.id.textViewLapEndTime));
        long secondEnd = millis(lapRow(page, 1, R.id.textViewLapEndTime));
        // The first lap starts at zero, so its lap time equals its end time.
        assertEquals(firstEnd, millis(lapRow(page, 0, R.id.textViewLapTime)));
        assertEquals("2", lapRow(page, 1, R.id.textViewLapNumber));
        // The second lap time is the difference between end times within 10 ms, one displayed
        // hundredth, and is at least 150 ms of the 200 ms waited between clicks.
        assertEquals(secondEnd - firstEnd, millis(lapRow(page, 1, R.id.textViewLapTime)), 10);
        assertTrue(secondEnd - firstEnd >= 150);
        // The lap display shows the end time of the latest lap.
        assertEquals(secondEnd, millis(text(page, R.id.TextViewDisplayTimeLap)));

        page.findViewById(R.id.btnPlayStop).performClick();
        waitReal(50);
        // Stopping the stopwatch resets both displays to zero.
        assertEquals("00:00:00.00", text(page, R.id.TextViewDisplayTime));
        assertEquals("00:00:00.00", text(page, R.id.TextViewDisplayTimeLap));
        assertEquals("Play", text(page, R.id.btnPlayStop));
    }

    private AlertDialog openTimeDialog(View page)
    {
        page.findViewById(R.id.TextViewDisplayTime).performClick();
        // Lets the dialog fragment's transaction commit, so findFragmentByTag finds it.
        idle();
        InputTimeDialog dialog = (InputTimeDialog) controller.get().getSupportFragmentManager().findFragmentByTag("TAG");
        return (AlertDialog) dialog.getDialog();
    }

    private void setTime(AlertDialog dialog, int seconds, int button)
    {
        ((NumberPicker) dialog.findViewById(R.id.numberPickerHours)).setValue(0);
        ((NumberPicker) dialog.findViewById(R.id.numberPickerMinutes)).setValue(0);
        ((NumberPicker) dialog.findViewById(R.id.numberPickerSeconds)).setValue(seconds);
        // Hours and minutes are zeroed first, so the chosen button sees only the given seconds.
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void countdownSetInTheDialogStopsAtZero() throws InterruptedException
    {
        View page = FragmentRegressiveTimer.Instance.getView();

        AlertDialog dialog = openTimeDialog(page);
        // The dialog opens preset to one minute.
        assertEquals(1, ((NumberPicker) dialog.findViewById(R.id.numberPickerMinutes)).getValue());
        setTime(dialog, 2, DialogInterface.BUTTON_POSITIVE);
        assertEquals("00:00:02.00", text(page, R.id.TextViewDisplayTime));
        // Cancel discards the 5 seconds, so the display keeps the 2 seconds set with the positive
        // button.
        setTime(openTimeDialog(page), 5, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("00:00:02.00", text(page, R.id.TextViewDisplayTime));

        page.findViewById(R.id.btnPlayStop).performClick();
        waitReal(300);
        long left = millis(text(page, R.id.TextViewDisplayTime));
        assertTrue(left > 0 && left < 2000);
        page.findViewById(R.id.btnPlayLap).performClick();
        assertEquals(1, lapCount(page));
        long lapEnd = millis(lapRow(page, 0, R.id.textViewLapEndTime));
        // A countdown lap counts time used since the 2000 ms start, e.g. an end time of
        // 00:00:01.70 gives 2000 - 1700 = 300 ms, within 10 ms.
        assertEquals(2000 - lapEnd, millis(lapRow(page, 0, R.id.textViewLapTime)), 10);

        // 2200 ms is more than the time left, so the countdown must have reached zero and stopped.
        waitReal(2200);
        assertEquals("00:00:00.00", text(page, R.id.TextViewDisplayTime));
        assertEquals("Play", text(page, R.id.btnPlayStop));
        assertFalse(FragmentRegressiveTimer.isChronometerAlive);

        page.findViewById(R.id.btnPlayStop).performClick();
        waitReal(200);
        // Playing again restarts from the 2 seconds set and counts down below them.
        assertTrue(millis(text(page, R.id.TextViewDisplayTime)) < 2000);
        page.findViewById(R.id.btnPlayStop).performClick();
        // Unlike the stopwatch, stopping the countdown restores the set time instead of zero.
        assertEquals("00:00:02.00", text(page, R.id.TextViewDisplayTime));
        assertEquals("Play", text(page, R.id.btnPlayStop));
    }
}
