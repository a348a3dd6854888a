/*
 * Settings screen with a single toggle: tapping lay1 flips the app-wide MyApp allCaps flag, clears
 * PreviewActivity.complete and redraws the toggle through updateViews. initViews stores the screen
 * size in w and h, which setLayout reads later. initViews also places a banner from
 * loadintertialads inside the AdView container.
 */
package com.example.liteformvmaster.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.liteformvmaster.MyApp;
import com.example.liteformvmaster.R;
import com.example.liteformvmaster.common.BaseActivity;
import com.example.liteformvmaster.utils.loadintertialads;
import com.google.android.gms.ads.AdView;

public class SettingsActivity extends BaseActivity {
    AdView adView;
    /**
     * Screen width and height in pixels; they are 0 until initViews runs.
     */
    int w, h;
    RelativeLayout lay1;

    ImageView back, img_all_cap;
    TextView title, txt_allcap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
        updateViews();
        setListeners();
        setLayout();
    }

    public void setLayout() {
        // At a width of 1440 the 70-unit design width becomes 1440*70/1080 = 93 pixels after
        // integer division.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w * 70 / 1080, h * 70 / 1920);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(w * 116 / 1080, h * 59 / 1920);
        param1.addRule(RelativeLayout.CENTER_IN_PARENT);

    }


    @Override
    protected void updateViews() {
        // Reads the shared flag on every call, so the toggle image matches it both on open and
        // after each tap.
        if (MyApp.getInstance().allCaps) {
            img_all_cap.setImageResource(R.drawable.toggle1_on);
        } else {
            img_all_cap.setImageResource(R.drawable.toggle1_off);
        }

    }

    @Override
    protected void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview's complete state is cleared on every toggle, just as it is when a
                // theme is picked.
                PreviewActivity.complete = false;
                if (MyApp.getInstance().allCaps) {
                    MyApp.getInstance().allCaps = false;
                } else {
                    MyApp.getInstance().allCaps = true;
                }
                updateViews();
            }
        });

    }


    @Override
    protected void initViews() {
        // Must run before setLayout, which divides these values against the 1080×1920 design size.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        lay1 = findViewById(R.id.lay1);


        back = findViewById(R.id.back);
        img_all_cap = findViewById(R.id.img_all_cap);
        title = findViewById(R.id.title);
        txt_allcap = findViewById(R.id.txt_allcap);
        adView = findViewById(R.id.adView);
        // The banner view from the ad helper is added as a child of the AdView declared in the
        // layout.
        adView.addView(loadintertialads.getInstance().banner(this));

    }
}
