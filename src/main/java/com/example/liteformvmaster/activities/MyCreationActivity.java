/*
 * Lists saved videos from the app's Video folder on external storage, newest first, in a
 * RecyclerView with Glide thumbnails. getFromSdcard rebuilds both the list and a fresh adapter
 * each time it runs. A tap shows an interstitial through the ad helper and then opens
 * PlayVideoActivity for that path. A RESULT_OK reply under REQUEST_DELETE reloads the list. The
 * photos list holds blank entries, at index 1 or as the only item, which the adapter binds as
 * hidden rows.
 */
package com.example.liteformvmaster.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.liteformvmaster.R;
import com.example.liteformvmaster.common.BaseActivity;
import com.example.liteformvmaster.utils.loadintertialads;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyCreationActivity extends BaseActivity {
    private RecyclerView rvVideo;
    private VideoAdapter videoAdapter;
    private TextView title, tvError;
    private ImageView back;
    private File listFile[] = null;
    /**
     * Real file paths only, newest first; its size decides whether the empty message shows.
     */
    private ArrayList<String> photosTemp = new ArrayList<>();
    /**
     * Paths plus the blank slot the adapter hides.
     */
    private ArrayList<String> photos = new ArrayList<>();
    LinearLayout mAdView;
/**
 * Request code for PlayVideoActivity; only a reply carrying this code and RESULT_OK triggers a
 * reload.
 */
private static final int REQUEST_DELETE = 654;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        initViews();
        updateViews();
        setListeners();
        setLayout();
        getFromSdcard();
        mAdView = findViewById(R.id.adView);
        mAdView.addView(loadintertialads.getInstance().banner(MyCreationActivity.this));
    }



    public void setLayout() {
        int w, h;
        h = getResources().getDisplayMetrics().heightPixels;
        w = getResources().getDisplayMetrics().widthPixels;

        // Same 1080x1920 scaling: a 1440-pixel-wide screen gives 1440*70/1080 = 93.
        RelativeLayout.LayoutParams back1 = new RelativeLayout.LayoutParams(w * 70 / 1080, h * 70 / 1920);
        back1.addRule(RelativeLayout.CENTER_VERTICAL);
        back1.setMargins(w * 40 / 1080, 0, 0, 0);

    }

    @Override
    protected void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
    }

    @Override
    protected void initViews() {
        tvError = findViewById(R.id.tvError);
        rvVideo = findViewById(R.id.rvVideo);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        title.setText("My Creation");
    }

    @Override
    protected void updateViews() {

    }

    public void getFromSdcard() {
        photos.clear();
        photosTemp.clear();
        // Resolves to the app_name folder's Video subfolder under the external storage root.
        File file = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name) + "/Video");
        if (file.isDirectory()) {
            listFile = file.listFiles();
            // A folder that can't be read lists as null, and is shown as empty.
            if (listFile == null) {
                listFile = new File[0];
            }
            // Newest first: returns -1 when o1 is newer. It compares the longs directly rather
            // than casting their difference to int, which could overflow.
            Arrays.sort(listFile, new Comparator<File>() {
                public int compare(File o1, File o2) {
                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() < o2.lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }
            });
            for (int i = 0; i < listFile.length; i++) {
                // A file with "temp" anywhere in its name is deleted rather than listed.
                if (listFile[i].getName().contains("temp")) {
                    listFile[i].delete();
                } else {
                    photosTemp.add(listFile[i].getAbsolutePath());
                }
            }
            // Inserts a blank after the first path, so [a, b, c] becomes [a, "", b, c] and a
            // single file gives [a, ""].
            for (int j = 0; j < photosTemp.size(); j++) {
                photos.add(photosTemp.get(j));
                if (j == 0) {
                    photos.add("");
                }
            }
        }
            // With no files, photos becomes [""], so there is one item to bind, and
            // onBindViewHolder hides it.
            if (photos.size() == 0) {
                photos.add("");
            }
            // A new adapter each call, so after a reload the list starts again from the top.
            videoAdapter = new VideoAdapter();
            rvVideo.setLayoutManager(new LinearLayoutManager(activity));
            rvVideo.setAdapter(videoAdapter);

            videoAdapter.notifyDataSetChanged();
            // The message shows whenever there is no real path, even though photos is never empty.
            if (photosTemp.size() == 0) {
                tvError.setVisibility(View.VISIBLE);
            } else {
                tvError.setVisibility(View.GONE);
            }

        }
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Reloads so the list reflects what PlayVideoActivity reported.
            if (requestCode == REQUEST_DELETE && resultCode == RESULT_OK) {
                getFromSdcard();
            }
        }
    private class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoHolder(LayoutInflater.from(activity).inflate(R.layout.item_my_video, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            VideoHolder videoHolder = (VideoHolder) holder;
            // Size 1 happens only with no files, because a single file already gives two entries;
            // position 1 is always the inserted blank.
            if (photos.size() == 1) {
                videoHolder.cardview.setVisibility(View.GONE);
            } else if (position == 1) {
                videoHolder.cardview.setVisibility(View.GONE);
            } else {
                videoHolder.cardview.setVisibility(View.VISIBLE);
                Glide.with(activity).load(photos.get(position)).centerCrop().into(videoHolder.ivThumb);

            }

        }


        @Override
        public int getItemCount() {
            return photos.size();
        }

        class VideoHolder extends RecyclerView.ViewHolder {
            CardView cardview;
            ImageView ivThumb;

            VideoHolder(View v) {
                super(v);
                cardview = v.findViewById(R.id.cardview);
                ivThumb = v.findViewById(R.id.ivThumb);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        loadintertialads.getInstance().displayInterstitial(MyCreationActivity.this, new loadintertialads.MyCallback() {
                            @Override
                            public void callbackCall() {

                                // The position is read when the ad callback runs, and the path
                                // goes out as outpath with isMyVideo set to true.
                                startActivityForResult(new Intent(activity, PlayVideoActivity.class).putExtra("outpath", photos.get(getAdapterPosition())).putExtra("isMyVideo", true), REQUEST_DELETE);
                            }
                        });

                    }
                });

            }

        }
    }
}
