/*
 * The kinds of ads a provider serves; only rewarded ads exist.
 */
package com.caltavia.ttplugins.core.interfaces.adproviders;

public enum TTPAdType {
   REWARDED_ADS
}
