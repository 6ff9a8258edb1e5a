/*
 * Checks whether a file or directory exists at a path using java.io.File.
 */
package app.util;

import java.io.File;

public class FileUtils2 {
    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }
}
