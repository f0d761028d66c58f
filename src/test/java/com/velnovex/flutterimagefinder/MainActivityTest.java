/*
 * Runs MainActivity under Robolectric against a temporary storage folder and checks, through the
 * Dart helper, what the photo, video and document scans send back and how their time and size
 * settings filter files. It also checks that one scan can be cancelled while another waits, and
 * what the video insert, the SQLite cache and the basic message channel do. Each test builds its
 * own files and its own Dart side, and the temporary folder is removed after each test.
 */
package com.velnovex.flutterimagefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import com.velnovex.flutterimagefinder.Utils.SQLiteDB;
import com.velnovex.flutterimagefinder.plugin.FlutterBasicMessageChannel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; tests use 6 and 8 days to land on either side of the
     * seven-day limit.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private File file(String name, int bytes) throws IOException {
        File file = new File(storage.getRoot(), name);
        file.getParentFile().mkdirs();
        // Files hold only zero bytes, so their length is all that matters to the size filters.
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    /** A subfolder that cannot be listed, even by root: pid 1's fdinfo. */
    private void unreadableFolder() throws IOException {
        Files.createSymbolicLink(new File(storage.getRoot(), "locked").toPath(), Paths.get("/proc/1/fdinfo"));
    }

    private Set<String> pathsOf(File... files) {
        Set<String> paths = new TreeSet<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        return paths;
    }

    /**
     * Old photos are left out by the 7-day setting; the scan still pauses on each, so counts come.
     * A second start replaces the first, and an unreadable subfolder is skipped.
     */
    @Test
    public void scanAllPhotoSendsEveryImagePathCountsAndFinish() throws Exception {
        File a = file("a.jpg", 10), b = file("b.png", 10), c = file("sub/c.jpeg", 10), d = file("D.JPG", 10);
        file("notes.txt", 10);
        unreadableFolder();
        for (int i = 0; i < 20; i++) {
            // Each file is dated eight days back, outside the limit set by imgScanSettingTime 1,
            // so none of them may reach the paths.
            file("old/" + i + ".jpg", 10).setLastModified(System.currentTimeMillis() - 8 * DAY);
        }
        Dart dart = new Dart(storage.getRoot(), Map.of("flutter.imgScanSettingTime", 1L));

        dart.call("Scan_All_Photo", null);
        // The second start comes before the looper runs, so it must replace the first scan; the
        // assertions below expect four paths, not eight.
        dart.call("Scan_All_Photo", null);
        dart.runUntilFinish(5000);
        // Waits up to one more second for a second finish event, so the single-finish check below
        // would catch a first scan that kept running.
        dart.runUntil(() -> Collections.frequency(dart.events, "scanFinish") > 1, 1000);

        assertEquals(pathsOf(a, b, c, d), new TreeSet<>(dart.paths()));
        assertEquals(4, dart.paths().size());
        assertEquals(1, Collections.frequency(dart.events, "scanFinish"));
        assertNull(ShadowToast.getTextOfLatestToast());
        int finish = dart.events.indexOf("scanFinish");
        assertTrue(finish >= 0);
        // Counts are the Integer events; paths are Strings, which is how Dart.paths tells them
        // apart.
        assertTrue(dart.events.subList(0, finish).stream().anyMatch(event -> event instanceof Integer));
    }

    @Test
    public void scanAllVideoReadsTheVideoSettingsNotTheImageOnes() throws Exception {
        File small = file("small.mp4", 10), upper = file("UPPER.MP4", 10);
        file("sub/big.mp4", 100 * 1024);
        file("a.jpg", 10);
        file("notes.txt", 10);
        unreadableFolder();
        // big.mp4 has 100 * 1024 = 102400 bytes, the lowest size outside band 1 in the file test,
        // so videoScanSettingSize 1 drops it and keeps both 10-byte videos whatever the case of
        // their extension; imgScanSettingSize 4 is set only so that it differs from the video
        // setting.
        Dart dart = new Dart(storage.getRoot(), Map.of("flutter.videoScanSettingSize", 1L, "flutter.imgScanSettingSize", 4L));

        dart.call("Scan_All_Video", null);
        dart.runUntilFinish(5000);

        assertEquals(pathsOf(small, upper), new TreeSet<>(dart.paths()));
        assertTrue(dart.events.contains("scanFinish"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanAllFileSendsDocumentsThatPassTheFileTimeSetting() throws Exception {
        Set<String> documents = new TreeSet<>();
        // Six lower-case suffixes plus b.PDF; c.jpg and the eight-day-old old.pdf must stay out
        // under fileScanSettingTime 1.
        for (String suffix : new String[]{"txt", "doc", "xls", "docx", "pdf", "xlsx"}) {
            documents.add(file("docs/a." + suffix, 10).getPath());
        }
        documents.add(file("b.PDF", 10).getPath());
        file("c.jpg", 10);
        unreadableFolder();
        file("old.pdf", 10).setLastModified(System.currentTimeMillis() - 8 * DAY);
        Dart dart = new Dart(storage.getRoot(), Map.of("flutter.fileScanSettingTime", 1L));

        dart.call("Scan_All_File", null);
        dart.runUntilFinish(5000);

        assertEquals(documents, new TreeSet<>(dart.paths()));
        assertTrue(dart.events.contains("scanFinish"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Size bands are half-open; the time limit is measured from the scan's start. */
    @Test
    public void scanFiltersKeepEachBandsEdgesAndTheSevenDayCutoff() throws Exception {
        File b1 = file("102399.txt", 102399), b2 = file("102400.txt", 102400);
        File m1 = file("1048575.txt", 1048575), m2 = file("1048576.txt", 1048576);
        File t1 = file("10485759.txt", 10485759), t2 = file("10485760.txt", 10485760);
        File recent = file("recent.txt", 10), old = file("old.txt", 10);
        recent.setLastModified(System.currentTimeMillis() - 6 * DAY);
        old.setLastModified(System.currentTimeMillis() - 8 * DAY);
        // Empty settings here; scanFiles writes both file settings before each scan on the same
        // app.
        Dart dart = new Dart(storage.getRoot(), Map.of());
        Set<String> all = pathsOf(b1, b2, m1, m2, t1, t2, recent, old);

        // Band 1 is below 102400 bytes: 102399.txt and the two 10-byte files. 102400.txt starts
        // band 2, which ends at 1048575, and band 3 ends at 10485759.
        assertEquals(pathsOf(b1, recent, old), scanFiles(dart, 0, 1));
        assertEquals(pathsOf(b2, m1), scanFiles(dart, 0, 2));
        assertEquals(pathsOf(m2, t1), scanFiles(dart, 0, 3));
        assertEquals(pathsOf(t2), scanFiles(dart, 0, 4));
        all.remove(old.getPath());
        // Time 1 keeps recent.txt at six days and drops old.txt at eight; times 0 and 5, with
        // sizes 0 and 5, keep all eight files.
        assertEquals(all, scanFiles(dart, 1, 0));
        all.add(old.getPath());
        assertEquals(all, scanFiles(dart, 5, 5));
        assertEquals(all, scanFiles(dart, 0, 0));
    }

    private Set<String> scanFiles(Dart dart, long time, long size) throws InterruptedException {
        dart.settings(Map.of("flutter.fileScanSettingTime", time, "flutter.fileScanSettingSize", size));
        // Cleared first so runUntilFinish waits for this scan's finish, not an earlier one, and
        // the returned paths belong to this scan alone.
        dart.events.clear();
        dart.call("Scan_All_File", null);
        dart.runUntilFinish(5000);
        return new TreeSet<>(dart.paths());
    }

    /** A photo scan waiting behind the video scan still reaches Dart when the video scan is cancelled. */
    @Test
    public void cancelScanAllVideoStopsOnlyTheVideoScan() throws Exception {
        for (int i = 0; i < 5; i++) {
            file(i + ".mp4", 10);
        }
        File photo = file("a.jpg", 10);
        Dart dart = new Dart(storage.getRoot(), Map.of());

        dart.call("Scan_All_Video", null);
        dart.runUntil(() -> !dart.paths().isEmpty(), 5000);
        // Both calls go in before the looper runs again, so the test expects the video scan to
        // send nothing after its first path and the photo scan's path to come second.
        dart.call("Scan_All_Photo", null);
        dart.call("Cancel_Scan_All_Video", null);
        dart.runUntilFinish(5000);

        assertEquals(2, dart.paths().size());
        assertEquals(photo.getPath(), dart.paths().get(1));
        assertEquals(1, Collections.frequency(dart.events, "scanFinish"));
    }

    @Test
    public void storageThatIsNotAFolderShowsTheToastAndFinishes() throws Exception {
        // The storage root is a 10-byte regular file, so the scan cannot list it; the toast must
        // show and the finish event must still be sent.
        Dart dart = new Dart(file("not-a-folder", 10), Map.of());

        dart.call("Scan_All_Photo", null);
        dart.runUntilFinish(5000);

        assertEquals("不支持当前系统。", ShadowToast.getTextOfLatestToast());
        assertTrue(dart.events.contains("scanFinish"));
    }

    @Test
    public void insertVideoGalleryAddsAMediaStoreRowThenBroadcastsItsUri() throws Exception {
        File video = file("clips/v.mp4", 3000);
        Dart dart = new Dart(storage.getRoot(), Map.of());

        // No looper run follows: the row and the broadcast are expected as soon as the call
        // returns, since send hands the message to the handler on the calling thread.
        dart.call("Insert_Video_Gallery", Map.of("video_path", video.getPath()));

        Application application = RuntimeEnvironment.getApplication();
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(application.getContentResolver()).getInsertStatements();
        assertEquals(1, rows.size());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, rows.get(0).getUri());
        ContentValues row = rows.get(0).getContentValues();
        assertEquals("v.mp4", row.getAsString(MediaStore.Video.Media.TITLE));
        assertEquals("v.mp4", row.getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        assertEquals("video/mp4", row.getAsString(MediaStore.Video.Media.MIME_TYPE));
        assertEquals(video.getAbsolutePath(), row.getAsString(MediaStore.Video.Media.DATA));
        assertEquals(3000L, (long) row.getAsLong(MediaStore.Video.Media.SIZE));
        Intent broadcast = shadowOf(application).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcast.getAction());
        // The broadcast carries the new row's URI; removing its id must leave the video
        // collection's URI.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentUris.removeId(broadcast.getData()));
    }

    @Test
    public void sqliteDbCachesEachUrlAndPathInVideoCache() {
        Application application = RuntimeEnvironment.getApplication();
        SQLiteDB.getInstance(application).insertImageCache("http://a/1.jpg", "/cache/1.jpg");
        // Both the image cache and the video save write to the video_cache table, and the expected
        // list puts them in insert order.
        SQLiteDB.getInstance(application).insertVideoSave("http://a/2.mp4", "/cache/2.mp4");

        List<String> rows = new ArrayList<>();
        // Reads the database file directly and read-only, so the check does not go through
        // SQLiteDB.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(application.getDatabasePath("flutter.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT tempNetUrl, tempLocalPath FROM video_cache", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + " " + cursor.getString(1));
            }
        }
        assertEquals(List.of("http://a/1.jpg /cache/1.jpg", "http://a/2.mp4 /cache/2.mp4"), rows);
    }

    @Test
    public void basicMessageChannelRepliesOkAndSendsToDart() throws Exception {
        Dart dart = new Dart(storage.getRoot(), Map.of());
        List<Object> received = new ArrayList<>();
        // Dart's message goes to the app's handler on this channel, whose reply "ok" becomes the
        // first entry.
        dart.messenger.send(FlutterBasicMessageChannel.CHANNEL, "hello", received::add);
        dart.messenger.setMessageHandler(FlutterBasicMessageChannel.CHANNEL, (message, reply) -> {
            received.add(message);
            reply.reply("got " + message);
        });

        // Java's message reaches the handler Dart set just above, which records it and replies,
        // giving the last two entries in that order.
        new FlutterBasicMessageChannel().sendMessage("from java", received::add);

        assertEquals(List.of("ok", "from java", "got from java"), received);
    }
}
