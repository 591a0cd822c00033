package com.caltavia.ttplugins.core.enums;

/**
 * UNKNOWN until the player answers; PA personalised ads, NPA non-personalised, NE not asked (not
 * required in the player's jurisdiction).
 */
public enum ConsentType {
    UNKNOWN,
    PA,
    NPA,
    NE
}
