package com.caltavia.ttplugins.core;

import com.caltavia.ttplugins.core.enums.TTPsourceType;
import com.caltavia.ttplugins.core.interfaces.PopupMgr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lets one popup show at a time. While a source shows, every other source is held back; when the
 * showing source closes (or fails to show), the listeners hear that all popups are closed. The
 * interstitial backfill flags come from the "popupMgr" configuration.
 */
public class TTPPopupMgrImpl implements PopupMgr {

    private final List<Listener> listeners = new ArrayList<>();
    private final boolean interBackfill;
    private final boolean interBackfillMaxValue;
    private TTPsourceType showing;

    public TTPPopupMgrImpl(JSONObject configuration) {
        interBackfill = configuration != null && configuration.optBoolean("interBackfill", false);
        interBackfillMaxValue = configuration != null && configuration.optBoolean("interBackfillMaxValue", false);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean shouldShow(TTPsourceType source) {
        return showing == null || showing == source;
    }

    /**
     * A request only announces a show; shouldShow gives the answer.
     */
    @Override
    public void onRequestShow(TTPsourceType source) {
    }

    @Override
    public void onShow(TTPsourceType source) {
        showing = source;
    }

    @Override
    public void onShow(TTPsourceType source, String location, String adNetwork) {
        onShow(source);
    }

    @Override
    public void onDidShow(TTPsourceType source) {
        showing = source;
    }

    @Override
    public void onShowFailed(TTPsourceType source) {
        onClose(source);
    }

    @Override
    public void onClose(TTPsourceType source) {
        if (showing != source) {
            return;
        }
        showing = null;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onAllPopupsClosed();
        }
    }

    @Override
    public void requestActionAsShow(TTPsourceType source) {
        onShow(source);
    }

    @Override
    public void requestActionAsClose(TTPsourceType source) {
        onClose(source);
    }

    @Override
    public boolean interBackfillEnabled() {
        return interBackfill;
    }

    @Override
    public boolean interBackfillMaxValueEnabled() {
        return interBackfillMaxValue;
    }
}
