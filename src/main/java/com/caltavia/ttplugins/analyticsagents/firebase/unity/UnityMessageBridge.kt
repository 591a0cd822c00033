package com.caltavia.ttplugins.analyticsagents.firebase.unity

import com.caltavia.ttplugins.core.interfaces.internal.TTPUnityMessenger

/**
 * The Firebase agent's way to Unity.
 */
class UnityMessageBridge(val messenger: TTPUnityMessenger)
