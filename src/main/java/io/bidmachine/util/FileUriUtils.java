package io.bidmachine.util;

import android.net.Uri;

import java.io.File;

public abstract class FileUriUtils {

    /**
     * A file: Uri for a path naming an existing file, otherwise null.
     */
    public static Uri toFileUri(String path) {
        File file = new File(path);
        return file.exists() ? Uri.fromFile(file) : null;
    }
}
