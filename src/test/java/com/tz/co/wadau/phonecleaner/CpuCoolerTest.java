/*
 * Robolectric tests of the CPU cooler screen and of the temperature file reading in CleanerUtils.
 * The first test opens the screen from home, expects the running app to be killed at once, then
 * waits and checks the temperature text, the done status and the return home. The second test
 * feeds readSystemFile a known file, an empty path and a missing file. It then checks that
 * getCpuTemperature agrees with the device's own file.
 */
package com.tz.co.wadau.phonecleaner;

import android.app.Activity;

import com.belrovio.R;
import com.tz.co.wadau.phonecleaner.utils.CleanerUtils;

import host.Phone;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static com.tz.co.wadau.phonecleaner.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CpuCoolerTest {
    @Test
    public void coolerKillsAppsShowsTemperatureThenDone() throws Exception {
        Phone phone = StartTest.launch();
        Phone.apps("Maps");
        Activity cooler = StartTest.open(phone, R.id.button_cpu_cooler);
        // The kill happens as the screen opens, before any waiting.
        assertEquals("com.example.maps", StartTest.killed());
        phone.waitFor(Duration.ofSeconds(8));
        // This machine may or may not have a temperature file: no reading leaves "--".
        String shown = text(cooler, R.id.txt_temperature);
        String read = CleanerUtils.readSystemFile(CleanerUtils.getCpuTemperatureFile());
        // Expected text depends on the raw reading: a signed integer must show as digits with ℃,
        // anything else as "--". The shown text is passed as the failure message.
        assertTrue(shown, read.matches("-?\\d+") ? shown.matches("-?\\d+℃") : shown.equals("--"));
        assertEquals(cooler.getString(R.string.done), text(cooler, R.id.progress_status));
        // Tapping the done status leaves the cooler and brings MainActivity to the front.
        cooler.findViewById(R.id.progress_status).performClick();
        phone.settle();
        assertTrue(phone.front() instanceof MainActivity);
    }

    @Test
    public void temperatureReadAndItsFailure() throws Exception {
        // A null suffix makes the file end in ".tmp". deleteOnExit removes it when the JVM stops.
        File file = File.createTempFile("temp", null);
        file.deleteOnExit();
        FileUtils.writeStringToFile(file, "45999\n", StandardCharsets.US_ASCII);
        // The trailing newline is dropped: "45999\n" reads back as "45999".
        assertEquals("45999", CleanerUtils.readSystemFile(file.getPath()));
        // No known file gives "": a bare cat with its input closed.
        assertEquals("", CleanerUtils.readSystemFile(""));
        assertEquals("", CleanerUtils.readSystemFile(file.getPath() + ".missing"));
        String read = CleanerUtils.readSystemFile(CleanerUtils.getCpuTemperatureFile());
        // The file holds millidegrees, so 45999 gives 45. With no numeric reading, 0 is expected.
        // A difference of up to 2 is allowed.
        assertEquals(read.matches("-?\\d+") ? Integer.parseInt(read) / 1000 : 0, CleanerUtils.getCpuTemperature(), 2);
    }
}
