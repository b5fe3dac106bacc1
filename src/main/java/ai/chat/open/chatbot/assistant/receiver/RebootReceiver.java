/*
 * Clears the saved NTP time and elapsed-time pair and then asks DateUtils to refresh. The next
 * refresh therefore starts from zeroed values rather than a pair recorded before the broadcast.
 */
package ai.chat.open.chatbot.assistant.receiver;

import ai.chat.open.chatbot.assistant.utils.AppPreferences;
import ai.chat.open.chatbot.assistant.utils.DateUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppPreferences.setLastNtpTime(context,0L);
        AppPreferences.setLastElapsedRealTime(context,0L);
        DateUtils.refreshIfExpired(context);
    }
}
