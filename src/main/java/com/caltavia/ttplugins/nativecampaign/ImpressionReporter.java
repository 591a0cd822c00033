/*
 * Runnable that requests an already tracked impression URL through the item's HTTP connector and
 * logs both the URL and the response. onShown runs it on a new thread so the show path does not
 * wait for the network.
 */
package com.caltavia.ttplugins.nativecampaign;

import android.util.Log;

public final class ImpressionReporter implements Runnable {
    public final NativeCampaignItem video;
    public final String url;

    public ImpressionReporter(NativeCampaignItem video, String url) {
        this.video = video;
        this.url = url;
    }

    @Override public final void run() {
        Log.d("NativeCampaignVideo", "sendAppsFlyerImpression url: " + url);
        Log.d("NativeCampaignVideo", "sendAppsFlyerImpression " + video.httpConnectorFactory.createHttpConnector().startDownload(url));
    }
}
