/*
 * Builds File paths for profile and background pictures. Each sits in its own subfolder of the
 * app-specific external Pictures directory. Neither method creates the folder or the file.
 */
package ai.chat.open.chatbot.assistant.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PictureFiles {
    public static File getProfilePicFile(String filename, Context context){
        final String subdir = "profile_pics";
        // getExternalFilesDir can return null when external storage is not available. In that case
        // File(null, subdir) falls back to a relative path named just by the subdirectory.
        File directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), subdir);
        // String.valueOf turns a null filename into the literal name "null" instead of throwing.
        // For example, "7.jpg" resolves to .../Pictures/profile_pics/7.jpg.
        return new File(directory, String.valueOf(filename));
    }

    public static File getBackgroundPicFile(String filename, Context context){
        final String subdir = "background_pics";
        File directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), subdir);
        // Same layout as the profile path, but under background_pics. The two kinds of picture
        // never share a folder, even when their filenames are equal.
        return new File(directory, String.valueOf(filename));
    }
}
