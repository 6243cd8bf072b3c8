/*
 * Lists the songs loaded by a MusicProvider adapter so the user can pick some. Select stores the
 * adapter's selection in the static selectedSongs and finishes with RESULT_OK, while Cancel
 * finishes with RESULT_CANCELED.
 */
package com.dalmevan.android.healthy.chronometer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

public class SelectMusicActivity extends AppCompatActivity {


    /**
     * Read by the caller after this activity finishes; it is reset to null in onCreate, so a
     * canceled pick never leaves an earlier list behind.
     */
    public static List<Song> selectedSongs;
    public static final int ACTIVITY_CODE = 2000;

    Button btnSelect;
    Button btnCancel;
    ListView listViewSongs;
    MusicProvider musicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music);

        selectedSongs = null;

        btnSelect = (Button) findViewById(R.id.btnSelect);
        btnSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                selectedSongs = musicAdapter.getSelectedSongs();

                setResult(RESULT_OK);
                finish();
            }
        });

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                setResult(RESULT_CANCELED);
                finish();
            }
        });

        if (musicAdapter == null) {
            musicAdapter = new MusicProvider(SelectMusicActivity.this);
            // Songs are loaded before the adapter is attached to the list.
            musicAdapter.loadMusicFiles();
        }
        listViewSongs = (ListView) findViewById(R.id.listViewSongs);


        listViewSongs.setAdapter(musicAdapter);
    }
}
