/*
 * Walks external storage on a background thread, looking for document files (.txt, .doc, .docx,
 * .xls, .xlsx, .pdf) whose age and size fit the saved file-scan settings. Each match is reported
 * to the handler as a what=4000 message carrying its path. A Timer started in onPreExecute posts
 * the running entry count as what=3000 every 100 ms, and a what=3000 message holding the string
 * "scanFinish" marks the end. fileCount is the state shared between the walking thread and the
 * timer thread. Cancelling the task stops the walk at the next entry and the timer at its next
 * tick.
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

public class ScanFileAsyncTask extends AsyncTask<String, Integer, Void> {
    /**
     * Needed here only to show the toast when the root cannot be listed.
     */
    Context context;
    /**
     * Number of entries visited so far
     */
    volatile int fileCount = 0;
    private TimerTask task;

    private Handler handler;


    /**
     * Gives the progress ticks their own thread; the tick itself cancels this Timer once it sees
     * the AsyncTask cancelled.
     */
    private final Timer timer = new Timer();
    private List<String> tempPaths = new ArrayList<String>();
    private ProgressDialog progressDialog;

    /**
     * Read once at construction: codes 1 to 4 pick a bucket in isLegal, and any other value, 5
     * included, turns that filter off since neither switch has a default.
     */
    int fileScanSettingTime, fileScanSettingSize;
    private long minSize = 100;

    /**
     * The timer tick and scanFinish send through handler without a null check, so a non-null
     * handler must be passed.
     */
    public ScanFileAsyncTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        fileScanSettingTime = SPUtils.getFileScanSettingTime(context);
        fileScanSettingSize = SPUtils.getFileScanSettingSize(context);
    }

    /**
     * Set when the task object is built, so every file's age is measured against that one instant
     * rather than the moment the walk reaches it.
     */
    long nowMills = System.currentTimeMillis();

    /**
     * Setting 1 keeps files modified within 7 days, 604,800,000 ms, so a file 8 days old fails.
     * The int part of each product, at most 360 * 86,400 = 31,104,000, fits before the 1000L
     * factor widens it to long.
     */
    private boolean isLegal(File file) {
        switch (fileScanSettingTime) {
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

        // Lower bounds are inclusive and upper bounds exclusive: 1 is under 102,400 bytes, 2 is
        // 102,400 up to 1,048,576, 3 is up to 10,485,760, 4 is that or more. A 500,000-byte file
        // passes only under 2 or 5.
        switch (fileScanSettingSize) {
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
        // Runs on the timer thread, which is why fileCount is volatile; the count is boxed as an
        // Integer, which lets receivers tell it apart from the "scanFinish" String.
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
        // First tick after 100 ms, then one every 100 ms until cancelled.
        timer.schedule(task, 100, 100);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        // "all" scans the whole external storage root; any other first argument limits the walk to
        // its RestoredPhotos folder. Calling execute with no argument throws on params[0].
        String path = "";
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

        // A cancelled scan sends no finish marker here; the unreadable-root branch has already
        // sent its own and cancelled, so it is not sent twice.
        if (handler != null && !isCancelled()) {
            scanFinish();
        }
        // Self-cancelling after a normal finish is what stops the timer at its next tick; it also
        // makes AsyncTask call onCancelled instead of onPostExecute.
        this.cancel(true);
        return null;
    }


    /**
     * Uses the same what code as the progress ticks, so receivers must switch on the type of obj.
     */
    private void scanFinish() {
        Message message = Message.obtain();
        message.what = 3000;
        message.obj = "scanFinish";
        handler.sendMessage(message);
    }


    /**
     * Depth-first: recursion depth follows directory nesting, and fileCount counts folders and
     * files alike, so the progress figure is entries visited, not matches.
     */
    public void checkFileOfDirectory(File files[]) {
        if (this.isCancelled()) {
            return;
        }
        if (files == null) {
            // Only an unreadable root reaches here: it shows this toast, sends "scanFinish" and
            // cancels the scan.
            handler.post(() -> Toast.makeText(context, "不支持当前系统。", Toast.LENGTH_LONG).show());
            scanFinish();
            this.cancel(true);
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (this.isCancelled()) {
                return;
            }
            fileCount++;
            if (files[i].isDirectory()) {
                // An unreadable subfolder is skipped; only an unreadable root ends the scan.
                File[] subFiles = getFileList(files[i].getPath());
                if (subFiles != null) {
                    checkFileOfDirectory(subFiles);
                }
            } else {
                // The suffix is matched in any case, so ".PDF" counts too.
                String lowerPath = files[i].getPath().toLowerCase();
                if (lowerPath.endsWith(".txt")
                        || lowerPath.endsWith(".doc")
                        || lowerPath.endsWith(".xls")
                        || lowerPath.endsWith(".docx")
                        || lowerPath.endsWith(".pdf")
                        || lowerPath.endsWith(".xlsx")
                ) {
                    if (handler != null) {
                        if (isLegal(files[i])) {
                            Message message = Message.obtain();
                            message.what = 4000;
                            message.obj = files[i].getPath();
                            handler.sendMessage(message);
                            // Each reported match costs 10 ms, so 1,000 matches add at least 10 s.
                            // cancel(true) interrupts this sleep; the exception is only printed,
                            // and the isCancelled check on the next entry then ends the walk.
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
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

        // Null for a non-directory; for the root the caller treats that as an unsupported system.
        if (!file.isDirectory()) {
            return null;
        }
        // listFiles also returns null on an I/O error, and the order of entries is not guaranteed,
        // so match order can differ between runs.
        return file.listFiles();
    }

    /**
     * Runs on the UI thread and forwards the first value with the same code the timer uses;
     * nothing is forwarded once cancelled.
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
