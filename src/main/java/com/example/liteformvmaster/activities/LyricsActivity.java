/*
 * Shows a category browser: initViews builds 21 category radio buttons and a ViewPager whose
 * adapter gets the 21 matching category keys, and setListeners keeps the checked button and the
 * shown page in step both ways. init then wires the back and done buttons and creates the
 * MediaPlayer, which the static setPlayer loads from music_path. The done button pauses playback
 * and opens PreviewActivity, but only once songint is true. onCreate runs initViews, setListeners
 * and init in that order, because setListeners uses the views that initViews finds.
 */
package com.example.liteformvmaster.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.example.liteformvmaster.R;
import com.example.liteformvmaster.adapter.ViewPagerAdapter;
import com.example.liteformvmaster.common.BaseActivity;
import com.example.liteformvmaster.utils.loadintertialads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Screen for picking a lyric category and song. The player, handler and seek views are static, so
 * setPlayer and seekUpdation can be called without an instance, and their state outlives any one
 * activity; the player itself is released with the screen that made it.
 */
public class LyricsActivity extends BaseActivity {
    static Typeface font1;
    /**
     * Screen height in pixels, stored by onCreate.
     */
    static int h;
    static ImageView play_pause;
    static TextView start_time, end_time;
    /**
     * Screen width in pixels, stored by onCreate.
     */
    static int w;
    static SeekBar player_seek;
    public static Activity mActivity;
    public static String music_path;
    public static String txt_path;
    /**
     * Gate for the done button: while false, done shows a toast instead of opening the preview.
     */
    public static boolean songint = false;
    /**
     * Shared by every instance. onDestroy and done clear every message on it, while resetPlayer
     * removes only run.
     */
    public static Handler seekHandler = new Handler();
    public static MediaPlayer mp;
    public static ProgressDialog progress;
    public static RelativeLayout main;
    public static boolean isChange = false;
    /**
     * Posting this to seekHandler is what runs seekUpdation later.
     */
    public static Runnable run = new Runnable() {

        @Override
        public void run() {
            seekUpdation();
        }
    };
    TextView title, lyric_txt;
    ImageView back, done;
    LinearLayout add_text_lay, childLay;
    ViewPagerAdapter pagerAdapter;
    private LinearLayout adView;
    private RadioGroup rgCategory;
    private RadioButton rbBollywood, rbDialog, rbBirthday, rbEnglish, rbFamily, rbBhojpuri, rbFeelings, rbFriendship, rbGujarati, rbLove,
            rbMalayalam, rbMarathi, rbNavratri, rbOldSongs, rbPunjabi, rbRain, rbRajasthani, rbRomantic, rbSad, rbTamil, rbTelugu;
    ViewPager viewPager;
    private RadioButton selectedCategory;
    /**
     * Index i means the same category here, in categoryRadioBtns, in categories and as ViewPager
     * page i, so reordering one of these lists means reordering all of them.
     */
    private int[] categoryBtns = {R.id.rbBollywood, R.id.rbDialog, R.id.rbBirthday, R.id.rbEnglish, R.id.rbFamily, R.id.rbBhojpuri, R.id.rbFeelings,
            R.id.rbFriendship, R.id.rbGujarati, R.id.rbLove, R.id.rbMalayalam, R.id.rbMarathi, R.id.rbNavratri, R.id.rbOldSongs,
            R.id.rbPunjabi, R.id.rbRain, R.id.rbRajasthani, R.id.rbRomantic, R.id.rbSad, R.id.rbTamil, R.id.rbTelugu};
    private ArrayList<RadioButton> categoryRadioBtns = new ArrayList<>();
    private ArrayList<String> categories = new ArrayList<>();
    private LinearLayout llBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyrics);
        mActivity = LyricsActivity.this;
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        // Overwritten only when the extra is present; being static, it otherwise keeps the value
        // from an earlier screen.
        if (getIntent().hasExtra("isChange")) {
            isChange = getIntent().getBooleanExtra("isChange", false);
        }
        // setListeners needs rgCategory and viewPager from initViews, so this order must hold.
        initViews();
        setListeners();
        init();
    }

    public void init() {
        add_text_lay = findViewById(R.id.add_text_lay);
        lyric_txt = findViewById(R.id.lyric_txt);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        title = findViewById(R.id.title);
        main = findViewById(R.id.main);
        lyric_txt.setTypeface(font1);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When songint is true, mp exists because init created it; pausing first keeps the
                // song from playing behind the preview.
                if (songint) {
                    if (mp.isPlaying()) {
                        mp.pause();
                        // Drops every pending message on the shared handler, not just run.
                        seekHandler.removeCallbacksAndMessages(null);
                    }
                    // Started through mActivity, which points to the most recently created
                    // LyricsActivity.
                    mActivity.startActivity(new Intent(mActivity, PreviewActivity.class));

                } else {
                    Toast.makeText(getApplicationContext(), "Please Select Lyric", Toast.LENGTH_SHORT).show();
                }
            }
        });



        // Created after the listeners are set, but before any tap can reach the done handler,
        // which calls mp.isPlaying().
        mp = new MediaPlayer();
        setLayout();
    }

    public void setLayout() {
        int w, h;
        h = getResources().getDisplayMetrics().heightPixels;
        w = getResources().getDisplayMetrics().widthPixels;

        // Scales a 70 px size from a 1080x1920 design: on a 720x1280 screen this gives 720*70/1080
        // = 46 by 1280*70/1920 = 46 (46.67 truncated). Multiplying before dividing stops integer
        // division from rounding the ratio down to 0.
        RelativeLayout.LayoutParams play = new RelativeLayout.LayoutParams(w * 70 / 1080, h * 70 / 1920);
        play.addRule(RelativeLayout.CENTER_VERTICAL);
        play.setMargins(w * 40 / 1080, 0, 0, 0);
    }

    /**
     * Resets the shared player, loads music_path synchronously with prepare(), sets full volume,
     * swaps the icon back to play when playback ends, and sizes the seek bar in milliseconds. It
     * does not start playback. Any exception is printed and swallowed, so the player stays in
     * whatever state the failing call left it.
     */
    public static void setPlayer(final ImageView iv) {

        // reset returns the player to its idle state; setDataSource is only allowed there, so
        // calling it a second time without this would throw IllegalStateException.
        resetPlayer();
        try {

            mp.setDataSource(music_path);
            mp.prepare();
            mp.setVolume(1f, 1f);

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                    iv.setImageResource(R.drawable.ic_music_play);

                }
            });
            player_seek.setMax(mp.getDuration());

            seekUpdation();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Formats the total duration as mm:ss: 185000 ms gives 3 minutes and 185 - 180 = 5 seconds, so
     * "03:05". Minutes are not wrapped at 60, so 3725000 ms gives "62:05".
     */
    static void seekUpdation() {

        int totalDuration = mp.getDuration();
        int currentPosition = mp.getCurrentPosition();

        String timeString = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(totalDuration),
                TimeUnit.MILLISECONDS.toSeconds(totalDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalDuration)));

    }

    /**
     * Null guard covers calls made before any screen has created the player; only run callbacks
     * are removed here.
     */
    static void resetPlayer() {
        if (mp != null) {
            mp.reset();
            seekHandler.removeCallbacks(run);
        }
    }

    /**
     * Makes a tap on view show page position of the ViewPager.
     */
    public void onclick(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        });
    }

    @Override
    protected void setListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                Log.e("#DEBUG", "   onPageSelected:  pos:  " + position);
                // Checking the button fires onCheckedChanged, which sets the same page again and
                // refreshes the text colours.
                rgCategory.check(categoryBtns[position]);
                selectedCategory = categoryRadioBtns.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        rgCategory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Linear scan of the 21 ids; an id that matches none, such as -1 after the group
                // is cleared, leaves selectedCategory as it was, but the colours are still
                // refreshed.
                for (int i = 0; i < categoryBtns.length; i++) {
                    if (checkedId == categoryBtns[i]) {
                        viewPager.setCurrentItem(i);
                        selectedCategory = categoryRadioBtns.get(i);
                    }
                }
                updateTextColor();
            }
        });

    }

    /**
     * Compares by reference, so only the exact selected button gets the checked colour; if
     * selectedCategory is null, every button gets the unchecked colour.
     */
    private void updateTextColor() {
        for (int i = 0; i < categoryRadioBtns.size(); i++) {
            if (categoryRadioBtns.get(i) == selectedCategory) {
                categoryRadioBtns.get(i).setTextColor(ContextCompat.getColor(activity, R.color.rb_checked_txt));
            } else {
                categoryRadioBtns.get(i).setTextColor(ContextCompat.getColor(activity, R.color.rb_uncheck_txt));
            }
        }
    }

    @Override
    protected void initViews() {
        // Made non-cancelable, so back or an outside tap cannot dismiss the spinner while it
        // shows.
        progress = new ProgressDialog(LyricsActivity.this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminateDrawable(getDrawable(R.drawable.customprogress));
        progress.setMessage("Loading...");
        progress.setCancelable(false);
        rgCategory = findViewById(R.id.rgCategory);
        // Cleared first so a repeated initViews does not add the buttons twice and shift every
        // index against categoryBtns.
        categoryRadioBtns.clear();
        rbBollywood = findViewById(R.id.rbBollywood);
        categoryRadioBtns.add(rbBollywood);
        rbDialog = findViewById(R.id.rbDialog);
        categoryRadioBtns.add(rbDialog);
        rbBirthday = findViewById(R.id.rbBirthday);
        categoryRadioBtns.add(rbBirthday);
        rbEnglish = findViewById(R.id.rbEnglish);
        categoryRadioBtns.add(rbEnglish);
        rbFamily = findViewById(R.id.rbFamily);
        categoryRadioBtns.add(rbFamily);
        rbBhojpuri = findViewById(R.id.rbBhojpuri);
        categoryRadioBtns.add(rbBhojpuri);
        rbFeelings = findViewById(R.id.rbFeelings);
        categoryRadioBtns.add(rbFeelings);
        rbFriendship = findViewById(R.id.rbFriendship);
        categoryRadioBtns.add(rbFriendship);
        rbGujarati = findViewById(R.id.rbGujarati);
        categoryRadioBtns.add(rbGujarati);
        rbLove = findViewById(R.id.rbLove);
        categoryRadioBtns.add(rbLove);
        rbMalayalam = findViewById(R.id.rbMalayalam);
        categoryRadioBtns.add(rbMalayalam);
        rbMarathi = findViewById(R.id.rbMarathi);
        categoryRadioBtns.add(rbMarathi);
        rbNavratri = findViewById(R.id.rbNavratri);
        categoryRadioBtns.add(rbNavratri);
        rbOldSongs = findViewById(R.id.rbOldSongs);
        categoryRadioBtns.add(rbOldSongs);
        rbPunjabi = findViewById(R.id.rbPunjabi);
        categoryRadioBtns.add(rbPunjabi);
        rbRain = findViewById(R.id.rbRain);
        categoryRadioBtns.add(rbRain);
        rbRajasthani = findViewById(R.id.rbRajasthani);
        categoryRadioBtns.add(rbRajasthani);
        rbRomantic = findViewById(R.id.rbRomantic);
        categoryRadioBtns.add(rbRomantic);
        rbSad = findViewById(R.id.rbSad);
        categoryRadioBtns.add(rbSad);
        rbTamil = findViewById(R.id.rbTamil);
        categoryRadioBtns.add(rbTamil);
        rbTelugu = findViewById(R.id.rbTelugu);
        categoryRadioBtns.add(rbTelugu);
        categories.clear();
        // One category a radio button, in the order of categoryBtns.
        categories.addAll(Arrays.asList("bollywood", "dialog", "birthday", "english", "family", "bhojpuri", "feelings",
                "friendship", "gujarati", "love", "malayalam", "marathi", "navratri", "oldsongs", "punjabi", "rain",
                "rajasthani", "romantic", "sad", "tamil", "telugu"));
        viewPager = findViewById(R.id.viewpager);
        // The adapter receives the key list, so the page order follows categories.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), categories);
        viewPager.setAdapter(pagerAdapter);
        adView = findViewById(R.id.adView);
        // Places a banner view from the shared ad helper inside the adView container.
        adView.addView(loadintertialads.getInstance().banner(LyricsActivity.this));
    }

    @Override
    protected void onDestroy() {
        // A new screen makes its own player in init, so this one's is released with it.
        seekHandler.removeCallbacksAndMessages(null);
        // Released after clearing the handler, so no queued run reaches the released player.
        mp.release();
        super.onDestroy();
    }

    /**
     * Nothing to refresh on this screen.
     */
    @Override
    protected void updateViews() {
    }
}
