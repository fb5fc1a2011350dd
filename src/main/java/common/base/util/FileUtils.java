/*
 * Both directories derive from ConvertApp's files directory, and the work dir is its pages
 * subfolder.
 */
package common.base.util;

import android.net.Uri;

import com.lannotro.conversor.ConvertApp;

import java.io.File;

/**
 * Where the app keeps its files: conversions are written in the work dir, and the output dir that
 * the list shows holds it.
 */
public final class FileUtils {
    public static Uri toUri(File file) {
        return Uri.fromFile(file);
    }

    public static File getOutputDir() {
        return ConvertApp.getInstance().getFilesDir();
    }

    public static File getWorkDir() {
        File dir = new File(getOutputDir(), "pages");
        // mkdirs runs on every call and its result is ignored, so an existing folder does no harm.
        dir.mkdirs();
        return dir;
    }
}
