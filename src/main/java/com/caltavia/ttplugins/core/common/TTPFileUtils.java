/*
 * Thin helpers over java.io for creating, listing and recursively clearing directories, copying
 * streams and computing CRC-32 checksums. The path-based methods report no success.
 */
package com.caltavia.ttplugins.core.common;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;

public class TTPFileUtils {

    public static AssetManager getAssetManager(Activity activity) {
        return activity.getAssets();
    }

    /**
     * Deletes everything inside the directory; the directory itself stays.
     */
    public void clearDir(String path) {
        File[] files = listFiles(path);
        // listFiles gives null when the path is not a readable directory, so a missing directory
        // does nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are emptied first because File.delete removes only empty directories.
                clearDir(file.getAbsolutePath());
            }
            file.delete();
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 only at end of stream, and only the bytes read in each pass are written.
        // Neither stream is closed here.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public void makeDir(String path) {
        new File(path).mkdirs();
    }

    public File[] listFiles(String path) {
        return new File(path).listFiles();
    }

    public void removeFile(String path) {
        new File(path).delete();
    }

    public boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * CRC-32 of the stream's contents; the stream is closed.
     */
    public long calcCRC(InputStream inputStream) throws IOException {
        CRC32 crc = new CRC32();
        try (InputStream in = inputStream) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                crc.update(buffer, 0, read);
            }
        }
        // An empty stream gives 0.
        return crc.getValue();
    }

    /**
     * CRC-32 of the file, or -1 when it cannot be read.
     */
    public long calcFileCRC(String path) {
        try {
            return calcCRC(new FileInputStream(path));
        } catch (IOException e) {
            Log.e("TTPFileUtils", "calcFileCRC: " + path, e);
            // A real CRC-32 lies between 0 and 4294967295, so -1 can only mean failure.
            return -1;
        }
    }
}
