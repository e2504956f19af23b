/*
 * Fetches the muted notification channels from the server and turns matching entries into flags on
 * the shared ChannelSettings singleton. The request is enqueued asynchronously, so results are
 * applied in the callback rather than inside onHandleIntent. Only entries whose provider equals
 * the Android push provider string are considered. Each recognised channel name sets one setting
 * to true, unknown names are ignored, and nothing here sets a flag back to false.
 */
package com.renmerel.appso.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.model.MutedChannel;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.AppsoCallback;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.util.ChannelSettings;

/**
 * Sync Muted Channels
 */

public class SyncMutedChannelsService extends IntentService {

  public SyncMutedChannelsService() {
    super("SyncMutedChannelsService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    NetworkClient.createService(ApiService.class).getMutedChannels()
    .enqueue(new AppsoCallback<ListResponse<MutedChannel>>(this, false) {
      @Override
      public void onSuccess(ListResponse<MutedChannel> response) {
        super.onSuccess(response);

        // A missing or empty list leaves the settings untouched.
        if (response.getData() != null && response.getData().size() > 0) {
          final ChannelSettings channelSettings = ChannelSettings.getInstance();
          for (MutedChannel mutedChannel : response.getData()) {
            if (TextUtils.equals(mutedChannel.getProvider(), "leancloud_push_android_appso")) {
              switch (mutedChannel.getChannel()) {
                case "appso_appwall_voted_android":
                  channelSettings.setAppWallVoted(true);
                  break;

                // Both reply channels map to the same setting, so either one sets the
                // comment-replied flag.
                case "appso_appwall_collection_comment_replied_android":
                case "appso_article_comment_replied_android":
                  channelSettings.setCommentReplied(true);
                  break;

                case "appso_appwall_collection_comment_android":
                  channelSettings.setSharedAppComment(true);
                  break;
              }
            }
          }
        }
      }
    });
  }
}
