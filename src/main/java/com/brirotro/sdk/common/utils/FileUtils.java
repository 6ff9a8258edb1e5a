package com.brirotro.sdk.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** The app's private data folder (the parent of its files folder). */
    public static File getDataDir(Context context) {
        return context.getFilesDir().getParentFile();
    }

    /** Creates the file and its folders if missing; true when the file exists afterwards. */
    public static boolean makeFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && (!file.exists() || file.delete());
    }

    /** Copies the stream to the path (folders made as needed) and closes it. */
    public static void copy(InputStream in, String outPath) throws IOException {
        File out = new File(outPath);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (InputStream input = in; OutputStream output = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        }
    }

    /** Appends a line to the file. */
    public static void writeFile(String path, String value) {
        if (!makeFile(path)) {
            return;
        }
        try (FileWriter writer = new FileWriter(path, true)) {
            writer.write(value);
            writer.write('\n');
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
