/*
 * Loads the native library named "check" when the class is first used and exposes two native
 * functions implemented there, each returning a string.
 */
package ai.chat.open.chatbot.assistant.utils;

public class JNIUtils {
    static {
        // This runs once, on first use of the class, so the library is loaded before either native
        // method can be called.
        System.loadLibrary("check");
    }

    public static native String get(String str, String pkgInfo, String sig, long l);
    public static native String check(String endpoint, String jsonStr, String authHeader, long timestamp);
}
