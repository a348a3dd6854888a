/*
 * Full-screen launch screen that starts loading an interstitial through the loadintertialads
 * singleton and then moves to HomeActivity after a fixed delay. onCreate posts the delayed start
 * on the handler field, and onDestroy empties that handler's queue.
 */
package com.example.liteformvmaster.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.example.liteformvmaster.R;
import com.example.liteformvmaster.common.BaseActivity;
import com.example.liteformvmaster.utils.loadintertialads;

public class SplashActivity extends BaseActivity {
    Context context;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideStatusBar();

        // Loading starts as soon as the splash is created and runs during the 1500 ms wait.
        loadintertialads.getInstance().loadintertialads(SplashActivity.this);

        // After 1500 ms this opens HomeActivity and finishes, so Back does not return to the
        // splash; leaving the splash before then cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(activity, HomeActivity.class);
                startActivity(i);
                finish();
            }
        }, 1500);

        context = this;
    }

    /**
     * Replaces the window's system UI visibility flags with the fullscreen flag alone, which hides
     * the status bar.
     */
    private void hideStatusBar() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }


    @Override
    protected void onDestroy() {
        // A null token matches everything, so every runnable and message posted on this handler is
        // removed before the activity is torn down.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void updateViews() {

    }



}
