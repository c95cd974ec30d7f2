/*
 * Robolectric tests of the large documents list reached through the deep clean screen.
 * openDocuments writes a 3000-byte PDF and a 1000-byte text file, installs the media provider over
 * them, grants storage and taps through home, deep clean and the documents entry. Tests tap rows
 * and the select-all box, then read the clean button, whose expected label assertSelected builds
 * with the same string resource and formatter.
 */
package com.tz.co.wadau.phonecleaner;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belrovio.R;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.tz.co.wadau.phonecleaner.MediaStoreFilesTest.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LargeFilesTest {
    private final Phone phone = new Phone();
    private File big, small;
    private Activity screen;
    private RecyclerView list;

    @Before
    public void openDocuments() throws Exception {
        big = put("Documents/big.pdf", 3000);
        small = put("Documents/small.txt", 1000);
        Phone.grantStorage();
        Phone.files(null);
        phone.launch().findViewById(R.id.button_deep_clean).performClick();
        phone.settle();
        phone.front().findViewById(R.id.document_files).performClick();
        phone.settle();
        screen = phone.front();
        list = screen.findViewById(R.id.recycler_large_files);
    }

    /**
     * Taps the row's container, which toggles that file's selection; the index is the laid-out
     * child, 0 being the bigger file as the first test checks.
     */
    private void tapRow(int row) {
        list.getChildAt(row).findViewById(R.id.app_list_container).performClick();
    }

    /**
     * all is the expected state of the select-all box, size the expected bytes selected.
     */
    private void assertSelected(boolean all, long size) {
        assertEquals(all, ((CheckBox) screen.findViewById(R.id.toggle_check)).isChecked());
        assertEquals(screen.getString(R.string.clean_format, Formatter.formatShortFileSize(screen, size)),
                ((TextView) screen.findViewById(R.id.button_clean)).getText().toString());
    }

    @Test
    public void deletesSelectedFileAfterConfirming() {
        assertEquals("big.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        // Selects only small.txt before cleaning, so the confirmed deletion must spare big.pdf.
        tapRow(1);
        screen.findViewById(R.id.button_clean).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
        assertFalse(small.exists());
        assertTrue(big.exists());
        // The progress view is expected to show once the deletion is confirmed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cleaning_progress).getVisibility());
    }

    @Test
    public void selectAllPartialAndNone() {
        screen.findViewById(R.id.toggle_check).performClick();
        // Both files together: 3000 + 1000 bytes.
        assertSelected(true, 4000);
        phone.settle();
        // The row's checkbox is read only after settle, so posted work from the toggle has run.
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.check_box)).isChecked());
        tapRow(1);
        // Deselecting one file leaves the box checked; only an empty selection clears it, and
        // selecting both again checks it.
        assertSelected(true, 3000);
        tapRow(0);
        assertSelected(false, 0);
        tapRow(0);
        tapRow(1);
        assertSelected(true, 4000);
    }
}
