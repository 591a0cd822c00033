/*
 * Downloads a campaign item's zipped video into a folder named by its video id, unzips it and
 * points the item at an extracted .mp4, reporting the outcome through DownloadCallback. The
 * callback fires once: true as soon as the first .mp4 is found, or false when the URL is missing,
 * the download or unzip fails, or no .mp4 is extracted.
 */
package com.caltavia.ttplugins.nativecampaign;

import android.net.Uri;
import android.util.Log;

import com.caltavia.ttplugins.core.common.ZipDecompress;

import java.io.File;

public final class VideoDownloader implements Runnable {
    public final NativeCampaignItem video;
    public final DownloadCallback callback;

    public VideoDownloader(NativeCampaignItem video, DownloadCallback callback) {
        this.video = video;
        this.callback = callback;
    }

    @Override public final void run() {
        boolean success = false;
        if (video.videoUrl != null) {
            //get file name
            Uri videoUri = Uri.parse(video.videoUrl);
            //create directory
            String videoDir = video.videoDir + "/" + video.videoId;
            // The archive path ends with the URL's last path segment; everything from the first
            // '?' onward is cut off.
            String zipFilename = videoDir + "/" + videoUri.getLastPathSegment();
            int iQuest = zipFilename.indexOf('?');
            if (iQuest != -1) {zipFilename = zipFilename.substring(0, iQuest);}
            // Emptying and recreating the folder first keeps files from an earlier download from
            // being picked up.
            video.fileUtils.clearDir(videoDir);
            video.fileUtils.makeDir(videoDir);
            success = video.httpConnectorFactory.createHttpConnector().startDownload(video.videoUrl, videoDir);
            if (!success) {
                Log.e("NativeCampaignVideo", "downloadVideo: failed to download video file");
            } else {
                // unzip video
                ZipDecompress zipDecompress = new ZipDecompress(zipFilename, videoDir);
                if (zipDecompress.unzip() == false) {
                    Log.e("NativeCampaignVideo", "downloadVideo: failed to unzip video zip");
                    success = false;
                } else {
                    // search the unzipped dir for video files
                    File[] files = video.fileUtils.listFiles(videoDir);
                    boolean videoSet = false;
                    if (files != null && files.length > 0) {
                        // Each .mp4 overwrites videoPath, so with several the last one listed wins
                        // while the callback already fired for the first; nested .zip files are
                        // deleted.
                        for (File f : files) {
                            if (f.getName().endsWith(".mp4")) {
                                video.videoPath = f.getAbsolutePath();
                                if (videoSet == false) {
                                    callback.onDownloadComplete(true);
                                    videoSet = true;
                                }
                            } else if (f.getName().endsWith(".zip")) {
                                video.fileUtils.removeFile(f.getAbsolutePath());
                            }
                        }
                    }
                    success = videoSet;
                }
                // The downloaded archive is removed after extraction whether or not an .mp4 was
                // found.
                video.fileUtils.removeFile(zipFilename);
            }
        }
        if (!success) {
            callback.onDownloadComplete(false);
        }
    }
}
