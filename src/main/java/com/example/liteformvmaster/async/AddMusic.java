/*
 * Adds an audio track to a finished video by running an ffmpeg binary kept in the app's internal
 * files directory, as a background task. doInBackground deletes any old output, runs ffmpeg with
 * the audio seeked to its start point, copies the video stream unchanged, encodes the audio as
 * AAC, and cuts the output to the given length. Success means ffmpeg exited with status zero.
 * onPostExecute runs on the main thread and casts the context to PreviewActivity, so the task must
 * be started with that activity. A failure calls setFailed. A success stores the output path in
 * ImageUtils, calls setComplete and deletes the temp folder.
 */
package com.example.liteformvmaster.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.example.liteformvmaster.R;
import com.example.liteformvmaster.activities.PreviewActivity;
import com.example.liteformvmaster.utils.ImageUtils;

import java.io.File;
import java.io.IOException;

public class AddMusic extends AsyncTask<Void, Void, Boolean> {
    Context mContext;
    /**
     * Of these fields, the command uses auduiStart as the audio seek offset and VideoEnd as the
     * output duration, both as given.
     */
    String VideoEnd, startVideo, vduration, inputFile, auduiStart, audioPathName, outputPath, folder_path;

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * Process.exitValue throws IllegalThreadStateException while the process is still running, so
     * a return without an exception means it has ended. A null process counts as finished.
     */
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

    public AddMusic(Context context, String startVideoTime, String videoduration, String input, String AudioStartPoint, String audiopath, String endVideo, String output) {
        mContext = context;
        startVideo = startVideoTime;
        vduration = videoduration;
        inputFile = input;
        auduiStart = AudioStartPoint;
        audioPathName = audiopath;
        VideoEnd = endVideo;

        outputPath = output;
        // This is the app-name folder at the root of external storage, and its temp subfolder is
        // deleted after a success.
        folder_path = Environment.getExternalStorageDirectory()
                + "/" + context.getResources().getString(R.string.app_name);

    }

    @Override
    public void onPreExecute() {

        Log.e("#DEBUG", "   AddMusic:  Start");
        super.onPreExecute();
    }



    @Override
    public Boolean doInBackground(Void... voids) {
        Process process = null;
        boolean ret = false;
        // The command has no -y flag, so an old output file is removed first rather than leaving
        // ffmpeg to ask about overwriting it.
        File f = new File(outputPath);
        if (f.exists()) {
            f.delete();
        }


        String b = "" + auduiStart;
        String endvideo = "" + VideoEnd;

        try {
            // "-ss" sits before the second "-i", so it seeks only the audio input, and "-t" limits
            // the output. For example, auduiStart "10" and VideoEnd "30" give a 30-second video
            // whose audio starts 10 seconds into the track.
            String cmds[] = {getFFmpeg(mContext), "-i", inputFile, "-ss", b, "-i", audioPathName, "-c:v", "copy", "-c:a", "aac", "-strict", "experimental", "-t", endvideo, outputPath};

            // ffmpeg's progress goes to stderr; it is read to the end with stdout, so that a full
            // pipe can't stop the process. Only a zero exit status counts as a video made.
            process = new ProcessBuilder(cmds).redirectErrorStream(true).start();
            CreateVideo.readToEnd(process);
            while (!isProcessCompleted(process)) {
            }
            ret = process.exitValue() == 0;
            destroyProcess(process);
        } catch (IOException e) {
            Log.e("ERROR_", e.getMessage());
            destroyProcess(null);
            return false;
        }

        return ret;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {

        Log.e("#DEBUG", "   AddMusic  onPost  :End");
        // A failed step keeps the temp folder, so the video can be made again from the preview.
        if (!aBoolean) {
            ((PreviewActivity) mContext).setFailed();
            return;
        }
        ImageUtils.video_url = outputPath;
        ImageUtils.complete = true;
        ((PreviewActivity) mContext).setComplete(outputPath);


        // This runs only after a success, so the frames and downloads in the temp folder stay
        // until a video is made.
        File temp = new File(folder_path + "/" + mContext.getString(R.string.temp_folder));
        deleteRecursive(temp);
        super.onPostExecute(aBoolean);
    }


    /**
     * If no executable file exists at this path, ProcessBuilder.start throws IOException and
     * doInBackground returns false.
     */
    public String getFFmpeg(Context c) {
        return getFilesDirectory(c).getAbsolutePath() + File.separator + "ffmpeg";
    }

    public File getFilesDirectory(Context c) {
        return c.getFilesDir();
    }


    /**
     * Works depth first, because File.delete cannot remove a directory until its children are
     * gone.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

}
