/*
 * Shows a grid of images from one folder and lets the user toggle them, with at most eight picked
 * at once. Selection lives in two places that the click handler keeps in step. One is each Image's
 * check flag, which onBindViewHolder reads to redraw the overlay and padding when a row is
 * rebound. The other is the app-wide path list from MyApp, which holds picked paths in tap order.
 * After every tap, the host Context, which must implement AdapterCallback, receives the tapped
 * position.
 */
package com.example.liteformvmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.liteformvmaster.MyApp;
import com.example.liteformvmaster.R;
import com.example.liteformvmaster.model.Image;

import java.util.ArrayList;

public class ImageFolderAdapter extends RecyclerView.Adapter<ImageFolderAdapter.ReyclerViewHolder> {
    private Context context;
    private LayoutInflater layoutInflater;
    String currentname = "";
    ArrayList<Image> ImageFolderList;
    private AdapterCallback mAdapterCallback;


    public ImageFolderAdapter(ArrayList<Image> galleryFolderList, Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.ImageFolderList = galleryFolderList;
        try {
            // Casting here means a host without AdapterCallback fails when the adapter is built.
            this.mAdapterCallback = ((AdapterCallback) context);

        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }

    }

    @Override
    public ReyclerViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        return new ReyclerViewHolder(layoutInflater.inflate(R.layout.item_image, parent, false));

    }

    @Override
    public void onBindViewHolder(final ReyclerViewHolder holder, final int position) {
        final Image images = ImageFolderList.get(position);
        Glide.with(context).load(images.getPath()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.iv_img);
        // Rebinding restores the selected look from the model flag, because a recycled holder may
        // still show the overlay of a different item.
        if (ImageFolderList.get(position).isCheck()) {
            // Padding is in pixels; together with the check overlay, the 8 px inset around the
            // image marks the item as selected.
            holder.cv_item.setPadding(8, 8, 8, 8);
            holder.rl_check.setVisibility(View.VISIBLE);
            ImageFolderList.get(position).setCheck(true);
        } else {
            holder.rl_check.setVisibility(View.GONE);
            holder.cv_item.setPadding(0, 0, 0, 0);
            ImageFolderList.get(position).setCheck(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Whether a tap selects or deselects depends on the overlay's visibility, which
                // onBindViewHolder has already synced with the check flag.
                if (holder.rl_check.getVisibility() == View.VISIBLE) {
                    holder.rl_check.setVisibility(View.GONE);
                    holder.cv_item.setPadding(0, 0, 0, 0);
                    ImageFolderList.get(position).setCheck(false);
                    // indexOf finds the first matching path, so only one copy is removed if the
                    // same path was added more than once.
                    if (MyApp.getInstance().getImageArray().contains(ImageFolderList.get(position).getPath())) {
                        MyApp.getInstance().getImageArray().remove(MyApp.getInstance().getImageArray().indexOf(ImageFolderList.get(position).getPath()));
                    }
                } else {
                    // Seven picked paths still allow one more; at exactly eight, a tap only shows
                    // the toast and changes no state.
                    if (MyApp.getInstance().getImageArray().size() == 8) {
                        Toast.makeText(context, "Maximum 8 Photos Select", Toast.LENGTH_SHORT).show();
                    } else {
                        holder.cv_item.setPadding(8, 8, 8, 8);
                        holder.rl_check.setVisibility(View.VISIBLE);
                        ImageFolderList.get(position).setCheck(true);
                        MyApp.getInstance().getImageArray().add(ImageFolderList.get(position).getPath());
                    }
                }

                try {
                    // The callback runs after every tap, including one refused by the limit, with
                    // the position captured when this row was bound.
                    mAdapterCallback.onMethodItemCallback(position);
                } catch (ClassCastException ignored) {
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return ImageFolderList.size();
    }

    class ReyclerViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img;

        public RelativeLayout rl_check;
        public RelativeLayout cv_item;

        private ReyclerViewHolder(View view) {
            super(view);
            iv_img = view.findViewById(R.id.iv_img);
            rl_check = view.findViewById(R.id.rl_check);
            cv_item = view.findViewById(R.id.cv_item);
        }
    }

    public interface AdapterCallback {
        void onMethodItemCallback(int position);
    }


}
