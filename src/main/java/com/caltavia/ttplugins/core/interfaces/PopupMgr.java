/*
 * Callers ask shouldShow for their TTPsourceType before showing. They then report each stage of
 * that popup through the on methods, so the manager knows which source is up. Listeners are told
 * through onAllPopupsClosed.
 */
package com.caltavia.ttplugins.core.interfaces;

import com.caltavia.ttplugins.core.enums.TTPsourceType;

/**
 * Decides which popup (ad, sign-in, campaign video) may show now, so that two never overlap.
 */
public interface PopupMgr {

    interface Listener {
        void onAllPopupsClosed();
    }

    void addListener(Listener listener);

    boolean shouldShow(TTPsourceType source);

    void onRequestShow(TTPsourceType source);

    void onShow(TTPsourceType source);

    /**
     * The same report as onShow(source), adding the location and the serving ad network.
     */
    void onShow(TTPsourceType source, String location, String adNetwork);

    void onDidShow(TTPsourceType source);

    void onShowFailed(TTPsourceType source);

    void onClose(TTPsourceType source);

    void requestActionAsShow(TTPsourceType source);

    void requestActionAsClose(TTPsourceType source);

    boolean interBackfillEnabled();

    boolean interBackfillMaxValueEnabled();
}
