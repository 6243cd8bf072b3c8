/*
 * Drives the running page of the Chronometer activity under Robolectric: each test builds the
 * activity, moves its pager to page index 2, clicks the play/stop button and reads the page's text
 * views. The first test feeds three simulated GPS fixes, then checks time, kilocalories and
 * average speed against values derived from the displayed time, and checks that a second click
 * resets all of them. The second test holds only storage permission and checks that play asks for
 * fine location while the speed stays at zero. Time parsing, text reading and wall-clock waiting
 * come from TimersTest.
 */
package com.dalmevan.android.healthy.chronometer;

import static com.dalmevan.android.healthy.chronometer.TimersTest.millis;
import static com.dalmevan.android.healthy.chronometer.TimersTest.text;
import static com.dalmevan.android.healthy.chronometer.TimersTest.waitReal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RunnerModeTest
{
    /**
     * Set only by startOnRunnerPage and used by tearDown, so every test must call
     * startOnRunnerPage first or tearDown fails on a null controller.
     */
    private ActivityController<Chronometer> controller;

    private View startOnRunnerPage()
    {
        controller = Robolectric.buildActivity(Chronometer.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(2);
        // Runs the work queued on the main looper by the page switch, so the page's view exists
        // when FragmentRunning.Instance is read.
        shadowOf(Looper.getMainLooper()).idle();
        return FragmentRunning.Instance.getView();
    }

    @After
    public void tearDown()
    {
        // Takes the activity through pause, stop and destroy so no instance outlives its test.
        controller.pause().stop().destroy();
    }

    /**
     * A GPS fix, one a second as the provider gives them.
     */
    private static Location fix(int second, double latitude)
    {
        // Fixes differ only in latitude and time; the longitude stays at 2.0, so the distance
        // between fixes comes from the latitude change alone.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(2.0);
        // Seconds become nanoseconds as a long, e.g. 3 gives 3,000,000,000, which would overflow
        // an int.
        location.setElapsedRealtimeNanos(second * 1000000000L);
        return location;
    }

    private static float number(View page, int id)
    {
        // Keeps the text before the first space, e.g. "1.23 kcal" gives 1.23.
        return Float.parseFloat(text(page, id).split(" ")[0]);
    }

    @Test
    public void countsTimeCaloriesAndAverageSpeedFromGpsFixes() throws InterruptedException
    {
        // Granted before the activity is built, so the permission is already held when play is
        // clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        View page = startOnRunnerPage();
        LocationManager locationManager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);

        page.findViewById(R.id.btnPlayStop).performClick();
        shadowOf(locationManager).simulateLocation(fix(1, 41.0));
        shadowOf(locationManager).simulateLocation(fix(2, 41.001));
        shadowOf(locationManager).simulateLocation(fix(3, 41.003));
        // The middle fix lies on the same meridian between the other two, so the path length
        // equals the straight distance from first to last, 0.003 degrees of latitude or roughly
        // 330 m.
        float meters = fix(1, 41.0).distanceTo(fix(3, 41.003));
        waitReal(1000);

        // Expected values are derived from the displayed time rather than fixed, because how long
        // the clock ran depends on real time.
        float seconds = millis(text(page, R.id.TextViewDisplayTime)) / 1000f;
        assertTrue(seconds >= 0.9f);
        // The 0.02 tolerance covers the display's rounding to two decimals.
        assertEquals(seconds * FragmentRunning.KILOCALORIES_PER_SECOND, number(page, R.id.textViewKiloCalories), 0.02);
        // Metres per second times 3.6 gives km/h, e.g. about 330 m over 1.0 s gives about 1200
        // km/h; the tolerance is 5% of that.
        assertEquals(meters / seconds * 3.6f, number(page, R.id.textViewSpeed), meters / seconds * 3.6f * 0.05);

        page.findViewById(R.id.btnPlayStop).performClick();
        // Lets the stop and its display reset reach the UI thread before the texts are read.
        waitReal(50);
        assertEquals("00:00:00.00", text(page, R.id.TextViewDisplayTime));
        assertEquals("0.00 kcal", text(page, R.id.textViewKiloCalories));
        assertEquals("0.00 km/h", text(page, R.id.textViewSpeed));
        assertEquals("Play", text(page, R.id.btnPlayStop));
    }

    @Test
    public void withoutLocationPlayAsksForItAndTheSpeedStaysZero() throws InterruptedException
    {
        // Fine location is deliberately not granted here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        View page = startOnRunnerPage();

        page.findViewById(R.id.btnPlayStop).performClick();
        waitReal(200);

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Calories still count with no location, since they follow time alone.
        assertTrue(number(page, R.id.textViewKiloCalories) > 0);
        assertEquals("0.00 km/h", text(page, R.id.textViewSpeed));
        // Stops the run before tearDown.
        page.findViewById(R.id.btnPlayStop).performClick();
    }
}
