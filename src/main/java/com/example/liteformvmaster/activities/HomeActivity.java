/*
 * Wires four buttons to other screens. The two make-video buttons first reset the shared video
 * state through makeVideo and then open the gallery, while the other two only open their screen.
 */
package com.example.liteformvmaster.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.liteformvmaster.R;
import com.example.liteformvmaster.common.BaseActivity;

/**
 * The home screen: make a square or a full-screen video, see the videos made, or open the
 * settings.
 */
public class HomeActivity extends BaseActivity {
    Button btnSquare, btnFullScreen, btnMyCreation, btnSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews();
        updateViews();
        setListeners();
    }

    @Override
    protected void initViews() {
        btnSquare = findViewById(R.id.btnSquare);
        btnFullScreen = findViewById(R.id.btnFullScreen);
        btnMyCreation = findViewById(R.id.btnMyCreation);
        btnSettings = findViewById(R.id.btnSettings);
    }

    @Override
    protected void setListeners() {
        btnSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Square passes false and full screen true, matching the meaning of
                // MyApp.isSquare.
                makeVideo(false);
            }
        });
        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeVideo(true);
            }
        });
        btnMyCreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, MyCreationActivity.class));
            }
        });
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SettingsActivity.class));
            }
        });
    }

    /** Starts a new video from an empty choice of pictures and no song. */
    private void makeVideo(boolean isSquare) {
        myApp.isSquare = isSquare;
        // The shared picture list outlives screens, so without this the previous video's pictures
        // would still be chosen.
        myApp.getImageArray().clear();
        // songint is static and keeps its value from an earlier video unless it is reset here.
        LyricsActivity.songint = false;
        startActivity(new Intent(activity, GalleryActivity.class));
    }

    /**
     * Nothing on this screen depends on changing state, so there is nothing to refresh.
     */
    @Override
    protected void updateViews() {

    }
}
