/*
 * Lists photo folders as rows showing each folder's name, its image count and its first image as a
 * cover, and forwards row taps to the hosting Context. The constructor casts that Context to
 * AdapterCallback at once. onBindViewHolder fills each AlbumHolder from the GalleryModel at that
 * position and hands the bound position back through onMethodCallback.
 */
package com.example.liteformvmaster.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.liteformvmaster.R;
import com.example.liteformvmaster.model.GalleryModel;
import com.google.gson.Gson;

import java.util.ArrayList;

public class GalleryFolderAdapter extends RecyclerView.Adapter<GalleryFolderAdapter.AlbumHolder>{
    private Context context;
    private LayoutInflater layoutInflater;
    String currentname="";
    private AdapterCallback mAdapterCallback;

    public GalleryFolderAdapter(ArrayList<GalleryModel> galleryFolderList, Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.context=context;
        this.galleryFolderList  =galleryFolderList;
        try {
            // The cast fails when the adapter is built rather than at the first tap, and the
            // rethrown exception names the interface the host must implement.
            this.mAdapterCallback = ((AdapterCallback) context);

        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }

    }

    public interface AdapterCallback {
        void onMethodCallback(int position);
    }

    /**
     * Field initializers run before the constructor body, so this empty list is always replaced by
     * the list passed to the constructor.
     */
    ArrayList<GalleryModel> galleryFolderList = new ArrayList<>();
    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(layoutInflater.inflate(R.layout.item_folder, parent, false));

    }

    @Override
    public void onBindViewHolder(final AlbumHolder holder, final int position) {
        final GalleryModel galleryModel = galleryFolderList.get(position);
        // Shows the text after the last slash, so "/storage/DCIM/Camera" becomes "Camera"; a path
        // with no slash gives lastIndexOf -1, so substring(0) keeps the whole path.
        holder.tvName.setText(galleryModel.getPath().substring(galleryModel.getPath().lastIndexOf("/") + 1));
        // Appending "" turns the count into a String; an int passed to setText would be read as a
        // string resource id.
        holder.tvCount.setText(galleryModel.getSize()+"");
        Log.d("image",""+new Gson().toJson(galleryModel.getImageList()));
        // An empty image list makes get(0) throw, which the empty catch absorbs, so that row
        // starts no cover load.
        try{Glide.with(context).load(galleryModel.getImageList().get(0).getPath()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.ivImage);}catch (Exception e){}
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    mAdapterCallback.onMethodCallback(position);
                } catch (ClassCastException ignored) {
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return galleryFolderList.size();
    }

    class AlbumHolder extends RecyclerView.ViewHolder{
        ImageView ivImage;
        private TextView tvName;
        private TextView tvCount;
        private  AlbumHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvCount = itemView.findViewById(R.id.tvCount);
            ivImage = itemView.findViewById(R.id.ivImage);
        }
    }

}
