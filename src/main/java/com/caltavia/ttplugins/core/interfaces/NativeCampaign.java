package com.caltavia.ttplugins.core.interfaces;

/**
 * The native campaign service: answers whether a campaign video can show at a placement and with
 * which properties, and hears the display events of the shown video.
 */
public interface NativeCampaign {
    boolean isReady(String placement);

    String getProperties(String placement);

    void onShown(String placement, String source);

    void onHidden(String placement);

    void onClicked(String placement);
}
