/*
 * Scans storage once on creation into a list of folders, then switches between the folder list and
 * one folder's grid inside the same screen. The choices live in the application's shared picture
 * list, which the strip's adapter shows directly. The three adapter callbacks change that list or
 * the Image check marks, then ask the adapters to redraw. Back first leaves the grid for the
 * folder list and only then closes the screen, and Done turns the shared list into numbered copies
 * before moving on.
 */
package com.example.liteformvmaster.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.liteformvmaster.R;
import com.example.liteformvmaster.adapter.GalleryFolderAdapter;
import com.example.liteformvmaster.adapter.ImageFolderAdapter;
import com.example.liteformvmaster.adapter.SelectedImageAdapter;
import com.example.liteformvmaster.common.BaseActivity;
import com.example.liteformvmaster.model.GalleryModel;
import com.example.liteformvmaster.model.Image;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks the pictures for a video: the folders of external storage that hold pictures, a tapped
 * folder's pictures in a grid, and the chosen ones in a strip, where a tap takes one out again.
 * Done copies the chosen pictures into the temp folder for ArrangeImageActivity.
 */
public class GalleryActivity extends BaseActivity implements GalleryFolderAdapter.AdapterCallback,
        ImageFolderAdapter.AdapterCallback, SelectedImageAdapter.AdapterCallback {
    ImageView back, done;
    TextView title;
    private RecyclerView rvFolder, rvImage, rvSelected;
    /**
     * Filled by findFolders before the folder adapter is made; the positions in the callbacks
     * index this list.
     */
    private ArrayList<GalleryModel> folders = new ArrayList<>();
    private ImageFolderAdapter imageFolderAdapter;
    private SelectedImageAdapter selectedImageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        initViews();
        updateViews();
        setListeners();
    }

    @Override
    protected void initViews() {
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        title = findViewById(R.id.title);
        rvFolder = findViewById(R.id.rvFolder);
        rvImage = findViewById(R.id.rvImage);
        rvSelected = findViewById(R.id.rvSelected);

        File storage = Environment.getExternalStorageDirectory();
        // The app's own folder, which holds the temp copies and the Video folder, is passed so the
        // scan leaves it out.
        findFolders(storage, new File(storage, getString(R.string.app_name)));
        rvFolder.setLayoutManager(new LinearLayoutManager(activity));
        rvFolder.setAdapter(new GalleryFolderAdapter(folders, activity));
        rvImage.setLayoutManager(new GridLayoutManager(activity, 3));
        rvSelected.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // The strip's adapter gets the shared list itself, so notifyDataSetChanged after any
        // change to that list redraws the strip.
        selectedImageAdapter = new SelectedImageAdapter(myApp.getImageArray(), activity);
        rvSelected.setAdapter(selectedImageAdapter);
    }

    /** Adds each folder under dir that holds .jpg, .jpeg or .png pictures, the app's own aside. */
    private void findFolders(File dir, File appFolder) {
        File[] files = dir.listFiles();
        // listFiles gives null for a plain file or an unreadable folder, which ends this branch;
        // the app folder is skipped with everything below it.
        if (files == null || dir.equals(appFolder)) {
            return;
        }
        // Sorting by path name fixes the order in which subfolders are visited and pictures
        // listed.
        Arrays.sort(files);
        ArrayList<Image> images = new ArrayList<>();
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are scanned before this folder is added, so a folder lands after
                // those below it: DCIM/Camera comes before DCIM.
                findFolders(file, appFolder);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png)")) {
                // Reached only when the whole lower-cased name matches, so IMG.JPG counts and
                // a.jpg.txt does not.
                images.add(new Image(file.getAbsolutePath()));
            }
        }
        if (!images.isEmpty()) {
            folders.add(new GalleryModel(dir.getAbsolutePath(), images));
        }
    }

    @Override
    protected void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done with nothing chosen only shows a message and stays on this screen.
                if (myApp.getImageArray().isEmpty()) {
                    Toast.makeText(activity, "Please Select Photo", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // If a copy fails, the toast shows and no screen opens; partial copies stay
                    // until the next Done clears them.
                    copyToTempFolder();
                    startActivity(new Intent(activity, ArrangeImageActivity.class));
                } catch (IOException e) {
                    Toast.makeText(activity, "Cannot copy the photos", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Empties the temp folder and writes each chosen picture there twice, in the order chosen:
     * zimK.jpg, the working copy that crop and filters overwrite, and originalK.jpg, kept as it is.
     */
    private void copyToTempFolder() throws IOException {
        File temp = new File(Environment.getExternalStorageDirectory(),
                getString(R.string.app_name) + "/" + getString(R.string.temp_folder));
        // Only files directly in temp are removed; listFiles gives null when temp does not exist
        // yet, which skips the loop.
        File[] old = temp.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // Made after clearing, so the copies have a folder even on first use.
        temp.mkdirs();
        ArrayList<String> images = myApp.getImageArray();
        // Files.copy refuses an existing target, which is why the folder is emptied first. k
        // starts at 1, so three pictures give zim1 to zim3 and original1 to original3.
        for (int k = 1; k <= images.size(); k++) {
            File source = new File(images.get(k - 1));
            // Every copy gets a .jpg name, whatever the source's own format.
            Files.copy(source.toPath(), new File(temp, "zim" + k + ".jpg").toPath());
            Files.copy(source.toPath(), new File(temp, "original" + k + ".jpg").toPath());
        }
    }

    @Override
    protected void updateViews() {
        title.setText("Select Photos");
    }

    @Override
    public void onMethodCallback(int position) {
        // A fresh grid adapter is built for each folder and kept, so a removal from the strip can
        // redraw it.
        GalleryModel folder = folders.get(position);
        imageFolderAdapter = new ImageFolderAdapter(folder.getImageList(), activity);
        rvImage.setAdapter(imageFolderAdapter);
        title.setText(new File(folder.getPath()).getName());
        rvFolder.setVisibility(View.GONE);
        rvImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMethodItemCallback(int position) {
        // Only the strip is redrawn here, from the shared list.
        selectedImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMethodSelectCallback(int position, String path) {
        // position indexes the shared list; path then clears the mark on every Image with that
        // path, in any folder, so duplicates of it in the grids are cleared too.
        myApp.getImageArray().remove(position);
        for (GalleryModel folder : folders) {
            for (Image image : folder.getImageList()) {
                if (image.getPath().equals(path)) {
                    image.setCheck(false);
                }
            }
        }
        // Null until a folder has been opened.
        if (imageFolderAdapter != null) {
            imageFolderAdapter.notifyDataSetChanged();
        }
        selectedImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // While a folder's grid shows, back returns to the folder list and restores the title.
        if (rvImage.getVisibility() == View.VISIBLE) {
            rvImage.setVisibility(View.GONE);
            rvFolder.setVisibility(View.VISIBLE);
            updateViews();
        } else {
            super.onBackPressed();
        }
    }
}
