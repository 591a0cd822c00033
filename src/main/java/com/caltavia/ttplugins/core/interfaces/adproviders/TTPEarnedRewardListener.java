/*
 * Told the reward a player earned from an ad, and its network.
 */
package com.caltavia.ttplugins.core.interfaces.adproviders;

public interface TTPEarnedRewardListener {
   void onUserEarnedReward(int amount, String rewardItem, String adNetwork);
}
