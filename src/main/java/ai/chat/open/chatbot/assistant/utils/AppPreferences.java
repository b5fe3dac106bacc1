/*
 * Reads and writes app settings, counters and timestamps in the default SharedPreferences, each
 * under a key taken from a string resource. A getter and its setter must therefore name the same
 * resource id. Getters return a fixed fallback when nothing is stored, sometimes itself a
 * resource. Setters go through the saveBoolean, saveInt, saveLong and saveString helpers, which
 * each open a fresh Editor. A few methods combine values: getCurrentTimeMillis joins two stored
 * clock readings, the share URL getters append resource suffixes to one stored base, the stored
 * data pairs pass through AppUtils.aesEncrypt and aesDecrypt, and the temporary id getters write
 * on first read.
 */
package ai.chat.open.chatbot.assistant.utils;

import ai.chat.open.chatbot.assistant.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Static helpers over the default SharedPreferences, keyed by string resources. Every setter
 * writes with commit(), so it blocks until the write finishes and returns whether it succeeded.
 */
public class AppPreferences {

    /**
     * Defaults to true when nothing is stored under this key.
     */
    public static boolean isAutoSubmit(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_auto_submit), true);
    }

    /**
     * Defaults to true; setAutoVoiceChat writes the same key.
     */
    public static boolean isAutoVoiceChat(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_auto_voice_chat), true);
    }

    /**
     * Defaults to true when nothing is stored under this key.
     */
    public static boolean isAutoVoiceResponse(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_auto_voice_response), true);
    }

    /**
     * Uses the same base as getShareAppUrl and getShareGpt4Url, so changing the base through
     * setShareAppUrl changes all three; only the appended suffix resource differs.
     */
    public static String getCopyAppUrl(Context context) {
        return getShareAppBaseUrl(context) + context.getString(R.string.copy_app_url_params);
    }

    /**
     * Returns 0 until setDailyChatCount stores a value. This class never resets the count by
     * itself.
     */
    public static int getDailyChatCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.key_daily_chat_count), 0);
    }

    /**
     * Falls back to 1L when nothing is stored; setDefaultHeygptChatbot writes this key.
     */
    public static long getDefaultHeygptChatbot(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(context.getString(R.string.key_default_heygpt_chatbot), 1L);
    }

    /**
     * Falls back to "m" until setDefaultPremiumPlan stores a value.
     */
    public static String getDefaultPremiumPlan(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_default_premium_plan), "m");
    }

    /**
     * Falls back to 1L, the same default as getDefaultHeygptChatbot, but under its own key.
     */
    public static long getDefaultPrivateChatChatbot(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(context.getString(R.string.key_default_private_chat_chatbot), 1L);
    }

    public static boolean isMemoryDisabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_disable_memory), false);
    }

    /**
     * This defaults to true, while isMemoryDisabled defaults to false. The two flags do not share
     * a default.
     */
    public static boolean isMemoryDisabledGpt4(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_disable_memory_gpt_4), true);
    }

    /**
     * Defaults to true when nothing is stored under this key.
     */
    public static boolean isEndlessTalkMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_endless_talk_mode), true);
    }

    /**
     * Returns 0 when no first-open time has been recorded, so callers can test for 0 before
     * calling setFirstOpen.
     */
    public static long getFirstOpen(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(context.getString(R.string.key_first_open), 0);
    }

    /**
     * Stays true until setFirstOpenUpgrade stores false.
     */
    public static boolean isFirstOpenUpgrade(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_first_open_upgrade), true);
    }

    public static boolean isHideMessageToolbar(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_hide_message_toolbar), false);
    }

    /**
     * Returns 0 when setLastChatTime has never run, so 0 means "no time recorded" rather than a
     * real time.
     */
    public static long getLastChatTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(context.getString(R.string.key_last_chat_time), 0);
    }

    /**
     * Returns 0 until setLastCheckTime has stored a value.
     */
    public static long getLastCheckTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(context.getString(R.string.key_last_check_time), 0);
    }

    /**
     * Read only as a pair with getLastNtpTime by getCurrentTimeMillis. On its own it is an
     * elapsedRealtime reading, not a wall-clock time.
     */
    public static long getLastElapsedRealTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(context.getString(R.string.key_last_elapsed_real_time), 0);
    }

    /**
     * 0 is the value getCurrentTimeMillis checks for before falling back to the device clock.
     */
    public static long getLastNtpTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(context.getString(R.string.key_last_ntp_time), 0);
    }

    public static long getLastUpgradeTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(context.getString(R.string.key_last_upgrade_time), 0);
    }

    /**
     * Returns 0 before the first setLaunchCount.
     */
    public static int getLaunchCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.key_launch_count), 0);
    }

    /**
     * Returns -1 until a code has been stored, so -1 means "never set" rather than a real code.
     */
    public static int getResponseCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.key_response_code_2), -1);
    }

    /**
     * An empty stored value is returned as "" without being decrypted. Only non-empty values go
     * through aesDecrypt.
     */
    public static String getStoredData3(Context context) {
        // A missing key yields the fallback "", which takes the same early return as a stored
        // empty string, so aesDecrypt only sees values that setStoredData3 encrypted.
        String encrypted = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_data_3), "");
        if (encrypted.isEmpty()) {
            return "";
        }
        return AppUtils.aesDecrypt(encrypted);
    }

    public static String getStoredData2(Context context) {
        // Same empty check and decryption as getStoredData3, under key_data_2.
        String encrypted = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_data_2), "");
        if (encrypted.isEmpty()) {
            return "";
        }
        return AppUtils.aesDecrypt(encrypted);
    }

    public static String getStoredData1(Context context) {
        // Same empty check and decryption as getStoredData3, under key_data_1.
        String encrypted = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_data_1), "");
        if (encrypted.isEmpty()) {
            return "";
        }
        return AppUtils.aesDecrypt(encrypted);
    }

    /**
     * True if either the stored flag or StringKeys.cachedFlag is set. So this can report true even
     * when nothing was written.
     */
    public static boolean isMessageShown(Context context) {
        // The stored flag is read first, and the || consults StringKeys.cachedFlag only when that
        // stored value is false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_show_message), false) ||
                StringKeys.cachedFlag;
    }

    public static long getRateTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(context.getString(R.string.key_rate_time), 0);
    }

    public static int getRateType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.key_rate_type), 0);
    }

    /**
     * Estimates the current time as the last stored NTP time plus the time elapsed since it was
     * taken. Example: stored NTP 1,000,000, stored elapsed 5,000, elapsed now 65,000 gives
     * 1,060,000.
     */
    public static long getCurrentTimeMillis(Context context) {
        long lastNtpTimeMillis = AppPreferences.getLastNtpTime(context);
        long lastElapsedRealtime = AppPreferences.getLastElapsedRealTime(context);
        // Zero means no NTP time has been saved yet, so the device clock is used instead. Both
        // stored values must be written together from the same moment for the sum to hold.
        if (lastNtpTimeMillis != 0) {
            // Only lastNtpTimeMillis is tested, so a non-zero NTP time paired with a stored
            // elapsed value of 0 is still used as it is.
            return lastNtpTimeMillis - lastElapsedRealtime + SystemClock.elapsedRealtime();
        }
        // The device wall clock is used until an NTP time has been saved.
        return System.currentTimeMillis();
    }

    /**
     * Falls back to the share_app_default_base_url resource until setShareAppUrl stores a value.
     */
    private static String getShareAppBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_share_app_url), context.getString(R.string.share_app_default_base_url));
    }

    /**
     * The base and the suffix resource are joined directly with no separator, so any separator
     * must already be part of one of them.
     */
    public static String getShareAppUrl(Context context) {
        return getShareAppBaseUrl(context) + context.getString(R.string.share_app_url_params);
    }

    public static String getShareGpt4Url(Context context) {
        return getShareAppBaseUrl(context) + context.getString(R.string.share_gpt_4_url_params);
    }

    public static boolean isShowInfoDialog(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_show_info_dialog), true);
    }

    public static boolean isShowPrepaidPlan(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_show_prepaid_plan), false);
    }

    /**
     * Creates a random UUID on first read and persists it. Later reads return the same value as
     * long as that write succeeded.
     */
    public static String getTempAndroidId(Context context) {
        // Missing and empty values are treated alike; both lead to a new UUID.
        String temp = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_temp_android_id), "");
        if (temp.isEmpty()) {
            temp = UUID.randomUUID().toString();
            AppPreferences.setTempAndroidId(context, temp);
        }
        return temp;
    }

    /**
     * Same lazy create-and-persist rule as getTempAndroidId, under a separate key. The two IDs are
     * independent.
     */
    public static String getTempUid(Context context) {
        // Reads a different key from getTempAndroidId, so the first call of each creates its own
        // UUID.
        String temp = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_temp_uid), "");
        if (temp.isEmpty()) {
            temp = UUID.randomUUID().toString();
            AppPreferences.setTempUid(context, temp);
        }
        return temp;
    }

    /**
     * Returns 0 until setTotalChatCount stores a value.
     */
    public static int getTotalChatCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.key_total_chat_count), 0);
    }

    /**
     * Falls back to the default_user_name resource only while the key is absent. A stored empty
     * name is returned as "".
     */
    public static String getUsername(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_username), context.getString(R.string.default_user_name));
    }

    /**
     * The default is the string "0", not an empty string.
     */
    public static String getUserProfilePic(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_user_profile_pic), "0");
    }

    public static String getVoiceChatLanguage(Context context) {
        // Falls back to the speech_recognition_language_auto_value resource. Because
        // setVoiceChatLanguage refuses empty input, values written through this class are either
        // that default or a non-empty language.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_voice_chat_language), context.getString(R.string.speech_recognition_language_auto_value));
    }

    public static String getVoiceResponseLanguage(Context context) {
        // Falls back to the voice_response_language_auto_value resource, under the same
        // empty-input rule as getVoiceChatLanguage.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_voice_response_language), context.getString(R.string.voice_response_language_auto_value));
    }

    /**
     * Returns the commit result: true once the new value has been written to storage.
     */
    public static boolean setAutoVoiceChat(Context context, boolean val) {
        return AppPreferences.saveBoolean(context, R.string.key_auto_voice_chat, val);
    }

    /**
     * commit() writes synchronously. Calling this on the main thread waits on disk I/O.
     */
    public static boolean saveBoolean(Context context, int resId, boolean val) {
        // Opens a fresh Editor on every call and batches nothing with it, so each setter in this
        // class makes its own separate write.
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(context.getString(resId), val);
        return edit.commit();
    }

    public static boolean setDailyChatCount(Context context, int val) {
        return AppPreferences.saveInt(context, R.string.key_daily_chat_count, val);
    }

    public static boolean setDefaultHeygptChatbot(Context context, long val) {
        return AppPreferences.saveLong(context, R.string.key_default_heygpt_chatbot, val);
    }

    public static boolean setDefaultPremiumPlan(Context context, String val) {
        return AppPreferences.saveString(context, R.string.key_default_premium_plan, val);
    }

    public static boolean setDefaultPrivateChatChatbot(Context context, long val) {
        return AppPreferences.saveLong(context, R.string.key_default_private_chat_chatbot, val);
    }

    /**
     * Overwrites any stored time. A caller that wants to keep the first value must check
     * getFirstOpen for 0 before calling this.
     */
    public static boolean setFirstOpen(Context context, long val) {
        return AppPreferences.saveLong(context, R.string.key_first_open, val);
    }

    public static boolean setFirstOpenUpgrade(Context context, boolean val) {
        return AppPreferences.saveBoolean(context, R.string.key_first_open_upgrade, val);
    }

    /**
     * Does for ints what saveBoolean does for booleans; the count and code setters go through it.
     */
    private static boolean saveInt(Context context, int resId, int val) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(context.getString(resId), val);
        return edit.commit();
    }

    public static boolean setLastChatTime(Context context, long val) {
        return AppPreferences.saveLong(context, R.string.key_last_chat_time, val);
    }

    public static boolean setLastCheckTime(Context context, long val) {
        return AppPreferences.saveLong(context, R.string.key_last_check_time, val);
    }

    /**
     * Store a reading taken at the same moment as the one passed to setLastNtpTime. Each setter is
     * a separate commit.
     */
    public static boolean setLastElapsedRealTime(Context context, long val) {
        return AppPreferences.saveLong(context, R.string.key_last_elapsed_real_time, val);
    }

    /**
     * A non-zero value here makes getCurrentTimeMillis switch from the device clock to the stored
     * pair.
     */
    public static boolean setLastNtpTime(Context context, long val) {
        return AppPreferences.saveLong(context, R.string.key_last_ntp_time, val);
    }

    public static boolean setLastUpgradeTime(Context context, long val) {
        return AppPreferences.saveLong(context, R.string.key_last_upgrade_time, val);
    }

    public static boolean setLaunchCount(Context context, int val) {
        return AppPreferences.saveInt(context, R.string.key_launch_count, val);
    }

    /**
     * Any int is stored, including -1, which getResponseCode also returns when nothing was ever
     * set.
     */
    public static boolean setResponseCode(Context context, int val) {
        return AppPreferences.saveInt(context, R.string.key_response_code_2, val);
    }

    /**
     * Null or empty input is stored as "" without encryption, so the getter returns "" for it.
     */
    public static boolean setStoredData3(Context context, String val) {
        String encrypted = "";
        if (!TextUtils.isEmpty(val)) {
            // Encryption runs only for non-empty input, and the string that aesEncrypt returns is
            // stored unchanged.
            encrypted = AppUtils.aesEncrypt(val);
        }
        return AppPreferences.saveString(context, R.string.key_data_3, encrypted);
    }

    /**
     * Null or empty input is stored as "" unencrypted, matching getStoredData2's empty check.
     */
    public static boolean setStoredData2(Context context, String val) {
        String encrypted = "";
        if (!TextUtils.isEmpty(val)) {
            encrypted = AppUtils.aesEncrypt(val);
        }
        return AppPreferences.saveString(context, R.string.key_data_2, encrypted);
    }

    private static boolean saveLong(Context context, int resId, long val) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putLong(context.getString(resId), val);
        return edit.commit();
    }

    /**
     * Null or empty input is stored as "" unencrypted, matching getStoredData1's empty check.
     */
    public static boolean setStoredData1(Context context, String val) {
        String encrypted = "";
        if (!TextUtils.isEmpty(val)) {
            encrypted = AppUtils.aesEncrypt(val);
        }
        return AppPreferences.saveString(context, R.string.key_data_1, encrypted);
    }

    public static boolean setMessageShown(Context context, boolean val) {
        // The comparison goes through isMessageShown, which includes StringKeys.cachedFlag. If
        // that flag is set, asking for true writes nothing.
        if (AppPreferences.isMessageShown(context) != val) {
            // For example, with cachedFlag false, stored false and val true, the values differ, so
            // true is committed and this returns the commit result.
            return AppPreferences.saveBoolean(context, R.string.key_show_message, val);
        }
        // Returns false both when no write was needed and when the value already matched.
        return false;
    }

    public static boolean setRateTime(Context context, long val) {
        return AppPreferences.saveLong(context, R.string.key_rate_time, val);
    }

    public static boolean setRateType(Context context, int val) {
        return AppPreferences.saveInt(context, R.string.key_rate_type, val);
    }

    /**
     * url must be non-null. An empty url is rejected, so the stored base URL or its resource
     * default stays in effect.
     */
    public static boolean setShareAppUrl(Context context, String url) {
        // An empty url returns false before any write, so the base used by the share URL getters
        // stays unchanged.
        if (url.isEmpty()) {
            return false;
        }
        return AppPreferences.saveString(context, R.string.key_share_app_url, url);
    }

    public static boolean setShowInfoDialog(Context context, boolean val) {
        return AppPreferences.saveBoolean(context, R.string.key_show_info_dialog, val);
    }

    public static boolean setShowPrepaidPlan(Context context, boolean val) {
        return AppPreferences.saveBoolean(context, R.string.key_show_prepaid_plan, val);
    }

    /**
     * Shared by the plain string setters, the encrypted data setters and the temporary id setters.
     */
    private static boolean saveString(Context context, int resId, String val) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(context.getString(resId), val);
        return edit.commit();
    }

    /**
     * getTempAndroidId calls this when it creates an id, and ignores the result.
     */
    public static boolean setTempAndroidId(Context context, String val) {
        return AppPreferences.saveString(context, R.string.key_temp_android_id, val);
    }

    public static boolean setTempUid(Context context, String val) {
        return AppPreferences.saveString(context, R.string.key_temp_uid, val);
    }

    public static boolean setTotalChatCount(Context context, int val) {
        return AppPreferences.saveInt(context, R.string.key_total_chat_count, val);
    }

    /**
     * Has no empty check, unlike setVoiceChatLanguage. An empty name is stored, and getUsername
     * then returns "" instead of the resource default.
     */
    public static boolean setUsername(Context context, String val) {
        return AppPreferences.saveString(context, R.string.key_username, val);
    }

    /**
     * Any string is stored, so "" replaces the "0" default that getUserProfilePic returns.
     */
    public static boolean setUserProfilePic(Context context, String val) {
        return AppPreferences.saveString(context, R.string.key_user_profile_pic, val);
    }

    /**
     * An empty language is rejected and the previous or default value is kept. language must be
     * non-null.
     */
    public static boolean setVoiceChatLanguage(Context context, String language) {
        // Calling isEmpty means a null language throws before any write.
        if (language.isEmpty()) {
            return false;
        }
        return AppPreferences.saveString(context, R.string.key_voice_chat_language, language);
    }

    /**
     * An empty language is rejected and the previous or default value is kept. language must be
     * non-null.
     */
    public static boolean setVoiceResponseLanguage(Context context, String language) {
        if (language.isEmpty()) {
            return false;
        }
        return AppPreferences.saveString(context, R.string.key_voice_response_language, language);
    }

    /**
     * Returns the constant 8 whatever is stored; context is not read.
     */
    public static int getMaxEntries(Context context) {
        return 8;
    }

    /**
     * Returns the constant 1000; context is not read.
     */
    public static int getMaxHistorySize(Context context) {
        return 1000;
    }
}
