/*
 * Extracts every entry of the zip at zipFile under location, creating folders as needed, and
 * reports the outcome as a boolean instead of throwing. An IOException on any entry stops the run
 * and returns false, and files already written stay on disk.
 */
package com.caltavia.ttplugins.core.common;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a directory.
 */
public class ZipDecompress {

    private final String zipFile;
    private final String location;

    public ZipDecompress(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    /**
     * Returns false when the file cannot be read or unpacked.
     */
    public boolean unzip() {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are paths relative to location, so nested entries land in matching
                // subfolders.
                File target = new File(location, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made here because a file entry may come before its folder
                // entry, or have none.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // ZipInputStream signals end of stream at the end of the current entry, so
                    // reading zip here stays within this entry.
                    TTPFileUtils.copy(zip, out);
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("ZipDecompress", "unzip " + zipFile, e);
            return false;
        }
    }
}
