/*
 * Stores each lap as a long array, appended in order by addLap. getView turns the lap at a
 * position into a row, reusing any recycled row the list passes in. Both times are formatted by
 * FragmentChronometer's formatter, and the start time is kept but never shown.
 */
package com.dalmevan.android.healthy.chronometer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over the laps of a run: one row a lap with its number, its lap time and its end
 * time.
 */
public class LapsAdapter extends BaseAdapter
{
    /**
     * Each entry is {startTime, endTime, lapTime}, in the order of addLap's parameters; index 0 is
     * the first lap.
     */
    private List<long[]> laps = new ArrayList<long[]>();
    private LayoutInflater inflater;

    public LapsAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
    }

    public void addLap(long startTime, long endTime, long lapTime)
    {
        laps.add(new long[]{startTime, endTime, lapTime});
    }

    public void clearLaps()
    {
        laps.clear();
    }

    @Override
    public int getCount()
    {
        return laps.size();
    }

    @Override
    public Object getItem(int i)
    {
        return laps.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the id, so ids shift when the laps are cleared and added again.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        // A recycled row is reused, so scrolling does not inflate one row per lap; all three texts
        // are set again below, so no old lap's text remains.
        View rowView = view != null ? view : inflater.inflate(R.layout.lap_item, viewGroup, false);
        long[] lap = laps.get(position);

        ((TextView) rowView.findViewById(R.id.textViewLapNumber)).setText(String.valueOf(position + 1));
        ((TextView) rowView.findViewById(R.id.textViewLapTime)).setText(FragmentChronometer.getFormattedStringTime(lap[2]));
        ((TextView) rowView.findViewById(R.id.textViewLapEndTime)).setText(FragmentChronometer.getFormattedStringTime(lap[1]));
        return rowView;
    }
}
