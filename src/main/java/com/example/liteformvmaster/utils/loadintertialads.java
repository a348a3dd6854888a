/*
 * Creates one shared instance on the first getInstance call. Its methods hand out empty ad views
 * or run the caller's callback at once.
 */
package com.example.liteformvmaster.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

/**
 * The app's wrapper round the ad service. The service never has an ad ready, so the banner stays
 * blank and every interstitial goes straight on to its callback.
 */
public class loadintertialads {
    private static loadintertialads instance;

    public interface MyCallback {
        void callbackCall();
    }

    public static loadintertialads getInstance() {
        if (instance == null) {
            instance = new loadintertialads();
        }
        return instance;
    }

    public void loadintertialads(Activity activity) {
        // No interstitial can be loaded from the ad service.
    }

    public View banner(Context context) {
        return new AdView(context);
    }

    /**
     * The callback runs on the caller's thread before this returns, so code after the call runs
     * after the callback.
     */
    public void displayInterstitial(Activity activity, MyCallback callback) {
        callback.callbackCall();
    }

    /**
     * Adds a new, unloaded AdView to the layout on every call, so two calls add two views.
     */
    public void showNative(Activity activity, FrameLayout frameLayout) {
        frameLayout.addView(new AdView(activity));
    }
}
