/*
 * Puts the given text on the system clipboard as a plain-text clip with no label, replacing
 * whatever clip was there before.
 */
package ai.chat.open.chatbot.assistant.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {
    public static void copyToClipboard(Context context, CharSequence content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, content);
        clipboard.setPrimaryClip(clip);
    }
}
