/*
 * Opens a camera, configures its preview, and streams every preview frame to a vision Detector
 * until stop is called. start calls createCamera, which picks the back-facing camera and hands it
 * to setUp. setUp fixes the size, format, focus and rotation, creates frameExecutor and queues two
 * frame buffers. FrameCallback then moves each filled buffer to frameExecutor, which wraps it in a
 * Frame for the detector and requeues it. cameraLock guards camera, previewSize, frameRotation and
 * frameExecutor. A null frameExecutor is what tells frame work that the source has stopped.
 */
package ai.chat.open.chatbot.assistant.aicollection.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Opens the back camera, previews into a SurfaceHolder and hands each preview frame (NV21) to a
 * vision Detector as a Frame, on a thread of its own. The preview size in use is reported through
 * AutoFocusCallback once the preview has started.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    /**
     * Called on the main looper once after each start that opens the camera, with the size the
     * camera actually uses, which may differ from the requested one.
     */
    public interface AutoFocusCallback {
        void onAutoFocus(Size cameraPreviewSize);
    }

    /**
     * Every setter writes straight into the one CameraSource made in the constructor, and build
     * returns that same instance rather than a copy.
     */
    public static class Builder {
        private final CameraSource cameraSource;

        public Builder(Context context, Detector<?> detector) {
            cameraSource = new CameraSource(context, detector);
        }

        /**
         * The request only steers choosePreviewSize; the camera gets the nearest size it supports.
         */
        public Builder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedPreviewWidth = width;
            cameraSource.requestedPreviewHeight = height;
            return this;
        }

        /**
         * Applied only when the camera lists this mode as supported; otherwise the camera keeps
         * its own default.
         */
        public Builder setFocusMode(String focusMode) {
            cameraSource.focusMode = focusMode;
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }

    private final Object cameraLock = new Object();
    private final Context context;
    private final Detector<?> detector;
    /**
     * Used when the builder sets no size.
     */
    private int requestedPreviewWidth = 1024;
    private int requestedPreviewHeight = 768;
    private String focusMode;
    private AutoFocusCallback autoFocusCallback;

    private Camera camera;
    /**
     * Written by setUp and read by frame tasks, both under cameraLock.
     */
    private Size previewSize;
    /**
     * Quarter turns from 0 to 3, the form Frame.Builder.setRotation takes.
     */
    private int frameRotation;
    /**
     * Non-null only between setUp and stop, or until a start fails.
     */
    private ExecutorService frameExecutor;

    private CameraSource(Context context, Detector<?> detector) {
        // The application context is kept so that this source holds no reference to an Activity.
        this.context = context.getApplicationContext();
        this.detector = detector;
    }

    public void setAutoFocusCallback(AutoFocusCallback callback) {
        autoFocusCallback = callback;
    }

    /**
     * Opens the camera and starts the preview into the holder. Does nothing when already started.
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        final Size size;
        synchronized (cameraLock) {
            // A second start while running returns at once and does not reopen the camera.
            if (camera != null) {
                return this;
            }
            // createCamera has already run setUp, which created frameExecutor and installed the
            // frame callback, so the failure path below must undo both.
            Camera opened = createCamera();
            try {
                opened.setPreviewDisplay(holder);
                opened.startPreview();
            } catch (IOException | RuntimeException e) {
                // The camera stays null after a failure, so a later start can try again from
                // scratch.
                opened.setPreviewCallbackWithBuffer(null);
                opened.release();
                frameExecutor.shutdown();
                frameExecutor = null;
                throw e;
            }
            camera = opened;
            // The size is copied under the lock, so the callback reports the values of this start.
            size = previewSize;
        }
        final AutoFocusCallback callback = autoFocusCallback;
        if (callback != null) {
            // Posted to the main looper, so the callback runs on the UI thread after start has
            // returned, even when start itself ran there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onAutoFocus(size);
                }
            });
        }
        return this;
    }

    /**
     * Stops the preview and frame delivery and releases the camera. Returns once a frame still in
     * the detector is done, so the detector can be released after it.
     */
    public void stop() {
        ExecutorService frames;
        synchronized (cameraLock) {
            // Once this is nulled under the lock, frame callbacks read null and drop their frames.
            // Frame tasks compare camera with their own camera under the same lock, so no buffer
            // goes back to a released camera.
            frames = frameExecutor;
            frameExecutor = null;
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallbackWithBuffer(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (Exception e) {
                    // the camera is released below either way
                }
                camera.release();
                camera = null;
            }
        }
        // The shutdown and wait happen outside the lock because a running frame task needs
        // cameraLock in its finally block. Waiting while holding the lock would block that task
        // until the timeout. If the detector takes longer than one second, stop returns anyway.
        if (frames != null) {
            frames.shutdown();
            try {
                frames.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }

    private Camera createCamera() throws IOException {
        // Stays -1 when no camera faces back. In that case Camera.open() without an id is used,
        // and the sensor orientation is taken as 90.
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        Camera camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        // Camera.open() without an id returns null when the device has no back-facing camera.
        if (camera == null) {
            throw new IOException("Could not open the camera");
        }
        try {
            setUp(camera, cameraId >= 0 ? info.orientation : 90);
        } catch (RuntimeException e) {
            // Releases the camera if setup fails, so it is not left held open.
            camera.release();
            throw e;
        }
        return camera;
    }

    private void setUp(Camera camera, int sensorDegrees) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        // A null size keeps the camera's default preview size.
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusMode != null && focusModes != null && focusModes.contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        camera.setParameters(parameters);
        // The size is read back after setParameters, so previewSize and the buffer size match what
        // the camera actually delivers.
        Camera.Size actual = camera.getParameters().getPreviewSize();
        previewSize = new Size(actual.width, actual.height);

        // The back camera's sensor is turned against the display; the preview is turned to match
        // and each frame carries that rotation.
        int angle = (sensorDegrees - displayDegrees() + 360) % 360;
        // Example: sensor 90 and display rotation 0 give (90 - 0 + 360) % 360 = 90, so
        // frameRotation is 1. With the display at 90, the angle and frameRotation are both 0.
        camera.setDisplayOrientation(angle);
        frameRotation = angle / 90;

        frameExecutor = Executors.newSingleThreadExecutor();
        camera.setPreviewCallbackWithBuffer(new FrameCallback());
        // NV21 uses 12 bits per pixel, so 1024x768 needs 1024*768*12/8 = 1,179,648 bytes. There
        // are two buffers, one in the detector and one filling. When neither is queued, the camera
        // drops preview frames.
        int bufferSize = (int) Math.ceil(actual.width * actual.height
                * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8.0);
        camera.addCallbackBuffer(new byte[bufferSize]);
        camera.addCallbackBuffer(new byte[bufferSize]);
    }

    /**
     * The supported size nearest to the requested one.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        // The score is the sum of the width and height differences, and on a tie the first size
        // listed wins. Example: for a request of 1024x768, 1280x720 scores 256+48=304 and 960x720
        // scores 64+48=112, so 960x720 is chosen. A null list gives null.
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - requestedPreviewWidth) + Math.abs(size.height - requestedPreviewHeight);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private int displayDegrees() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Converts Surface rotation constants to degrees; ROTATION_0 and any other value give 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Passes each frame to the detector off the callback thread; the buffer goes back to the
     * camera when the detector is done, so frames that arrive meanwhile are dropped.
     */
    private class FrameCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(final byte[] data, final Camera previewCamera) {
            if (data == null) {
                return;
            }
            final Size size;
            final int rotation;
            final ExecutorService executor;
            // Read together under the lock, so each frame pairs the size and rotation of the same
            // setup.
            synchronized (cameraLock) {
                size = previewSize;
                rotation = frameRotation;
                executor = frameExecutor;
            }
            // A null executor means the source is stopped, so the buffer is not returned and the
            // frame is dropped.
            if (executor == null) {
                return;
            }
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // ByteBuffer.wrap shares the array and does not copy it, which is why
                            // the buffer can only be requeued once the detector has finished with
                            // it.
                            Frame frame = new Frame.Builder()
                                    .setImageData(ByteBuffer.wrap(data), size.getWidth(), size.getHeight(), ImageFormat.NV21)
                                    .setRotation(rotation)
                                    .build();
                            detector.receiveFrame(frame);
                        } finally {
                            synchronized (cameraLock) {
                                // The buffer goes back only if the camera that delivered it is
                                // still the current one; after stop, camera is null and the buffer
                                // is dropped.
                                if (camera == previewCamera) {
                                    previewCamera.addCallbackBuffer(data);
                                }
                            }
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                // stopped meanwhile
            }
        }
    }
}
