package com.dalmevan.android.healthy.chronometer;

/**
 * Marks the adapter that holds the pages of the pager.
 */
public interface Fragments
{
}
