/*
 * Scans QR codes from the live camera preview or from an image picked through the system document
 * picker, then beeps and opens a selection dialog; picking an item there starts a chat session
 * that carries the decoded text. Camera work runs on one single-thread executor: restartScanning
 * rebuilds the detector and CameraSource, the surface callback starts the camera once the surface
 * exists, and stopPreview stops it, each in the order it was queued. The canDetect flag is shared
 * between the detector callback and the restart paths, so one detection opens one dialog until
 * scanning restarts. onViewCreated must run before any camera code, because it creates the
 * executor and measures the screen that setupCameraSource and the focus callback rely on.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.ui.activity.ChatSessionActivity;
import ai.chat.open.chatbot.assistant.aicollection.camera.CameraSource;
import ai.chat.open.chatbot.assistant.utils.AppUtils;
import ai.chat.open.chatbot.assistant.utils.PermissionDialogs;
import ai.chat.open.chatbot.assistant.utils.ScreenUtils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Deprecation warnings are silenced for the whole class because it uses android.hardware.Camera
 * constants. The camera source and detector fields are replaced as a pair on every rebuild.
 */
@SuppressWarnings("deprecation")
public class ScanFragment extends Fragment {

    private ViewGroup rootView;
    /**
     * Rebuilt by each setupCameraSource call. It is started and stopped on the executor, except in
     * startPreview, which starts it on the calling thread.
     */
    private CameraSource cameraSource;
    private SurfaceView surfaceView;
    /**
     * Set in onCreateView and used only to log camera start failures, with the exception message
     * under the event_key_type key.
     */
    private FirebaseAnalytics analytics;
    /**
     * Accepts QR codes only and feeds the processor below. It is released and rebuilt together
     * with the camera source.
     */
    private BarcodeDetector barcodeDetector;

    /**
     * Pixel sizes set in onViewCreated. Both stay zero until then, so setupCameraSource depends on
     * that method having run.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Created in onViewCreated and shut down in onDestroyView. A submit after shutdown throws,
     * which each caller catches and ignores.
     */
    private ExecutorService executor;
    /**
     * Set to false by the first non-empty detection and back to true by restartScanning or
     * startPreview. Detections that arrive in between are dropped.
     */
    private boolean canDetect = true;

    /**
     * Receives detection batches from the live detector and hands the first QR code to the UI
     * thread.
     */
    private Detector.Processor<Barcode> processor = new Detector.Processor<Barcode>() {
        @Override
        public void receiveDetections(Detector.Detections<Barcode> detections) {

            final SparseArray<Barcode> barcodes = detections.getDetectedItems();
            // If the fragment is no longer attached, the batch is discarded.
            if (canDetect && getActivity() != null) {
                if (barcodes.size() != 0) {
                    // The flag is cleared before the UI task is posted, so frames that arrive
                    // before that task runs cannot open a second dialog.
                    canDetect = false;
                    getActivity()
                            .runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // valueAt(0) takes the entry with the smallest key, so
                                            // for keys 3 and 7 the barcode under key 3 is used.
                                            Barcode barcode = barcodes.valueAt(0);
                                            playBeep();
                                            showResult(barcode);
                                        }
                                    });
                }
                // else nothing detected
            }
        }

        @Override
        public void release() {}
    };

    /**
     * Builds a fresh QR-only detector and camera source that continuous-focus. It does nothing
     * once the fragment is detached, and it never starts the camera itself.
     */
    private void setupCameraSource() {
        if (getActivity() == null) return;
        // The source and detector built before are let go first, a started camera with them.
        if (cameraSource != null) cameraSource.stop();
        // The old detector is released before a new one replaces it in the field.
        if (barcodeDetector != null) barcodeDetector.release();
        BarcodeDetector.Builder barcodeDetectorBuilder =
                new BarcodeDetector.Builder(getActivity());
        barcodeDetectorBuilder.setBarcodeFormats(Barcode.QR_CODE);
        barcodeDetector = barcodeDetectorBuilder.build();
        barcodeDetector.setProcessor(processor);
        CameraSource.Builder builder =
                new CameraSource.Builder(getActivity(), barcodeDetector);
        // The screen height is passed as the preview width and the screen width as the preview
        // height, which matches the ratio comparison in onAutoFocus.
        builder.setRequestedPreviewSize(screenHeight, screenWidth);
        builder.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        cameraSource = builder.build();

        cameraSource.setAutoFocusCallback(
                new CameraSource.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(Size cameraPreviewSize) {
                        if (surfaceView == null) return;
                        // Need to scale the surfaceview to fill the screen.
                        int previewHeight = cameraPreviewSize.getHeight();
                        int previewWidth = cameraPreviewSize.getWidth();
                        // Example: a 1080x2160 screen gives screenRatio 2.0, and a 1920x1080
                        // preview gives 1.78, so scaleX becomes 1.125. A 2400x1080 preview gives
                        // 2.22, so scaleY becomes 1.11 instead. Only one axis is scaled on each
                        // call.
                        float screenRatio = (float) screenHeight / screenWidth;
                        float previewRatio = (float) previewWidth / previewHeight;
                        if (previewRatio > screenRatio) {
                            surfaceView.setScaleY(previewRatio / screenRatio);
                        } else {
                            surfaceView.setScaleX(screenRatio / previewRatio);
                        }
                    }
                });
    }

    /**
     * Lets the user pick any openable image. The result arrives in onActivityResult under
     * PICK_IMAGE_REQUEST_CODE.
     */
    private void openGallery(){

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * Shared by the live path and the image path. Dismissing the dialog rebuilds and starts the
     * camera again. Choosing an item opens ChatSessionActivity with the item id, the barcode text
     * and the scan event name as extras.
     */
    private void showResult(Barcode result){

        SelectAiFragment dialog = SelectAiFragment.newInstance(getString(R.string.event_scan_activity));
        dialog.setDismissCallback(new SelectAiFragment.DismissCallback() {
            @Override
            public void onDismiss() {

                restartScanning(true);
            }

            @Override
            public void onItemSelected(long id) {

                startActivity(new Intent(getActivity(), ChatSessionActivity.class)
                        .putExtra("aiID", id)
                        .putExtra("message", result.displayValue)
                        .putExtra("source", getString(R.string.event_scan_activity)));
            }
        });
        // getActivity() is assumed non-null here. The processor checks it before posting, but the
        // image path does not.
        dialog.show(getActivity().getSupportFragmentManager(), "");

        // The stop is queued behind any pending start task, so the preview freezes while the
        // dialog is open.
        stopPreview();
    }

    private void stopPreview(){

        try {
            // Running the stop on the executor keeps it in order with camera starts queued from
            // restartScanning and surfaceCreated.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if(cameraSource != null)
                        cameraSource.stop();
                }
            });
        } catch (Exception e) {
            //ignore if executor has been shutdown.
        }
    }

    /**
     * previewed is true only when returning from the result dialog, where the surface already
     * exists. From onResume it is false, and the camera start is left to surfaceCreated, which is
     * queued on the same executor.
     */
    private void restartScanning(final boolean previewed) {

        // Reset on the caller's thread, before the rebuild, so the new source can report a
        // detection straight away.
        canDetect = true;
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        setupCameraSource();
                        if (previewed) {
                            try {
                                cameraSource.start(surfaceView.getHolder());
                            } catch (Exception e) {
                                Bundle bundle = new Bundle();
                                bundle.putString(getActivity().getString(R.string.event_key_type), e.getMessage());
                                analytics.logEvent(getActivity().getString(R.string.event_error), bundle);
                            }
                        }
                        // Undoes the INVISIBLE state that surfaceDestroyed sets.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                surfaceView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // may have been shutdown, ignore if so.
        }
    }

    /**
     * A new generator is created for each beep. Releasing it 200 ms later, on the main looper,
     * leaves a margin after the 100 ms tone.
     */
    private static void playBeep() {
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        // The tone lasts 100 ms, and the generator is released once it has played.
        toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, 100);
        new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, 200);
    }

    /**
     * Matches the code used in openGallery. Other request codes are ignored here.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 9000;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, another request code or a null Intent does nothing.
        if(resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE_REQUEST_CODE && data != null){
            handleImageUri(data.getData(), getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is not attached here (false); the container only provides layout parameters.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_scan, container, false);
        analytics = FirebaseAnalytics.getInstance(getActivity());
        return rootView;
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The preview is stopped on pause, and onResume rebuilds the source.
        stopPreview();
    }

    /**
     * After shutdown, any further submit from a surface or dialog callback throws and is caught at
     * the call site.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view creation starts its own executor; the tasks already queued still run.
        executor.shutdown();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 201 is the camera request code used in onViewCreated and in the retry dialog below.
        if(requestCode == 201){

            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // When permission is granted, the camera starts directly on this thread instead of
                // going through the executor.
                startPreview();
            }else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){

                // On denial, a dialog whose button asks again is shown. Each new denial shows it
                // again. An empty result array, from an interrupted request, does nothing.
                PermissionDialogs.showCameraPermissionDialog(getActivity(), getString(R.string.message_turn_on_camera_permission_prompt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 201);
                    }
                });
            }
        }
    }

    /**
     * Same rebuild and start as restartScanning(true), but run synchronously. Any start failure is
     * logged to analytics instead of being thrown.
     */
    public void startPreview(){

        canDetect = true;

        setupCameraSource();

        try {
            cameraSource.start(surfaceView.getHolder());
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            bundle.putString(getActivity().getString(R.string.event_key_type), e.getMessage());
            analytics.logEvent(getActivity().getString(R.string.event_error), bundle);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Rebuilds the source without starting it, because starting is left to surfaceCreated or
        // to the permission grant.
        restartScanning(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The permission request is asynchronous, so setup below continues whether or not it is
        // granted.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions( new String[] {Manifest.permission.CAMERA}, 201);
        }

        //Initialize executor to start th Camera Source.
        executor = Executors.newSingleThreadExecutor();

        surfaceView = rootView.findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(surfaceCallback);

        //Scan image button click handler.
        rootView.findViewById(R.id.ivScanImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
            }
        });

        //Close button click handler.
        rootView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        //Set height for placeholder.
        rootView.findViewById(R.id.viewStatusBarPlaceholder).getLayoutParams().height = ScreenUtils.getStatusBarHeight(getActivity());
        // The placeholder views are sized to the system bar heights so the layout content clears
        // both bars.
        rootView.findViewById(R.id.viewNavigationBarPlaceholder).getLayoutParams().height = ScreenUtils.getNavigationBarHeight(getActivity());

        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getActivity());
        int navBarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);

        // On O_MR1 and later the full screen height is used. Earlier versions subtract both bars;
        // for example, 2160 − 72 − 126 gives 1962.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){

            screenHeight = ScreenUtils.getScreenHeight(getActivity());
        }else {

            screenHeight = ScreenUtils.getScreenHeight(getActivity()) - statusBarHeight - navBarHeight;
        }
    }

    /**
     * A null bitmap from AppUtils.loadBitmap shows a "couldn't read image" toast instead of
     * scanning.
     */
    public void handleImageUri(Uri imageUri, final Activity activity) {

        Bitmap imageBitmap = AppUtils.loadBitmap(imageUri, activity);

        if (imageBitmap != null) {
            scanImage(imageBitmap, activity);
        } else {
            Toast.makeText(activity, activity.getString(R.string.message_couldnt_read_image), Toast.LENGTH_LONG).show();
        }
    }

    // Handle the result of scanning an image
    public void handleDetections(SparseArray<Barcode> barcodes, Activity activity) {

        // A non-empty result follows the live path: the first code, a beep, and a dialog that also
        // stops the preview. An empty result shows a "no QR codes found" toast.
        if (barcodes.size() != 0) {

            Barcode barcode = barcodes.valueAt(0);
            playBeep();
            showResult(barcode);
        } else {
            Toast.makeText(activity, activity.getString(R.string.message_no_qr_codes_found), Toast.LENGTH_LONG).show();
        }
    }

    // Do the heavy lifting to decode barcodes
    private void scanImage(final Bitmap bitmap, final Activity activity) {

        // Each picked image gets its own thread and its own QR detector, separate from the live
        // one. Results are posted back to the activity's UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                BarcodeDetector.Builder barcodeDetectorBuilder = new BarcodeDetector.Builder(activity);
                barcodeDetectorBuilder.setBarcodeFormats(Barcode.QR_CODE);
                BarcodeDetector detector = barcodeDetectorBuilder.build();
                Frame.Builder frameBuilder = new Frame.Builder();
                frameBuilder.setBitmap(bitmap);
                Frame frame = frameBuilder.build();

                // A failure in detect is swallowed, so no toast or dialog appears in that case.
                try {
                    final SparseArray<Barcode> barcodes = detector.detect(frame);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleDetections(barcodes, activity);
                        }
                    });
                } catch (Exception ex) {
                }

                // Reached after detect succeeds or throws, so the one-off detector is released
                // either way.
                detector.release();
            }
        });

        thread.start();
    }


    /**
     * Callback for the SurfaceView that starts the camera source once the
     * surface is created and hides the surface when it is destroyed.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        // The start is queued behind any rebuild already submitted from onResume, so it uses the
        // newest cameraSource. It starts only if camera permission has been granted.
        @Override
        public void surfaceCreated(final SurfaceHolder holder) {

            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {

                        if (getActivity() == null) return;
                        try {
                            if (ContextCompat.checkSelfPermission(getContext(),
                                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                cameraSource.start(surfaceView.getHolder());
                            }
                        } catch (Exception e) {

                            // The failure is logged only while the fragment is attached, because
                            // getActivity() is needed for the event strings.
                            if (getActivity() != null) {

                                Bundle bundle = new Bundle();
                                bundle.putString(getActivity().getString(R.string.event_key_type), e.getMessage());
                                analytics.logEvent(getActivity().getString(R.string.event_error), bundle);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // may have been shutdown, ignore if so.
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        // The view is hidden while it has no surface; restartScanning makes it visible again.
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    surfaceView.setVisibility(View.INVISIBLE);
                }
            });
        }
    };
}
