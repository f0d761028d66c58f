/*
 * Searches external storage on a background thread for .jpg, .jpeg and .png files whose age and
 * size fit the saved image-scan settings. It reports each match's path to the handler as a
 * what=4000 message. A Timer armed in onPreExecute sends the running entry count as what=3000
 * every 100 ms, and a what=3000 "scanFinish" string closes the scan. The recursive walk in
 * checkFileOfDirectory, fed by getFileList and filtered by isLegal, is the only writer of
 * fileCount, while the timer thread reads it. Cancellation halts the walk before the next entry
 * and the timer on its next tick.
 */
package com.velnovex.flutterimagefinder.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.velnovex.flutterimagefinder.MainActivity;
import com.velnovex.flutterimagefinder.Utils.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScanImageAsyncTask extends AsyncTask<String, Integer, Void> {
    /**
     * Kept only for the toast shown when the root cannot be listed.
     */
    Context context;

    /**
     * Number of entries visited so far
     */
    volatile int fileCount = 0;
    private TimerTask task;
    private Handler handler;
    /**
     * Separate thread for progress ticks; stopped from inside its own task once the AsyncTask
     * reports cancelled.
     */
    private final Timer timer = new Timer();
    private long minSize = 100;
    private List<String> tempPaths = new ArrayList<String>();
    private ProgressDialog progressDialog;
    /**
     * Codes fixed at construction; 1 to 4 choose a bucket in isLegal and any other value skips
     * that filter because neither switch has a default.
     */
    int imgScanSettingTime, imgScanSettingSize;

    /**
     * Typed to the activity's handler; the timer and scanFinish use it unchecked, so it must be
     * non-null.
     */
    public ScanImageAsyncTask(Context context, MainActivity.MyDataHandler handler) {
        this.context = context;
        this.handler = handler;
        imgScanSettingTime = SPUtils.getImgScanSettingTime(context);
        imgScanSettingSize = SPUtils.getImgScanSettingSize(context);
    }

    /**
     * One reference time for the whole scan: file age is measured from task creation, not from
     * when each file is reached.
     */
    long nowMills = System.currentTimeMillis();

    /**
     * Setting 2 keeps images modified within 30 days, 2,592,000,000 ms; a 31-day-old photo is
     * rejected. 30 * 86,400 = 2,592,000 is computed in int, and multiplying by 1000L then widens
     * it, so nothing overflows.
     */
    private boolean isLegal(File file) {
        switch (imgScanSettingTime) {
            case 1:
                if (nowMills - file.lastModified() > 7 * 24 * 60 * 60 * 1000L) {
                    return false;
                }
                break;
            case 2:
                if (nowMills - file.lastModified() > 30 * 24 * 60 * 60 * 1000L) {
                    return false;
                }
                break;
            case 3:
                if (nowMills - file.lastModified() > 180 * 24 * 60 * 60 * 1000L) {
                    return false;
                }
                break;
            case 4:
                if (nowMills - file.lastModified() > 360 * 24 * 60 * 60 * 1000L) {
                    return false;
                }
                break;
            case 5:
                break;
        }

        // Buckets are inclusive below and exclusive above: a 2,000,000-byte image passes only
        // under setting 3, which spans 1,048,576 to 10,485,760 bytes, or under 5.
        switch (imgScanSettingSize) {
            case 1:
                if (file.length() >= 100 * 1024L) {
                    return false;
                }
                break;
            case 2:
                if (file.length() < 100 * 1024L || file.length() >= 1024 * 1024L) {
                    return false;
                }
                break;
            case 3:
                if (file.length() < 1024 * 1024L || file.length() >= 10 * 1024 * 1024L) {
                    return false;
                }
                break;
            case 4:
                if (file.length() < 10 * 1024 * 1024L) {
                    return false;
                }
                break;
            case 5:
                break;
        }
        return true;
    }


    @Override
    protected void onPreExecute() {
        // Executes on the timer thread, reading the volatile fileCount; the Integer payload is
        // what separates a tick from the "scanFinish" String.
        task = new TimerTask() {
            @Override
            public void run() {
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
        // Ticks begin 100 ms after start and repeat every 100 ms.
        timer.schedule(task, 100, 100);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        String path = "";
        // Only "all" selects the storage root; every other value scans the RestoredPhotos folder
        // below it.
        if (params[0].equalsIgnoreCase("all")) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RestoredPhotos";
        }
        if (path == null) {
            scanFinish();
            this.cancel(true);
            return null;
        }
        File[] files = getFileList(path);
        checkFileOfDirectory(files);

        // Skipped when cancelled, which also covers the unreadable-root branch that has already
        // sent its own marker.
        if (handler != null && !isCancelled()) {
            scanFinish();
        }
        // Cancelling after the walk lets the next timer tick stop the Timer, and AsyncTask then
        // calls onCancelled, not onPostExecute.
        this.cancel(true);
        return null;
    }


    private void scanFinish() {
        Message message = Message.obtain();
        message.what = 3000;
        message.obj = "scanFinish";
        handler.sendMessage(message);
    }


    public void checkFileOfDirectory(File files[]) {
        if (this.isCancelled()) {
            return;
        }
        // Only an unreadable root reaches here and ends the whole scan.
        if (files == null) {
            handler.post(() -> Toast.makeText(context, "不支持当前系统。", Toast.LENGTH_LONG).show());
            scanFinish();
            this.cancel(true);
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (this.isCancelled()) {
                return;
            }
            // Counts every entry visited, directories included, so the progress number exceeds the
            // number of images found.
            fileCount++;
            if (files[i].isDirectory()) {
                // An unreadable subfolder is skipped; only an unreadable root ends the scan.
                File[] subFiles = getFileList(files[i].getPath());
                if (subFiles != null) {
                    checkFileOfDirectory(subFiles);
                }
            } else {
                String lowerPath = files[i].getPath().toLowerCase();
                if (lowerPath.endsWith(".jpg")
                        || lowerPath.endsWith(".jpeg")
                        || lowerPath.endsWith(".png")
                ) {
                    if (handler != null && isLegal(files[i])) {
                        Message message = Message.obtain();
                        message.what = 4000;
                        message.obj = files[i].getPath();
                        handler.sendMessage(message);
                    }
                    // Unlike the file scan, this pause follows every image-suffix file, even one
                    // the filter rejects, so 500 photos cost at least 5 s. An interrupt from
                    // cancel(true) is printed, and the next isCancelled check exits.
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Gets the list of files under path 获得path下的文件列表
     */
    public File[] getFileList(String path) {
        File file = new File(path);

        // Non-directories give null; for the root the caller stops with the unsupported message.
        if (!file.isDirectory()) {
            return null;
        }
        // Also null on an I/O error, and entry order is not guaranteed.
        return file.listFiles();
    }


    /**
     * UI-thread progress path that reuses code 3000 and drops the value once cancelled.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        if (this.isCancelled()) {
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
