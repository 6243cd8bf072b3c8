/*
 * Groups the name label, selection checkbox, playing icon and go-to-songs icon views of one
 * playlist.
 */
package com.dalmevan.android.healthy.chronometer;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class PlaylistHolder {

    TextView textViewPlayListName;
    CheckBox checkBoxSelected;
    ImageView imageViewPlaying;
    ImageView imageViewGoToSongs;
}
