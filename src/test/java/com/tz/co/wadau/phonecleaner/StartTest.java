/*
 * Holds the launch and lookup helpers the other screen tests share, and tests the start itself.
 * launch sets a known device and opens the app through Phone; open taps a button on the front
 * screen and returns whichever screen is then in front; text, row and killed read views and the
 * last killed package. The tests check the app instance, the default night mode, the home usage
 * labels, the started SweepService, the banner, and that each home button opens its screen while
 * back returns to the same home.
 */
package com.tz.co.wadau.phonecleaner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.MyApplicationJava;
import com.belrovio.R;
import com.google.android.gms.ads.AdView;
import com.tz.co.wadau.phonecleaner.service.SweepService;
import com.tz.co.wadau.phonecleaner.ui.settings.SettingsFragment;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The device with 3 of 4 GB RAM and 48 of 64 GB storage in use, launched to the home screen. */
    static Phone launch() throws IOException {
        // 4,000,000,000 total with 1,000,000,000 available: 3.0 of 4.0 GB used.
        Phone.memory(4_000_000_000L, 1_000_000_000L);
        // 16 GB free of 64 gives 48.0 of 64.0 GB used.
        Phone.storageSpace(64_000_000_000L, 16_000_000_000L);
        Phone.grantStorage();
        Phone.camera();
        Phone.files(null);
        Phone phone = new Phone();
        phone.launch();
        return phone;
    }

    static Activity open(Phone phone, int button) {
        phone.front().findViewById(button).performClick();
        // settle runs the tap's effects, including creating the activity it started.
        phone.settle();
        return phone.front();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String killed() {
        // The package last passed to killBackgroundProcesses, or null when none was killed.
        return shadowOf((ActivityManager) Phone.app().getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
    }

    /** The list row showing this name, or null. */
    static View row(RecyclerView list, String name) {
        // Only laid-out children are searched, so a row scrolled out of view is not found;
        // children without an app_name view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.app_name);
            if (label != null && label.getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void launchOpensHome() throws Exception {
        Phone phone = launch();
        assertSame(Phone.app(), MyApplicationJava.instance);
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertTrue(phone.front() instanceof MainActivity);
        // The launch screen is expected to have finished and been removed by settle, leaving home
        // as the only activity.
        assertEquals(1, phone.activities.size());
    }

    @Test
    public void homeShowsUsageAndOpensEveryScreen() throws Exception {
        Phone phone = launch();
        Activity home = phone.front();
        assertEquals("3.0 of 4.0 GB", text(home, R.id.ram_usage));
        assertEquals("48.0 of 64.0 GB", text(home, R.id.storage_usage));
        assertNotNull(phone.service(SweepService.class));
        assertTrue(home.findViewById(R.id.banner) instanceof AdView);
        int[] buttons = {R.id.button_junk_files, R.id.button_phone_boost, R.id.button_cpu_cooler,
                R.id.button_battery_saver, R.id.button_deep_clean, R.id.button_duplicate_files};
        Class<?>[] screens = {JunkFilesActivity.class, PhoneBoostActivity.class, CpuCoolerActivity.class,
                BatteryServerActivity.class, DeepCleanActivity.class, DuplicateFilesActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(screens[i], open(phone, buttons[i]).getClass());
            // back settles, so the opened screen is closed and home resumed before the next check.
            phone.back();
            assertSame(home, phone.front());
        }
        // Settings is expected in home's own fragment container, not in a new screen.
        open(phone, R.id.button_settings);
        assertTrue(((AppCompatActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.settings_container) instanceof SettingsFragment);
    }
}
