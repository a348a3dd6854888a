package com.example.liteformvmaster.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.example.liteformvmaster.R;
import com.example.liteformvmaster.activities.PreviewActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Encodes numbered JPEG frames from the temp folder into Video/temp.mp4, then passes that path to
 * PreviewActivity.addMusic for the audio step, or tells PreviewActivity that it failed.
 */
public class CreateVideo extends AsyncTask<Void, Void, Boolean> {

    Context mContext;

    String fps, opath, folder_path;

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    public static boolean isProcessCompleted(Process process) {
        if (process == null) {
            return true;
        }
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    /** Reads the process's output to the end, so that a full pipe can't stop it. */
    public static void readToEnd(Process process) throws IOException {
        InputStream output = process.getInputStream();
        byte[] buffer = new byte[8192];
        while (output.read(buffer) != -1) {
        }
    }

    public CreateVideo(Context context, String framePerSecond) {
        mContext = context;
        fps = framePerSecond;
        folder_path = Environment.getExternalStorageDirectory()
                + "/" + context.getResources().getString(R.string.app_name);
    }

    @Override
    public void onPreExecute() {

        Log.e("Create", "Start");
        super.onPreExecute();
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        Process process = null;
        boolean ret = false;
        // mkdir creates only the last path level, so folder_path itself must already exist.
        File videos = new File(folder_path + "/Video").getAbsoluteFile();
        if (!videos.exists()) {
            videos.mkdir();
        }

        // opath is assigned here on the background thread and read in onPostExecute, which runs
        // after doInBackground returns.
        opath = videos + File.separator + "temp.mp4";


        Log.e("#DEBUG", "   CreateVideo:  doInBg:  " + folder_path + "/" + mContext.getString(R.string.temp_folder) + "/temp/anim%d.jpg");
        // anim%d.jpg is an unpadded image-sequence pattern (anim1.jpg, anim2.jpg, ...), and ffmpeg
        // stops at the first gap in the numbering. The -r placed before -i sets the input frame
        // rate, so 30 frames at fps "10" give a 3-second clip. The -y flag overwrites the temp.mp4
        // left by an earlier run.
        String cmds[] = {getFFmpeg(mContext), "-y", "-r", fps, "-i", folder_path + "/" +
                mContext.getString(R.string.temp_folder) + "/temp/anim%d.jpg", "-vcodec", "libx264",
                "-pix_fmt", "yuv420p", "-preset", "ultrafast", opath};

        try {

            // ffmpeg's progress goes to stderr; it is read to the end with stdout, so that a full
            // pipe can't stop the process. Only a zero exit status counts as a video made.
            process = new ProcessBuilder(cmds).redirectErrorStream(true).start();
            readToEnd(process);
            while (!isProcessCompleted(process)) {
            }
            ret = process.exitValue() == 0;
            destroyProcess(process);


        } catch (IOException e) {
            Log.e("ERROR_", e.toString());
            destroyProcess(null);
            return false;
        }


        return ret;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {

        Log.e("#DEBUG", "  CreateVideo:   onPost:  End");
        if (!aBoolean) {
            ((PreviewActivity) mContext).setFailed();
            return;
        }
        ((PreviewActivity) mContext).addMusic(opath);


        super.onPostExecute(aBoolean);
    }

    public String getFFmpeg(Context c) {
        return getFilesDirectory(c).getAbsolutePath() + File.separator + "ffmpeg";
    }

    public File getFilesDirectory(Context c) {
        return c.getFilesDir();
    }


    /**
     * Children are deleted first, because File.delete leaves a non-empty directory in place.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
}
