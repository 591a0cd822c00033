/*
 * Runnable that passes a campaign item's source, bundle id, tracked click URL and current activity
 * to the app launcher; onClicked posts it to the activity's UI thread.
 */
package com.caltavia.ttplugins.nativecampaign;

import com.caltavia.ttplugins.core.common.TTPAppLauncher;

public final class AppOpener implements Runnable {
    public final NativeCampaignItem video;

    public AppOpener(NativeCampaignItem video) {
        this.video = video;
    }

    @Override public final void run() {
        TTPAppLauncher appLauncher = new TTPAppLauncher();
        appLauncher.OpenAppImpl(video.source, video.bundleId, video.addTrackingParams(video.trackingUrl), video.appInfo.getActivity());
    }
}
