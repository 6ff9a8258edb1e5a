package storage;

import java.io.File;

public final class FileUtil {
    private FileUtil() {
    }

    /** Creates the folder if missing; true when it exists as a folder afterwards. */
    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
