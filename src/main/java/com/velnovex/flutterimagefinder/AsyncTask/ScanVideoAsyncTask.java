/*
 * Walks external storage on a background thread and reports each .mp4 file that passes the saved
 * video age and size filters. Matching paths go to the Handler as what=4000 messages. The running
 * count of visited entries goes as what=3000 messages with an Integer obj. A what=3000 message
 * whose obj is the String "scanFinish" marks the end, so the receiver must tell Integer from
 * String in obj. A timer started in onPreExecute sends the counts every 100 ms until the task is
 * cancelled, and doInBackground ends by cancelling the task itself.
 */
package com.velnovex.flutterimagefinder.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.velnovex.flutterimagefinder.Utils.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScanVideoAsyncTask extends AsyncTask<String, Integer, Void> {
    Context context;
    /**
     * Receives every count, match and finish message; they are sent from both the timer thread and
     * the background thread.
     */
    private Handler handler;

    private ProgressDialog progressDialog;

    int videoScanSettingTime;//日期0:全部，1:7天内，2:1个月，3:6个月，4:1年
    int videoScanSettingSize;//大小0:全部，1:小于100k，2:100k到1M，3:1M到10M，4:大于10M

    // 总文件
    volatile int fileCount = 0;
    private long minSize = 100;

    /**
     * Runs the 100 ms count ticks on its own thread; it is stopped only from inside the tick, once
     * isCancelled() reports true.
     */
    final private Timer timer = new Timer();
    private TimerTask task;

    private List<String> tempPaths = new ArrayList<String>();
    /**
     * Reference time for the age filter, fixed when the task is built; a file modified later has a
     * negative age and passes every age setting.
     */
    long nowMills = System.currentTimeMillis();

    /**
     * Both filter codes are read once here, so changing the stored settings during a scan has no
     * effect on it.
     */
    public ScanVideoAsyncTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        videoScanSettingTime = SPUtils.getVideoScanSettingTime(context);
        videoScanSettingSize = SPUtils.getVideoScanSettingSize(context);
    }

    /**
     * The age check runs before the size check, and a file is kept only if neither rejects it;
     * code 0 or any unlisted code leaves that check open. Example: with size code 2, a 512000-byte
     * file is kept because 102400 <= 512000 < 1048576.
     */
    private boolean isLegal(File f) {
        switch (videoScanSettingTime) {
            case 1://1周
                // 7*24*60*60*1000 = 604800000 ms still fits in an int, while the longer ranges
                // start from 1000L so they are computed as long.
                if (nowMills - f.lastModified() > 7 * 24 * 60 * 60 * 1000) {
                    return false;
                }
                break;
            case 2://1个月
                if (nowMills - f.lastModified() > 1000L * 60 * 60 * 24 * 30) {
                    return false;
                }
                break;
            case 3://6个月
                if (nowMills - f.lastModified() > 1000L * 60 * 60 * 24 * 180) {
                    return false;
                }
                break;
            case 4://1年
                // One year is counted here as 360 days, i.e. 31104000000 ms.
                if (nowMills - f.lastModified() > 1000L * 60 * 60 * 24 * 360) {
                    return false;
                }
                break;
        }
        // Sizes use 1024-based units (102400, 1048576, 10485760 bytes); each lower bound is
        // inclusive and each upper bound exclusive, so the ranges do not overlap.
        switch (videoScanSettingSize){
            case 1://100k
                if(f.length()>=1024*100 ){
                    return false;
                }
                break;
            case 2://100k to 1M
                if(f.length()<1024*100 || f.length()>=1024*1024){
                    return false;
                }
                break;
            case 3://1M to 10M
                if(f.length()<1024*1024 || f.length()>=1024*1024*10){
                    return false;
                }
                break;
            case 4://10M
                if(f.length()<1024*1024*10){
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Runs before doInBackground; the first count tick fires 100 ms after this.
     */
    @Override
    protected void onPreExecute() {
        task = new TimerTask() {
            @Override
            public void run() {
                // Nothing else stops the timer, so each tick checks cancellation itself; without
                // this the ticks would keep posting counts after the scan ends.
                if (isCancelled()) {
                    timer.cancel();
                    return;
                }
                Message message = Message.obtain();
                message.what = 3000;
                message.obj = fileCount;
                handler.sendMessage(message);
            }
        };
        timer.schedule(task, 100, 100);
        super.onPreExecute();
    }

    /**
     * strings[0] picks the root: "all" in any case scans the whole external storage directory, and
     * anything else scans its RestoredPhotos subfolder. At least one argument is required.
     */
    @Override
    protected Void doInBackground(String... strings) {
        String path = "/RestoredPhotos";
        if (strings[0].equalsIgnoreCase("all")) {
            path = "";
        }
        String base = Environment.getExternalStorageDirectory().getAbsolutePath() + path;
        if (base == null) {
            scanFinish();
            cancel(true);
            return null;
        }
        // Yields null when base is not a readable directory; checkFileOfDirectory then shows a
        // Toast, sends "scanFinish" and cancels.
        File[] roots = getFileList(base);

        checkFileOfDirectory(roots);

        // Skipped when the walk was cancelled, which includes the null-root case that already sent
        // its own finish message.
        if (handler != null && !isCancelled()) {
            Message message = Message.obtain();
            message.what = 3000;
            message.obj = "scanFinish";
            handler.sendMessage(message);
        }

        // Cancelling flips isCancelled(), so the timer stops on its next tick; AsyncTask then
        // calls onCancelled instead of onPostExecute.
        cancel(true);
        return null;
    }

    private void scanFinish() {
        Message message = Message.obtain();
        message.what = 3000;
        message.obj = "scanFinish";
        handler.sendMessage(message);
    }

    /**
     * Depth-first recursive walk. fileCount counts every entry visited, including folders and
     * non-video files.
     */
    public void checkFileOfDirectory(File[] files) {
        if (isCancelled()) {
            return;
        }
        if (files == null) {
            // The Toast is posted through the handler so it runs on the handler's thread, not on
            // the background thread.
            handler.post(() -> Toast.makeText(context, "不支持当前系统。", Toast.LENGTH_LONG).show());
            scanFinish();
            cancel(true);
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (isCancelled()) {
                return;
            }
            fileCount++;
            // Folders recurse; of the other entries only names ending in .mp4 are checked, matched
            // after toLowerCase so ".MP4" also counts.
            if (files[i].isDirectory()) {
                // An unreadable subfolder is skipped; only an unreadable root ends the scan.
                File[] subFiles = getFileList(files[i].getPath());
                if (subFiles != null) {
                    checkFileOfDirectory(subFiles);
                }
            } else if (files[i].getPath().toLowerCase().endsWith(".mp4")) {
                if(handler != null){
                    if(isLegal(files[i])){
                        Message message = Message.obtain();
                        message.what = 4000;
                        message.obj = files[i].getPath();
                        handler.sendMessage(message);
                    }
                }
                // Every .mp4 found, kept or not, pauses the walk for 200 ms; an interrupt is only
                // logged and the walk goes on.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for a missing path or a non-folder, and listFiles can also return null for a
     * folder that cannot be read.
     */
    public File[] getFileList(String path) {
        File f = new File(path);
        if (!f.isDirectory()) {
            return null;
        }
        return f.listFiles();
    }

    /**
     * Forwards the first published value as a what=3000 count, the same message code the timer
     * uses.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        if (isCancelled()) {
            return;
        }
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 3000;
            message.obj = values[0];
            handler.sendMessage(message);
        }
    }

}
