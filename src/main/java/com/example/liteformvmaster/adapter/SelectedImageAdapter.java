/*
 * Shows a row of thumbnails for a list of image paths and reports each tap, with the tapped
 * position and its path, to the hosting Context. The constructor casts that Context to
 * AdapterCallback, so a host that does not implement it fails when the adapter is built. The list
 * is kept by reference, so changes the caller makes appear after a notify call.
 */
package com.example.liteformvmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.liteformvmaster.R;

import java.util.ArrayList;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.ReyclerViewHolder> {
    private Context context;
    private LayoutInflater layoutInflater;
    String currentname = "";
    ArrayList<String> ImageList;


    public SelectedImageAdapter(ArrayList<String> ImageList, Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.ImageList = ImageList;
        try {
            this.mAdapterCallback = ((AdapterCallback) context);

        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }

    }

    @Override
    public ReyclerViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        return new ReyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.imagelist, parent, false));

    }

    @Override
    public void onBindViewHolder(final ReyclerViewHolder holder, final int position) {
        // Glide loads the path string directly, and DiskCacheStrategy.SOURCE caches the file's
        // undecoded data rather than resized results.
        Glide.with(context).load(ImageList.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.ivImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // A view keeps only its latest click listener, so this is the listener that handles taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    mAdapterCallback.onMethodSelectCallback(position, ImageList.get(position));
                } catch (ClassCastException ex) {
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return ImageList.size();
    }

    class ReyclerViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivImage, ivDelete;

        private ReyclerViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.ivImage);
            ivDelete = view.findViewById(R.id.ivDelete);
        }
    }


    private SelectedImageAdapter.AdapterCallback mAdapterCallback;

    public interface AdapterCallback {
        void onMethodSelectCallback(int position, String path);
    }


}
