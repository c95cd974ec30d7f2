/*
 * Robolectric tests of the junk files screen, opened from home after StartTest.launch with one
 * extra user app, 2.5 MB of RAM in use, a 2000-byte file in that app's external cache, a 1000-byte
 * thumbnail and a 500-byte APK. setUp writes these files, opens the screen and keeps its list.
 * Each test then reads rows through StartTest.row and size, or taps the clean button, and settles
 * the Phone so the background work, the app kill and the screen changes have all happened before
 * the asserts run.
 */
package com.tz.co.wadau.phonecleaner;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrovio.R;
import com.codemybrainsout.ratingdialog.RatingDialog;

import host.Phone;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.tz.co.wadau.phonecleaner.StartTest.killed;
import static com.tz.co.wadau.phonecleaner.StartTest.row;
import static com.tz.co.wadau.phonecleaner.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JunkFilesTest {
    Phone phone;
    File cache;
    File thumbnails;
    /**
     * The junk screen opened in setUp; list is its recycler of found items, read row by row.
     */
    Activity junk;
    RecyclerView list;

    @Before
    public void setUp() throws IOException {
        phone = StartTest.launch();
        Phone.apps("Gallery");
        // Available is 2,500,000 bytes below total, so 2.5 MB counts as used, which the memory row
        // and the total below both show.
        Phone.memory(4_000_000_000L, 4_000_000_000L - 2_500_000);
        // Another app's cache, where CleanerUtils derives it from this app's own.
        cache = new File(Phone.app().getExternalCacheDir().getPath()
                .replace(Phone.app().getPackageName(), "com.example.gallery"));
        write(new File(cache, "images/a.bin"), 2000);
        thumbnails = new File(Phone.storage(), "DCIM/.thumbnails");
        write(new File(thumbnails, "t.jpg"), 1000);
        write(new File(Phone.storage(), "Download/old.apk"), 500);
        junk = StartTest.open(phone, R.id.button_junk_files);
        list = junk.findViewById(R.id.recycler_apps);
    }

    /**
     * FileUtils creates any missing parent folders, and the file holds size zero bytes.
     */
    static void write(File file, int size) throws IOException {
        FileUtils.writeByteArrayToFile(file, new byte[size]);
    }

    /**
     * Reads the size label of the row with this name; row only searches laid-out children and
     * returns null otherwise, so a missing row ends in a NullPointerException here.
     */
    private String size(String name) {
        return ((TextView) row(list, name).findViewById(R.id.text_junk_size)).getText().toString();
    }

    @Test
    public void cleansJunkThenDone() {
        // Every found item starts selected, so this cleans all three categories.
        junk.findViewById(R.id.optimize).performClick();
        phone.settle();
        assertFalse(cache.exists());
        assertFalse(thumbnails.exists());
        // The killed package is the one Phone.apps derived from the label Gallery.
        assertEquals("com.example.gallery", killed());
        // Six virtual seconds, stepped by Phone.waitFor, let the progress run to its end.
        phone.waitFor(Duration.ofSeconds(6));
        assertEquals(junk.getString(R.string.done), text(junk, R.id.progress_status));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        // Tapping the done label is expected to close this screen and bring home back to the
        // front.
        junk.findViewById(R.id.progress_status).performClick();
        phone.settle();
        assertTrue(junk.isDestroyed());
        assertTrue(phone.front() instanceof MainActivity);
    }

    @Test
    public void findsEachCategoryAndSplitsTheTotal() {
        // formatShortFileSize counts in units of 1000, so 2000 bytes show as 2.0 kB.
        assertEquals("2.0 kB", size("Gallery"));
        assertEquals("1.0 kB", size(junk.getString(R.string.gallery_thumbnails)));
        assertEquals("2.5 MB", size(junk.getString(R.string.memory_usage)));
        // Four rows and two headers: the unparsable APK is skipped.
        assertEquals(6, list.getAdapter().getItemCount());
        // 2000 + 1000 + 2,500,000 = 2,503,000 bytes, shown as 2.5 with the unit in its own view.
        assertEquals("2.5", text(junk, R.id.junks_found));
        assertEquals("MB", text(junk, R.id.junk_found_unit));
    }

    @Test
    @Config(qualifiers = "de")
    public void splitsATotalWithADecimalComma() {
        // The same 2.5 MB total, formatted for the German locale.
        assertEquals("2,5", text(junk, R.id.junks_found));
        assertEquals("MB", text(junk, R.id.junk_found_unit));
    }

    @Test
    public void cleanWaitsForTheScan() {
        List<Runnable> scans = new ArrayList<>();
        // Queues each AsyncTask instead of running it; this replaces the counting executor
        // Phone.launch set, so settle no longer waits for them, and it lasts until the next
        // launch.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        // Back to home and open again, so a fresh scan starts under the holding executor.
        phone.back();
        Activity screen = StartTest.open(phone, R.id.button_junk_files);
        assertFalse(screen.findViewById(R.id.optimize).isEnabled());
        // Running the queued scans by hand, then settling, delivers their results on the main
        // looper.
        scans.forEach(Runnable::run);
        phone.settle();
        assertTrue(screen.findViewById(R.id.optimize).isEnabled());
    }

    @Test
    public void cleansOnlyTheSelected() {
        // Unchecking memory usage and thumbnails leaves only the 2000-byte cache row, hence 2.0 kB
        // on the button.
        row(list, junk.getString(R.string.memory_usage)).findViewById(R.id.check_box).performClick();
        row(list, junk.getString(R.string.gallery_thumbnails)).findViewById(R.id.check_box).performClick();
        assertEquals(junk.getString(R.string.clean_format, "2.0 kB"), text(junk, R.id.optimize));
        junk.findViewById(R.id.optimize).performClick();
        phone.settle();
        assertFalse(cache.exists());
        assertTrue(new File(thumbnails, "t.jpg").exists());
        // With the memory row unchecked, no app is expected to be killed.
        assertNull(killed());
    }
}
