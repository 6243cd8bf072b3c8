/*
 * Derives a tag from a class's simple name, and writes a debug line that joins every part in order
 * with no separators.
 */
package com.dalmevan.android.healthy.chronometer.utils;

import android.util.Log;

public class LogHelper
{
    public static String makeLogTag(Class cls)
    {
        return cls.getSimpleName();
    }

    public static void d(String tag, Object... messages)
    {
        StringBuilder message = new StringBuilder();
        for (Object part : messages)
        {
            message.append(part);
        }
        Log.d(tag, message.toString());
    }
}
