/*
 * Shows a dialog asking the user to allow the camera or microphone permission, with one "turn on"
 * button. What that button does depends on whether Android still lets the app ask for the
 * permission. If it does, the button runs the caller's listener. If not, the button sends the user
 * to this app's system settings page through openAppSettings. The dialog sets no title and no
 * negative button.
 */
package ai.chat.open.chatbot.assistant.utils;

import ai.chat.open.chatbot.assistant.R;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PermissionDialogs {
    /**
     * Opens the system "App info" screen for this app, where the user can grant permissions by
     * hand. This is the only path left once the permission prompt can no longer be shown.
     */
    public static void openAppSettings(Activity activity){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:<this app's package name>" URI with no fragment, which points the
        // settings screen at this app rather than a generic list.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Takes a caller-supplied message and listener. The listener is used only when a rationale
     * should be shown. In the other case the button opens app settings instead, and the listener
     * is never called.
     */
    public static void showCameraPermissionDialog(Activity activity, String message,
                                                  DialogInterface.OnClickListener onClickListener){
        final AlertDialog.Builder dialogBuilder = new MaterialAlertDialogBuilder(activity)
                .setTitle(null).setMessage(message);

        // Android returns true here only after the user has denied the camera once without
        // choosing "don't ask again". In that state the caller's listener can ask for the
        // permission again.
        if (activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
            dialogBuilder.setPositiveButton(
                            activity.getString(R.string.dialog_button_turn_on),
                            onClickListener)
                    .create();
        }
        else {
            // A false result covers two cases: the permission was never requested, or it was
            // permanently denied. Both get the settings shortcut.
            dialogBuilder.setPositiveButton(
                            activity.getString(R.string.dialog_button_turn_on),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openAppSettings(activity);
                                }
                            })
                    .create();
        }
        // The builder holds the positive button chosen above, so the dialog shown here carries
        // that button.
        dialogBuilder.create().show();
    }

    /**
     * Works the same way as showCameraPermissionDialog, but checks RECORD_AUDIO. A change to one
     * method usually needs the same change in the other.
     */
    public static void showAudioPermissionDialog(Activity activity, String message,
                                                 DialogInterface.OnClickListener onClickListener){
        final AlertDialog.Builder dialogBuilder = new MaterialAlertDialogBuilder(activity)
                .setTitle(null).setMessage(message);

        // True only after an earlier plain denial of the microphone permission, so the caller's
        // listener can request it again.
        if (activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)){
            dialogBuilder.setPositiveButton(
                            activity.getString(R.string.dialog_button_turn_on),
                            onClickListener)
                    .create();
        }
        else {
            dialogBuilder.setPositiveButton(
                            activity.getString(R.string.dialog_button_turn_on),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openAppSettings(activity);
                                }
                            })
                    .create();
        }
        dialogBuilder.create().show();
    }
}
