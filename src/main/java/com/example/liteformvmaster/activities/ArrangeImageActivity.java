/*
 * Shows the chosen photos in a looping pager, lets the user crop them with UCrop or apply photo
 * filters, and then renders each photo into a screen-sized frame before opening LyricsActivity.
 * getFromSdcard fills three lists from the temp folder, matched by index: the edited "zim" copies
 * in photo, the unedited "original" copies in originalPhotos, and the final dN.jpg names in
 * save_array. A crop or a filter overwrites the zim file in place, and a filter is always rebuilt
 * from the matching original; currentCropPosition tells each of these steps which photo it works
 * on. After the done button, CreateVideo builds one frame per photo according to GalleryAdapter.st
 * and isSquare and writes it through Save. The last Save renames each frame, or the plain zim file
 * where no frame exists, to its dN.jpg name and starts LyricsActivity.
 */
package com.example.liteformvmaster.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.liteformvmaster.MyApp;
import com.example.liteformvmaster.R;
import com.example.liteformvmaster.adapter.GalleryAdapter;
import com.example.liteformvmaster.adapter.Pagerdapter;
import com.example.liteformvmaster.stickers.FastBlur;
import com.example.liteformvmaster.utils.loadintertialads;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tmall.ultraviewpager.UltraViewPager;
import com.tmall.ultraviewpager.transformer.UltraDepthScaleTransformer;
import com.yalantis.ucrop.UCrop;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;
import com.zomato.photofilters.utils.ThumbnailsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrangeImageActivity extends AppCompatActivity {

    /**
     * Set from the app_name string in initViews; names the folder under external storage that
     * holds the temp folder getFromSdcard reads, so initViews has to run before getFromSdcard.
     */
    String folder_name;
    /**
     * Assigned at the start of onCreate; initViews and setUpFilter use it as their context, so it
     * must be set before they run.
     */
    public static AppCompatActivity mActivity;
    /**
     * Looping pager, so page positions are reduced modulo the adapter count wherever they index
     * photo.
     */
    UltraViewPager arrange_grid;
    GalleryAdapter adapter;
    ImageView back, done;
    File[] listFile = null;
    ImageView regular;
    List<String> temp;
    /**
     * Captured once in onCreate; they fix the pixel size of every frame CreateVideo renders.
     */
    int screenWidth, screenHeight;
    /**
     * photo holds the zim paths that crops and filters overwrite and CreateVideo reads;
     * originalPhotos holds, at the same index, the unedited file each filter starts from.
     */
    ArrayList<String> photo = new ArrayList<>(), originalPhotos = new ArrayList<>();

    ImageView ivScaleType;
    /**
     * Shown by CreateVideo before rendering starts and dismissed in Save, either after the last
     * frame or when a write fails.
     */
    public static ProgressDialog progress;
    /**
     * dN.jpg target for the photo at the same index; used by the final rename in Save.
     */
    ArrayList<String> save_array = new ArrayList<>();
    TextView title;
    ImageLoader imageLoader;

    ImageView c_crop;

    private Pagerdapter pagerAdapter;
    private RecyclerView rvFilter;

    private LinearLayout adView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange_image);

        // The native image library is loaded before FilterPack builds the filters and before any
        // filter runs.
        System.loadLibrary("NativeImageProcessor");
        // Configures the shared ImageLoader before any displayImage call made by this screen.
        initImageLoader();

        mActivity = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        initViews();
        current_img = 0;

        // filters must be filled before setUpFilter, which makes one thumbnail per filter.
        filters = FilterPack.getFilterPack(mActivity);
        Log.e("#DEBUG", "   filterSize:  " + filters.size());

        ivScaleType.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            }
        });

        // Must run before the pager adapter is built from photo and before setUpFilter binds row
        // 0, which reads originalPhotos at currentCropPosition.
        getFromSdcard();
        pagerAdapter = new Pagerdapter(this, photo);
        arrange_grid.setAdapter(pagerAdapter);
        arrange_grid.setCurrentItem(current_img);

        regular.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // GalleryAdapter.st is a static value shared with the adapter; CreateVideo reads
                // it later: "r" fits the whole photo over a blurred fill, and the pages are
                // redrawn here.
                GalleryAdapter.st = "r";
                pagerAdapter.notifyDataSetChanged();
            }
        });

        c_crop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Any value other than "r" makes CreateVideo center-crop each photo to fill its
                // frame.
                GalleryAdapter.st = "c";
                pagerAdapter.notifyDataSetChanged();
            }
        });
        setLayout();
        setUpFilter();

        setListeners();
    }

    /**
     * Page index, from 0 to count minus 1, that crop results, filter row 0 and filter clicks act
     * on; set by clickCrop and on every page change.
     */
    private int currentCropPosition = 0;

    /**
     * Starts UCrop on the photo at position, with the same file as source and destination. When
     * isSquare is false the crop is locked to 1:1, matching the screenWidth-square frames
     * CreateVideo builds in that mode; otherwise free-style cropping is allowed.
     */
    public void clickCrop(int position) {
        isFilterApply = true;
        Log.e("#DEBUG", "   clickCrop:  currentCropPosition:  " + currentCropPosition);

        // Set before the crop is launched so that onActivityResult refreshes this same page.
        currentCropPosition  = position;
        UCrop.Options options = new UCrop.Options();
        final UCrop uCrop = UCrop.of(Uri.fromFile(new File(photo.get(position))), Uri.fromFile(new File(photo.get(position))));
        if (!MyApp.getInstance().isSquare) {
            uCrop.withAspectRatio(1, 1);
        }else{
            options.setFreeStyleCropEnabled(true);
        }
        uCrop.withOptions(options);
        // Started against this activity, so the result returns to its onActivityResult with
        // UCrop.REQUEST_CROP.
        uCrop.start(mActivity);
    }

    /**
     * Spinner shown during the crop refresh; it is separate from progress, which covers frame
     * rendering.
     */
    private ProgressDialog progressDialog;
    private boolean isRefreshFilter = false, isFilterApply = false;

    /**
     * Must follow setContentView because every view is looked up by id here.
     */
    private void initViews() {

        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminateDrawable(getDrawable(R.drawable.customprogress));
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        c_crop = findViewById(R.id.c_crop);
        rvFilter = findViewById(R.id.rvFilter);
        regular = findViewById(R.id.regular);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        title = findViewById(R.id.title);
        ivScaleType = findViewById(R.id.ivScaleType);
        arrange_grid = findViewById(R.id.arrange_grid);

        arrange_grid.setInfiniteLoop(true);
        // Each page takes 0.65 of the pager width, which leaves room for the neighbouring pages at
        // the sides.
        arrange_grid.setMultiScreen(0.65f);
        arrange_grid.setPageTransformer(false, new UltraDepthScaleTransformer());

        // Every time the screen opens, the framing mode starts as "r".
        GalleryAdapter.st = "r";

        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminateDrawable(getDrawable(R.drawable.customprogress));
        progress.setMessage("Loading...");
        progress.setCancelable(false);

        folder_name = getResources().getString(R.string.app_name);

        adView = findViewById(R.id.adView);
        loadintertialads loadintertialads = com.example.liteformvmaster.utils.loadintertialads.getInstance();
        // The banner view comes from the shared ad helper and is placed in the adView container.
        adView.addView(loadintertialads.banner(this));
    }

    private void setListeners() {

        done.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Rendering starts only from the interstitial callback, so CreateVideo never runs
                // before that callback fires.
                loadintertialads.getInstance().displayInterstitial(ArrangeImageActivity.this, new loadintertialads.MyCallback() {
                    @Override
                    public void callbackCall() {
                        new CreateVideo().execute();
                    }
                });

            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });

        arrange_grid.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The reduction keeps the index inside the photo list for a looping pager; for
                // example, a count of 5 and a position of 7 gives 2.
                currentCropPosition = position % pagerAdapter.getCount();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Worker-thread version of setUpFilter, called after a crop. Thumbnails are built from the
     * placeholder drawable, so pos only appears in the log.
     */
    private void updateFilterItems(final int pos) {
        Log.e("#DEBUG", "   updateFilterItems:  pos:  " + pos + "  FilterSize:  " + filters.size());

        new Thread(new Runnable() {
            @Override
            public void run() {

                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.placeholder);
                // A 500x500 copy keeps each filter run on the thumbnail small.
                Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, 500, 500, true);

                // The manager is cleared before this batch is added, so processThumbs works on
                // this batch alone.
                ThumbnailsManager.clearThumbs();

                for (Filter filter : filters) {
                    ThumbnailItem tI = new ThumbnailItem();
                    tI.image = smallBitmap;
                    tI.filter = filter;

                    ThumbnailsManager.addThumb(tI);
                }

                // thumbs is changed only on the UI thread, which lays the strip out from it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        thumbs.clear();
                        filterAdapter.notifyDataSetChanged();
                    }
                });
                // Heavy filter work stays off the UI thread. The clear was posted first, and the
                // posts run in order, so the strip is emptied before it is refilled.
                final List<ThumbnailItem> processed = ThumbnailsManager.processThumbs(mActivity);

                Log.e("#DEBUG", "   updateFilterItems:   thumbsSize:  " + (processed.size() + 1));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The "None" row goes back in at index 0, so row N again maps to
                        // filters[N-1].
                        thumbs.add(0, new ThumbnailItem());
                        thumbs.addAll(processed);
                        filterAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private FilterAdapter filterAdapter;
    private List<Filter> filters = new ArrayList<>();
    /**
     * Rows of the filter strip: index 0 is "None" and index N shows filters[N-1].
     */
    private List<ThumbnailItem> thumbs = new ArrayList<>();

    /**
     * Builds the strip synchronously on the UI thread during onCreate, running every filter on the
     * 500x500 placeholder before the screen shows.
     */
    private void setUpFilter() {
        filterAdapter = new FilterAdapter();
        rvFilter.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        rvFilter.setAdapter(filterAdapter);

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.placeholder);
        Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, 500, 500, true);

        ThumbnailsManager.clearThumbs();

        for (Filter filter : filters) {
            ThumbnailItem tI = new ThumbnailItem();
            tI.image = smallBitmap;
            tI.filter = filter;

            ThumbnailsManager.addThumb(tI);
        }

        thumbs.clear();
        filterAdapter.notifyDataSetChanged();

        // first entry stands for the unfiltered image
        thumbs.add(0, new ThumbnailItem());
        thumbs.addAll(ThumbnailsManager.processThumbs(mActivity));

        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Horizontal filter strip; a tap rewrites the photo at currentCropPosition with the chosen
     * filter.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            // Row 0 stands for "no filter" and shows the placeholder; it reads originalPhotos at
            // currentCropPosition, so that index must exist.
            if (position == 0) {
                Log.e("#DEBUG", "  0 pos: " + originalPhotos.get(currentCropPosition));

                holder.tvFilter.setText("None");
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap smallbitmap = BitmapFactory.decodeFile(originalPhotos.get(currentCropPosition), options);

                holder.ivFilter.setImageResource(R.drawable.placeholder);
                holder.ivFilter.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } else {
                // Row N shows the thumbnail image and the name of the filter it holds.
                ThumbnailItem tI = thumbs.get(position);
                holder.ivFilter.setImageBitmap(tI.image);
                holder.ivFilter.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.tvFilter.setText(tI.filter.getName());
            }
        }

        @Override
        public int getItemCount() {
            // Equals the filter count plus one after setup; it is zero between the clear and the
            // refill in updateFilterItems.
            return thumbs.size();
        }

        class FilterHolder extends RecyclerView.ViewHolder {
            ImageView ivFilter;
            TextView tvFilter;

            FilterHolder(View itemView) {
                super(itemView);
                ivFilter = itemView.findViewById(R.id.ivFilter);
                tvFilter = itemView.findViewById(R.id.tvFilter);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isFilterApply = true;
                        isRefreshFilter = true;
                        // Read once at click time, because the holder may be rebound while the
                        // worker thread runs.
                        final int position = getAdapterPosition();
                        // Captured now, so changing pages during processing does not redirect the
                        // write to another photo.
                        final int updatePosition = currentCropPosition % pagerAdapter.getCount();

                        progressDialog.setMessage("Processing...");
                        // getAdapterPosition returns NO_POSITION when the holder is no longer
                        // bound; in that case nothing is processed.
                        if (position != RecyclerView.NO_POSITION)
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // Decodes the original at reduced size to limit memory; the
                                    // Android decoder may round this sample size down to a power
                                    // of two.
                                    options.inSampleSize = 3;
                                    // Reads the original rather than the zim file, so filters
                                    // never stack. The mutable ARGB_8888 copy is what the filter
                                    // works on.
                                    Bitmap bitmap = BitmapFactory.decodeFile(originalPhotos.get(updatePosition), options).copy(Bitmap.Config.ARGB_8888, true);

                                    try {
                                        // Overwrites the zim file at the same index, which is the
                                        // file the pager and CreateVideo read.
                                        FileOutputStream out = new FileOutputStream(new File(photo.get(updatePosition)));

                                        // Row 0 writes the unfiltered original back over the zim
                                        // file.
                                        if (position == 0) {
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        } else {
                                            // For example, row 3 maps to filters[2].
                                            Filter filter = filters.get(position - 1); //minus 1, as first is ORIGINAL
                                            Bitmap bitmap_01 = filter.processFilter(bitmap);
                                            bitmap_01.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        }

                                        // Any I/O failure is only printed; the UI refresh below
                                        // still runs.
                                        out.flush();
                                        out.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The page's image view is found by its tag, the page
                                            // index as a string, for example "2" for the third
                                            // photo.
                                            final String newtag = String.valueOf(updatePosition);
                                            ImageView imageView = arrange_grid.findViewWithTag(newtag)
                                                    .findViewWithTag(newtag).findViewWithTag(newtag);
                                            DisplayImageOptions options = new DisplayImageOptions.Builder().build();
                                            // Reloads the rewritten file into the visible page
                                            // through a file URI.
                                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + photo.get(updatePosition), imageView, options);

                                            pagerAdapter.notifyDataSetChanged();
                                            arrange_grid.getAdapter().notifyDataSetChanged();
                                        }
                                    });
                                }
                            }).start();
                    }
                });
            }
        }
    }

    /**
     * Sizes the buttons relative to a 1080x1920 design. For example, on a 720x1280 screen icons
     * come out 46x46 and the margin 26 pixels.
     */
    public void setLayout() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        int iconWidth = width * 70 / 1080;
        int iconHeight = height * 70 / 1920;

        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        int margin = width * 40 / 1080;
        backParams.setMargins(margin, 0, 0, 0);


        RelativeLayout.LayoutParams regularparams1 = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        regularparams1.addRule(RelativeLayout.CENTER_VERTICAL);
        regularparams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        regularparams1.setMargins(0, 0, margin, 0);


        RelativeLayout.LayoutParams doneParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        doneParams.addRule(RelativeLayout.CENTER_VERTICAL);
        doneParams.addRule(RelativeLayout.LEFT_OF, R.id.done);
        doneParams.setMargins(0, 0, margin, 0);

        // ivScaleType is placed left of the done button, vertically centered, with the scaled
        // right margin.
        ivScaleType.setLayoutParams(doneParams);


        // A 350x101 button at design size becomes 233x67 on a 720x1280 screen.
        int modeButtonWidth = (width * 350) / 1080;
        int modeButtonHeight = (height * 101) / 1920;
        RelativeLayout.LayoutParams regularparams = new RelativeLayout.LayoutParams(modeButtonWidth, modeButtonHeight);
        regularparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        regular.setLayoutParams(regularparams);
        // Both mode buttons get the same centered size and position.
        c_crop.setLayoutParams(regularparams);
    }

    /**
     * Page the pager opens on.
     */
    private int current_img = 0;

    /**
     * The lists fill in step: each "zim" file adds one photo path and one save_array target
     * d1.jpg, d2.jpg and so on. File.listFiles gives no guaranteed order, so the listing is sorted
     * by name: zim1 ... zim8 and original1 ... original8 then follow the order the pictures were
     * chosen in. Only originalPhotos is cleared here.
     */
    public void getFromSdcard() {
        originalPhotos.clear();
        int dcount = 1;
        File file1 = Environment.getExternalStorageDirectory();
        String temp_name = getString(R.string.temp_folder);

        File file = new File(file1, folder_name + "/" + temp_name);

        // When the folder is missing, the lists are left as they are.
        if (file.isDirectory()) {
            listFile = file.listFiles();
            Arrays.sort(listFile);
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].getName().contains("zim")) {
                    photo.add(listFile[i].getAbsolutePath());
                    // dcount counts only zim files, so save_array[j] always pairs with photo[j].
                    save_array.add(file.getAbsolutePath() + "/" + "d" + dcount + ".jpg");
                    Log.e("#DEBUG", "   /d  " + file.getAbsolutePath() + "/" + "d" + dcount + ".jpg");
                    dcount++;
                }
                if (listFile[i].getName().contains("original")) {
                    originalPhotos.add(listFile[i].getAbsolutePath());
                }
            }
            Log.e("#DEBUG", "    ArrangeImage:  getFromSdcard:  photoSize: " + photo.size());
            Log.e("#DEBUG", "    ArrangeImage:  getFromSdcard:  OrigianlPhotoSize: " + originalPhotos.size());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Depth first: children are deleted before their directory, because File.delete does not
     * remove a directory that still has entries.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Note the parameter order, height before width. The source is scaled by the larger ratio so
     * it covers the whole target, and the overflow is split evenly on both sides.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width,
        // respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // Example: a 1000x500 source into 1080x1080 gives xScale 1.08 and yScale 2.16, so the
        // scale is 2.16 and the scaled size 2160x1080.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        // In that example left is (1080-2160)/2 = -540, so 540 pixels are cut from each side and
        // top stays 0.
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source
        // bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top
                + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our
        // new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight,
                source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * Builds an "r" frame: the photo center-cropped to the frame size becomes the blurred
     * background, and the whole photo is drawn fitted on top. The frame is screenWidth by
     * screenHeight when isSquare is true, otherwise screenWidth square.
     */
    public Bitmap createSquaredBitmap(Bitmap srcBmp) {
        if (MyApp.getInstance().isSquare) {
            Bitmap scaledBitmap = scaleCenterCropblur(srcBmp, screenWidth, screenHeight);
            return ConvetrSameSizeNew(ArrangeImageActivity.this,srcBmp,scaledBitmap, screenWidth, screenHeight);
        } else {
            Bitmap scaledBitmap = scaleCenterCropblur(srcBmp, screenWidth, screenWidth);
            return ConvetrSameSizeNew(ArrangeImageActivity.this,srcBmp, scaledBitmap, screenWidth, screenWidth);
        }
    }


    /**
     * Writes the frame for index i as fN.jpg in the temp folder. When i equals the photo count, it
     * then renames every frame to its save_array name and opens LyricsActivity.
     */
    public void Save(Bitmap b, int i) {
        Log.e("#DEBUG", "   Arrange:  Save:  "+i);
        String file_path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);

        String f = "f" + i + ".jpg";
        String u = File.separator;
        String temp_name = getString(R.string.temp_folder);
        File dir = new File(file_path + u + temp_name);
        dir.mkdirs();
        File file = new File(dir, f);
        // Any earlier file with this name is removed first, so the new frame replaces it.
        if (file.exists())
            file.delete();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            if (i == 0) {

                Log.e("#DEBUG", "  Save: i:  0   "+i);
                File oldfile = new File(file.getAbsolutePath());
                File nwfile = new File(file.getAbsolutePath().replace("f", "d"));
                oldfile.renameTo(nwfile);
            }

            if (i == photo.size() + 1) {

                Log.e("#DEBUG", "  Save: i: size+1   "+i);
                File oldfile = new File(file.getAbsolutePath());
                File nwfile = new File(file.getAbsolutePath().replace("f", "d"));
                oldfile.renameTo(nwfile);
            }

            // CreateVideo counts i from 1 to the photo count, so this runs once, right after the
            // last frame is written.
            if (i == photo.size()) {
                Log.e("#DEBUG", "  Save: i:  i = size   "+i);
                // temp is the same list object as photo, not a copy.
                temp = photo;
                try {
                    Log.e("#DEBUG", "   tempSize:  "+temp.size());
                    for (int j = 0; j < temp.size(); j++) {

                        Log.e("#DEBUG", "   temp:  "+ temp.get(j));
                        Log.e("#DEBUG", "   saveArrayItem:  "+ save_array.get(j));

                        // Example: a photo path ending in zim1.jpg maps to f1.jpg; when that frame
                        // exists it is moved to save_array[0], which ends in d1.jpg. The match
                        // holds when the photo at index j is named zim with the number j+1.
                        if (new File(temp.get(j).replace("zim", "f")).exists()) {

                            Log.e("#DEBUG", "   exists   True");
                            File oldfile = new File(temp.get(j).replace("zim", "f"));
                            File nwfile = new File(save_array.get(j));
                            oldfile.renameTo(nwfile);

                        } else {

                            Log.e("#DEBUG", "   exists   False:  "+temp.get(j));
                            // With no frame for this photo, the zim file itself is moved to its
                            // dN.jpg name.
                            File oldfile = new File(temp.get(j));
                            File nwfile = new File(save_array.get(j));
                            oldfile.renameTo(nwfile);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("#DEBUG", "   photo:  Error:  " + e.getMessage());
                }

                // The next screen starts only from this branch, so it opens only after the last
                // frame has been saved.
                progress.dismiss();

                Intent in = new Intent(getApplicationContext(),
                        LyricsActivity.class);

                startActivity(in);
            }

        } catch (Exception e) {
            // When a write fails, the spinner is dismissed and, for the last frame, LyricsActivity
            // is not started.
            Log.e("#DEBUG", "  Save : Failed" + e.getMessage());
            progress.dismiss();
        }
    }

    /**
     * Scales so the longer side becomes reqSize and keeps the aspect ratio. Example: 2000x1000
     * with reqSize 1080 gives a height of 1000*1080/2000 = 540 and a width of 1080.
     */
    public Bitmap bitmapResize(Bitmap b, int reqSize) {
        int origWidth = b.getWidth();
        int origHeight = b.getHeight();
        int destWidth, destHeight;

        if (origWidth >= origHeight) {
            destHeight = origHeight * (reqSize) / origWidth;
            // Since origHeight is at most origWidth here, destHeight cannot exceed reqSize, so
            // destWidth comes out as reqSize; the other branch works the same with the sides
            // swapped.
            destWidth = (destHeight > reqSize) ? (reqSize * reqSize) / destHeight
                    : reqSize;
            return b = Bitmap.createScaledBitmap(b, destWidth, destHeight, true);
        } else {
            destWidth = origWidth * (reqSize) / origHeight;
            destHeight = (destWidth > reqSize) ? (reqSize * reqSize) / destWidth
                    : reqSize;
            return b = Bitmap.createScaledBitmap(b, destWidth, destHeight, true);
        }
    }

    /**
     * Blurs scaledBitmap with radius 25 to form the background, then draws originalBitmap on it at
     * the largest scale that fits entirely inside width by height, centered.
     */
    public static Bitmap ConvetrSameSizeNew(Context context, Bitmap originalBitmap, Bitmap scaledBitmap, int width, int height) {
        Bitmap backgroundBitmap = FastBlur.doBlur(context, scaledBitmap, 25, true);
        Canvas canvas = new Canvas(backgroundBitmap);
        Paint paint = new Paint();

        float scaleX = width / (float) originalBitmap.getWidth();
        float scaleY = height / (float) originalBitmap.getHeight();

        float translationY = 0, translationX = 0;

        // Fitting by width is tried first. Example for 1080x1080: a 2000x1000 photo gets scale
        // 0.54 and a gap of (1080-540)/2 = 270 on top. A 1000x2000 photo gives a negative gap, so
        // it is fitted by height, scale 0.54, and shifted 270 pixels right.
        if ((height - originalBitmap.getHeight() * scaleX) / 2 < 0) {
            translationX = (width - originalBitmap.getWidth() * scaleY) / 2;
            scaleX = scaleY;
        } else
            translationY = (height - originalBitmap.getHeight() * scaleX) / 2;

        Matrix transformation = new Matrix();
        transformation.postTranslate(translationX, translationY);
        // preScale after postTranslate applies the scale first and the shift second, so the
        // translation stays in frame pixels.
        transformation.preScale(scaleX, scaleX);

        canvas.drawBitmap(originalBitmap, transformation, paint);

        return backgroundBitmap;
    }

    /**
     * Same center-crop as scaleCenterCrop, but with width before height; when the sizes already
     * match, it returns the source bitmap itself.
     */
    public static Bitmap scaleCenterCropblur(Bitmap source, int newWidth, int newHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        if (sourceWidth == newWidth && sourceHeight == newHeight) {
            return source;
        }

        // Compute the scaling factors to fit the new height and width,
        // respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);
        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size given by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());

        Canvas canvas = new Canvas(dest);

        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * Sets up the shared loader with memory and disc caching as default options; other calls here
     * pass their own options.
     */
    private void initImageLoader() {

        imageLoader = com.nostra13.universalimageloader.core.ImageLoader
                .getInstance();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).defaultDisplayImageOptions(defaultOptions).build();
        imageLoader.init(config);

    }

    /**
     * On a successful crop, waits 500 ms with the spinner shown, then rebuilds the filter strip
     * and reloads the cropped file into its page. On an error result, nothing on the screen
     * changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // clickCrop uses the same file as source and destination, so on success the crop has
        // already overwritten the photo at currentCropPosition.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            Log.e("#DEBUG", "   result:  URI" + resultUri.toString());
            Log.e("#DEBUG", "   result:  Photo" + photo.get(currentCropPosition));

            progressDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on a worker thread, so the spinner may be dismissed before the
                    // thumbnails finish.
                    updateFilterItems(currentCropPosition);
                    pagerAdapter.notifyDataSetChanged();
                    final String tag = String.valueOf(currentCropPosition);
                    final String newtag = String.valueOf(currentCropPosition);
                    ImageView imageView = arrange_grid.findViewWithTag(tag)
                            .findViewWithTag(newtag).findViewWithTag(newtag);
                    DisplayImageOptions options = new DisplayImageOptions.Builder().build();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + photo.get(currentCropPosition), imageView, options);

                    pagerAdapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                }
            }, 500);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
        }
    }

    /**
     * Renders and saves one frame per photo on a background thread.
     */
    class CreateVideo extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground; the spinner is dismissed later, in
            // Save.
            progress.show();

            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String result) {
            // Nothing happens here; the screen change is made by Save when the last frame is
            // written.
            super.onPostExecute(result);
        }

        @Override
        public String doInBackground(String... params) {

            // "r" builds a blurred-background frame that is fitted and then resized so its longer
            // side is the frame's: the screen width, or the screen height in full-screen mode; any
            // other value center-crops to fill the frame. Save indexes start at 1, so the frames
            // are f1.jpg through fN.jpg.
            if (GalleryAdapter.st.equals("r")) {

                for (int i = 1; i <= photo.size(); i++) {
                    Bitmap  bitmap = BitmapFactory.decodeFile(photo.get(i - 1));
                    Bitmap frame = createSquaredBitmap(bitmap);
                    frame = bitmapResize(frame, MyApp.getInstance().isSquare ? screenHeight : screenWidth);
                    Save(frame, i);
                }

            } else {
                for (int i = 1; i <= photo.size(); i++) {

                    Bitmap bitmap =  BitmapFactory.decodeFile(photo.get(i - 1));
                    Bitmap frame;
                    if (MyApp.getInstance().isSquare) {
                        // scaleCenterCrop takes height first, so this frame is screenWidth wide
                        // and screenHeight tall.
                        frame = scaleCenterCrop(bitmap, screenHeight, screenWidth);
                    } else
                        frame = scaleCenterCrop(bitmap, screenWidth, screenWidth);
                    Save(frame, i);

                }
            }
            return null;
        }
    }
}
