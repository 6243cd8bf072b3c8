/*
 * Stand-in for Google Fit's data point listener type, which no registry serves. The app only
 * declares a field of this type.
 */
package com.google.android.gms.fitness.request;

public interface OnDataPointListener
{
}
