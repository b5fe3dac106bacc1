/*
 * Copies four Firebase Remote Config values into AppPreferences: the default premium plan, whether
 * to show the prepaid plan, the share URL and the first-open upgrade flag. The lookup keys come
 * from string resources.
 */
package ai.chat.open.chatbot.assistant.utils;

import ai.chat.open.chatbot.assistant.R;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteConfigApplier {
    /**
     * Reads whatever values are currently active in remoteConfig, so new server values only reach
     * AppPreferences if this runs after they have been fetched and activated. Keys with no value
     * give Firebase's static defaults, an empty string or false, and those defaults overwrite the
     * stored preference.
     */
    public static void applyRemoteConfig(Context context,
                                         FirebaseRemoteConfig remoteConfig){
        AppPreferences.setDefaultPremiumPlan(context,
                remoteConfig.getString(context.getString(R.string.key_default_premium_plan)));
        AppPreferences.setShowPrepaidPlan(context,
                remoteConfig.getBoolean(context.getString(R.string.key_show_prepaid_plan)));
        AppPreferences.setShareAppUrl(context,
                remoteConfig.getString(context.getString(R.string.key_share_app_url)));
        AppPreferences.setFirstOpenUpgrade(context,
                remoteConfig.getBoolean(context.getString(R.string.key_first_open_upgrade)));
    }
}
