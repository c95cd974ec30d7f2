/*
 * Tests the rating dialog that a finished phone boost shows; setUp runs one boost, waits six
 * virtual seconds and keeps the dialog, which must already be showing.
 */
package com.tz.co.wadau.phonecleaner;

import android.widget.EditText;

import com.belrovio.R;
import com.codemybrainsout.ratingdialog.RatingDialog;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    Phone phone;
    RatingDialog dialog;

    @Before
    public void setUp() throws Exception {
        phone = StartTest.launch();
        boost();
        dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    private void boost() {
        StartTest.open(phone, R.id.button_phone_boost);
        phone.waitFor(Duration.ofSeconds(6));
    }

    @Test
    public void feedbackShowsThanks() {
        // With rating 1 and a feedback text, the submit view is expected to show a fixed toast and
        // close the dialog.
        dialog.getRatingBarView().setRating(1);
        ((EditText) dialog.findViewById(R.id.dialog_rating_feedback)).setText("Slow");
        dialog.getFormSumbitTextView().performClick();
        assertEquals("Your feedback submitted ! Thanks For Using App !", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void promptShownOncePerInstall() {
        // Cancelling instead of rating must still count as shown for the second boost.
        dialog.cancel();
        phone.back();
        boost();
        // The latest dialog is still the first one, so the second boost created none.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
