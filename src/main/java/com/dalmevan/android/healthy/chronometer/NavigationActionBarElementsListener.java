/*
 * Numbers the action-bar states from 0 to 6 and declares the one method that switches to a state.
 */
package com.dalmevan.android.healthy.chronometer;

public interface NavigationActionBarElementsListener {

    int PLAY_LIST_ACTION_BAR = 0;
    int PLAY_LIST_SELECTING_ITEMS = 1;
    int PLAY_LIST_SELECT_ITEMS = 2;
    int PLAY_LIST_SONGS = 3;
    int SONGS_SELECT_ITEMS = 4;
    int SONGS_SELECTING_ITEMS = 5;

    int ALL_INVISIBLE = 6;

    void setActionBarState(int state);
}
