/*
 * Lets a download task report whether the video was fetched and unpacked.
 */
package com.caltavia.ttplugins.nativecampaign;

public interface DownloadCallback {
    void onDownloadComplete(boolean success);
}
