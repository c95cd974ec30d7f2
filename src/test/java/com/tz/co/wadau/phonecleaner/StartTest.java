package com.tz.co.wadau.phonecleaner;

import android.app.Activity;
import android.widget.TextView;

import com.belrovio.R;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchOpensHome() throws Exception {
        Phone.memory(4_000_000_000L, 1_000_000_000L);
        Phone.storageSpace(64_000_000_000L, 16_000_000_000L);
        Phone.grantStorage();
        Phone.files(null);
        Phone phone = new Phone();
        Activity home = phone.launch();
        assertTrue(home instanceof MainActivity);
        System.out.println(((TextView) home.findViewById(R.id.ram_usage)).getText());
        System.out.println(((TextView) home.findViewById(R.id.storage_usage)).getText());
        home.findViewById(R.id.button_junk_files).performClick();
        phone.settle();
        System.out.println(phone.front());
        phone.waitFor(java.time.Duration.ofSeconds(8));
        System.out.println(phone.front() + " " + phone.services.keySet());
    }
}
