/*
 * Forwards each resume to the base class and then to NativeCampaignImpl.onResume, which starts a
 * config download on new sessions; setupWithConfig registers one listener per campaign instance.
 */
package com.caltavia.ttplugins.nativecampaign;

import com.caltavia.ttplugins.core.TTPSessionMgr;
import com.caltavia.ttplugins.core.interfaces.delegates.AppLifeCycleOptionalListener;

public final class NativeCampaignLifecycleListener extends AppLifeCycleOptionalListener {
    public final NativeCampaignImpl impl;

    public NativeCampaignLifecycleListener(NativeCampaignImpl impl) {
        super();
        this.impl = impl;
    }

    @Override
    public final void onResume(TTPSessionMgr.SessionState in_sessionState) {
        super.onResume(in_sessionState);
        impl.onResume(in_sessionState);
    }
}
