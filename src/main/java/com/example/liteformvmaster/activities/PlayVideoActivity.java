/*
 * Plays back a finished video whose path arrives in the "outpath" intent extra, with share
 * buttons, a rate dialog and ad slots around it. onCreate reads the extras and binds views through
 * the BaseActivity hooks. It deletes "temp" files from the app's Video folder, reads the video's
 * size to pick an ad slot, then starts the VideoView and the self-reposting seekUpdation loop that
 * onDestroy stops. Glide keeps a frame of the same path in bitmap, which onPause shows behind the
 * paused video. Back presses go through the static ImageUtils.count, and every share button goes
 * through loadintertialads before share_video builds the send intent.
 */
package com.example.liteformvmaster.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.liteformvmaster.R;
import com.example.liteformvmaster.common.BaseActivity;
import com.example.liteformvmaster.utils.ImageUtils;
import com.example.liteformvmaster.utils.loadintertialads;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PlayVideoActivity extends BaseActivity {
    /**
     * Path of the video that is scanned, probed, played, thumbnailed and shared; onCreate ends up
     * setting it from the "outpath" extra.
     */
    String new_url;
    /**
     * Read from the "isMyVideo" extra; when true, leaving only finishes this activity, otherwise
     * leaving restarts HomeActivity with NEW_TASK and CLEAR_TOP first.
     */
    private boolean isMyVideo = false;
    VideoView bg_video;
    ImageView back;
    RelativeLayout main, center_lay;
    LinearLayout play_lay;
    TextView start_time, end_time;
    ImageView play_pause;
    SeekBar player_seek;
    TextView title;
    private ImageView ivWhatsapp, ivShare, ivDownload, ivFb, ivInsta;
    /**
     * Posted by seekUpdation with a 10 ms delay so that seekUpdation calls itself again; onDestroy
     * removes it from seekHandler.
     */
    Runnable run = new Runnable() {
        public void run() {
            seekUpdation();
        }
    };
    Handler seekHandler = new Handler();
    Typeface font1;
/**
 * Filled by getFromSdcard with the entries of the app's Video folder.
 */
File[] listFile = null;
    boolean checktheme;
    FrameLayout frameLayout;
    LinearLayout adView;
    /**
     * Drawable that Glide hands to onResourceReady; it stays null until that happens, so an early
     * onPause sets a null background.
     */
    Drawable bitmap;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        isMyVideo = getIntent().getBooleanExtra("isMyVideo", false);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        adView = findViewById(R.id.adView);
        checktheme= getIntent().getBooleanExtra("sqr",false);
        // initViews must run before setListeners, setLayout and the rest of onCreate, because they
        // all dereference the view fields it assigns.
        initViews();
        updateViews();
        setListeners();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }



        // Builds a name of the form video_dd-MM-yyyy_HH-mm-ss.mp4 under the app's Video folder;
        // the next assignment replaces it with the "outpath" extra, so every later step uses the
        // caller's path.
        String filepath= Environment.getExternalStorageDirectory() +"/"+ getString(R.string.app_name);
        new_url = new File(filepath+ "/Video")
                .getAbsoluteFile() + File.separator
                + "video_"+setDateFormat(System.currentTimeMillis()) + ".mp4";

        new_url=getIntent().getStringExtra("outpath");
        MediaScannerConnection.scanFile(this,
                new String[]{new_url},
                new String[]{"video/*"}, null);

        getFromSdcard();
        // extractMetadata returns the size as strings; Integer.valueOf throws if a key yields no
        // number, and nothing here catches that.
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(new_url);
        int width = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        try {
            // release() declares IOException from API 29 on.
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Portrait video shows the banner and hides the native slot; square shows the native slot
        // and hides the banner. For example, 720x1280 takes the first branch, 1080x1080 the
        // second, and 1920x1080 takes neither, leaving both views as the layout declares them.
        if(width<height) {
            adView.setVisibility(View.VISIBLE);
            adView.addView(loadintertialads.getInstance().banner(PlayVideoActivity.this));

            frameLayout.setVisibility(View.GONE);

        } else if (width== height) {
            adView.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);

            loadintertialads.getInstance().showNative(PlayVideoActivity.this,frameLayout);
        }

        Log.e("width", String.valueOf(width));
        Log.e("height", String.valueOf(height));

        // A second probe through MediaPlayer: for a portrait video, main gets height 0 and weight
        // 9.1 so its LinearLayout parent sizes it by weight. Any exception is only printed, and
        // release runs in both cases.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(new_url);
            mp.prepare();

            if(mp.getVideoWidth()<mp.getVideoHeight()){
                int w = LinearLayout.LayoutParams.MATCH_PARENT;
                int h = 0;
                LinearLayout.LayoutParams card= new LinearLayout.LayoutParams(w,h);
                card.weight = 9.1F;
                main.setLayoutParams(card);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mp.release();


        try{
            bg_video.setVideoPath(new_url);
            // On completion, the icon returns to play and the bar to 0, so the next tap on
            // play_pause restarts from the beginning.
            bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    play_pause.setImageResource(R.drawable.play);
                    player_seek.setProgress(0);
                }
            });
bg_video.start();
            // The first call starts the 10 ms refresh loop; the catch swallows any failure here,
            // so playback may not start and no loop runs.
            seekUpdation();
        }catch (Exception e)
        {e.toString();}


        try{
            // Both listener methods return true, which in this Glide API tells Glide the event is
            // handled, so the frame is not set on the im view; it is only kept in bitmap for
            // onPause.
            Glide.with(this)
                    .load(new_url)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            Log.e("Error123", "AAA : onLoadFailed image thumb");
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            bitmap=resource;

                            return true;
                        }
                    }).into((ImageView) findViewById(R.id.im));
        }catch (Exception e)
        {e.toString();}
        // The bar only reflects playback; being disabled, it ignores drags.
        player_seek.setEnabled(false);
        setLayout();
    }


    /**
     * Scales sizes from a 1080x1920 reference to the real screen. On 720x1280, play_pause gets
     * 60*720/1080 = 40 by 60*1280/1920 = 40 px, and play_lay gets height 140*1280/1920 = 93 px
     * after integer division. The thumb bitmap scales both sides by its own width times W/1080, so
     * it stays square.
     */
    public void setLayout() {

        int W = getResources().getDisplayMetrics().widthPixels;
        int H = getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(70* W/1080, 70* H/1920);
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.setMargins(40* W/1080, 0, 0, 0);

        RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(262* W/1080, 261* H/1920);
        rl2.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(60* W/1080, 60* H/1920);
        rl3.addRule(RelativeLayout.CENTER_IN_PARENT);
        play_pause.setLayoutParams(rl3);

        RelativeLayout.LayoutParams rl4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 140* H/1920);
        rl4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        play_lay.setLayoutParams(rl4);


        Bitmap bp1=BitmapFactory.decodeResource(getResources(), R.drawable.circle_thumb2);
        Bitmap bitmapThumb = Bitmap.createScaledBitmap(bp1,
                bp1.getWidth()*W/1080,
                bp1.getWidth()*W/1080,
                true);
        BitmapDrawable drawableThumb = new BitmapDrawable(getResources(), bitmapThumb);

        player_seek.setThumb(drawableThumb);

        RelativeLayout.LayoutParams sizelay = new RelativeLayout.LayoutParams(90*W/1080,90*H/1920);
        sizelay.addRule(RelativeLayout.CENTER_VERTICAL);
        sizelay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sizelay.setMargins(0, 0, 40 * W / 1080, 0);

        RelativeLayout.LayoutParams bckimagelay = new RelativeLayout.LayoutParams(90*W/1080,90*H/1920);
        bckimagelay.addRule(RelativeLayout.CENTER_VERTICAL);
        bckimagelay.setMargins(0, 0, 40 * W / 1080, 0);

    }

    /**
     * Lists <external storage>/<app name>/Video and deletes every entry whose name contains
     * "temp"; nothing happens when that path is not a directory, and the result of delete is
     * ignored.
     */
    public void getFromSdcard() {
        File file = Environment.getExternalStorageDirectory();

        String filepath1=getString(R.string.app_name);


        File file1 = new File(file, filepath1+"/Video");
        if (file1.isDirectory()) {
            listFile = file1.listFiles();
            for (int i = 0; i < listFile.length; i++) {
                if(listFile[i].getName().contains("temp"))
                    listFile[i].delete();

            }
        }
    }




    @Override
    public void onPause() {
        // Pausing and then showing the saved frame as background keeps an image in place of the
        // paused surface; play_pause clears that background before it resumes.
        bg_video.pause();
        bg_video.setBackgroundDrawable(bitmap);
        play_pause.setImageResource(R.drawable.play);
        super.onPause();
    }

    /**
     * Sets the bar's max to the duration in ms and its progress to the current position in ms.
     * Times show as mm:ss, with minutes = toMinutes(ms) and seconds = toSeconds(ms) minus
     * minutes*60. For example, 125400 ms gives 2 and 125-120 = 5, so "02:05". Minutes never wrap
     * into hours, so 3725000 ms shows "62:05".
     */
    public void seekUpdation() {
        player_seek.setMax(bg_video.getDuration());
        start_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()), TimeUnit.MILLISECONDS.toSeconds(bg_video.getCurrentPosition())
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()))));
        end_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()), TimeUnit.MILLISECONDS.toSeconds(bg_video.getDuration())
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()))));
        player_seek.setProgress(bg_video.getCurrentPosition());
        // Reposts itself, so one call keeps the bar and times updating every 10 ms, until
        // onDestroy removes it.
        seekHandler.postDelayed(run, 10);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending run ends the seekUpdation loop, so it no longer touches views after
        // the activity is destroyed.
        seekHandler.removeCallbacks(run);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // ImageUtils.count is a static counter. The first back press shows the rate dialog and
        // sets it to 1. The next press stops playback, resets it to 0 and leaves; leaving through
        // the dialog resets it too.
        if (ImageUtils.count == 0) {
            ImageUtils.count = ImageUtils.count + 1;
            dialog();
        } else {


            bg_video.stopPlayback();

            ImageUtils.count = 0;
            // A video opened from the user's list just finishes; otherwise HomeActivity is started
            // with CLEAR_TOP, which clears activities above an existing HomeActivity in the task.
            if (isMyVideo) {
                finish();
            } else {
                startActivity(new Intent(this, HomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        }
    }


    /**
     * Formats millis in the default time zone as dd-MM-yyyy_HH-mm-ss; the result has no slashes or
     * colons, so it fits in a file name.
     */
    public static String setDateFormat(long millis) {

        return new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss")
                .format(new Date(millis)).toUpperCase();
    }

    public void share_video(String packagename) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("video/*");

        File shareFile = new File(new_url);

        String uri1 = "file://" + shareFile.getAbsolutePath();

        if (!TextUtils.isEmpty(packagename)) {
            if (packagename.contains("facebook")) {
                sendIntent.setPackage("com.facebook.katana");
            } else if (packagename.contains("insta")) {
                sendIntent.setPackage("com.instagram.android");
            } else if (packagename.contains("whatsapp")) {
                sendIntent.setPackage("com.whatsapp");
            } else if (packagename.contains("snapchat")) {
                sendIntent.setPackage("com.snapchat.android");
            }
        }
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri1));
        startActivity(Intent.createChooser(sendIntent, "Share Video"));
    }

    public void dialog() {
        // Not cancelable, so only its three buttons close it; onBackPressed has already set
        // ImageUtils.count to 1 before this shows.
        final Dialog dialog = new Dialog(PlayVideoActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm);
        dialog.setCancelable(false);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        int W = getResources().getDisplayMetrics().widthPixels;
        int H = getResources().getDisplayMetrics().heightPixels;
        // Panel size scales from the reference screen, e.g. 842x579 px on 1080x1920 or 561x386 px
        // on 720x1280.
        RelativeLayout.LayoutParams mainLayParams = new RelativeLayout.LayoutParams(842*W / 1080, 579 * H / 1920);
        mainLay.setLayoutParams(mainLayParams);

        TextView header = dialog.findViewById(R.id.title);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView submitBtn = dialog.findViewById(R.id.submit);
        ImageView close = dialog.findViewById(R.id.close);
        TextView center_text = dialog.findViewById(R.id.center_text);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(310 * W / 1080, 100 * H / 1920);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        // cancel and submitBtn share the same LayoutParams object, so both get the same size and
        // centring.
        cancel.setLayoutParams(rl);
        submitBtn.setLayoutParams(rl);

        header.setTypeface(font1);
        center_text.setTypeface(font1);
        int sidemargin = 40 * W / 1080;

        RelativeLayout.LayoutParams sizerl = new RelativeLayout.LayoutParams(65*W/1080, 65 * H / 1920);
        sizerl.addRule(RelativeLayout.CENTER_VERTICAL);
        sizerl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sizerl.setMargins(0, 0, sidemargin, 0);
        close.setLayoutParams(sizerl);


        // Same exit as a second back press: reset the counter, then finish or go home depending on
        // isMyVideo.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ImageUtils.count = 0;
                if (isMyVideo) {
                    finish();
                } else {
                    startActivity(new Intent(PlayVideoActivity.this, HomeActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            }
        });

        // Opens the store listing through the market: scheme and falls back to the web store
        // address when no activity handles it. The dialog stays open and the counter stays at 1.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

        // Unlike cancel, close always restarts HomeActivity, whatever isMyVideo holds.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ImageUtils.count = 0;
                startActivity(new Intent(PlayVideoActivity.this, HomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
        dialog.show();
    }


    @Override
    protected void setListeners() {
        // The back view starts HomeActivity without flags and leaves ImageUtils.count as it is.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(PlayVideoActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bg_video.setBackgroundDrawable(null);
                // Toggles on the VideoView's own playing state, so the icon follows even after a
                // pause from onPause or playback completion.
                if (bg_video.isPlaying()) {
                    bg_video.pause();
                    play_pause.setImageResource(R.drawable.play);
                } else {
                    bg_video.start();
                    play_pause.setImageResource(R.drawable.pause);
                }
            }
        });

        // Each share button hands loadintertialads.displayInterstitial a callback that calls
        // share_video with its keyword. ivDownload saves nothing; it also calls share_video,
        // passing the last keyword that share_video checks.
        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadintertialads.getInstance().displayInterstitial(activity, new loadintertialads.MyCallback() {
                    @Override
                    public void callbackCall() {
                        share_video("snapchat");
                    }
                });
            }
        });
        ivFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadintertialads.getInstance().displayInterstitial(activity, new loadintertialads.MyCallback() {
                    @Override
                    public void callbackCall() {
                        share_video("facebook");
                    }
                });
            }
        });
        ivInsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadintertialads.getInstance().displayInterstitial(activity, new loadintertialads.MyCallback() {
                    @Override
                    public void callbackCall() {
                        share_video("insta");
                    }
                });
            }
        });
        ivWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadintertialads.getInstance().displayInterstitial(activity, new loadintertialads.MyCallback() {
                    @Override
                    public void callbackCall() {
                        share_video("whatsapp");
                    }
                });
            }
        });
        ivShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                loadintertialads.getInstance().displayInterstitial(activity, new loadintertialads.MyCallback() {
                    @Override
                    public void callbackCall() {
                        // An empty keyword skips the package checks in share_video, so the chooser
                        // lists every app that accepts the send.
                        share_video("");
                    }
                });
            }
        });

    }

    @Override
    protected void initViews() {
        // Binds every view field used by setListeners, setLayout and seekUpdation.
        bg_video = findViewById(R.id.bg_video);
        back = findViewById(R.id.back);
        main = findViewById(R.id.main);
        center_lay = findViewById(R.id.center_lay);
        play_lay = findViewById(R.id.play_lay);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        play_pause = findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);
        title = findViewById(R.id.title);
        ivWhatsapp = findViewById(R.id.ivWhatsapp);
        ivShare = findViewById(R.id.ivShare);
        ivDownload = findViewById(R.id.ivDownload);
        ivFb = findViewById(R.id.ivFb);
        ivInsta = findViewById(R.id.ivInsta);


    }

    @Override
    protected void updateViews() {

    }
}
