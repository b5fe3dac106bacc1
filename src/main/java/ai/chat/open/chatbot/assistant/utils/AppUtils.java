/*
 * Static helpers for an Android app, covering device identity, signing-certificate hashes, AES
 * with a key from JNIUtils, image crop and save, link opening, feedback and rating dialogs, and a
 * signed purchase-verification request. The purchase path runs sendPurchaseVerification →
 * buildRequestBody (which calls buildAppInfo and signRequest) → an OkHttp POST. A returned access
 * token is stored with AppPreferences.setStoredData1, and isSubscribed later reads a flag from
 * such a token's payload. The rating helpers share two AppPreferences values, rate type and rate
 * time. showRateDialog and launchInAppReview write them, and maybeShowRateDialog and
 * promptRateIfDue read them to decide when to ask again.
 */
package ai.chat.open.chatbot.assistant.utils;

import ai.chat.open.chatbot.assistant.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.aventrix.jnanoid.jnanoid.NanoIdUtils;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds only static methods and one callback interface; no instance state is kept, so all
 * persistent state goes through AppPreferences.
 */
public class AppUtils {
    /**
     * Result hooks for sendPurchaseVerification. onSuccess is posted to the main looper, but
     * onApiError and onFailure are called directly on the OkHttp callback thread, so
     * implementations touching views must switch threads themselves.
     */
    public interface VerifyCallback {
        void onSuccess();
        /**
         * customError receives the same text as message, but only when the server body held a
         * custom_error object; otherwise it is null.
         */
        void onApiError(int statusCode, String message, String type, String param, String code, String customError);
        void onFailure(IOException e);
    }

    /**
     * Returns the platform ANDROID_ID unless it is null, empty or equal to one fixed value. In
     * those cases a Crashlytics exception naming the case is recorded and the fallback from
     * AppPreferences.getTempAndroidId is returned. A lookup exception leaves androidId null and so
     * takes the null branch.
     */
    public static String getDeviceId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) { /* best-effort */ }

        // The nested checks only choose the logged message; all three cases return the same
        // fallback id.
        if (androidId == null || androidId.isEmpty() || androidId.equals("9774d56d682e549c")) {
            if (androidId == null) {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("ANDROID_ID NULL"));
            } else if (androidId.isEmpty()) {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("ANDROID_ID EMPTY"));
            } else if (androidId.equals("9774d56d682e549c")) {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("ANDROID_ID 9774d56d682e549c"));
            }
            return AppPreferences.getTempAndroidId(context);
        }
        return androidId;
    }

    /**
     * Returns the SHA-1 of the first signing certificate as 40 uppercase hex characters. The
     * return inside the loop means later signatures are reached only if the digest algorithm is
     * missing. Null comes back when the package lookup fails or no digest could be made.
     * signRequest passes this value to JNIUtils.check.
     */
    public static String getSigningSha1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                try {
                    byte[] sha1Bytes = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
                    return bytesToHex(sha1Bytes).toUpperCase();
                } catch (NoSuchAlgorithmException e) {
                    // try next signature if MessageDigest fails
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // package not found—ignore and fall through
        }
        return null;
    }

    /**
     * Hashes the fingerprint text, not the certificate bytes: the 72-character string (32 MD5 hex
     * + 40 SHA-1 hex) goes through md5Hex, giving 32 uppercase hex characters. buildRequestBody
     * sends this value.
     */
    public static String getSigningMd5(Context context) {
        String fp = getSigningFingerprint(context);
        if (!TextUtils.isEmpty(fp)) {
            return md5Hex(fp);
        }
        return null;
    }

    /**
     * Concatenates MD5 and SHA-1 hex of the first certificate, MD5 first, so the result is always
     * 72 characters when not null.
     */
    public static String getSigningFingerprint(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                try {
                    byte[] sigBytes = signature.toByteArray();
                    String md5 = bytesToHex(MessageDigest.getInstance("MD5").digest(sigBytes)).toUpperCase();
                    String sha1 = bytesToHex(MessageDigest.getInstance("SHA-1").digest(sigBytes)).toUpperCase();
                    return md5 + sha1;
                } catch (NoSuchAlgorithmException e) {
                    // try next signature if MessageDigest fails
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // package not found—ignore and fall through
        }
        return null;
    }

    /**
     * Encrypts with the key from getAesKey taken as UTF-8 bytes and returns Base64 without line
     * breaks. AES only accepts 16, 24 or 32 key bytes; any other length fails init and yields
     * null. Text bytes come from the default charset, matching aesDecrypt's new String(...).
     */
    public static String aesEncrypt(String plainText) {
        try {
            SecretKeySpec key = new SecretKeySpec(AppUtils.getAesKey().getBytes(StandardCharsets.UTF_8), "AES/ECB/PKCS5PADDING");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] cipherData = cipher.doFinal(plainText.getBytes());
            return Base64.encodeToString(cipherData, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses aesEncrypt: Base64 NO_WRAP decode, decrypt with the same key, then bytes to String
     * in the default charset. A wrong key or altered data fails padding and returns null.
     * Malformed Base64 throws IllegalArgumentException, which is not caught here.
     */
    public static String aesDecrypt(String encryptedText) {
        try {
            SecretKeySpec key = new SecretKeySpec(AppUtils.getAesKey().getBytes(StandardCharsets.UTF_8), "AES/ECB/PKCS5PADDING");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decordedValue = Base64.decode(encryptedText, Base64.NO_WRAP);
            byte[] decValue = cipher.doFinal(decordedValue);
            return new String(decValue);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The key is whatever JNIUtils.get returns for these fixed arguments; both AES helpers call
     * this on every use rather than caching it.
     */
    public static String getAesKey() {
        return JNIUtils.get("", "", "", 0);
    }

    /**
     * Null when the platform records no installer or the call throws; buildRequestBody sends the
     * value as is.
     */
    public static String getInstallerPackage(Context context) {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes the full-size image through MediaStore; only IOException is turned into null, other
     * exceptions from the resolver propagate.
     */
    public static Bitmap loadBitmap(Uri uri, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
        } catch (IOException ignored) { /* no-op */ }
        return bitmap;
    }

    /**
     * Centre-crops to a square, then caps it at 512×512. Example: 1200×800 gives squareSize 800,
     * xOffset 200, yOffset 0, then scales to 512×512. A 300×400 image gives a 300×300 square with
     * yOffset 50 and no scaling. Integer division drops half pixels, so 801×800 gets xOffset 0.
     */
    public static Bitmap cropSquareBitmap(Bitmap src) {
        final int MAX_DIM = 512;
        int width = src.getWidth();
        int height = src.getHeight();
        int squareSize = Math.min(width, height);
        int xOffset = (width - squareSize) / 2;
        int yOffset = (height - squareSize) / 2;
        Bitmap squareBitmap = Bitmap.createBitmap(src, xOffset, yOffset, squareSize, squareSize);
        if (squareSize > MAX_DIM) {
            // Scale down so nothing is larger than MAX_DIM × MAX_DIM
            squareBitmap = Bitmap.createScaledBitmap(squareBitmap, MAX_DIM, MAX_DIM, true);
        }
        return squareBitmap;
    }

    /**
     * Uses the default charset for the input bytes and returns 32 uppercase hex characters, or
     * null if MD5 is unavailable. signRequest and getSigningMd5 rely on this exact uppercase form.
     */
    public static String md5Hex(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            return bytesToHex(messageDigest).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
    /**
     * Masking with 0xFF stops negative bytes being sign-extended, so -1 prints as FF, and %02X
     * pads single digits, so 0x0A prints as 0A. Output is already uppercase, making the callers'
     * toUpperCase a no-op.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            String hex = String.format("%02X", b & 0xFF);
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * 16 characters from a 62-symbol alphabet drawn with a new SecureRandom; buildRequestBody uses
     * it as the request nonce.
     */
    public static String generateUniqueId() {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        char[] symbols = chars.toCharArray();
        return NanoIdUtils.randomNanoId(new SecureRandom(), symbols, 16);
    }

    /**
     * Same alphabet and randomness as generateUniqueId, but 10 characters long.
     */
    public static String generateShortRandomId() {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        char[] symbols = chars.toCharArray();
        return NanoIdUtils.randomNanoId(new SecureRandom(), symbols, 10);
    }

    /**
     * Builds the verification payload with field names taken from StringKeys. The timestamp and
     * nonce are read once and passed to signRequest, so the digest is computed over the same
     * values that are in the body. The digest is added last and covers every field put before it;
     * a field added after signRequest would not be covered. A JSONException propagates, and
     * sendPurchaseVerification then sends nothing.
     */
    public static JSONObject buildRequestBody(Purchase purchase, Activity activity) throws JSONException {
        Context context = activity.getApplicationContext();
        JSONObject body = new JSONObject();
        body.put(StringKeys.getKeyString07(), getDeviceId(context));
        body.put(StringKeys.getKeyString39(), AppPreferences.getTempUid(context));
        body.put(StringKeys.getKeyString17(), AppPreferences.getFirstOpen(context));
        body.put(StringKeys.getKeyString27(), context.getPackageName());
        body.put(StringKeys.getKeyString19(), getInstallerPackage(context));
        long ts = AppPreferences.getCurrentTimeMillis(activity);
        String nonce = AppUtils.generateUniqueId();
        body.put(StringKeys.getKeyString37(), ts);
        body.put(StringKeys.getKeyString24(), nonce);
        body.put(StringKeys.getKeyString08(), getSigningMd5(activity));

        // Device and locale details are nested in their own object. Country and language are
        // rendered in US English so they don't depend on the user's locale.
        JSONObject buildInfo = new JSONObject();
        buildInfo.put(StringKeys.getKeyString43(), String.valueOf(128));
        buildInfo.put(StringKeys.getKeyString31(), String.valueOf(Build.VERSION.SDK_INT));
        buildInfo.put(StringKeys.getKeyString12(), Locale.getDefault().getDisplayCountry(Locale.US));
        buildInfo.put(StringKeys.getKeyString20(), Locale.getDefault().getDisplayLanguage(Locale.US));
        buildInfo.put(StringKeys.getKeyString16(), Build.MODEL);
        buildInfo.put("brand", Build.BRAND);
        buildInfo.put("device", Build.DEVICE);
        buildInfo.put("fingerprint", Build.FINGERPRINT);
        buildInfo.put("hardware", Build.HARDWARE);
        buildInfo.put("manufacturer", Build.MANUFACTURER);
        buildInfo.put("product", Build.PRODUCT);
        body.put(StringKeys.getKeyString15(), buildInfo);

        // The purchase object is added when the message-shown flag is set or a purchase exists.
        // With the flag set and no purchase, it holds only the boolean false.
        if (AppPreferences.isMessageShown(activity) || purchase != null) {
            JSONObject iap = new JSONObject();
            // The object is attached before it is filled; JSONObject keeps the reference, so the
            // later puts still appear in the body.
            body.put(StringKeys.getKeyString28(), iap);
            iap.put(StringKeys.getKeyString29(), purchase != null);

            if (purchase != null) {
                // The account falls back to an empty string when there are no account identifiers
                // or the id inside them is null.
                String account = "";
                if (purchase.getAccountIdentifiers() != null) {
                    account = purchase.getAccountIdentifiers()
                            .getObfuscatedAccountId();
                    if (account == null) account = "";
                }
                String receipt = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                // Only the first product id of the purchase is sent.
                String productId = purchase.getSkus().get(0);
                iap.put(StringKeys.getKeyString34(), productId);
                iap.put(StringKeys.getKeyString25(), account);
                iap.put(StringKeys.getKeyString32(), signature);
                // The receipt is parsed so it nests as a JSON object instead of an escaped string;
                // a malformed receipt throws JSONException to the caller.
                JSONObject receiptJson = new JSONObject(receipt);
                iap.put(StringKeys.getKeyString26(), receiptJson);
            }
        }

        body.put(StringKeys.getKeyString21(), buildAppInfo(activity));

        String digest = signRequest(body, activity, ts, nonce);
        // When signRequest gives null or empty, the body is returned without the digest field
        // rather than failing.
        if (!TextUtils.isEmpty(digest)) {
            body.put(StringKeys.getKeyString32(), digest);
        }
        return body;
    }

    /**
     * Groups three stored preference values under their StringKeys names; buildRequestBody adds
     * this before signing, so they are covered by the digest.
     */
    public static JSONObject buildAppInfo(Activity activity) throws JSONException {
        JSONObject appInfo = new JSONObject();
        appInfo.put(StringKeys.getKeyString30(), AppPreferences.isShowInfoDialog(activity));
        appInfo.put(StringKeys.getKeyString33(), AppPreferences.getStoredData2(activity));
        appInfo.put(StringKeys.getKeyString32(), AppPreferences.getStoredData3(activity));
        return appInfo;
    }

    /**
     * Hashes the Gson-reserialized body text, the same form sendPurchaseVerification sends,
     * followed by the string JNIUtils.check derives from the signing SHA-1, nonce and timestamp.
     * The result is md5Hex(body + verifyString). It returns null when JNIUtils.check gives nothing
     * or MD5 fails, and then buildRequestBody leaves the digest out.
     */
    public static String signRequest(JSONObject body, Activity activity, long ts, String nonce) {
        String jsonBody = encodeString(body.toString());
        String sigSha1 = getSigningSha1(activity);
        String verifyString = JNIUtils.check(sigSha1, nonce, "", ts);
        if (!TextUtils.isEmpty(verifyString)) {
            String digest = AppUtils.md5Hex(jsonBody + verifyString);
            if (digest != null) {
                return digest;
            }
        }
        return null;
    }

    /**
     * type 0 to 3 choose the title, the Firestore collection and the hint; only type 3 sets a
     * hint. Any other type gives an empty title and an empty collection name.
     */
    public static void showFeedbackDialog(Context context, int type) {
        String title, collectionName, placeHint;
        if (type == 0) {
            title = context.getString(R.string.title_send_feedback);
            collectionName = context.getString(R.string.collection_name_feedback);
            placeHint = "";
        } else if (type == 1) {
            title = context.getString(R.string.title_report_issues);
            collectionName = context.getString(R.string.collection_name_issues);
            placeHint = "";
        } else if (type == 2) {
            title = context.getString(R.string.title_suggest_new_features);
            collectionName = context.getString(R.string.collection_name_new_features);
            placeHint = "";
        } else if (type == 3) {
            title = context.getString(R.string.title_send_feedback);
            collectionName = context.getString(R.string.collection_name_rate_app);
            placeHint = context.getString(R.string.hint_rating_reason);
        } else {
            title = "";
            collectionName = "";
            placeHint = "";
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and attached with setView after create() but before show(), so
        // the custom input takes the dialog's content area.
        View dialogInput = inflater.inflate(R.layout.dialog_input, null);
        EditText input = dialogInput.findViewById(R.id.etDialogInput);
        input.setHint(placeHint);

        AlertDialog dialog = new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(null)
                .setPositiveButton(context.getString(R.string.send_feedback_positiveButtonText),
                        (dialog1, which) -> {
                            // Sends the trimmed text and a GMT timestamp as a new document.
                            // Success shows a toast and logs an analytics event; failure only
                            // shows a toast. The dialog closes on click whatever the result.
                            Toast.makeText(context, context.getString(R.string.message_sending), Toast.LENGTH_SHORT).show();
                            String content = input.getText().toString().trim();
                            Map<String, Object> feedback = new HashMap<>();
                            feedback.put(context.getString(R.string.field_name_content), content);
                            feedback.put(context.getString(R.string.field_name_time),
                                    DateUtils.formatGmtDateTime());

                            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);

                            firestore.collection(collectionName).add(feedback)
                                    .addOnSuccessListener(doc -> {
                                        Toast.makeText(context, context.getString(R.string.message_feedback_sent), Toast.LENGTH_SHORT).show();
                                        analytics.logEvent(context.getString(R.string.event_send_feedback), null);
                                    })
                                    .addOnFailureListener(e -> {
                                        Toast.makeText(context, context.getString(R.string.message_feedback_sent_failed), Toast.LENGTH_SHORT).show();
                                    });
                        })
                .setNegativeButton(context.getString(R.string.send_feedback_negativeButtonText),
                        (dialog12, which) -> {
                            // Cancel
                        })
                .create();

        dialog.setView(dialogInput);
        dialog.show();

        // Runs after a delay set by an integer resource, once the dialog is on screen. Focus and
        // the soft keyboard can then take effect, and getButton can return the positive button.
        // That button starts disabled until text is typed.
        input.postDelayed(new Runnable() {
            @Override
            public void run() {
                input.setFocusable(true);
                input.setFocusableInTouchMode(true);
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, 0);
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setEnabled(false);
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (positiveButton != null) {
                            String text = input.getText().toString().trim();

                            // Enables sending only for 1 to 511 characters after trimming: "  hi "
                            // counts as 2 and enables, while 512 characters or only spaces
                            // disable.
                            if (text.length() < 512 && text.length() > 0) {
                                positiveButton.setEnabled(true);
                            } else {
                                positiveButton.setEnabled(false);
                            }
                        }
                    }
                });
            }
        }, context.getResources().getInteger(R.integer.show_soft_input_delay));
    }

    /**
     * Parses with Gson and serializes again. signRequest and sendPurchaseVerification both pass
     * their text through here, so the hashed string and the sent string come from the same
     * serializer. Input that is not valid JSON throws.
     */
    public static String encodeString(String input) {
        return JsonParser.parseString(input).toString();
    }


    /**
     * Does nothing for a null URI or an image that can't be decoded. Otherwise it writes into
     * profile_pics under the app's external Pictures folder. A file named oldFileName is deleted
     * first; when that equals newFileName, the file is simply rewritten. IOException is swallowed,
     * so callers can't tell whether the write succeeded.
     */
    public static void saveProfilePic(Context mContext, Uri selectedImageUri,
                                      String newFileName, String oldFileName) {
        if (selectedImageUri == null) return;
        Bitmap bitmap = loadBitmap(selectedImageUri, mContext);
        // An image that can't be read is not saved.
        if (bitmap == null) return;

        try {
            // Cropping happens before the type check, so JPEG and PNG outputs are the square ≤512
            // image while GIFs are copied byte for byte and keep their original size.
            bitmap = AppUtils.cropSquareBitmap(bitmap);
            File dir = new File(mContext.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), "profile_pics");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File newFile = new File(dir, newFileName);
            if (oldFileName != null) {
                File oldFile = new File(dir, oldFileName);
                oldFile.delete();
            }
            FileOutputStream out = new FileOutputStream(newFile);
            ContentResolver contentResolver = mContext.getContentResolver();
            String type = contentResolver.getType(selectedImageUri);
            // JPEG sources are saved as JPEG at quality 100, GIFs keep their original bytes so
            // animation survives, and every other type is saved as PNG.
            if (type.equals("image/jpeg")
                    || type.equals("image/jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else if (type.equals("image/gif")) {
                InputStream inputStream = contentResolver.openInputStream(selectedImageUri);
                final int BUFFER_SIZE = 1024;
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                inputStream.close();
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.flush();
            out.close();
        } catch (IOException e) {
            // consider logging or rethrowing instead of swallowing
        }
    }

    /**
     * Writes a drawable resource as an uncropped PNG into the same profile_pics folder, with the
     * same delete-old-then-write order as saveProfilePic.
     */
    public static void saveDrawableToFile(Context mContext, int drawableId,
                                             String newFileName, String oldFileName) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawableId);
            File dir = new File(mContext.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), "profile_pics");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File newFile = new File(dir, newFileName);
            if (oldFileName != null) {
                File oldFile = new File(dir, oldFileName);
                oldFile.delete();
            }
            FileOutputStream out = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            // consider logging or rethrowing instead of swallowing
        }
    }

    /**
     * Copies the picked file's bytes into background_pics unchanged, with no decoding, cropping or
     * re-encoding, after deleting oldFileName if given. A null URI writes nothing.
     */
    public static void saveBackgroundPicture(Context mContext, Uri selectedImageUri,
                                             String newFileName, String oldFileName) {
        if (selectedImageUri == null) return;

        try {
            File dir = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "background_pics");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File newFile = new File(dir, newFileName);
            if (oldFileName != null) {
                File oldFile = new File(dir, oldFileName);
                oldFile.delete();
            }

            FileOutputStream out = new FileOutputStream(newFile);
            ContentResolver contentResolver = mContext.getContentResolver();
            String type = contentResolver.getType(selectedImageUri);
            InputStream inputStream = contentResolver.openInputStream(selectedImageUri);
            final int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            out.flush();
            out.close();
        } catch (IOException e) {
            // consider logging or rethrowing instead of swallowing
        }
    }

    /**
     * Logs the Play services availability result code as a string, under a parameter key that is
     * the same resource string as the event name.
     */
    public static void logPlayServicesError(Context context) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();

        int resultCode = availability.isGooglePlayServicesAvailable(context);

        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.event_play_services_error), String.valueOf(resultCode));
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(context.getString(R.string.event_play_services_error), bundle);
    }

    /**
     * True only for the three listed response codes; every other code counts as not OK.
     */
    public static boolean isBillingOk(int billingResponseCode) {
        return billingResponseCode == 257
                || billingResponseCode == 4
                || billingResponseCode == 5;
    }

    /**
     * Requires at least 5 launches. Any rate type other than 5 launches the in-app review
     * immediately. Type 5, stored after a review flow, waits until 31 days have passed since
     * rateTime. The L suffix keeps the product long: 31×24×60×60×1000 = 2,678,400,000, above the
     * int maximum 2,147,483,647.
     */
    public static void promptRateIfDue(Activity activity) {
        int rateType = AppPreferences.getRateType(activity);
        long rateTime = AppPreferences.getRateTime(activity);

        if (isRateEligible(activity)) {
            if (rateType != 5) {
                AppUtils.launchInAppReview(activity);
            } else if (System.currentTimeMillis() - rateTime > 31L * 24 * 60 * 60 * 1000) {
                AppUtils.launchInAppReview(activity);
            }
        }
    }

    /**
     * Opens the system document picker for images. The result goes to the fragment when one is
     * given, otherwise to the activity, with request code 9001 for a background picture and 9000
     * otherwise; the receiving onActivityResult must check these codes.
     */
    public static void pickImage(Activity activity, Fragment fragment, boolean forBackground) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        if (fragment != null) {
            if (forBackground) {
                fragment.startActivityForResult(intent, 9001);
            } else {
                fragment.startActivityForResult(intent, 9000);
            }
        } else {
            if (forBackground) {
                activity.startActivityForResult(intent, 9001);
            } else {
                activity.startActivityForResult(intent, 9000);
            }
        }
    }

    /**
     * Shows the message for 4000 ms above other views. When the text view holds Spannable text,
     * every URLSpan is replaced by a ClickableSpan over the same range and flags that opens the
     * URL in a dark custom tab instead of the default handler. A null context returns before
     * anything is shown.
     */
    public static void showSnackbar(String message, View container, Context context) {
        if (context == null) return;
        Snackbar snackbar = Snackbar.make(container, message, 4000);
        snackbar.getView().setElevation(100);

        TextView snackbarTextView = snackbar.getView().findViewById(R.id.snackbar_text);

        CharSequence text = snackbarTextView.getText();
        if (text instanceof Spannable) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);

            // getSpans returns an array snapshot, so removing each span inside the loop does not
            // disturb the iteration.
            for (URLSpan span : ssb.getSpans(0, text.length(), URLSpan.class)) {
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        AppUtils.launchCustomTab(span.getURL(), true, context);
                    }
                }, ssb.getSpanStart(span), ssb.getSpanEnd(span), ssb.getSpanFlags(span));

                ssb.removeSpan(span);
            }
            snackbarTextView.setText(ssb);
        }
        snackbar.show();
    }

    /**
     * Reads the state left by showRateDialog. Type 1 never asks again. Type 2 waits 3 days, type 3
     * waits 30 days, type 4 waits 1 day, and type 0 asks as soon as 5 launches are reached. Type 5
     * and unknown values show nothing here; promptRateIfDue handles type 5.
     */
    public static void maybeShowRateDialog(Context context) {
        int rateType = AppPreferences.getRateType(context);
        long rateTime = AppPreferences.getRateTime(context);

        // Returns before the eligibility check, so a user who chose to rate is never asked again
        // by this method.
        if (rateType == 1) {
            return;
        }
        boolean isEligible = AppUtils.isRateEligible(context);
        long diff = System.currentTimeMillis() - rateTime;
        if (rateType == 2) {
            //继续打开的间隔,三天
            if (isEligible && diff > 3L * 24 * 60 * 60 * 1000) {
                showRateDialog(context);
            }
        } else if (rateType == 3) {
            //点击了不,再次去评价的间隔,一个月
            if (isEligible && diff > 30L * 24 * 60 * 60 * 1000) {
                showRateDialog(context);
            }
        } else if (rateType == 4) {
            //cancel,再次去评价的间隔，一天
            if (isEligible && diff > 24 * 60 * 60 * 1000) {
                showRateDialog(context);
            }
        } else if (rateType == 0) {
            if (isEligible) {
                showRateDialog(context);
            }
        }
    }

    /**
     * Every way of leaving the dialog logs the rate event with its click source and stores a rate
     * type with the current time. Rate now stores 1, no thanks stores 3, remind later stores 2,
     * and cancel stores 4; maybeShowRateDialog uses these to pick the next wait. One Bundle is
     * shared by all handlers, but only one of them runs per dialog.
     */
    public static void showRateDialog(Context context) {
        Bundle bundle = new Bundle();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        new MaterialAlertDialogBuilder(context)
                .setTitle(context.getString(R.string.title_rate_app))
                .setMessage(context.getString(R.string.dialog_message_rate_app_long))
                .setPositiveButton(context.getString(R.string.dialog_rate_app_positive_button), (dialog, which) -> {
                    //我现在请评价吧
                    AppUtils.openPlayStore(context, context.getPackageName());
                    bundle.putString(context.getString(R.string.event_key_click),
                            context.getString(R.string.source_dialog_click_rate_it_now));
                    firebaseAnalytics.logEvent(context.getString(R.string.event_rate_app), bundle);
                    AppPreferences.setRateType(context, 1);
                    AppPreferences.setRateTime(context, System.currentTimeMillis());
                })
                .setNegativeButton(context.getString(R.string.dialog_rate_app_negative_button), (dialog, which) -> {
                    //不,每个月后判断一次
                    bundle.putString(context.getString(R.string.event_key_click),
                            context.getString(R.string.source_dialog_click_no_thanks));
                    firebaseAnalytics.logEvent(context.getString(R.string.event_rate_app), bundle);
                    AppPreferences.setRateType(context, 3);
                    AppPreferences.setRateTime(context, System.currentTimeMillis());
                })
                .setNeutralButton(context.getString(R.string.dialog_rate_app_neutral_button), (dialog, which) -> {
                    //稍后提醒,三天后判断一次
                    bundle.putString(context.getString(R.string.event_key_click),
                            context.getString(R.string.source_dialog_click_remind_me_later));
                    firebaseAnalytics.logEvent(context.getString(R.string.event_rate_app), bundle);
                    AppPreferences.setRateType(context, 2);
                    AppPreferences.setRateTime(context, System.currentTimeMillis());
                })
                .setOnCancelListener(dialog -> {
                    bundle.putString(context.getString(R.string.event_key_click),
                            context.getString(R.string.source_dialog_click_cancel));
                    firebaseAnalytics.logEvent(context.getString(R.string.event_rate_app), bundle);
                    AppPreferences.setRateType(context, 4);
                    AppPreferences.setRateTime(context, System.currentTimeMillis());
                })
                .create()
                .show();
    }

    /**
     * Eligibility depends only on the stored launch count reaching 5; the 5th launch already
     * qualifies.
     */
    public static boolean isRateEligible(Context context) {
        int launchCount = AppPreferences.getLaunchCount(context);
        return launchCount >= 5;
    }

    /**
     * Tries the market: scheme first. If no activity handles it, the https store page goes through
     * openUrl, which silently does nothing if that fails too.
     */
    public static void openPlayStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            openUrl(context,
                    "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * Requests review info, then launches the flow. When the launch task completes, whether it
     * succeeded or not, rate type 5 and the time are stored, so promptRateIfDue waits 31 days. A
     * failed request stores nothing, so the next prompt tries again immediately.
     */
    public static void launchInAppReview(Activity activity) {
        ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        reviewManager.requestReviewFlow().addOnCompleteListener(result -> {
            if (result.isSuccessful()) {
                if (activity == null) return;
                reviewManager.launchReviewFlow(activity, result.getResult())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // Runs in the completion listener, after the review flow has
                                // ended, not when it is requested.
                                AppPreferences.setRateType(activity, 5);
                                AppPreferences.setRateTime(activity, System.currentTimeMillis());
                            }
                        });
            }
        });
    }

    /**
     * Builds and signs the body, then POSTs it asynchronously. If building throws JSONException,
     * the method returns without calling the callback. A new OkHttpClient is built for every call,
     * with no proxy and 30-second connect, read and write timeouts. The billingClient argument is
     * not used in the shown code.
     */
    public static void sendPurchaseVerification(Activity activity, BillingClient billingClient,
                                                Purchase purchase, final VerifyCallback callback) {
        Context context = activity.getApplicationContext();

        JSONObject json;
        try {
            json = AppUtils.buildRequestBody(purchase, activity);
        } catch (JSONException je) {
            return;
        }
        // The body text is the Gson-reserialized JSON, the same form signRequest hashed before the
        // digest was added.
        RequestBody body = RequestBody.create(
                MediaType.parse(StringKeys.getKeyString40()),
                AppUtils.encodeString(json.toString())
        );

        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(StringKeys.getKeyString18() + StringKeys.getKeyString38());
        reqBuilder.post(body);
        reqBuilder.header(StringKeys.getKeyString06(), StringKeys.getKeyString40());
        OkHttpClient.Builder cb = new OkHttpClient.Builder();
        cb.proxy(Proxy.NO_PROXY);
        cb.connectTimeout(30, TimeUnit.SECONDS);
        cb.readTimeout(30, TimeUnit.SECONDS);
        cb.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = cb.build();
        // addHeader appends, while header at 755 replaces any existing value for that name.
        reqBuilder.addHeader(StringKeys.getKeyString01(), StringKeys.getKeyString02());
        client.newCall(reqBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    // The body can be read only once, so it is read here as a string before any
                    // branch uses it.
                    String responseStr = response.body().string();
                    String contentType = response.headers().get("Content-Type");
                    if (response.isSuccessful()) {
                        if (contentType.contains("application/json")) {
                            try {
                                JSONObject jsonResp = new JSONObject(responseStr);
                                if (jsonResp.has("access_token")) {
                                    String accessToken = jsonResp.getString(
                                            "access_token"
                                    );
                                    AppPreferences.setStoredData1(context, accessToken);
                                    if (callback != null) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onSuccess();
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException je) {
                                // JSON parsing error—ignore
                            }
                            response.isSuccessful();
                        }
                    } else {
                        if (callback != null) {
                            if (contentType.contains("application/json")) {
                                try {
                                    JSONObject json = new JSONObject(responseStr);
                                    // custom_error takes priority over error. Example:
                                    // {"error":{"message":"a"},"custom_error":{"message":"b"}}
                                    // gives message "b" and customMessage "b".
                                    // {"error":{"message":"a"}} gives message "a" and
                                    // customMessage null.
                                    JSONObject error = json.isNull("error")
                                            ? null : json.getJSONObject("error");
                                    JSONObject customError = json.isNull("custom_error")
                                            ? null : json.getJSONObject("custom_error");
                                    if (customError != null) {
                                        error = customError;
                                    }

                                    String message = error.isNull("message")
                                            ? null : error.getString("message");
                                    String type = error.isNull("type")
                                            ? null : error.getString("type");
                                    String param = error.isNull("param")
                                            ? null : error.getString("param");
                                    String code = error.isNull("code")
                                            ? null : error.getString("code");
                                    String customMessage = customError == null ? null : message;

                                    callback.onApiError(response.code(), message, type, param,
                                            code, customMessage);
                                } catch (JSONException jsonException) {
                                    // A non-JSON body or a JSON parse failure reports only the
                                    // HTTP status code, with every text field null.
                                    callback.onApiError(response.code(),
                                            null, null, null, null, null);
                                }
                            } else {
                                callback.onApiError(response.code(),
                                        null, null, null, null, null);
                            }
                        }
                    }
                } catch (IOException renIO) {
                    // A failure while reading the body is reported as an API error with the status
                    // code, not through onFailure.
                    if (callback != null) {
                        callback.onApiError(response.code(), null, null, null, null, null);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Splits the token on dots, Base64-decodes the middle segment and parses it as JSON. It reads
     * the object stored under StringKeys.getKeyString28() and returns the boolean under that same
     * key inside it. Example: payload {"k":{"k":true}}, where k is that key, gives true. A missing
     * segment, bad Base64, non-JSON, a missing key or a null token all end in false.
     */
    public static boolean isSubscribed(Context context, String jwtToken) {
        try {
            String[] parts = jwtToken.split("\\.");
            String payload = parts[1];
            byte[] decodedBytes = Base64.decode(payload, Base64.DEFAULT);
            String decodedString = new String(decodedBytes);

            JSONObject jsonObject = new JSONObject(decodedString);

            String key = StringKeys.getKeyString28();
            if (!jsonObject.isNull(key)) {
                JSONObject entitlement = jsonObject.getJSONObject(key);
                return entitlement.getBoolean(key);
            }
        } catch (Exception e) {
            // return false
        }
        return false;
    }

    /**
     * Delegates to openUrl with no other handling.
     */
    public static void openLink(Context context, String url) {
        AppUtils.openUrl(context, url);
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent;
            if (url.startsWith("intent://")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } else if (url.startsWith("android-intent://")
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                // ignore if no Activity can handle it
            }
        } catch (URISyntaxException uri) {
            // ignore invalid URI syntax
        }
    }

    /**
     * Opens the URL in a Custom Tab with the app's enter and exit animations. dark only forces the
     * dark colour scheme; false leaves the browser's default.
     */
    public static void launchCustomTab(String url, boolean dark, Context context) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setStartAnimations(context, R.anim.upgrade_open_enter, R.anim.upgrade_open_exit);
        builder.setExitAnimations(context, R.anim.upgrade_close_enter, R.anim.upgrade_close_exit);
        if (dark) {
            builder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK);
        }
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }

    /**
     * Treats a network that is still connecting as available. When there is no active network, it
     * returns false and, if asked, shows a long toast.
     */
    public static boolean isNetworkAvailable(Context ctx, boolean showToast) {
        ConnectivityManager connMgr = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            if (showToast) {
                Toast.makeText(ctx, ctx.getString(R.string.message_no_network),
                        Toast.LENGTH_LONG).show();
            }
            return false;
        }
    }
}
