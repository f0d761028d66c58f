package com.velnovex.flutterimagefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private File file(String name, int bytes) throws IOException {
        File file = new File(storage.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    private Set<String> pathsOf(File... files) {
        Set<String> paths = new TreeSet<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        return paths;
    }

    /** Old photos are left out by the 7-day setting; the scan still pauses on each, so counts come. */
    @Test
    public void scanAllPhotoSendsEveryImagePathCountsAndFinish() throws Exception {
        File a = file("a.jpg", 10), b = file("b.png", 10), c = file("sub/c.jpeg", 10);
        file("notes.txt", 10);
        for (int i = 0; i < 20; i++) {
            file("old/" + i + ".jpg", 10).setLastModified(System.currentTimeMillis() - 8 * DAY);
        }
        Dart dart = new Dart(storage.getRoot(), Map.of("flutter.imgScanSettingTime", 1L));

        dart.call("Scan_All_Photo", null);
        dart.runUntilFinish(5000);

        assertEquals(pathsOf(a, b, c), new TreeSet<>(dart.paths()));
        assertEquals(3, dart.paths().size());
        int finish = dart.events.indexOf("scanFinish");
        assertTrue(finish >= 0);
        assertTrue(dart.events.subList(0, finish).stream().anyMatch(event -> event instanceof Integer));
    }
}
