/*
 * Native campaign service that decides whether a campaign video may be shown and returns its
 * properties as a JSON string, reacting to remote config, billing, consent, session and display
 * events. Setup wires the services and picks a cached or passed config. On each new session,
 * onResume fetches config on a background thread, which leads to initialize filling the video
 * manager's current or pending video maps. getProperties checks the enable, ads-off, no-ads,
 * session, remote-config and consent flags and a show counter before asking the video manager for
 * a video. onShown, onHidden and onClicked update per-video counters, swap pending videos in and
 * toggle banners.
 */
package com.caltavia.ttplugins.nativecampaign;

import android.util.Log;

import com.caltavia.ttplugins.core.TTPAppLifeCycleMgr;
import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.TTPSessionMgr;
import com.caltavia.ttplugins.core.common.TTPAppInfo;
import com.caltavia.ttplugins.core.common.TTPConfiguration;
import com.caltavia.ttplugins.core.common.TTPLocalStorage;
import com.caltavia.ttplugins.core.common.TTPUtils;
import com.caltavia.ttplugins.core.common.httpconnector.TTPHttpConnectorFactory;
import com.caltavia.ttplugins.core.enums.ConsentType;
import com.caltavia.ttplugins.core.enums.TTPsourceType;
import com.caltavia.ttplugins.core.interfaces.Billing;
import com.caltavia.ttplugins.core.interfaces.NativeCampaign;
import com.caltavia.ttplugins.core.interfaces.PopupMgr;
import com.caltavia.ttplugins.core.interfaces.PrivacySettings;
import com.caltavia.ttplugins.core.interfaces.RemoteConfig;
import com.caltavia.ttplugins.core.interfaces.internal.TTPNoAdsItemPurchased;
import com.caltavia.ttplugins.core.interfaces.internal.TTPUnityMessenger;
import com.caltavia.ttplugins.nativecampaign.android.AndroidVideoEventListener;
import com.caltavia.ttplugins.nativecampaign.unity.UnityVideoEventListener;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeCampaignImpl implements NativeCampaign, RemoteConfig.Listener, TTPNoAdsItemPurchased, NativeCampaignListener, PrivacySettings.Listener {
    /**
     * Active settings read by updateConfigParameters and initialize; must be non-null once setup
     * ends.
     */
    public JSONObject config;
    /**
     * Config downloaded by RemoteConfigFetcher, applied by onNewConfigSet and by initialize().
     */
    public JSONObject newConfig;
    public PrivacySettings privacySettings;
    /**
     * True while privacy consent is UNKNOWN; blocks getProperties until onConsentUpdate.
     */
    public boolean consentUnknown;
    public PopupMgr popupMgr;
    public TTPAppInfo appInfo;
    public TTPSessionMgr sessionMgr;
    public TTPHttpConnectorFactory httpConnectorFactory;
    public boolean enabled;
    /**
     * Position in the show cycle, 0 to showEveryXDisplays-1; only 0 lets getProperties return
     * properties, and each new session resets it.
     */
    public int showCount;
    public int showEveryXDisplays;
    public String serverDomain;
    public VideoEventListener displayListener;
    public int firstDisplayAtSession;
    public boolean hideBanners;
    /**
     * Set from setup until onRemoteConfigReady when an enabled RemoteConfig service exists; while
     * set, getProperties and initialize return early.
     */
    public boolean remoteConfigPending;
    /**
     * True while config comes from setup (passed or cached) rather than a download; initialize()
     * only re-applies config while this holds.
     */
    public boolean configIsLocal;
    /**
     * Marks that content was loaded this session so initialize skips reloading; onResume clears it
     * on a new session.
     */
    public boolean contentInitialized;
    /**
     * Records that a dismiss-mode getProperties call was refused while waiting for remote config,
     * consent or a video, so nativeCampaignReadyStateChange also calls onVideoStart; onShown
     * clears it.
     */
    public boolean showPending;
    public NativeCampaignVideoManager videoMgr;
    public TTPLocalStorage localStorage;
    /**
     * Taken from the remote config's disableAds key.
     */
    public boolean adsDisabled;
    public boolean noAdsPurchased;

    /**
     * Builds the video manager and chooses the Unity listener when a TTPUnityMessenger service
     * exists, otherwise the Android one.
     */
    public NativeCampaignImpl(TTPServiceManager.ServiceMap in_serviceMgr, JSONObject in_extraParams)
    {
        TTPConfiguration config = in_serviceMgr.getService(TTPConfiguration.class);
        JSONObject pluginSettings = config.getConfiguration("nativeCampaign");
        //test if it is unity/android platform, default to android
        NativeCampaignVideoManager videoMgr = new NativeCampaignVideoManager(in_serviceMgr, this);
        VideoEventListener listener;
        TTPUnityMessenger messenger = in_serviceMgr.getService(TTPUnityMessenger.class);
        if (messenger != null) {
            listener = new UnityVideoEventListener(messenger);
        } else {
            listener = new AndroidVideoEventListener();
        }
        setupWithConfig(in_serviceMgr, videoMgr, pluginSettings, listener);
    }

    /**
     * Takes the video manager, settings and listener from the caller instead of building them.
     */
    public NativeCampaignImpl(TTPServiceManager.ServiceMap in_serviceMgr, JSONObject in_extraParams, NativeCampaignVideoManager in_videoMgr, JSONObject in_campaignSettings, VideoEventListener in_listener)
    {
        setupWithConfig(in_serviceMgr, in_videoMgr, in_campaignSettings, in_listener);
    }

    public final void setupWithConfig(TTPServiceManager.ServiceMap in_serviceMgr, NativeCampaignVideoManager videoMgr, JSONObject in_campaignSettings, VideoEventListener in_listener)
    {
        TTPAppLifeCycleMgr lifeCycleMgr = in_serviceMgr.getService(TTPAppLifeCycleMgr.class);
        // The listener forwards onResume, which starts the per-session config fetch.
        lifeCycleMgr.register(new NativeCampaignLifecycleListener(this));

        hideBanners = false;
        showCount = 0;
        noAdsPurchased = false;
        localStorage = in_serviceMgr.getService(TTPLocalStorage.class);

        httpConnectorFactory = in_serviceMgr.getService(TTPHttpConnectorFactory.class);
        RemoteConfig remoteConfig = in_serviceMgr.getService(RemoteConfig.class);
        remoteConfigPending = false;
        // Only an enabled remote config service makes the campaign wait; without one
        // remoteConfigPending stays false.
        if (remoteConfig != null && remoteConfig.isEnabled()) {
            remoteConfigPending = true;
            remoteConfig.addListener(this);
        }

        sessionMgr = in_serviceMgr.getService(TTPSessionMgr.class);
        popupMgr = in_serviceMgr.getService(PopupMgr.class);
        appInfo = in_serviceMgr.getService(TTPAppInfo.class);

        Billing billing = in_serviceMgr.getService(Billing.class);
        if (billing!=null) {
            // Reads the no-ads state once; later changes arrive through the noAdsPurchased
            // callback.
            noAdsPurchased = billing.isNoAdsItemPurchased();
            billing.registerNoAdsItemPurchasedListener(this);
        }

        displayListener = in_listener;
        consentUnknown = false;
        privacySettings = in_serviceMgr.getService(PrivacySettings.class);
        if (privacySettings != null) {
            if (privacySettings.getConsent() == ConsentType.UNKNOWN) {
                consentUnknown = true;
            }
            privacySettings.addListener(this);
        }

        this.videoMgr = videoMgr;
        JSONObject cachedConfig = null;
        // localStorage is used without a null check here, so the TTPLocalStorage service must be
        // present.
        String savedCachedConfigStr = localStorage.getString("nativeCampaignCachedConfig");
        if (savedCachedConfigStr != null) {
            try {
                cachedConfig = new JSONObject(savedCachedConfigStr);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        if (cachedConfig != null) {
            // A cached config from an earlier download wins over the settings passed in.
            in_campaignSettings = cachedConfig;
        }
        Log.d("NativeCampaignImpl", "setupWithConfig " + (in_campaignSettings!=null ? in_campaignSettings.toString() : "empty"));
        // config must be non-null from here: optBoolean is called on it directly, so a null
        // in_campaignSettings with no cached copy throws.
        this.config = in_campaignSettings;
        this.newConfig = null;
        // Marks config as not downloaded, so initialize() feeds it to the video manager while the
        // manager's initialized flag is set.
        this.configIsLocal = true;
        // A missing enable key means enabled.
        this.enabled = this.config.optBoolean("enable", true);
        updateConfigParameters();
        Log.d("NativeCampaignImpl", "Native Campaign service has started");
    }

    public final void updateConfigParameters()
    {
        Log.d("NativeCampaignImpl", "updateConfigParameters start");
        this.showEveryXDisplays = this.config.optInt("showEveryXDisplays", 1);
        // Zero becomes 1 because getProperties takes showCount modulo this value; with 3, one in
        // three dismiss-mode calls returns properties.
        if (this.showEveryXDisplays == 0) {this.showEveryXDisplays = 1;}
        // Default 0 lets every session qualify, since getProperties refuses only when
        // sessionNumber < firstDisplayAtSession.
        this.firstDisplayAtSession = this.config.optInt("firstDisplayAtSession", 0);
        Log.d("NativeCampaignImpl", "updateConfigParameters mFirstDisplayAtSession " + this.firstDisplayAtSession);
        this.hideBanners  = this.config.optBoolean("hideBanners", false);

        // A domain already set survives a config lacking serverDomain; the built-in default
        // applies only when none is set yet.
        if (this.serverDomain == null || this.serverDomain.isEmpty()) {
            this.serverDomain = this.config.optString("serverDomain", "config.example");
        } else {
            this.serverDomain = this.config.optString("serverDomain", this.serverDomain);
        }
        Log.d("NativeCampaignImpl", "updateConfigParameters end");
    }

    @Override
    public String getProperties(String placement) {
        return getProperties(placement, true);
    }

    /**
     * isDismiss true marks a real show request that advances showCount and may set showPending;
     * isReady passes false so probing changes neither.
     */
    public String getProperties(String placement, boolean isDismiss) {
        // Locking on this keeps the flag checks and the showCount update together.
        synchronized (this) {
            boolean nativeCampaignEnabled = false;
            if (enabled && !adsDisabled) {
                if (!noAdsPurchased) {
                    nativeCampaignEnabled = true;
                }
            }

            if (!nativeCampaignEnabled) {
                Log.e("NativeCampaignImpl", "NativeCampaignImpl::getPath - service is explicitly disabled. No ad purchased: " + noAdsPurchased + ".. disable ads(ddna): " + adsDisabled + " enabled(ttp server): " + enabled);
                return null;
            }

            // Example: with firstDisplayAtSession 3, sessions 1 and 2 get null.
            if (sessionMgr.getSessionNumber() < firstDisplayAtSession) {
                Log.d("NativeCampaignImpl", "TTPNativeCampaignImpl::getProperties - return nil: session number is:" + sessionMgr.getSessionNumber() + "and firstDisplayAtSession is: " + firstDisplayAtSession);
                return null;
            }
            // Nothing is shown until remote config has arrived and consent is known.
            if (remoteConfigPending || consentUnknown) {
                if (isDismiss) {showPending = true;}
                Log.d("NativeCampaignImpl", "TTPNativeCampaignImpl::getProperties - return nil: waiting for remote. Will attempt show when finish loading from remote ddna/ttp server.");
                return null;
            }
            // The chooser picks from JSON built out of currentVideos only; pendingVideos is not
            // consulted.
            String videoPath = videoMgr.chooser.chooseAvailableVideo(videoMgr.buildConfigJson(videoMgr.currentVideos));
            if (videoPath == null) {
                if (isDismiss) {showPending = true;}
                Log.e("NativeCampaignImpl", "NativeCampaignImpl::getPath - video chooser did not return video");
                return null;
            }
            JSONObject adProperties = videoMgr.showVideo(placement, videoPath);
            // A null from showVideo returns without advancing showCount.
            if (adProperties == null) {
                return null;
            } else if (showCount == 0) {
                if (isDismiss) {
                    showCount = (showCount + 1) % showEveryXDisplays;
                }
                Log.e("NativeCampaignImpl", "NativeCampaignImpl::getProperties - returned: " + adProperties.toString());
                return adProperties.toString();
            } else {
                Log.d("NativeCampaignImpl", "TTPNativeCampaignImpl::getProperties - showEveryXDisplays is" + showEveryXDisplays + ", and the current show count is: " + showCount);
                if (isDismiss) {
                    showCount = (showCount + 1) % showEveryXDisplays;
                }
            }
        }
        return null;
    }

    @Override
    public void onNewConfigSet() {
        Log.d("NativeCampaignImpl", "onNewConfigSet call setNewConfig " + (newConfig != null ? newConfig.toString() : "empty"));
        JSONObject in_settings = newConfig;
        Log.d("NativeCampaignImpl", "setNewConfig " + (in_settings != null ? in_settings.toString() : "empty"));
        if (in_settings == null) {
            return;
        }
        config = in_settings;
        configIsLocal = false;
        if (localStorage != null) {
            localStorage.setString("nativeCampaignCachedConfig", config.toString());
        }
        updateConfigParameters();
    }

    @Override
    public boolean isReady(String placement) {
        return getProperties(placement, false) != null;
    }

    /**
     * Probes readiness without advancing counters; when ready it signals onVideoEnd, plus
     * onVideoStart if an earlier show request was refused.
     */
    public void nativeCampaignReadyStateChange() {
        boolean adAvailable = isReady(null);
        if (adAvailable) {
            displayListener.onVideoEnd();
            Log.d("NativeCampaignImpl", "Native Campaign ready to show");
            if (showPending) {
                displayListener.onVideoStart();
            }
        }
    }

    @Override
    public void onHidden(String placement) {
        if (videoMgr != null) {
            NativeCampaignItem video = videoMgr.findVideo(placement, videoMgr.currentVideos);
            if (video != null) {
                if (video.isShowing) {
                    video.logUiInteraction("Close");
                }
                video.isShowing = false;
                videoMgr.isShowing = false;
                // swap in the pending videos once the current one has ended
                if (videoMgr.chooser.chooseAvailableVideo(videoMgr.buildConfigJson(videoMgr.pendingVideos)) != null && !videoMgr.isShowing && videoMgr.switchPending) {
                    Log.d("NativeCampaignVideoMgr", "Updating config, updateConfigurationOnVideoEnd");
                    synchronized (videoMgr) {
                        // After the swap currentVideos holds the pending items and the old current
                        // map, now pendingVideos, is emptied for the next config.
                        HashMap previousVideos = videoMgr.currentVideos;
                        videoMgr.currentVideos = videoMgr.pendingVideos;
                        videoMgr.pendingVideos = previousVideos;
                        previousVideos.clear();
                    }
                    videoMgr.updateReadyState();
                    // switchPending is cleared only after a swap, so a chooser that finds nothing
                    // leaves the swap armed for the next hide.
                    videoMgr.switchPending = false;
                }
            }
        }
        // With hideBanners set, banners are restored through the popup manager's close action.
        if (hideBanners) {
            popupMgr.requestActionAsClose(TTPsourceType.TTP_NATIVE_CAMPAIGN);
        }
    }

    @Override
    public void onShown(String placement, String source) {
        showPending=false;
        if (videoMgr != null) {
            NativeCampaignItem video = videoMgr.findVideo(placement, videoMgr.currentVideos);
            if (video != null) {
                // A second onShown for a video already showing only logs; counters and the
                // impression are not repeated, though the manager is still updated.
                if (video.isShowing) {
                    Log.e("NativeCampaignVideo", "showLocation::show failed, video already shown");
                } else {
                    video.isShowing = true;
                    video.displayCount++;
                    // lastSeen is kept in whole seconds since the epoch, e.g. 1500 ms becomes 1.
                    video.lastSeen = new DateTime().getMillis() / 1000L;
                    // Both values are stored under display_ and lastSeen_ keys with the video id
                    // appended.
                    video.localStorage.setLong("display_" + video.videoId, video.displayCount);
                    video.localStorage.setLong("lastSeen_" + video.videoId, video.lastSeen);
                    String impressionUrl = video.impressionUrl;
                    if (impressionUrl != null) {
                        String trackedUrl = video.addTrackingParams(impressionUrl);
                        // The impression request runs on its own thread so this callback does not
                        // block on it.
                        new Thread(new ImpressionReporter(video, trackedUrl)).start();
                    }
                    video.logUiInteraction("Impression");
                }
                videoMgr.updateConfig(2);
                videoMgr.isShowing = true;
            }
        }
        if (hideBanners) {
            popupMgr.requestActionAsShow(TTPsourceType.TTP_NATIVE_CAMPAIGN);
        }
    }

    @Override
    public void onClicked(String placement) {
        if (videoMgr != null) {
            NativeCampaignItem video = videoMgr.findVideo(placement, videoMgr.currentVideos);
            if (video != null) {
                video.clickCount++;
                video.localStorage.setLong("click_" + video.videoId, video.clickCount);
                video.logUiInteraction("Click");
                video.appInfo.getActivity().runOnUiThread(new AppOpener(video));
                videoMgr.updateConfig(2);
            }
        }
    }

    // called when an item ad was purchased
    @Override
    public void noAdsPurchased(boolean in_purchased) {
        boolean prevPurchaseStatus = noAdsPurchased;
        noAdsPurchased = in_purchased;
        if ((prevPurchaseStatus == false) && (noAdsPurchased == true)) {
            displayListener.onVideoError();
        }
    }

    @Override
    public void onConsentUpdate() {
        consentUnknown = false;
    }

    public void onResume(TTPSessionMgr.SessionState in_sessionState)
    {
        // Resumes within the same session return here, so config is fetched at most once per new
        // session.
        if (TTPSessionMgr.isNewSession(in_sessionState) == false) { return; }
        showCount = 0;
        contentInitialized = false;
        // Example: domain D and app id A give D/native-campaign/google/A.
        String configUrl = serverDomain + "/native-campaign/google/" + appInfo.getAppId();
        new Thread(new RemoteConfigFetcher(this, configUrl, in_sessionState)).start();
    }

    /**
     * Applies a settings object: adopts it when it disables or re-enables the campaign, then, past
     * the guards, parses its content array into video items for the manager.
     */
    public void initialize(JSONObject in_settings, boolean in_isRemote) {
        Log.d("NativeCampaignImpl", "initialize with config " + (in_settings != null ? in_settings.toString() : "empty"));
        // The comparison with the active config drives both the early return and whether items are
        // told the settings came from a local file.
        boolean sameConfig = TTPUtils.compareJsons(this.config, in_settings);
        boolean settingsFromLocalFile;

        // An unchanged config is ignored once the manager's initialized flag has been cleared,
        // which happens after the first content load.
        if (sameConfig && !videoMgr.initialized)
        {
            return;
        }

        // True only for a changed config passed with in_isRemote false.
        settingsFromLocalFile = !sameConfig && !in_isRemote;

        boolean prev_enabled = enabled;
        //if enabled was set explicitly false in prev settings, we need reenable config
        enabled = in_settings.optBoolean("enable", true);
        // Example: prev_enabled true and a new enable of false adopts and caches the settings,
        // then reports onVideoError.
        if (enabled == false || (enabled == true && prev_enabled == false)) {
            Log.d("NativeCampaignImpl", "initialize with config call setNewConfig");
            Log.d("NativeCampaignImpl", "setNewConfig " + in_settings.toString());
            config = in_settings;
            configIsLocal = false;
            if (localStorage != null) {
                localStorage.setString("nativeCampaignCachedConfig", in_settings.toString());
            }
            updateConfigParameters();
            if ((enabled == false) && (prev_enabled == true)) {
                displayListener.onVideoError();
            }
        }

        // Each guard leaves content untouched: campaign disabled, ads turned off, no-ads bought,
        // remote config pending, or content already loaded this session.
        if (enabled == false) {return;}

        //is native campaign disabled via ddna
        if (adsDisabled) {return;}

        //is approved to show native campaign (paying user/remote config check)
        if (noAdsPurchased || remoteConfigPending) { return; }

        //content already initialized in this session
        if (contentInitialized) {return;}
        // contentInitialized is set only for loads into pendingVideos, so a load into
        // currentVideos does not block a later one in the same session.
        if (videoMgr.initialized == false) {
            contentInitialized = true;
        }
        JSONArray content = in_settings.optJSONArray("content");
        if (content == null) {
            Log.e("NativeCampaignVideoMgr", "NativeCampaignVideoMgr::setConfig no content configured");
        } else {
            // Captured before the block below clears the flag, so it still tells which map
            // received the items.
            boolean updateConfig = videoMgr.initialized;

            // the first content goes live at once, later content waits as pending videos
            synchronized (videoMgr) {
                if (videoMgr.initialized) {
                    for (int index = 0; index < content.length(); index++) {
                        try {
                            JSONObject videoJson = content.getJSONObject(index);
                            // Items are keyed by videoId, so a duplicate id replaces the earlier
                            // item; an entry that fails to parse is logged and skipped.
                            NativeCampaignItem video = new NativeCampaignItem(videoMgr.services, videoJson, settingsFromLocalFile);
                            videoMgr.currentVideos.put(video.videoId, video);
                        } catch (JSONException exception) {
                            Log.e("NativeCampaignVideoMgr", "failed to parse json for video. exception - " + exception.getMessage());
                        }
                    }
                    videoMgr.initialized = false;
                } else {
                    for (int index = 0; index < content.length(); index++) {
                        try {
                            JSONObject videoJson = content.getJSONObject(index);
                            NativeCampaignItem video = new NativeCampaignItem(videoMgr.services, videoJson, settingsFromLocalFile);
                            videoMgr.pendingVideos.put(video.videoId, video);
                        } catch (JSONException exception) {
                            Log.e("NativeCampaignVideoMgr", "failed to parse json for video. exception - " + exception.getMessage());
                        }
                    }
                }
            }
            // Passes 2 after filling currentVideos and 1 after filling pendingVideos.
            if (updateConfig == true) {
                videoMgr.updateConfig(2);
            } else {
                videoMgr.updateConfig(1);
            }
        }
        Log.d("NativeCampaignImpl", "Native Campaign service was initialized with videos-array");
    }

    /**
     * Re-applies the local config while the manager's initialized flag is set, then any downloaded
     * config; newConfig is not cleared, so every call passes it again.
     */
    public void initialize() {
        Log.d("NativeCampaignImpl", "initialize start mConfigIsLocal: ".concat(this.configIsLocal ? "true" : "false"));
        if (this.configIsLocal && videoMgr.initialized) {
            initialize(config, false);
        }

        if (newConfig != null) {
            initialize(newConfig, true);
        }
        Log.d("NativeCampaignImpl", "initialize end");
    }

    @Override
    public void onRemoteConfigReady(JSONObject in_remoteConfig) {
        remoteConfigPending = false;
        if (in_remoteConfig != null) {
            adsDisabled = in_remoteConfig.optBoolean("disableAds", adsDisabled);
            if (adsDisabled == true) {
                Log.e("NativeCampaignImpl", "NativeCampaignImpl:: native campaign was disabled because of remote config (DDNA).");
                return;
            } else {
                Log.d("NativeCampaignImpl", "call initialize 4");
                initialize();
            }
        } else {
            Log.d("NativeCampaignImpl", "call initialize 5");
            initialize();
        }
    }

    @Override
    public void onVideoMgrReady(boolean in_ready) {
        if (in_ready) {
            nativeCampaignReadyStateChange();
        }
    }
}
