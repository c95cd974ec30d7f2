/*
 * Tests SweepService's notifications. setUp launches the app with 3 of 4 GB of RAM in use, which
 * starts the service. panel inflates the custom view of the ongoing notification 4 so its buttons
 * can be tapped, and advance moves only the service's own looper forward, where its timed loop
 * runs. The tests cover the shortcuts, the badges, the timing of notifications 2 and 3, a stopped
 * service posting nothing, and a restart with a null intent resuming the loop.
 */
package com.tz.co.wadau.phonecleaner.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrovio.R;
import com.tz.co.wadau.phonecleaner.BatteryServerActivity;
import com.tz.co.wadau.phonecleaner.CpuCoolerActivity;
import com.tz.co.wadau.phonecleaner.JunkFilesActivity;
import com.tz.co.wadau.phonecleaner.PhoneBoostActivity;
import com.tz.co.wadau.phonecleaner.utils.CleanerUtils;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SweepServiceTest {
    private final Phone phone = new Phone();
    private final NotificationManager manager = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @Before
    public void setUp() throws Exception {
        Phone.memory(4_000_000_000L, 1_000_000_000L);
        Phone.grantStorage();
        Phone.files(null);
        phone.launch();
    }

    private View panel() {
        // Inflates a fresh view from the current notification on each call, so every tap uses its
        // latest content.
        return notifications.getNotification(4).contentView.apply(Phone.app(), new FrameLayout(Phone.app()));
    }

    private void advance(Duration duration) {
        // The service Phone created for this test.
        advance(phone.service(SweepService.class), duration);
    }

    private static void advance(SweepService service, Duration duration) {
        // Only this service: services of earlier tests keep their loopers.
        shadowOf((Looper) ReflectionHelpers.getField(service, "serviceLooper")).idleFor(duration);
    }

    @Test
    public void ongoingNotificationShortcutsOpenScreens() {
        Notification notification = notifications.getNotification(4);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        int[] buttons = {R.id.junk_files, R.id.battery_server, R.id.cool, R.id.boost};
        Class<?>[] screens = {JunkFilesActivity.class, BatteryServerActivity.class, CpuCoolerActivity.class, PhoneBoostActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // settle then creates the screen the tapped shortcut started.
            panel().findViewById(buttons[i]).performClick();
            phone.settle();
            assertEquals(screens[i], phone.front().getClass());
        }
    }

    @Test
    public void badgesAndAlerts() {
        // 30 seconds let one round of the loop run.
        advance(Duration.ofSeconds(30));
        View panel = panel();
        // 3 of 4 GB in use is 75%.
        assertEquals("75%", ((TextView) panel.findViewById(R.id.badge_boost)).getText().toString());
        assertEquals(Formatter.formatShortFileSize(Phone.app(), 3_000_000_000L),
                ((TextView) panel.findViewById(R.id.badge_clean)).getText().toString());
        TextView cpu = panel.findViewById(R.id.badge_cool);
        // The temperature comes from /sys files that a machine may or may not have.
        boolean read = CleanerUtils.getCpuTemperature() > 0;
        // The badge is hidden when no temperature can be read.
        assertEquals(read ? View.VISIBLE : View.GONE, cpu.getVisibility());
        if (read) assertTrue(cpu.getText().toString().matches("\\d+℃"));
        // At 75% used, 3 is expected and 2 is not.
        assertNull(notifications.getNotification(2));
        assertNotNull(notifications.getNotification(3));

        manager.cancel(3);
        // Available drops to 900,000,000, so 77.5% is in use.
        Phone.memory(4_000_000_000L, 900_000_000L);
        // One second short of three hours: 2 appears, but the cancelled 3 is not posted again yet.
        advance(Duration.ofHours(3).minusSeconds(1));
        assertNotNull(notifications.getNotification(2));
        assertNull(notifications.getNotification(3));
        // The last second completes the three hours, and 3 returns.
        advance(Duration.ofSeconds(1));
        assertNotNull(notifications.getNotification(3));
    }

    @Test
    public void stoppedServicePostsNothingMore() {
        // The service marks itself stopped; settle then destroys it and drops it from Phone.
        phone.service(SweepService.class).stopService();
        phone.settle();
        assertNull(notifications.getNotification(4));
        // 31 seconds, past one 30-second round, and still nothing is posted.
        phone.waitFor(Duration.ofSeconds(31));
        assertNull(notifications.getNotification(4));
    }

    @Test
    public void stickyRestartResumesTheLoop() {
        // A second instance that Phone does not track, so its looper is advanced directly below.
        SweepService restarted = Robolectric.buildService(SweepService.class).create().get();
        // Cleared so the check sees only what the restarted instance posts.
        manager.cancelAll();
        // A null intent, as the platform passes when it restarts a sticky service.
        restarted.onStartCommand(null, 0, 1);
        advance(restarted, Duration.ofSeconds(30));
        assertNotNull(notifications.getNotification(3));
    }
}
