/*
 * The audience modes a game can have, as PrivacySettings reports them.
 */
package com.caltavia.ttplugins.core.enums;

public enum AudienceMode {
    CHILDREN,
    NON_CHILDREN,
    MIXED_CHILDREN,
    MIXED_NON_CHILDREN
}
