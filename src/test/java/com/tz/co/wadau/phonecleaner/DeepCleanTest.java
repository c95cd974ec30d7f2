/*
 * Robolectric tests of the deep clean screen. Files of known sizes are put into fake storage
 * before opening, and each per-type tile is checked against Formatter output. The summed total is
 * shown as a number and a separate unit, which follow the locale. Tapping the images tile opens
 * LargeFilesActivity, which lists the images in a grid.
 */
package com.tz.co.wadau.phonecleaner;

import android.app.Activity;
import android.text.format.Formatter;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrovio.R;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.tz.co.wadau.phonecleaner.MediaStoreFilesTest.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeepCleanTest {
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Storage access is granted and Phone.files is set before launch, so the scan on opening can
     * see the files put in earlier.
     */
    private static Activity open(Phone phone) throws Exception {
        Phone.grantStorage();
        Phone.files(null);
        phone.launch().findViewById(R.id.button_deep_clean).performClick();
        phone.settle();
        return phone.front();
    }

    @Test
    public void sizesEachTypeAndOpensItsList() throws Exception {
        put("DCIM/a.jpg", 3000);
        put("DCIM/b.png", 1000);
        put("Movies/clip.mp4", 2000);
        put("Music/song.mp3", 5000);
        put("Documents/report.pdf", 7000);
        put("Download/data.zip", 4000);
        Phone phone = new Phone();
        Activity screen = open(phone);
        int[] tiles = {R.id.image_files_size, R.id.video_files_size, R.id.audio_files_size,
                R.id.document_files_size, R.id.other_files_size};
        // Images are a.jpg and b.png, 3000 + 1000 = 4000. The zip falls into the other-files group
        // with 4000.
        long[] sizes = {4000, 2000, 5000, 7000, 4000};
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(Formatter.formatShortFileSize(screen, sizes[i]), text(screen, tiles[i]));
        }
        // Total is 3000+1000+2000+5000+7000+4000 = 22000 bytes. It is shown as number "22" and
        // unit "kB".
        assertEquals("22", text(screen, R.id.large_files_found));
        assertEquals("kB", text(screen, R.id.large_files_found_unit));

        screen.findViewById(R.id.image_files).performClick();
        phone.settle();
        RecyclerView list = phone.front().findViewById(R.id.recycler_large_files);
        assertTrue(phone.front() instanceof LargeFilesActivity);
        // Only the two image files are listed.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    @Config(qualifiers = "de")
    public void splitsATotalWithADecimalComma() throws Exception {
        put("DCIM/a.jpg", 1500);
        Activity screen = open(new Phone());
        assertEquals("1,5", text(screen, R.id.large_files_found));
        assertEquals("kB", text(screen, R.id.large_files_found_unit));
    }
}
