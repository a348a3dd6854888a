/*
 * Shows the images in the assets "theme" folder as a two-column grid and, when one is tapped,
 * applies it as the chosen theme. Applying a theme writes the index into PreviewActivity's static
 * THEME, clears PreviewActivity.complete, recolours PreviewActivity's two static lyric text views,
 * returns RESULT_OK and finishes. initViews lists the asset names once into the theme array, and
 * the adapter uses that array both for its item count and for the image it decodes into each cell.
 * A tap either applies the theme directly or, when myApp.isCheckClick is set, first shows an
 * interstitial and applies it from the ad callback.
 */
package com.example.liteformvmaster.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.liteformvmaster.R;
import com.example.liteformvmaster.common.BaseActivity;
import com.example.liteformvmaster.utils.loadintertialads;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.InputStream;

public class SelectThemeActivity extends BaseActivity {

    ImageView back;
    TextView title;

    private RecyclerView rvTheme;
    private ThemeRecyclerAdapter themeRecyclerAdapter;
    /**
     * Asset file names directly under assets/theme, as returned by AssetManager.list; stays null
     * if listing throws, and in that case no adapter is created.
     */
    String[] theme;
    /**
     * Universal Image Loader singleton, configured by initImageLoader.
     */
    ImageLoader imageLoader;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_theme);
        initViews();
        updateViews();
        setListeners();
        initImageLoader();
        setLayout();
    }

    /**
     * Scales sizes from a 1080×1920 design to this screen with integer division; on a
     * 720-pixel-wide screen the width 720*70/1080 gives 46 and the left margin 720*40/1080 gives
     * 26.
     */
    public void setLayout() {
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w * 70 / 1080, h * 70 / 1920);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        param.setMargins(w * 40 / 1080, 0, 0, 0);

        int pad = w * 25 / 1080;

    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // init configures the process-wide singleton, so these defaults (memory and disc caching,
        // view reset before each load) apply to every later display call made through it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true).build()).build();
        imageLoader.init(config);

    }


    /**
     * Applies any index other than 0: black lyric text for 4, a parsed hex colour for 5, white for
     * the rest. The result Intent carries no extras, so the caller has to read the chosen theme
     * from the static THEME.
     */
    public void dialog(int position) {
        PreviewActivity.complete = false;
        PreviewActivity.THEME = position;

        if (position == 4) {
            PreviewActivity.lyric_txt1.setTextColor(Color.BLACK);
            PreviewActivity.lyric_txt2.setTextColor(Color.BLACK);
        } else if (position == 5) {
            PreviewActivity.lyric_txt1.setTextColor(Color.parseColor("#000004"));
            PreviewActivity.lyric_txt2.setTextColor(Color.parseColor("#000004"));
        } else {

            PreviewActivity.lyric_txt1.setTextColor(Color.WHITE);
            PreviewActivity.lyric_txt2.setTextColor(Color.WHITE);
        }
        SelectThemeActivity.this.setResult(RESULT_OK, new Intent(getApplicationContext(), PreviewActivity.class));
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void updateViews() {

    }

    @Override
    protected void setListeners() {
        // Back goes through onBackPressed, so no RESULT_OK is set on this path.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private class ThemeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        class ThemeHolder extends RecyclerView.ViewHolder {

            RoundedImageView imageView;
                        RelativeLayout relativeLayout;

            ThemeHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.img);
                                relativeLayout = itemView.findViewById(R.id.mainlay);
                // The position is read inside the handler at tap time rather than stored at bind
                // time, so it follows the holder if items have moved.
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // When the app-wide flag is set, selection runs only inside the
                        // interstitial callback, which also clears the flag so the next tap skips
                        // the ad.
                        if (myApp.isCheckClick) {
                            loadintertialads.getInstance().displayInterstitial(SelectThemeActivity.this, new loadintertialads.MyCallback() {
                                @Override
                                public void callbackCall() {
                                    myApp.isCheckClick = false;
                                    int position = getAdapterPosition();
                                    // Index 0 is applied here with white lyric text, and every
                                    // other index goes through dialog.
                                    if (position == 0) {
                                        PreviewActivity.THEME = position;
                                        PreviewActivity.complete = false;
                                        if (position == 4) {
                                            PreviewActivity.lyric_txt1.setTextColor(Color.BLACK);
                                            PreviewActivity.lyric_txt2.setTextColor(Color.BLACK);
                                        } else {

                                            PreviewActivity.lyric_txt1.setTextColor(Color.WHITE);
                                            PreviewActivity.lyric_txt2.setTextColor(Color.WHITE);
                                        }
                                        SelectThemeActivity.this.setResult(RESULT_OK, new Intent(getApplicationContext(), PreviewActivity.class));
                                        finish();
                                    } else {
                                        dialog(position);
                                    }
                                }
                            });
                        } else {
                            // Same selection logic as the ad callback above, run immediately when
                            // no ad is due.
                            int position = getAdapterPosition();

                            if (position == 0) {
                                PreviewActivity.THEME = position;
                                PreviewActivity.complete = false;
                                if (position == 4) {
                                    PreviewActivity.lyric_txt1.setTextColor(Color.BLACK);
                                    PreviewActivity.lyric_txt2.setTextColor(Color.BLACK);
                                } else {

                                    PreviewActivity.lyric_txt1.setTextColor(Color.WHITE);
                                    PreviewActivity.lyric_txt2.setTextColor(Color.WHITE);
                                }
                                SelectThemeActivity.this.setResult(RESULT_OK, new Intent(getApplicationContext(), PreviewActivity.class));
                                finish();
                            } else {
                                dialog(position);
                            }
                        }

                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself; the parent
            // only supplies layout parameters.
            return this.new ThemeHolder(LayoutInflater.from(SelectThemeActivity.this.activity).inflate(R.layout.theme_adapter, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                        ThemeHolder themeHolder = (ThemeHolder) holder;
                        
            // Indexes the same array that getItemCount measures, so every bound position has a
            // name.
            String themeName = SelectThemeActivity.this.theme[position];
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("assets://theme/");
            stringBuilder.append(themeName);
            // Decodes the full image on the calling thread at every bind; a null result clears the
            // cell's image.
            Bitmap bitmap = SelectThemeActivity.getBitmapFromAsset(activity, "theme/" + themeName);
            themeHolder.imageView.setImageBitmap(bitmap);
        }


        @Override
        public int getItemCount() {
            // theme is non-null here, because the adapter is only created after list has
            // succeeded.
            return SelectThemeActivity.this.theme.length;
        }
    }

    @Override
    protected void initViews() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        title.setText("Themes");
        rvTheme = findViewById(R.id.rvTheme);

        try {
            theme = getResources().getAssets().list("theme");
            this.themeRecyclerAdapter = new ThemeRecyclerAdapter();
            // Two spans per row, each cell taking one span.
            this.rvTheme.setLayoutManager(new GridLayoutManager(activity, 2));
            this.rvTheme.setAdapter(this.themeRecyclerAdapter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * strName is a path relative to the assets root, for example "theme/" plus a listed name.
     * Returns null if the asset cannot be opened, and null also comes back from decodeStream when
     * the data is not a decodable image. try-with-resources closes the stream either way.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try (InputStream stream = assetManager.open(strName)) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
        }
        return bitmap;
    }

}
