/*
 * Covers the scan flow from Home to a new chat: a picked image or a camera frame holding a QR code
 * opens the pick-an-AI sheet, and choosing an AI starts ChatSessionActivity with the code's text.
 * Test images are built in memory as PNGs with ZXing and served through the shadow content
 * resolver, and DecodingMedia decodes them for real, which needs native graphics mode. Camera
 * state and the permission flow are reached through shadows and through reflection on
 * ScanFragment's private fields, and the camera test feeds a synthetic NV21 preview frame. The
 * first test starts the local ChatServer before the chat opens, and tearDown stops it.
 */
package ai.chat.open.chatbot.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ai.chat.open.chatbot.assistant.aicollection.ui.SelectAiFragment;
import ai.chat.open.chatbot.assistant.model.AIEntities;
import ai.chat.open.chatbot.assistant.ui.activity.ChatSessionActivity;
import ai.chat.open.chatbot.assistant.ui.activity.MainActivity;
import ai.chat.open.chatbot.assistant.ui.activity.ScanActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import server.ChatServer;

/**
 * HomeFragment's scan: ScanActivity's ScanFragment reads a picked image; a QR code's text goes,
 * through the pick-an-AI sheet, to a new chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanTest.DecodingMedia.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    /** Robolectric's MediaStore gives a blank bitmap: decode the picked stream instead. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        /**
         * Reads the stream registered for the URI and returns the decoded bitmap, or null when
         * BitmapFactory cannot decode it; try-with-resources closes the stream either way.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Set only by the test that needs chat replies; tearDown checks for null because the other
     * tests never start it.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for exchanges in progress, freeing its port
        // for the next test.
        if (server != null) server.stop(0);
    }

    @Test
    public void imageWithAQrCodeOpensAChatWithItsText() throws Exception {
        // The server is started before the scan so it is already up when the chat screen sends the
        // scanned text.
        server = ChatServer.start(8089);
        TestSupport.onDatabase(() -> {
            AIEntities.AiModel ai = new AIEntities.AiModel("Assistant", "Be helpful", "", "pic", -1.0,
                    "0", 1, true, "", "", 1000L, 1000L, "1");
            // The id is fixed at 7 so the started intent's aiID extra can be checked against it.
            ai.id = 7;
            AppDatabase.getInstance(RuntimeEnvironment.getApplication()).aiModelDao().insertAiModel(ai);
            return null;
        });
        ScanActivity scan = pickImage("what is a qr code");

        // The sheet appears once the image is decoded, and its list is filled from the database;
        // one item means the single AI inserted above.
        TestSupport.waitFor(() -> sheet(scan) != null && sheet(scan).recyclerView.getAdapter().getItemCount() == 1);
        RecyclerView list = sheet(scan).recyclerView;
        // RecyclerView creates row views only during layout, so each poll measures and lays the
        // list out at a fixed 1080x1920 until one row view exists to click.
        TestSupport.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() == 1;
        });
        // Clicking the row picks the AI and starts the chat.
        list.getChildAt(0).performClick();

        Intent intent = shadowOf(scan).getNextStartedActivity();
        assertEquals(ChatSessionActivity.class.getName(), intent.getComponent().getClassName());
        // The fallback value 0 makes a missing extra fail the check against 7.
        assertEquals(7L, intent.getLongExtra("aiID", 0));
        Activity chat = Robolectric.buildActivity(ChatSessionActivity.class, intent).setup().get();
        // The reply arrives asynchronously. screenText joins visible texts with a separator, so
        // the second check, with its trailing bar, only matches the scanned text shown as one
        // whole TextView.
        TestSupport.waitFor(() -> TestSupport.screenText(chat).contains("Echo: what is a qr code"));
        assertTrue(TestSupport.screenText(chat).contains("what is a qr code | "));
    }

    @Test
    public void imageWithoutAQrCodeShowsTheToast() throws Exception {
        // A null text gives an all-white image, so decoding finds no code.
        ScanActivity scan = pickImage(null);
        TestSupport.waitFor(() -> scan.getString(R.string.message_no_qr_codes_found).equals(ShadowToast.getTextOfLatestToast()));
        // No sheet may open when nothing was found.
        assertNull(sheet(scan));
    }

    @Test
    public void cameraAskedAgainAfterARefusalThenAQrCodeInAFrameOpensTheSheet() throws Exception {
        // With the rationale flag set, the refused request is expected to bring up the explanation
        // dialog that is checked below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        answerPermission(scan, PackageManager.PERMISSION_DENIED);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        // The request recorded before the retry; clicking the positive button records a new one,
        // which assertNotSame detects.
        ShadowActivity.PermissionsRequest refused = shadowOf(scan).getLastRequestedPermission();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(refused, shadowOf(scan).getLastRequestedPermission());
        // The grant is recorded in the shadow before the granted answer, so permission checks made
        // during the callback also pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerPermission(scan, PackageManager.PERMISSION_GRANTED);

        // The camera opens asynchronously after the grant and is read through reflection.
        TestSupport.waitFor(() -> camera(scan) != null);
        Camera camera = camera(scan);
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is a square as tall as the preview, so it fits in the left part of the frame.
        BitMatrix matrix = new QRCodeWriter().encode("seen by the camera", BarcodeFormat.QR_CODE, size.height, size.height);
        // An NV21 frame is a width*height luminance plane followed by width*height/2 chroma bytes;
        // a 640x480 preview would need 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Only the luminance plane is filled: byte i is column i % width, row i / width, set to 0
        // (black) inside the left height-by-height square where the code has a module and 255
        // (white) elsewhere, while the chroma bytes stay zero.
        for (int i = 0; i < size.width * size.height; i++) {
            int x = i % size.width;
            nv21[i] = x < size.height && matrix.get(x, i / size.width) ? 0 : (byte) 255;
        }
        // Delivers the frame as if the camera had produced it; decoding it then opens the sheet.
        shadowOf(camera).invokePreviewCallback(nv21);
        TestSupport.waitFor(() -> sheet(scan) != null && sheet(scan).getView() != null);
        assertEquals(scan.getString(R.string.title_send_message_to),
                ((TextView) sheet(scan).getView().findViewById(R.id.tvForwardMessageTitle)).getText().toString());
        // The camera is released once the sheet is open, possibly after it appears, hence a
        // separate wait.
        TestSupport.waitFor(() -> shadowOf(camera).isReleased());

        // Closing the sheet scans again with a new camera.
        sheet(scan).dismiss();
        // The new camera must be a different object and previewing, which shows that scanning
        // restarted on a fresh device.
        TestSupport.waitFor(() -> camera(scan) != null && camera(scan) != camera && shadowOf(camera(scan)).isPreviewing());
    }

    /** The pending camera permission request of the scan screen, answered as the system does. */
    private static void answerPermission(ScanActivity scan, int result) {
        // Takes the latest request the shadow recorded; its first permission must be CAMERA.
        ShadowActivity.PermissionsRequest request = shadowOf(scan).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The who-string and the two extras match the way the platform returns a permission answer
        // as an activity result, so the activity's permission callback runs with one result for
        // the one permission.
        shadowOf(scan).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
        // Idling runs what the permission callback posted, such as the rationale dialog or the
        // camera start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera device ScanFragment's CameraSource has open, or null. */
    private static Camera camera(ScanActivity scan) {
        try {
            // The fragment in container is the scan fragment; its cameraSource is null until
            // scanning starts.
            Object source = field(scan.getSupportFragmentManager().findFragmentById(R.id.container), "cameraSource");
            // Both fields are looked up on the runtime class only, so a field declared in a
            // superclass would not be found.
            return source == null ? null : (Camera) field(source, "camera");
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an assertion instead of being read as null.
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        // setAccessible lets the private field be read.
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Home's scan entry, then the scan screen's image button and the picker's answer. */
    private static ScanActivity pickImage(String qrText) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home's scan entry appears only after MainActivity's fragments attach, so the test waits
        // for it.
        TestSupport.waitFor(() -> main.findViewById(R.id.layoutScan) != null);
        main.findViewById(R.id.layoutScan).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), started.getComponent().getClassName());
        // Granted beforehand: a pending permission request would take the picker's result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The activity is built from the intent Home started, keeping any extras it carries.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, started).setup().get();

        scan.findViewById(R.id.ivScanImage).performClick();
        // The picker is started for a result, and the document-open action is asserted.
        Intent picker = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The content URI is made up; the shadow content resolver returns the registered PNG bytes
        // for it.
        Uri uri = Uri.parse("content://test/picked.png");
        shadowOf(scan.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(qrText)));
        // Delivering RESULT_OK with the URI hands it to the scan screen, which decodes it through
        // DecodingMedia.
        shadowOf(scan).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        return scan;
    }

    /** A white 300x300 PNG, holding the QR code of the text when there is one. */
    private static byte[] png(String qrText) throws Exception {
        // Pixel i is column i % 300, row i / 300, so i = 301 is the pixel at (1, 1).
        int[] pixels = new int[300 * 300];
        // With null text there is no matrix, and every pixel stays white.
        BitMatrix matrix = qrText == null ? null : new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix != null && matrix.get(i % 300, i / 300) ? Color.BLACK : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so decoding gives back the same black and white pixels; the quality
        // argument is ignored for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Returns the first SelectAiFragment in the scan screen's fragment manager, or null while none
     * is added, so the waits can poll it.
     */
    private static SelectAiFragment sheet(ScanActivity scan) {
        for (Fragment fragment : scan.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SelectAiFragment) return (SelectAiFragment) fragment;
        }
        return null;
    }
}
