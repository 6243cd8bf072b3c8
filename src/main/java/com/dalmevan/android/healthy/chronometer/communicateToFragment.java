/*
 * Commands to delete, copy, select, cancel or add a playlist, carried out by the implementer.
 */
package com.dalmevan.android.healthy.chronometer;

public interface communicateToFragment {

    void onCommandDeleteItems();
    void onCommandCopyItems();
    void onCommandSelectItems();
    void onCommandCancel();
    void onCommandAddPlaylist();
}
