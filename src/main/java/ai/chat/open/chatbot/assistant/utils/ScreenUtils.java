/*
 * Reads screen and system bar sizes in pixels for an Activity. Width and height come from the
 * display's real metrics, and bar heights from the platform's own dimension resources.
 */
package ai.chat.open.chatbot.assistant.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtils {
    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimension(activity, "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimension(activity, "navigation_bar_height");
    }

    public static int getScreenWidth(Activity activity) {
        return getRealMetrics(activity).widthPixels;
    }

    /** The full height of the display, status and navigation bars included. */
    public static int getScreenHeight(Activity activity) {
        return getRealMetrics(activity).heightPixels;
    }

    /**
     * getRealMetrics counts the area under the status and navigation bars, so the sizes returned
     * are the whole display.
     */
    private static DisplayMetrics getRealMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * Looks up a dimension resource by name in the "android" package.
     */
    private static int getSystemDimension(Activity activity, String name) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier gives 0 when no such resource exists, so a missing bar reads as height 0
        // rather than throwing.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
