package com.caltavia.ttplugins.core.enums;

/**
 * The sources of popups that PopupMgr orders.
 */
public enum TTPsourceType {
    TTP_GPG_SIGNIN,
    TTP_NATIVE_CAMPAIGN,
    TTP_RV
}
