/*
 * Builds one ViewPager page per image path. Each page shows its image through Universal Image
 * Loader, sizes its image, frame and background views for the current screen, and adds an edit
 * button that asks ArrangeImageActivity to crop that page's image. Sizes are written for a 1080 by
 * 1920 reference screen and scaled by the real pixel width or height. MyApp's isSquare flag
 * chooses between a frame scaled on both axes and a square frame scaled on width alone. The view
 * returned by instantiateItem is itself the page key that isViewFromObject and destroyItem use.
 */
package com.example.liteformvmaster.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.example.liteformvmaster.MyApp;
import com.example.liteformvmaster.R;
import com.example.liteformvmaster.activities.ArrangeImageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Pagerdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater layoutInflater;
    ArrayList<String> images = new ArrayList<>();

    public Pagerdapter(Context mContext, ArrayList<String> images) {
        this.mContext = mContext;
        // The paths are copied, so later changes to the caller's list do not reach the pager.
        this.images.clear();
        this.images.addAll(images);
        this.layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    private static final float BLUR_RADIUS = 7.5f;

    private static final float BITMAP_SCALE = 0.3f;

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of page_adapter to be a RelativeLayout, since the inflated
        // root is the object returned for each page.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = layoutInflater.inflate(R.layout.page_adapter, container, false);

        ImageView imageView = itemView.findViewById(R.id.imageView);
        imageView.setTag(String.valueOf(position));
        ImageView bg = itemView.findViewById(R.id.bg_imageView);
        CardView cvBg = itemView.findViewById(R.id.cvBg);
        ImageView edit = itemView.findViewById(R.id.edit);
        ImageView bgImg = itemView.findViewById(R.id.bg_img);
        String image = images.get(position);
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenheight = displayMetrics.heightPixels;
        // On a 720 by 1280 screen, 150 * 720 / 1080 and 150 * 1280 / 1920 both give 100, so the
        // edit button is 100 by 100 px; integer division drops any fraction.
        int width = 150 * screenWidth / 1080;
        int height = 150 * screenheight / 1920;
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width,
                height);

        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        int right = 40 * screenWidth / 1080;
        int bottom = 75 * screenWidth / 1080;
        edit.setLayoutParams(params2);
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader must have been configured before displayImage runs; the file scheme prefix
        // turns the local path into a URI the loader accepts.
        imageLoader.displayImage("file:///" + image, imageView, defaultOptions);

        if (MyApp.getInstance().isSquare) {
            // Width and height scale separately here, so on a 720 by 1280 screen the frame is 440
            // by 683 px (1025 * 1280 / 1920 = 683.33, truncated).
            int widths = 660 * screenWidth / 1080;
            int heights = 1025 * screenheight / 1920;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widths,
                    heights);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(params);
            bg.setLayoutParams(params);
            cvBg.setLayoutParams(params);

            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(751 * screenWidth / 1080,
                    1081 * screenheight / 1920);
            params3.addRule(RelativeLayout.CENTER_IN_PARENT);
            bgImg.setLayoutParams(params3);

            edit.setVisibility(View.VISIBLE);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // Both sides scale by screen width, so the frame stays square: 655 * 720 / 1080 gives
            // 436 on a 720 px wide screen.
            width = 655 * screenWidth / 1080;
            height = 655 * screenWidth / 1080;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                    height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(params);
            cvBg.setLayoutParams(params);
            width = 751 * screenWidth / 1080;
            height = 751 * screenWidth / 1080;
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(width,
                    height);
            params3.addRule(RelativeLayout.CENTER_IN_PARENT);
            bgImg.setLayoutParams(params3);
            edit.setVisibility(View.VISIBLE);
        }

        // The cast means the adapter must be built with an ArrangeImageActivity as its Context, or
        // a tap on edit throws ClassCastException.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ArrangeImageActivity) mContext).clickCrop(position);
            }
        });
        Log.e("#DEBUG", "   initView:  TAG:  " + position);
        container.addView(itemView);
        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the page view from the ViewPager
        container.removeView((RelativeLayout) object);

    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The default returns POSITION_UNCHANGED, so notifyDataSetChanged keeps pages already
        // created instead of rebuilding them.
        return super.getItemPosition(object);
    }
}
