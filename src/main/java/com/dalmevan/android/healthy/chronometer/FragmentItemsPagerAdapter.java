/*
 * Supplies the pager's pages by position and caches each fragment it instantiates, so the activity
 * can call into the page on screen. The page count is 3 or 4 depending on
 * Chronometer.isMusicPlayerAvailable, so the music player page at index 3 exists only when storage
 * access is available. Calling notifyDataSetChanged makes the pager read that count again.
 */
package com.dalmevan.android.healthy.chronometer;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

public class FragmentItemsPagerAdapter extends FragmentStatePagerAdapter implements Fragments
{
    public static final String TAG = "FragmentItemsPager";
    /**
     * Indexed by page position and filled by instantiateItem, with one slot for each of the four
     * pages.
     */
    private Object fragments[];
    Context context;

    public FragmentItemsPagerAdapter(FragmentManager fragmentManager, Context context)
    {
        super(fragmentManager);
        this.context = context;
        fragments = new Object[4];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // super either restores a saved fragment or calls getItem. Caching its result here
        // captures restored fragments too, which getItem alone would not see.
        Object ret = super.instantiateItem(container, position);
        fragments[position] = ret;
        return ret;
    }

    @Override
    public Fragment getItem(int position)
    {
        Log.d(TAG, "getItem at " + position);
        Fragment fragment;
        switch (position)
        {
            case 0:
                fragment = new FragmentChronometer();
                break;
            case 1:
                fragment = new FragmentRegressiveTimer();
                break;
            case 2:
                fragment = new FragmentRunning();
                break;
            case 3:
                fragment = new FragmentMusicPlayer();
                break;
            default:
                fragment = new FragmentVoid();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount()
    {
        // Evaluated each time the pager asks, so changing the flag and then notifying adds or
        // removes the last page.
        return Chronometer.isMusicPlayerAvailable ? 4 : 3;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        String result;
        switch (position)
        {
            case 0:
                result = context.getString(R.string.LAP);
                break;
            case 1:
                result = context.getString(R.string.REGRESSIVE);
                break;
            case 2:
                result = context.getString(R.string.RUNNER_MODE);
                break;
            case 3:
                result = context.getString(R.string.MUSIC_PLAYLISTS);
                break;
            default:
                result = "Not Assigned";
                break;
        }
        return result;
    }

    //Current fragment cacher, up to 4 fragments we only have
    public Object getCurrentFragment(int currentFragmentIndex)
    {
        // Returns null for a position that has not been instantiated yet.
        return fragments[currentFragmentIndex];
    }
}
