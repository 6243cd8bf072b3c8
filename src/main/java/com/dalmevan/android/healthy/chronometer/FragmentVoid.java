package com.dalmevan.android.healthy.chronometer;

import android.support.v4.app.Fragment;

/**
 * Empty page, for a pager position that has no page of its own.
 */
public class FragmentVoid extends Fragment
{
}
