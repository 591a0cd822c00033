/*
 * Download callback for the current config: whatever the result, it only asks the manager to
 * recompute readiness.
 */
package com.caltavia.ttplugins.nativecampaign;

public final class ReadyStateListener implements DownloadCallback
  {
    public final NativeCampaignVideoManager manager;

    public ReadyStateListener(final NativeCampaignVideoManager manager)
      {
        this.manager = manager;
      }


    @Override
    public void onDownloadComplete(final boolean success)
      {
        // The success flag is ignored because updateReadyState re-reads existsOnDisk from each
        // item, so a failed download simply leaves readiness unchanged.
        manager.updateReadyState();
      }

  }
