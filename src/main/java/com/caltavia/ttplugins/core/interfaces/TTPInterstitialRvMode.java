package com.caltavia.ttplugins.core.interfaces;

/**
 * How an interstitial may stand in for a rewarded ad.
 */
public enum TTPInterstitialRvMode {
   TTP_INTER_NORMAL,
   TTP_INTER_RV_BACKFILL,
   TTP_INTER_RV_BACKFILL_MAX_VALUE,
   TTP_INTER_RV_BACKFILL_AND_MAX_VALUE
}
