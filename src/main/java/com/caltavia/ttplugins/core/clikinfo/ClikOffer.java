package com.caltavia.ttplugins.core.clikinfo;

import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAdType;

/**
 * Optional hook of an offer module this project does not hold; nothing here creates one.
 */
public interface ClikOffer {
   void trackAdWatched(TTPAdType adType);
}
