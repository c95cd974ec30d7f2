/*
 * Robolectric tests of the battery saver screen, driven through the host.Phone helpers and
 * StartTest. setUp launches the app, registers two running apps and a 57% battery, then opens the
 * screen from its home button. Each test taps views through tap, which settles pending work before
 * any assertion. The tests check the app list, the select-all toggle, the hibernate button's
 * enabled state and which package killed() reports.
 */
package com.tz.co.wadau.phonecleaner;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.belrovio.R;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.tz.co.wadau.phonecleaner.StartTest.killed;
import static com.tz.co.wadau.phonecleaner.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {
    Phone phone;
    Activity saver;
    CheckBox all;
    View hibernate;

    @Before
    public void setUp() throws Exception {
        phone = StartTest.launch();
        // Apps and battery level are set before the saver opens, so the screen reads them when it
        // is created.
        Phone.apps("Maps", "Music");
        Phone.battery(57);
        saver = StartTest.open(phone, R.id.button_battery_saver);
        all = saver.findViewById(R.id.toggle_check);
        hibernate = saver.findViewById(R.id.optimize);
    }

    private CheckBox box(String name) {
        RecyclerView list = saver.findViewById(R.id.recycler_apps);
        // Finds the row by its app name and returns that row's own check box.
        return StartTest.row(list, name).findViewById(R.id.check_box);
    }

    private void tap(View view) {
        // Settling lets the work the click posts finish, so the next assertion sees the new state.
        view.performClick();
        phone.settle();
    }

    @Test
    public void hibernatesRunningAppsThenDone() {
        assertEquals("57", text(saver, R.id.battery_level));
        assertTrue(box("Maps").isChecked() && box("Music").isChecked());
        tap(hibernate);
        assertEquals("com.example.music", killed());
        // Waits six seconds after hibernating before expecting the done status.
        phone.waitFor(Duration.ofSeconds(6));
        assertEquals(saver.getString(R.string.done), text(saver, R.id.progress_status));
    }

    /**
     * Trace from both boxes checked: unchecking Maps leaves the toggle checked and hibernate
     * enabled. Unchecking Music too clears the toggle and disables hibernate. Rechecking only Maps
     * enables hibernate while the toggle stays off. The toggle then checks both, then clears both.
     * Finally only Maps is checked, so its package is the one killed.
     */
    @Test
    public void selectAllPartialAndNone() {
        tap(box("Maps"));
        assertTrue(all.isChecked() && hibernate.isEnabled());
        tap(box("Music"));
        assertFalse(all.isChecked() || hibernate.isEnabled());
        tap(box("Maps"));
        assertFalse(all.isChecked());
        assertTrue(hibernate.isEnabled());
        tap(all);
        assertTrue(all.isChecked() && box("Maps").isChecked() && box("Music").isChecked() && hibernate.isEnabled());
        tap(all);
        assertFalse(all.isChecked() || box("Maps").isChecked() || box("Music").isChecked() || hibernate.isEnabled());
        tap(box("Maps"));
        tap(hibernate);
        assertEquals("com.example.maps", killed());
    }
}
