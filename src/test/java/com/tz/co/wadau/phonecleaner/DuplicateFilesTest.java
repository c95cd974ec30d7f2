/*
 * Robolectric tests of duplicate detection. The first test puts two files with equal bytes, one
 * with the same size but other bytes, and one of another size into storage. It opens the duplicate
 * screen, checks one copy, confirms the clean dialog and expects only that copy to be deleted. The
 * second test calls DublicateRepository.filterSameSizeFiles directly on in-memory Duplicate
 * objects. The call runs off the main thread.
 */
package com.tz.co.wadau.phonecleaner;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belrovio.R;
import com.tz.co.wadau.phonecleaner.model.Duplicate;
import com.tz.co.wadau.phonecleaner.repository.DublicateRepository;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import static com.tz.co.wadau.phonecleaner.MediaStoreFilesTest.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DuplicateFilesTest {
    @Test
    public void deletesChosenCopy() throws Exception {
        // "la la land" and "lo lo land" are both 10 bytes, so only the content tells them apart.
        // single.txt has a different size.
        File original = put("Download/song.txt", "la la land".getBytes());
        File copy = put("Documents/song copy.txt", "la la land".getBytes());
        put("Music/other.txt", "lo lo land".getBytes());
        put("Music/single.txt", "alone".getBytes());
        Phone.files(null);
        Phone phone = new Phone();
        phone.launch().findViewById(R.id.button_duplicate_files).performClick();
        phone.settle();
        Activity screen = phone.front();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Three adapter items. The first item is skipped, and items 1 and 2 must both be song
        // files, so other.txt is not listed.
        assertEquals(3, list.getAdapter().getItemCount());
        View row = null;
        for (int i = 1; i < 3; i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString();
            assertTrue(name, name.startsWith("song"));
            // Names are shown without their extension, so the copy is found as "song copy".
            if (name.equals("song copy")) row = list.getChildAt(i);
        }
        row.findViewById(R.id.check_box).performClick();
        TextView clean = screen.findViewById(R.id.button_clean);
        // One 10-byte file is selected, so the button reads "Clean 10 B".
        assertEquals("Clean 10 B", clean.getText().toString());
        clean.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
        assertFalse(copy.exists());
        assertTrue(original.exists());
    }

    @Test
    public void sameSizeFilterKeepsSharedPositiveSizes() throws Exception {
        List<Duplicate> files = new ArrayList<>();
        // Sizes 5, 5, 7, 0, 0: 7 has no partner, and the two zero-size files are dropped even
        // though they match each other. This leaves the two 5-byte files in their input order.
        for (long size : new long[]{5, 5, 7, 0, 0}) {
            Duplicate file = new Duplicate();
            file.setPath("/f" + files.size());
            file.setSize(size);
            files.add(file);
        }
        DublicateRepository repository = new DublicateRepository(Phone.app());
        // Room refuses queries on the main thread.
        List<Duplicate> same = Executors.newSingleThreadExecutor().submit(() -> repository.filterSameSizeFiles(files)).get();
        assertEquals(2, same.size());
        assertEquals(5, same.get(0).getSize());
        assertEquals(5, same.get(1).getSize());
    }
}
