/*
 * Runs the phone boost screen end to end: with 3 of 4 GB of RAM in use from StartTest.launch and
 * one user app, it expects the used RAM shown, that app's package killed, and after six virtual
 * seconds a done label that returns home when tapped.
 */
package com.tz.co.wadau.phonecleaner;

import android.app.Activity;

import com.belrovio.R;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.tz.co.wadau.phonecleaner.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneBoostTest {
    @Test
    public void boostKillsAppsThenDone() throws Exception {
        Phone phone = StartTest.launch();
        Phone.apps("Maps");
        Activity boost = StartTest.open(phone, R.id.button_phone_boost);
        // 4,000,000,000 total minus 1,000,000,000 available is shown as 3.0 GB.
        assertEquals("3.0 GB", text(boost, R.id.txt_ram_usage));
        assertEquals("com.example.maps", StartTest.killed());
        phone.waitFor(Duration.ofSeconds(6));
        assertEquals(boost.getString(R.string.done), text(boost, R.id.progress_status));
        boost.findViewById(R.id.progress_status).performClick();
        phone.settle();
        assertTrue(phone.front() instanceof MainActivity);
    }
}
