package melmelio.led.flashlight.core;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

/**
 * The camera flash in torch mode, through CameraManager.setTorchMode on the first camera id.
 * A light that can't be used comes out as IllegalStateException: from init when there is no
 * camera, from toggle when the camera can't be reached (held by another app, disconnected).
 */
public class CameraTorch implements Torch {
    private final CameraManager mCameraManager;
    private String mCameraId;
    private boolean mIsOn;

    public CameraTorch(Context context) {
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public void init() {
        try {
            String[] cameraIds = mCameraManager.getCameraIdList();
            if (cameraIds.length == 0) throw new IllegalStateException("No camera");
            // Only the first camera is used. If its camera has no flash unit, toggle fails with
            // the IllegalArgumentException below.
            mCameraId = cameraIds[0];
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void toggle(boolean isOn) {
        try {
            // init must run first. mCameraId is still null before that.
            mCameraManager.setTorchMode(mCameraId, isOn);
            // Set only after setTorchMode succeeded, so this holds the last state set here. A
            // change made from outside this class is not seen.
            mIsOn = isOn;
        } catch (CameraAccessException | IllegalArgumentException e) {
            // IllegalArgumentException: the first camera has no flash unit
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isOn() {
        return mIsOn;
    }

    @Override
    public void tearDown() {
        // The light is turned off only if this class turned it on. A camera error is printed, and
        // the state still counts as off.
        if (mIsOn) {
            try {
                mCameraManager.setTorchMode(mCameraId, false);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            mIsOn = false;
        }
    }
}
