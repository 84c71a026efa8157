/*
 * Blinks the device's camera flash on a worker thread by running on/off cycles of time_on and
 * time_off milliseconds, either until stop is called (repeat 0) or for a fixed number of cycles.
 * On API 23 and above it toggles the torch through CameraManager using the first camera id; below
 * that it opens the legacy Camera, starts a preview and switches the flash mode in its parameters.
 * One shared instance is configured through getInstance, whose Context form must be called before
 * run because every torch call reads the static context. The volatile isStopping flag lets stop,
 * called from another thread, end the loop.
 */
package melmelio.led.flashlight.ccasms;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

public class FlashManager implements Runnable {

    private boolean flashLightStatus = false;
    private boolean isFlashOn = false;
    /**
     * Starts true so isRunning reports false until run begins; run clears it on entry and sets it
     * again on exit.
     */
    private volatile boolean isStopping = true;
    public volatile boolean done = true;
    /**
     * Durations in milliseconds passed straight to SystemClock.sleep; the private constructor
     * replaces these defaults with 500.
     */
    private int time_on = 200;
    private int time_off = 200;
    /**
     * 0 means blink until stop; a positive n means n cycles, e.g. repeat 3 with 200/200 lasts
     * about 1200 ms.
     */
    private int repeat = 0;
    CameraManager camManager;
    private Camera camera;
    private Camera.Parameters parameters;
    private boolean normalMode;
    private int count;

    public int getTime_on() {
        return time_on;
    }

    public void setTime_on(int time_on) {
        this.time_on = time_on;
    }

    public int getTime_off() {
        return time_off;
    }

    public void setTime_off(int time_off) {
        this.time_off = time_off;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public boolean isNormalMode() {
        return normalMode;
    }

    public void setNormalMode(boolean normalMode) {
        this.normalMode = normalMode;
    }

    /**
     * Only this method increments count, and only stop resets it; run never reads it.
     */
    public void increaseCountNormalMode() {
        count++;
    }

    public int getCountNormalMode() {
        return count;
    }

    private FlashManager() {
        this.time_on = 500;
        this.time_off = 500;
        this.repeat = 0;
    }

    public static FlashManager instance;

    /**
     * Each call replaces the static context and rewrites all four settings on the one shared
     * instance, including while a run is using it.
     */
    public static FlashManager getInstance(Context context, int timeOn, int timeOff, int repeat, boolean normalMode) {
        FlashManager.context = context;
        if (instance == null) {
            instance = new FlashManager();
        }
        instance.setNormalMode(normalMode);
        instance.setTime_on(timeOn);
        instance.setTime_off(timeOff);
        instance.setRepeat(repeat);
        return instance;
    }

    /**
     * Leaves context and settings untouched; a freshly created instance has 500 ms on, 500 ms off
     * and repeat 0.
     */
    public static FlashManager getInstance() {
        if (instance == null) {
            instance = new FlashManager();
        }
        return instance;
    }

    public static Context context;

    @Override
    public void run() {
        // Cleared here, so a stop call made before run starts has no effect on this run.
        isStopping = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (repeat == 0) {
                while (!isStopping) {
                    turnOnFlash();
                    SystemClock.sleep(time_on);
                    turnOffFlash();
                    SystemClock.sleep(time_off);
                }
            } else {
                // isStopping is checked before each cycle, so stop takes effect within at most one
                // on/off cycle.
                for (int i = 0; i < repeat; i++) {
                    if (!isStopping) {

                        turnOnFlash();
                        SystemClock.sleep(time_on);
                        turnOffFlash();
                        SystemClock.sleep(time_off);
                    } else {
                        break;
                    }
                }
            }
            turnOffFlash();
            // This path never opens a legacy camera itself, so it only releases one left over from
            // earlier.
            if (camera != null) {
                try {
                    camera.stopPreview();
                } catch (RuntimeException e) {

                }
                try {
                    camera.release();
                    camera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isStopping = true;
            return;
        }

        // Both legacy toggles need non-null camera and parameters; if opening fails, the loop
        // still sleeps through its cycles without changing the flash.
        openCamera();

        if (repeat == 0) {
            while (!isStopping) {
                turnOnCameraFlash();
                SystemClock.sleep(time_on);
                turnOffCameraFlash();
                SystemClock.sleep(time_off);
            }
        } else {
            for (int i = 0; i < repeat; i++) {
                if (!isStopping) {
                    turnOnCameraFlash();
                    SystemClock.sleep(time_on);
                    turnOffCameraFlash();
                    SystemClock.sleep(time_off);
                } else {
                    break;
                }
            }
        }
        turnOffCameraFlash();
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {

            }
            try {
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isStopping = true;
    }

    private void turnOnFlash() {
        // isFlashOn holds the assumed torch state. It becomes true even if setTorchMode threw,
        // which lets turnOffFlash still try to switch it off.
        if (!isFlashOn) {
            try {
                camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                if (camManager != null) {
                    // Always targets the first listed camera; an empty list throws, which the
                    // catch below logs.
                    String cameraId = camManager.getCameraIdList()[0];
                    camManager.setTorchMode(cameraId, true);
                }
            } catch (Exception e) {
                Log.e("==", e.toString());
            }
            isFlashOn = true;
        }
    }

    /**
     * Clears the flag even when setTorchMode fails, so the next turnOnFlash tries to switch the
     * torch on again.
     */
    private void turnOffFlash() {
        if (isFlashOn) {
            try {
                camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                if (camManager != null) {
                    String cameraId = camManager.getCameraIdList()[0];
                    camManager.setTorchMode(cameraId, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isFlashOn = false;
        }
    }

    public void turnOnCameraFlash() {
        // Requires openCamera to have succeeded, even on the API 23 branch, which never uses
        // camera or parameters.
        if (!isFlashOn && camera != null && parameters != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    CameraManager camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    String cameraId;
                    try {
                        cameraId = camManager.getCameraIdList()[0];
                        camManager.setTorchMode(cameraId, true);
                        // Set only after setTorchMode returns, so a failure leaves the flag false
                        // and the next call retries.
                        isFlashOn = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Torch mode keeps the LED lit continuously; the change takes effect only once
                    // setParameters pushes it to the camera.
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    isFlashOn = true;
                }

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void turnOffCameraFlash() {
        if (isFlashOn && camera != null && parameters != null) {
            try {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                // Cleared only after setParameters succeeds, so a failed attempt is retried on the
                // next call.
                isFlashOn = false;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void openCamera() {
        // Releases any camera still held so Camera.open below starts from a fresh instance.
        if (camera != null) {
            try {
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (camera == null) {
            try {
                camera = Camera.open();
                parameters = camera.getParameters();
                // Models whose name contains Nexus get an off-screen SurfaceTexture as preview
                // target before the preview starts.
                if (Build.MODEL.contains("Nexus")) {
                    try {
                        camera.setPreviewTexture(new SurfaceTexture(100));
                    } catch (IOException e) {

                    }
                }
                camera.startPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only raises the flag; the running thread finishes its current cycle, switches the flash off
     * and releases the camera itself.
     */
    public void stop() {
        isStopping = true;
        count = 0;
    }

    /**
     * True only from the start of run until it sets isStopping again on exit.
     */
    public boolean isRunning() {
        return !isStopping;
    }
}
