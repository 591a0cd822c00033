/*
 * Callback an ad provider makes to listeners given to register.
 */
package com.caltavia.ttplugins.core.interfaces.adproviders;

public interface TTPMediationListener {
   void onMediationInit();
}
