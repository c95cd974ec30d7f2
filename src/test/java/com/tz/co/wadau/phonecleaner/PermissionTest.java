/*
 * Tests the storage permission request of the junk files screen. setUp launches with storage
 * granted and then denies it, and Phone.permissionAnswer decides how Phone.settle answers the
 * screen's request.
 */
package com.tz.co.wadau.phonecleaner;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belrovio.R;

import host.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = StartTest.launch();
        shadowOf(Phone.app()).denyPermissions(Phone.STORAGE);
    }

    @After
    public void tearDown() {
        // permissionAnswer is static, so it would carry into later tests without this reset.
        Phone.permissionAnswer = true;
    }

    @Test
    public void denialShowsMessageAndCloses() {
        // The request is answered with a denial during the settle that open runs.
        Phone.permissionAnswer = false;
        StartTest.open(phone, R.id.button_junk_files);
        assertEquals(Phone.app().getString(R.string.error_missing_permissions), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.front() instanceof MainActivity);
    }

    @Test
    public void grantReopensWithAccess() {
        // null keeps settle from answering, so the pending request can be inspected first.
        Phone.permissionAnswer = null;
        Activity asking = StartTest.open(phone, R.id.button_junk_files);
        assertArrayEquals(Phone.STORAGE, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        Phone.permissionAnswer = true;
        // This settle answers the still-pending request with a grant; a new screen instance is
        // expected, already loaded, with its progress hidden and its list adapter set.
        phone.settle();
        Activity reopened = phone.front();
        assertTrue(reopened instanceof JunkFilesActivity);
        assertNotSame(asking, reopened);
        assertEquals(View.GONE, reopened.findViewById(R.id.progress_circular).getVisibility());
        assertNotNull(((RecyclerView) reopened.findViewById(R.id.recycler_apps)).getAdapter());
    }
}
