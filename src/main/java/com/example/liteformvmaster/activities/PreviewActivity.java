/*
 * Loads the arranged pictures, the theme names and the lyric lines once in initViews. It then
 * cycles the pictures every three seconds with a looping song while the screen is in front. Save
 * renders every picture into frames on a worker thread, then hands control to CreateVideo,
 * addMusic and AddMusic, ending in setComplete or setFailed. The static complete flag and theme
 * index outlive the screen and are reset for each new preview. The progress dialog stays up from
 * save until setComplete or setFailed dismisses it.
 */
package com.example.liteformvmaster.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.liteformvmaster.R;
import com.example.liteformvmaster.async.AddMusic;
import com.example.liteformvmaster.async.CreateVideo;
import com.example.liteformvmaster.common.BaseActivity;
import com.example.liteformvmaster.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Previews the video: the arranged pictures (d1.jpg, d2.jpg ... in the temp folder) one after
 * another with the chosen theme and two lyric lines each, to the chosen song. Save draws the same
 * frames into temp/anim1.jpg, anim2.jpg ..., which CreateVideo turns into a video and AddMusic
 * puts the song on.
 */
public class PreviewActivity extends BaseActivity {
    /**
     * Set only by setComplete and cleared in onCreate; save reuses the last video only while it is
     * true.
     */
    public static boolean complete = false;
    /** Index of the theme picture in the assets' theme folder. */
    public static int THEME = 0;
    /**
     * Static, so each new preview replaces them with its own views in initViews.
     */
    public static TextView lyric_txt1, lyric_txt2;

    /**
     * Each picture yields SECONDS_PER_PHOTO * FPS = 30 identical frames, which at 10 frames per
     * second last 3 s, the same as one picture's turn in the preview.
     */
    private static final int FPS = 10;
    private static final int SECONDS_PER_PHOTO = 3;
    private static final int REQUEST_THEME = 1;

    ImageView back, theme, save, ivPhoto, ivTheme;
    TextView title;
    private ProgressDialog progress;
    private MediaPlayer mp;
    private final Handler handler = new Handler();
    private final ArrayList<String> photos = new ArrayList<>();
    private final ArrayList<String> lines = new ArrayList<>();
    /**
     * Stays empty if the assets cannot be listed, and updateViews then shows no theme.
     */
    private String[] themes = new String[0];
    /**
     * Index into photos of the picture on screen; nextPhoto advances it and wraps it to 0.
     */
    private int current = 0;

    private final Runnable nextPhoto = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps after the last picture: with 4 pictures, 3 goes to 0. photos is
            // never empty here, because onResume posts this only when it has entries.
            current = (current + 1) % photos.size();
            showPhoto(current);
            // Reposts itself, so one post from onResume keeps the cycle going until onPause
            // removes it.
            handler.postDelayed(this, SECONDS_PER_PHOTO * 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // A new preview starts from the first theme and has no video made yet.
        complete = false;
        THEME = 0;
        initViews();
        updateViews();
        setListeners();
    }

    @Override
    protected void initViews() {
        back = findViewById(R.id.back);
        theme = findViewById(R.id.theme);
        save = findViewById(R.id.save);
        title = findViewById(R.id.title);
        ivPhoto = findViewById(R.id.ivPhoto);
        ivTheme = findViewById(R.id.ivTheme);
        lyric_txt1 = findViewById(R.id.lyric_txt1);
        lyric_txt2 = findViewById(R.id.lyric_txt2);
        title.setText("Preview");

        progress = new ProgressDialog(activity);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminateDrawable(getDrawable(R.drawable.customprogress));
        progress.setMessage("Making video...");
        progress.setCancelable(false);

        // Stops at the first missing number, so a gap in d1.jpg, d2.jpg ... cuts off every later
        // picture.
        for (int k = 1; new File(tempFolder(), "d" + k + ".jpg").exists(); k++) {
            photos.add(new File(tempFolder(), "d" + k + ".jpg").getAbsolutePath());
        }
        try {
            themes = getAssets().list("theme");
            // With no lyrics file chosen, lines stays empty and every lyric line is an empty
            // string.
            if (LyricsActivity.txt_path != null) {
                for (String line : Files.readAllLines(new File(LyricsActivity.txt_path).toPath())) {
                    // Lines are trimmed and blank ones dropped, so the lyric numbering counts only
                    // lines with text.
                    if (!line.trim().isEmpty()) {
                        lines.add(line.trim());
                    }
                }
            }
        } catch (IOException e) {
            // One catch covers both steps, so a failure listing the themes also skips reading the
            // lyrics.
            e.printStackTrace();
        }
        mp = new MediaPlayer();
        try {
            mp.setDataSource(LyricsActivity.music_path);
            mp.setLooping(true);
            // If the song cannot be set or prepared, the error is only printed and the player
            // stays unprepared; onResume catches the error its start then gives.
            mp.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the chosen theme and the current picture. */
    @Override
    protected void updateViews() {
        // Guards the index against an empty or short theme list.
        if (THEME < themes.length) {
            ivTheme.setImageBitmap(SelectThemeActivity.getBitmapFromAsset(activity, "theme/" + themes[THEME]));
        }
        if (!photos.isEmpty()) {
            showPhoto(current);
        }
    }

    private void showPhoto(int index) {
        ivPhoto.setImageBitmap(BitmapFactory.decodeFile(photos.get(index)));
        lyric_txt1.setText(lyricLine(2 * index));
        lyric_txt2.setText(lyricLine(2 * index + 1));
    }

    /** The lyric lines, in turn, two to a picture; upper case while all-caps is on. */
    String lyricLine(int index) {
        if (lines.isEmpty()) {
            return "";
        }
        String line = lines.get(index % lines.size());
        return myApp.allCaps ? line.toUpperCase() : line;
    }

    @Override
    protected void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pick comes back in onActivityResult under REQUEST_THEME.
                startActivityForResult(new Intent(activity, SelectThemeActivity.class), REQUEST_THEME);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** Opens the video already made, or makes it: frames, then CreateVideo, then AddMusic. */
    private void save() {
        // The video is reused only if it was finished in this preview and the file named by
        // video_url still exists; otherwise everything is made again.
        if (complete && ImageUtils.video_url != null && new File(ImageUtils.video_url).exists()) {
            startActivity(new Intent(activity, PlayVideoActivity.class).putExtra("outpath", ImageUtils.video_url));
            return;
        }
        // The dialog cannot be cancelled, so it covers the screen until setComplete or setFailed
        // dismisses it, which keeps a second save from starting meanwhile.
        progress.show();
        // Read on the main thread before the worker starts, so the worker draws with this colour
        // without touching the view.
        final int textColor = lyric_txt1.getCurrentTextColor();
        // Installing and drawing all frames run off the main thread; an IOException ends in
        // setFailed, back on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    installFFmpeg();
                    writeFrames(textColor);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The frame rate goes as text and is the same 10 used to repeat the
                            // frames, so each picture lasts 3 s in the video.
                            new CreateVideo(activity, String.valueOf(FPS)).execute();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setFailed();
                        }
                    });
                }
            }
        }).start();
    }

    /** Copies the app's ffmpeg asset into the files folder, where CreateVideo and AddMusic run it. */
    private void installFFmpeg() throws IOException {
        File ffmpeg = new File(getFilesDir(), "ffmpeg");
        // Copied only once; a file already there is kept as it is on later saves.
        if (!ffmpeg.exists()) {
            try (InputStream in = getAssets().open("ffmpeg")) {
                Files.copy(in, ffmpeg.toPath());
            }
            // Marks the copy executable so that it can be started as a program.
            ffmpeg.setExecutable(true);
        }
    }

    /**
     * Writes each picture's frame SECONDS_PER_PHOTO * FPS times as anim1.jpg, anim2.jpg ... into
     * temp/ of the temp folder.
     */
    private void writeFrames(int textColor) throws IOException {
        // The frames go in a folder named temp inside the temp folder.
        File dir = new File(tempFolder(), "temp");
        dir.mkdirs();
        // Old frames are deleted first, so a run with fewer pictures leaves no higher-numbered
        // frames from an earlier one.
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // number counts on across pictures, so the frames are numbered without gaps: 4 pictures
        // give anim1 to anim120.
        int number = 1;
        for (int i = 0; i < photos.size(); i++) {
            // Each frame is drawn and JPEG-encoded once at quality 90; the same bytes are then
            // written 30 times.
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            drawFrame(i, textColor).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            for (int f = 0; f < SECONDS_PER_PHOTO * FPS; f++) {
                try (FileOutputStream out = new FileOutputStream(new File(dir, "anim" + number++ + ".jpg"))) {
                    jpeg.writeTo(out);
                }
            }
        }
    }

    /**
     * A frame of the video: screen-width square, or the screen's size in full-screen mode, both
     * even as the encoder needs; the picture fitted in it, the theme along its bottom quarter and
     * the picture's two lyric lines on the theme, each within the frame's width.
     */
    Bitmap drawFrame(int index, int textColor) {
        // Dividing by 2 and multiplying by 2 rounds down to an even size: 1081 becomes 1080.
        int width = getResources().getDisplayMetrics().widthPixels / 2 * 2;
        // For a 1080 × 2340 screen, isSquare true gives a 1080 × 2340 frame and false a 1080 ×
        // 1080 one.
        int height = myApp.isSquare ? getResources().getDisplayMetrics().heightPixels / 2 * 2 : width;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        Bitmap photo = BitmapFactory.decodeFile(photos.get(index));
        Matrix fit = new Matrix();
        // CENTER scales the picture to fit inside the frame, keeping its shape, and centres it;
        // the black fill shows in the leftover bars.
        fit.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(photo, fit, paint);

        // For a frame 1080 high the band is 270 px, from y = 810 to 1080.
        float band = height / 4f;
        Bitmap themeBitmap = SelectThemeActivity.getBitmapFromAsset(this, "theme/" + themes[THEME]);
        canvas.drawBitmap(themeBitmap, null, new RectF(0, height - band, width, height), paint);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int line = 0; line < 2; line++) {
            // A line wider than the frame at the band's text size is drawn smaller, to fit with a margin.
            String text = lyricLine(2 * index + line);
            paint.setTextSize(band / 4);
            float textWidth = paint.measureText(text);
            // With a 270 band the size is 67.5; a line measuring 1500 px in a 1080 frame is set to
            // 67.5 × 1080 × 0.9 / 1500 ≈ 43.7, which makes it 972 px wide.
            paint.setTextSize(textWidth > width ? band / 4 * width * 0.9f / textWidth : band / 4);
            // Baselines sit 0.55 and 0.2 band heights above the bottom, 148.5 and 54 px for a 270
            // band, and the text is centred on width / 2.
            canvas.drawText(text, width / 2f, height - band * (line == 0 ? 0.55f : 0.2f), paint);
        }
        return frame;
    }

    private File tempFolder() {
        return new File(Environment.getExternalStorageDirectory(),
                getString(R.string.app_name) + "/" + getString(R.string.temp_folder));
    }

    /** Called by CreateVideo with the video it made: puts the song on it. */
    public void addMusic(String videoPath) {
        // Length in seconds as text: 4 pictures give "12", matching 120 frames at 10 per second.
        String duration = String.valueOf(photos.size() * SECONDS_PER_PHOTO);
        // A timestamp in the name from PlayVideoActivity.setDateFormat makes each save write a new
        // file in the Video folder.
        File output = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)
                + "/Video/video_" + PlayVideoActivity.setDateFormat(System.currentTimeMillis()) + ".mp4");
        new AddMusic(activity, "0", duration, videoPath, "0", LyricsActivity.music_path, duration,
                output.getAbsolutePath()).execute();
    }

    /** Called by AddMusic with the finished video: opens the player on it. */
    public void setComplete(String outputPath) {
        // Together with video_url, this lets the next save open the video instead of making it
        // again.
        complete = true;
        progress.dismiss();
        startActivity(new Intent(activity, PlayVideoActivity.class).putExtra("outpath", outputPath));
    }

    /** Called when a step of making the video fails: the user can save again. */
    public void setFailed() {
        progress.dismiss();
        Toast.makeText(activity, "Cannot make the video", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled theme pick leaves the views as they are.
        if (requestCode == REQUEST_THEME && resultCode == RESULT_OK) {
            updateViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no pictures, nextPhoto would take a modulo of zero, so no cycle is started.
        if (!photos.isEmpty()) {
            handler.postDelayed(nextPhoto, SECONDS_PER_PHOTO * 1000);
        }
        try {
            // Resumes the looping song; an unprepared player throws IllegalStateException, which
            // is printed and ignored.
            mp.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Stops the picture cycle so that the next onResume does not start a second one.
        handler.removeCallbacks(nextPhoto);
        // pause is called only while the song plays.
        if (mp.isPlaying()) {
            mp.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees the player, which is not used after this.
        mp.release();
        super.onDestroy();
    }
}
