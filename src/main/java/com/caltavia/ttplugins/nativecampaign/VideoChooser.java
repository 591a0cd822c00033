/*
 * Picks, from the enriched config JSON built by the manager, either the video to show or the video
 * to fetch. Both methods copy the array, sort it with a priority comparator, and walk the entries
 * in order, skipping videos whose app is installed. Each entry's optional "switchVideo" condition
 * ("display" or "click" with a "count") decides whether its threshold has been reached. The first
 * entry whose threshold is not yet reached, or that has no condition, ends the walk. No state is
 * kept between calls.
 */
package com.caltavia.ttplugins.nativecampaign;

import android.util.Log;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoChooser
  {
    /**
     * choose video to be shown, based on priority and conditions
     *
     * @return String the videoId chosen, null in case there is no match
     **/
    public static String chooseAvailableVideo(final JSONArray rawConfig)
      {
        // Fails with null if any element cannot be read.
        final JSONObject[] config = new JSONObject[rawConfig.length()];
        String videoToShow = null;

        try
          {
            for (int i = 0; i < rawConfig.length(); i++)
              {
                config[i] = (JSONObject)rawConfig.get(i);
              }
          }
        catch (final JSONException e)
          {
            Log.d("VideoChooser",
                    "TTPNativeCampaignImpl::chooseVideo id Warning: malformed JSONArray.");
            e.printStackTrace();

            return null;
          }

        // Fallback for when every eligible video has passed its threshold: the one with the
        // smallest integer ratio of actual count to threshold.
        String leastClickedVideo = null;
        int lowestRatio = Integer.MAX_VALUE;

        Arrays.sort(config, new PriorityDescComparator());

        for (int j = 0; j < config.length; j++)
          {
            JSONObject videoSet = config[j];
            final String curVideoId = videoSet.optString("videoId");
            // isInstalled defaults to true when absent, so an entry missing that field is never
            // chosen.
            final boolean isInstalled = videoSet.optBoolean("isInstalled",true);
            final boolean existsOnSD = videoSet.optBoolean("existsOnDisk",false);

            // Only videos whose app is not installed and whose file is present are considered; the
            // others are skipped without ending the walk.
            if (!isInstalled && existsOnSD)
              {
                JSONObject conditionSet = videoSet.optJSONObject("switchVideo");
                if (conditionSet != null && !conditionSet.optString("condition").isEmpty())
                  {
                    String condition = conditionSet.optString("condition");
                    int conditionValue, actual, ratio;

                    if (condition.compareTo("display") == 0)
                      {
                        try
                          {
                            conditionValue = conditionSet.getInt("count");
                          }
                        catch (JSONException e)
                          {
                            Log.d("VideoChooser",
                                    "TTPNativeCampaignImpl::chooseVideo id Warning: bad structure - switch condition was display but had no 'count' property. Treating as if no condition.");

                            videoToShow = curVideoId;
                            break;
                          }
                        try
                          {
                            actual = videoSet.getInt("display");
                          }
                        catch (JSONException e)
                          {
                            Log.d("VideoChooser",
                                    "TTPNativeCampaignImpl::chooseVideo id Warning: No actual display count. Treating as 0. (pass).");

                            videoToShow = curVideoId;
                            break;
                          }

                        // When a threshold is reached, the video becomes only a fallback and the
                        // walk goes on. For example, display 7 against count 3 gives ratio 2,
                        // which beats an earlier ratio of 3.
                        if (actual >= conditionValue)
                          {
                            if (conditionValue != 0)
                              {
                                ratio = actual / conditionValue;
                              }
                            else
                              {
                                // A count of 0 is always reached; it gets ratio MAX_VALUE - 1,
                                // which is still below the starting lowestRatio, so such a video
                                // can still be the fallback.
                                ratio = Integer.MAX_VALUE - 1;
                              }
                            if (ratio < lowestRatio)
                              {
                                lowestRatio = ratio;
                                leastClickedVideo = curVideoId;
                              }
                          }
                        else
                          {
                            // switch condition not reached yet, keep showing this video
                            videoToShow = curVideoId;
                            break;
                          }

                      }
                    else if (condition.compareTo("click") == 0)
                      {
                        try
                          {
                            conditionValue = conditionSet.getInt("count");
                          }
                        catch (JSONException e)
                          {
                            Log.d("VideoChooser",
                                    "TTPNativeCampaignImpl::chooseVideo id Warning: bad structure - switch condition was click but had no 'click' property. Treating as if no condition.");

                            videoToShow = curVideoId;
                            break;
                          }
                        try
                          {
                            actual = videoSet.getInt("click");
                          }
                        catch (JSONException e)
                          {
                            Log.d("VideoChooser",
                                    "TTPNativeCampaignImpl::chooseVideo id Warning: No actual click count. Treating as 0. (pass).");

                            videoToShow = curVideoId;
                            break;
                          }

                        // Same rule as for displays, using the click count; a condition string
                        // that is neither "display" nor "click" leaves the entry unpicked and the
                        // walk moves on.
                        if (actual >= conditionValue)
                          {
                            if (conditionValue != 0)
                              {
                                ratio = actual / conditionValue;
                              }
                            else
                              {
                                ratio = Integer.MAX_VALUE - 1;
                              }
                            if (ratio < lowestRatio)
                              {
                                lowestRatio = ratio;
                                leastClickedVideo = curVideoId;
                              }
                          }
                        else
                          {
                            // switch condition not reached yet, keep showing this video
                            videoToShow = curVideoId;
                            break;
                          }
                      }

                  }
                else
                  {
                    videoToShow = curVideoId;

                    break;
                  }
              }
          }

        // A video still under its threshold (or with no condition) wins over the fallback; with no
        // eligible entries both are null.
        if (videoToShow != null)
          {
            return videoToShow;
          }
        else
          {
            return leastClickedVideo;
          }

      }

    /**
     * choose the video to download, based on priority and conditions
     *
     * @return String the videoId chosen, null when nothing needs downloading
     **/
    public static String chooseVideoToDownload(final JSONArray rawConfig)
      {
        // As in chooseAvailableVideo, a bad element gives null.
        final JSONObject[] config = new JSONObject[rawConfig.length()];
        try
          {
            for (int i = 0; i < rawConfig.length(); i++)
              {
                config[i] = (JSONObject)rawConfig.get(i);
              }
          }
        catch (final JSONException e)
          {
            e.printStackTrace();

            return null;
          }

        String videoToDownload = null;

        // Walks entries in ascending priority order; existsOnDisk is not required to enter a
        // branch, because this method decides whether a fetch is needed.
        Arrays.sort(config, new PriorityAscComparator());

        for (int j = 0; j < config.length; j++)
          {
            String curVideoId;
            JSONObject videoSet = config[j];
            curVideoId = videoSet.optString("videoId");
            final boolean isInstalled = videoSet.optBoolean("isInstalled",true);

            // Installed videos are skipped; entries whose threshold is already reached are also
            // passed over, so only the first still-showable video is considered.
            if (!isInstalled)
              {
                final boolean existsOnSD = videoSet.optBoolean("existsOnDisk",false);
                JSONObject conditionSet = videoSet.optJSONObject("switchVideo");

                if (conditionSet != null && !conditionSet.optString("condition").isEmpty())
                  {
                    String condition = conditionSet.optString("condition");
                    int conditionValue;
                    int actual;

                    if (condition.compareTo("display") == 0)
                      {
                        try
                          {
                            conditionValue = conditionSet.getInt("count");
                          }
                        catch (JSONException e)
                          {
                            Log.d("VideoChooser",
                                    "TTPNativeCampaignImpl::chooseVideo id Warning: bad structure - switch condition was display but had no 'count' property. Treating as if no condition.");

                            // Every stopping case follows one rule: return the id when the file is
                            // missing, and null when it is already there, because only one video,
                            // the first still-showable one, is ever fetched.
                            if (!existsOnSD)
                              {
                                videoToDownload = curVideoId;
                              }
                            else
                              {
                                videoToDownload = null;
                              }
                            break;
                          }
                        try
                          {
                            actual = videoSet.getInt("display");
                          }
                        catch (JSONException e)
                          {
                            Log.d("VideoChooser",
                                    "TTPNativeCampaignImpl::chooseVideo id Warning: No actual display count. Treating as 0. (pass).");

                            if (!existsOnSD)
                              {
                                videoToDownload = curVideoId;
                              }
                            else
                              {
                                videoToDownload = null;
                              }
                            break;
                          }

                        // For example, display 2 against count 5 stops here, returning the id only
                        // when existsOnDisk is false; display 5 against count 5 moves on to the
                        // next entry.
                        if (actual < conditionValue)
                          {
                            if (!existsOnSD)
                              {
                                videoToDownload = curVideoId;
                              }
                            else
                              {
                                videoToDownload = null;
                              }
                            break;
                          }
                      }
                    else if (condition.compareTo("click") == 0)
                      {
                        try
                          {
                            conditionValue = conditionSet.getInt("count");
                          }
                        catch (JSONException e)
                          {
                            Log.d("VideoChooser",
                                    "TTPNativeCampaignImpl::chooseVideo id Warning: bad structure - switch condition was click but had no 'count' property. Treating as if no condition.");

                            if (!existsOnSD)
                              {
                                videoToDownload = curVideoId;
                              }
                            else
                              {
                                videoToDownload = null;
                              }
                            break;
                          }
                        try
                          {
                            actual = videoSet.getInt("click");
                          }
                        catch (JSONException e)
                          {
                            Log.d("VideoChooser",
                                    "TTPNativeCampaignImpl::chooseVideo id Warning: No actual click count. Treating as 0. (pass).");

                            if (!existsOnSD)
                              {
                                videoToDownload = curVideoId;
                              }
                            else
                              {
                                videoToDownload = null;
                              }
                            break;
                          }

                        if (actual < conditionValue)
                          {
                            if (!existsOnSD)
                              {
                                videoToDownload = curVideoId;
                              }
                            else
                              {
                                videoToDownload = null;
                              }
                            break;
                          }
                      }
                  }
                else
                  {
                    // An entry with no condition always stops the walk, so entries after it are
                    // never fetched.
                    if (!existsOnSD)
                      {
                        videoToDownload = curVideoId;
                      }
                    else
                      {
                        videoToDownload = null;
                      }
                    break;
                  }

              }
          }

        return videoToDownload;
      }


  }
