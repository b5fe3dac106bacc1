/*
 * Opens the system chooser so the user can send plain text through any app that handles
 * ACTION_SEND.
 */
package ai.chat.open.chatbot.assistant.utils;

import android.content.Context;
import android.content.Intent;

public class ShareUtils {
    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title leaves the chooser's heading to the system.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
