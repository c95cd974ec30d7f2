/*
 * Robolectric tests of FlashLight, with the camera replaced by the Phone.Camera shadow. The first
 * test launches the app, finds the FlashLight held by the running SweepService, and inflates
 * notification 4's RemoteViews so its flashlight button can be clicked. Two clicks must switch the
 * request builder's flash mode to torch and back to off. The second test sets up a camera with a
 * flash but no output sizes. It checks that close still closes the camera after session setup
 * fails.
 */
package com.tz.co.wadau.phonecleaner;

import android.app.NotificationManager;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.belrovio.R;
import com.tz.co.wadau.phonecleaner.service.SweepService;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Camera.class)
public class FlashLightTest {
    @Test
    public void shortcutTurnsTorchOnAndOff() throws Exception {
        Phone.camera();
        // Memory, storage and file stubs are set before launch because the app reads them at
        // start.
        Phone.memory(4_000_000_000L, 1_000_000_000L);
        Phone.grantStorage();
        Phone.files(null);
        Phone phone = new Phone();
        phone.launch();
        // The private field is read by reflection to get the same instance the notification button
        // drives.
        FlashLight light = ReflectionHelpers.getField(phone.service(SweepService.class), "flashLight");
        // The notification's remote views are inflated into a throwaway FrameLayout so their
        // buttons can be clicked like normal views.
        View panel = shadowOf((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(4).contentView.apply(Phone.app(), new FrameLayout(Phone.app()));
        panel.findViewById(R.id.flashlight).performClick();
        phone.settle();
        // The flash mode is read from the builder's last settings, not from a capture result.
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) light.mBuilder.get(CaptureRequest.FLASH_MODE));
        panel.findViewById(R.id.flashlight).performClick();
        phone.settle();
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) light.mBuilder.get(CaptureRequest.FLASH_MODE));
    }

    @Test
    public void closeReleasesACameraThatGotNoSession() {
        // A flash but no output sizes: setting up the session fails once the camera is open.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((CameraManager) Phone.app().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        FlashLight light = new FlashLight(Phone.app());
        // Idling the main looper lets the camera-open callback run, which sets mCameraDevice.
        shadowOf(Looper.getMainLooper()).idle();
        CameraDevice camera = light.mCameraDevice;
        light.close();
        // A closed CameraDevice throws IllegalStateException when asked for a request, which shows
        // close reached it.
        assertThrows(IllegalStateException.class, () -> camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
    }
}
