/*
 * Shows the songs of one category fetched from the server and lets the user pick one to hear.
 * Picking a row downloads that song's mp3 and lyrics text into the temp folder and plays the song
 * through LyricsActivity's static MediaPlayer, with a seek bar and times shown in the row. The
 * fragment and LyricsActivity share state through that activity's static fields (mp, progress,
 * seekHandler, run, music_path, txt_path, songint). The selection is stored as flags on the
 * LyricSong items, and the adapter rebinds rows from those flags.
 */
package com.example.liteformvmaster.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.example.liteformvmaster.R;
import com.example.liteformvmaster.activities.LyricsActivity;
import com.example.liteformvmaster.common.BaseFragment;
import com.example.liteformvmaster.model.DataLyrics;
import com.example.liteformvmaster.model.Lyric;
import com.example.liteformvmaster.model.LyricSong;
import com.example.liteformvmaster.utils.ApiUtils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Bollywood_Fragment extends BaseFragment {
    String songs1[], songs_lyrics1[], category;
    ArrayList<String> songs = new ArrayList<>();
    EditText search;
    Context context;
    int pos;
    /**
     * These are not bound in initViews: they point at the time views of the selected row and are
     * set by a row click or by binding a selected row. Until then they are null.
     */
    private TextView tvError, tvStartTime, tvEndTime;
    private SwipeRefreshLayout srl;
    private RecyclerView rvLyrics;
    private LyricsAdapter lyricsAdapter;
    /**
     * Like the time views, this points at the seek bar of whichever row is selected, and
     * downloadSong sets its maximum.
     */
    private SeekBar seekBarPlay;
    private ArrayList<Lyric> lyrics = new ArrayList<>();
    /**
     * Backs the adapter, so each change to it is followed by notifyDataSetChanged.
     */
    private ArrayList<LyricSong> lyricSongs = new ArrayList<>();

    Snackbar snack1;
    String id = "YOUR_SERVER_ID";
    String pass = "YOUR_SERVER_PASSWORD";

    @Override
    protected void setListeners() {
        //SwipeRefreshLayout: Listener:
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh repeats the whole fetch, which empties the list before the new request
                // is sent.
                fetchLyricsSong();
            }
        });
    }

    @Override
    protected void initViews(View view) {
        srl = view.findViewById(R.id.srl);
        search = view.findViewById(R.id.search);
        tvError = view.findViewById(R.id.tvError);
        //RecyclerView:
        rvLyrics = view.findViewById(R.id.rvLyrics);
        lyricsAdapter = new LyricsAdapter();
        rvLyrics.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLyrics.setAdapter(lyricsAdapter);
        rvLyrics.setNestedScrollingEnabled(true);
    }

    @Override
    protected void updateViews() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // category stays null when the fragment is created without arguments.
        if (getArguments() != null) {
            category = getArguments().getString("category");
        }
        return inflater.inflate(R.layout.song_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //initialising views:
        initViews(view);

        //updating views:
        updateViews();

        //setting Listeners:
        setListeners();

        //fetching lyrics/music:
        fetchLyricsSong();
    }

    /**
     * Empties the list and notifies the adapter at once, so old rows disappear while the request
     * runs. Both callbacks turn the refresh spinner off. tvError is shown when the response is
     * empty or the request fails.
     */
    private void fetchLyricsSong() {
        srl.setRefreshing(true);
        lyricSongs.clear();
        lyricsAdapter.notifyDataSetChanged();

        AndroidNetworking.post(ApiUtils.getLyricSongs())
                .addBodyParameter("category", category)
                .build()
                .getAsObject(DataLyrics.class, new ParsedRequestListener<DataLyrics>() {
                    @Override
                    public void onResponse(DataLyrics response) {

                        srl.setRefreshing(false);
                        lyricSongs.clear();
                        // The whole list is replaced, so any selection flags from the previous
                        // fetch are dropped.
                        lyricSongs.addAll(response.getData());
                        lyricsAdapter.notifyDataSetChanged();

                        if (lyricSongs.size() == 0) {
                            tvError.setVisibility(View.VISIBLE);
                        } else {
                            tvError.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The list is emptied on error as well, so the error text never shows over
                        // stale rows.
                        srl.setRefreshing(false);
                        lyricSongs.clear();
                        lyricsAdapter.notifyDataSetChanged();
                        tvError.setVisibility(View.VISIBLE);
                        Log.e("#DEBUG", "   Error:  " + anError.getMessage());
                    }
                });
    }

    /**
     * Downloads the chosen song as mysong.mp3 into the temp folder. The row click shows the
     * progress dialog, and both callbacks dismiss it. On success the path goes into
     * LyricsActivity.music_path, the player is set up through LyricsActivity.setPlayer, and
     * playback is toggled.
     */
    public void downloadSong(final int pos, final ImageView ivMusic) {
        String folder_path = Environment.getExternalStorageDirectory()
                + "/" + getResources().getString(R.string.app_name);

        final String outFileName = folder_path + "/" + getString(R.string.temp_folder) + "/mysong.mp3";
        File dir = new File(folder_path + "/" + getString(R.string.temp_folder));
        // mkdir creates only the temp folder itself and does nothing when it already exists, so
        // the app folder above it has to exist already.
        dir.mkdir();
        AndroidNetworking.download(lyricSongs.get(pos).getSongUrl(), dir.getPath(), "mysong.mp3")
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        Log.e("#DEBUG", "   onDownloadProgress:  Song:  " + bytesDownloaded);
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {

                        LyricsActivity.music_path = outFileName;
                        LyricsActivity.progress.dismiss();

                        LyricsActivity.setPlayer(ivMusic);
                        // seekBarPlay here is the seek bar of the clicked row, which the click
                        // handler stored before the download started.
                        seekBarPlay.setMax(LyricsActivity.mp.getDuration());
                        if (LyricsActivity.mp.isPlaying()) {
                            LyricsActivity.mp.pause();
                            ivMusic.setImageResource(R.drawable.ic_music_play);
                        } else {
                            LyricsActivity.mp.start();
                            ivMusic.setImageResource(R.drawable.ic_music_pause);
                            // Rebinding makes the selected row run seekUpdate, which starts the
                            // repeating time and seek bar updates.
                            lyricsAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        LyricsActivity.progress.dismiss();
                        Toast.makeText(getActivity(), "Error downloading song!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Downloads the chosen song's lyrics as mytxt.txt into the same folder, at the same time as
     * the song and in no fixed order relative to it. A failure is only logged, so
     * LyricsActivity.txt_path keeps whatever value it had before.
     */
    public void downloadLyrics(final int pos) {
        String folder_path = Environment.getExternalStorageDirectory()
                + "/" + getResources().getString(R.string.app_name);

        final String outFileName = folder_path + "/" + getString(R.string.temp_folder) + "/mytxt.txt";
        File dir = new File(folder_path + "/" + getString(R.string.temp_folder));
        dir.mkdir();
        AndroidNetworking.download(lyricSongs.get(pos).getLyricUrl(), dir.getPath(), "mytxt.txt")
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        Log.e("#DEBUG", "   onDownloadProgress:  Lyrics:  " + bytesDownloaded);
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        LyricsActivity.txt_path = outFileName;
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("#DEBUG", "   Download:  Lyrics: Error: " + error.getMessage());
                    }
                });
    }

    private class LyricsAdapter extends RecyclerView.Adapter<LyricsAdapter.LyricsHolder> {

        @Override
        public LyricsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LyricsHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_lyrics, parent, false));
        }

        @Override
        public void onBindViewHolder(LyricsHolder holder, int position) {
            LyricSong model = lyricSongs.get(position);
            holder.tvSongName.setText(model.getSongName());

            if (model.isSelected()) {
                // This flag is set when a selected row is bound and cleared at the start of every
                // row click and when a new video starts.
                LyricsActivity.songint = true;
                holder.llSeekBar.setVisibility(View.VISIBLE);
                holder.ivSelected.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_check_mark));
                holder.ivMusic.setImageResource(R.drawable.ic_music_pause);
                // Holders are recycled, so the holder bound for the selected row may differ from
                // the one that was clicked. The fragment's fields are pointed at this one's views.
                tvStartTime = holder.tvStartTime;
                tvEndTime = holder.tvEndTime;
                seekBarPlay = holder.seekBarPlay;
                seekBarPlay.setMax(LyricsActivity.mp.getDuration());
                seekUpdate();
            } else {
                // Recycled holders can still show an earlier selection, so unselected rows reset
                // their icons and hide the seek bar.
                holder.ivSelected.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_check_mark_empty));
                holder.llSeekBar.setVisibility(View.GONE);
                holder.ivMusic.setImageResource(R.drawable.ic_music_play);
            }


        }

        @Override
        public int getItemCount() {
            return lyricSongs.size();
        }

        /**
         * Writes the current position and the total length as mm:ss, moves the seek bar, then
         * schedules LyricsActivity.run on seekHandler 10 ms later. For example, a duration of
         * 185000 ms gives 3 minutes and 185 - 180 = 5 seconds, shown as "03:05". The click handler
         * stops the updates by removing every pending callback on seekHandler.
         */
        public void seekUpdate() {

            int duration = LyricsActivity.mp.getDuration();
            int currentPosition = LyricsActivity.mp.getCurrentPosition();

            String format = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));


            tvStartTime.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(currentPosition),
                    TimeUnit.MILLISECONDS.toSeconds(currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))));
            tvEndTime.setText(format);

            Log.e("#DEBUG", "  seekUpdate:  duration:  "+duration+"   currentPosition:  "+currentPosition+"  format: "+format);

            seekBarPlay.setProgress(currentPosition);
            Log.e("#DEBUG", "   seekUpdate:  " + String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(currentPosition),
                    TimeUnit.MILLISECONDS.toSeconds(currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))));

            LyricsActivity.seekHandler.postDelayed(LyricsActivity.run, 10);
        }

        class LyricsHolder extends RecyclerView.ViewHolder {
            public Runnable run = new Runnable() {
                @Override
                public void run() {
                    seekUpdate();
                }
            };
            private ImageView ivSelected, ivMusic;
            private LinearLayout llSeekBar;
            private SeekBar seekBarPlay;
            private TextView tvStartTime, tvEndTime, tvSongName;

            LyricsHolder(View itemView) {
                super(itemView);
                ivSelected = itemView.findViewById(R.id.ivSelected);
                tvStartTime = itemView.findViewById(R.id.tvStartTime);
                tvEndTime = itemView.findViewById(R.id.tvEndTime);
                seekBarPlay = itemView.findViewById(R.id.seekBarPlay);
                ivMusic = itemView.findViewById(R.id.ivMusic);
                tvSongName = itemView.findViewById(R.id.tvSongName);
                llSeekBar = itemView.findViewById(R.id.llSeekbar);
                // Hidden at creation, and onBindViewHolder shows it only for the selected row.
                llSeekBar.setVisibility(View.GONE);

                // Only drags by the user move the player. The setProgress calls in seekUpdate
                // arrive with fromUser false, so they do not seek back into the player.
                seekBarPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            LyricsActivity.mp.seekTo(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click points the fragment's time and seek bar fields at this row
                        // before downloadSong and seekUpdate use them.
                        LyricsActivity.songint = false;
                        Bollywood_Fragment.this.tvEndTime = LyricsHolder.this.tvEndTime;
                        Bollywood_Fragment.this.tvStartTime = LyricsHolder.this.tvStartTime;
                        Bollywood_Fragment.this.seekBarPlay = LyricsHolder.this.seekBarPlay;

                        // NO_POSITION occurs while the holder is being removed or the layout is
                        // pending, and such clicks are ignored.
                        int pos = getAdapterPosition();

                        if (pos != RecyclerView.NO_POSITION) {
                            // Clicking the selected row clears every selection. Clicking any other
                            // row leaves only that row selected. For example, with A selected, a
                            // click on B sets A to false and B to true.
                            if (lyricSongs.get(getAdapterPosition()).isSelected()) {
                                for (int i = 0; i < lyricSongs.size(); i++) {
                                    lyricSongs.get(i).setSelected(false);
                                }
                            } else {
                                for (int i = 0; i < lyricSongs.size(); i++) {
                                    lyricSongs.get(i).setSelected(false);
                                }
                                lyricSongs.get(getAdapterPosition()).setSelected(true);
                            }

                            // Deselecting stops and resets the player and cancels the pending seek
                            // updates, then rebinds the rows so the seek bar hides.
                            if (!lyricSongs.get(getAdapterPosition()).isSelected()) {
                                LyricsActivity.mp.stop();
                                LyricsActivity.mp.reset();
                                LyricsActivity.seekHandler.removeCallbacksAndMessages(null);
                                notifyDataSetChanged();
                                return;
                            } else {
                                // When another row was playing, its playback is paused and its
                                // seek updates cancelled before the new song downloads.
                                if (LyricsActivity.mp.isPlaying()) {
                                    LyricsActivity.mp.pause();
                                    LyricsActivity.seekHandler.removeCallbacksAndMessages(null);
                                    if (lyricSongs.get(getAdapterPosition()).isSelected()) {
                                    } else return;
                                }

                                // Rebinds the rows to show the new selection, shows the progress
                                // dialog that downloadSong dismisses, then starts both downloads.
                                notifyDataSetChanged();
                                LyricsActivity.progress.setMessage("Fetching...");
                                LyricsActivity.progress.show();
                                downloadSong(pos, ivMusic);
                                downloadLyrics(pos);
                            }
                        }
                    }
                });
            }
        }
    }
}
