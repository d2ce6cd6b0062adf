/*
 * Null-tolerant check for a readable regular file.
 */
package io.bidmachine.util.file;

import java.io.File;

public abstract class FileUtils {

    public static boolean isReadableFile(File file) {
        return file != null && file.isFile() && file.canRead();
    }
}
