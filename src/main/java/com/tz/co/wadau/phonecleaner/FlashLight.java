/*
 * Drives the camera torch through the camera2 API. The constructor checks camera "0" for a flash
 * and opens it asynchronously. The device callback then builds a preview request aimed at a
 * throwaway SurfaceTexture of the smallest supported size and creates a capture session. The
 * session callback stores that session and starts repeating the request. The torch switches work
 * only after this chain has finished, because they use mSession and mBuilder; called earlier, the
 * null session throws and the exception is caught and printed.
 */
package com.tz.co.wadau.phonecleaner;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class FlashLight {
    private static final String TAG = FlashLight.class.getSimpleName();
    public CameraDevice mCameraDevice;
    public CameraCaptureSession mSession;
    public CaptureRequest.Builder mBuilder;
    SurfaceTexture mSurfaceTexture;
    private CameraManager mCameraManager;
    boolean flashAvailable;

    public FlashLight(Context context) {
        try {
            mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

            // Camera "0" is used as the flash camera
            String cameraId = "0";
            // openCamera below passes a null handler, so its callbacks run on the looper of the
            // thread that builds this object.
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraId);

            // characteristics.get returns a Boolean, so a missing value throws on unboxing. That
            // exception and any before it are caught, which leaves flashAvailable false and the
            // camera unopened.
            flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

            //check whether camera has flash
            if (flashAvailable) {
                //open camera
                mCameraManager.openCamera(cameraId, new MyCameraDeviceStateCallback(), null);
            } else {
                Log.d(TAG, "Camera has no Flash");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Obtain smallest size of surfaceTexture
    public Size getSmallestSize(String cameraId)
            throws CameraAccessException {
        Size[] outputSizes = mCameraManager
                .getCameraCharacteristics(cameraId)
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                .getOutputSizes(SurfaceTexture.class);

        if (outputSizes == null || outputSizes.length == 0) {
            throw new IllegalStateException(
                    "Camera " + cameraId + "doesn't support any outputSize.");
        }
        // A size replaces the current choice only when it is no larger in both width and height.
        // For 1920x1080, 640x480 and 320x240, the choice moves to 640x480 and then to 320x240. A
        // size that is smaller in one dimension but larger in the other, such as 480x640 against
        // 640x480, never replaces it.
        Size chosen = outputSizes[0];
        for (Size s : outputSizes) {
            if (chosen.getWidth() >= s.getWidth() && chosen.getHeight() >= s.getHeight()) {
                chosen = s;
            }
        }
        return chosen;
    }

    public void turnOnFlashLight() {
        try {
            mSession.stopRepeating();
            // The builder still carries CONTROL_AE_MODE_ON from onOpened; only FLASH_MODE changes
            // before the request is rebuilt and repeated again.
            mBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            mSession.setRepeatingRequest(mBuilder.build(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void turnOffFlashLight() {
        try {
            mSession.stopRepeating();
            // Same sequence as turning the torch on, but with FLASH_MODE_OFF.
            mBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            mSession.setRepeatingRequest(mBuilder.build(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        // Each part is released if it was set, since opening can stop before the session exists.
        if (mSession != null) mSession.close();
        if (mCameraDevice != null) mCameraDevice.close();
        if (mSurfaceTexture != null) mSurfaceTexture.release();

        // With the fields cleared, a second close skips the releases. mBuilder is kept, so the
        // torch methods then throw on the null session and print the exception.
        mCameraDevice = null;
        mSession = null;
        mSurfaceTexture = null;
    }

    public boolean isFlashAvailable() {
        return flashAvailable;
    }

    class MyCameraDeviceStateCallback extends CameraDevice.StateCallback {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            try {
                //Camera is now opened
                mBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                mBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

                // The session is created with exactly this one surface, the same one added as the
                // request target, so the request only targets a surface the session knows.
                List<Surface> surfaces = new ArrayList<>();

                mSurfaceTexture = new SurfaceTexture(1);

                // Throws IllegalStateException when the camera reports no output sizes; the catch
                // below then leaves the session uncreated and mSession null.
                Size size = getSmallestSize(mCameraDevice.getId());

                mSurfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                Surface surface = new Surface(mSurfaceTexture);

                //Add Surface to the list of Surfaces
                surfaces.add(surface);

                //Add Surface as the target
                mBuilder.addTarget(surface);

                //Create a Capture Session
                camera.createCaptureSession(surfaces, new MyCameraCaptureSessionStateCallback(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Disconnection and errors are ignored, so the device is not closed or cleared here.
         */
        @Override
        public void onDisconnected(CameraDevice camera) {

        }

        @Override
        public void onError(CameraDevice camera, int error) {

        }
    }

    class MyCameraCaptureSessionStateCallback extends CameraCaptureSession.StateCallback {

        @Override
        public void onConfigured(CameraCaptureSession session) {
            // Stored before the first repeating request, so the torch methods can use the session
            // even if that request throws.
            mSession = session;
            try {
                mSession.setRepeatingRequest(mBuilder.build(), null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {

        }
    }
}
