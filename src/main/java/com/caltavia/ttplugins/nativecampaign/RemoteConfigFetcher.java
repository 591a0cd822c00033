/*
 * Downloads the campaign config for a new session and hands it to the campaign. A parsed response
 * becomes the campaign's newConfig before initialize runs, so initialize applies it as remote
 * settings. When the download returns nothing or the text is not valid JSON, initialize still runs
 * at app start or while the video manager's initialized flag is set, letting the local config
 * load; otherwise nothing happens.
 */
package com.caltavia.ttplugins.nativecampaign;

import android.util.Log;

import com.caltavia.ttplugins.core.TTPSessionMgr;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfigFetcher implements Runnable {
    public final NativeCampaignImpl campaign;
    public final String url;
    public final TTPSessionMgr.SessionState sessionState;

    public RemoteConfigFetcher(NativeCampaignImpl campaign, String url, TTPSessionMgr.SessionState sessionState) {
        this.campaign = campaign;
        this.url = url;
        this.sessionState = sessionState;
    }

    @Override public final void run() {
        String responseStr = campaign.httpConnectorFactory.createHttpConnector().startDownload(url, 10000);
        if (responseStr != null) {
            JSONObject json=null;
            try {
                json = new JSONObject(responseStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json != null) {
                Log.d("NativeCampaignImpl", "TTPNativeCampaignImpl::new session - got new native campaign config: " + json.toString());
                // newConfig must be set before initialize, which reads it only when non-null.
                campaign.newConfig = json;
                Log.d("NativeCampaignImpl", "call initialize 1");
                campaign.initialize();
            } else if (sessionState == TTPSessionMgr.SessionState.APP_START || campaign.videoMgr.initialized) {
                Log.d("NativeCampaignImpl", "call initialize 2");
                campaign.initialize();
            }
        } else if (sessionState == TTPSessionMgr.SessionState.APP_START || campaign.videoMgr.initialized) {
            Log.d("NativeCampaignImpl", "call initialize 3");
            campaign.initialize();
        }
    }
}
