/*
 * Sends a vote or a vote removal to the server for one of three item types, as described by the
 * extras of the incoming intent. onHandleIntent reads the action, type and id into fields, picks
 * the matching ApiService call, and hands it to vote, which enqueues it and logs the outcome. An
 * action of 0 adds a vote and any other value removes it. A missing or unrecognised type sends
 * nothing.
 */
package com.renmerel.appso.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.model.AppWallVoteRequest;
import com.renmerel.appso.model.Empty;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.AppsoCallback;
import com.renmerel.appso.network.NetworkClient;

import retrofit2.Call;

/**
 * A Service that vote
 */

public class VoteService extends IntentService {

  private final String tag = "VoteService";
  private ApiService apiService;
  /**
   * These fields are overwritten by each intent, so vote copies them into locals first and the
   * callback logs the values of its own request, even if a later intent has changed the fields.
   */
  private String voteType;
  private long voteId;
  private int voteAction;

  public VoteService() {
    super("VoteService");
  }

  private void vote(Call<Empty> call) {
    final String type = voteType;
    final long id = voteId;
    final int action = voteAction;
    call.enqueue(new AppsoCallback<Empty>(this, false) {
      @Override
      public void onFailure(int code) {
        super.onFailure(code);
        // Logs "new" for action 0 and "delete" otherwise, followed by type and id, for example
        // "delete vote fail:article_vote/42".
        AppLog.debug(tag, (action == 0 ? "new" : "delete") + " vote fail:"
          + type + "/" + id);
      }

      @Override
      public void onSuccess(Empty empty) {
        super.onSuccess(empty);
        AppLog.debug(tag, (action == 0 ? "new" : "delete") + " vote success:"
          + type + "/" + id);
      }
    });
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    apiService = NetworkClient.createService(ApiService.class);

    // Missing extras fall back to defaults, so an intent without "vote_action" adds a vote and one
    // without "vote_id" uses id 0.
    voteAction = intent.getIntExtra("vote_action", 0);
    voteType = intent.getStringExtra("vote_type");
    voteId = intent.getLongExtra("vote_id", 0);

    if (TextUtils.equals(voteType, "appwall_collection_vote")) {
      Call<Empty> call = voteAction == 0 ? apiService.voteCollection(voteId,
        new Empty()) : apiService.unvoteCollection(voteId);
      vote(call);
    } else if (TextUtils.equals(voteType, "appwall_vote")) {
      Call<Empty> call = voteAction == 0 ? apiService.voteAppWall(
        new AppWallVoteRequest(voteId)) : apiService.unvoteAppWall(voteId);
      vote(call);
    } else if (TextUtils.equals(voteType, "article_vote")) {
      Call<Empty> call = voteAction == 0 ? apiService.voteArticle(voteId,
        new Empty()) : apiService.unvoteArticle(voteId);
      vote(call);
    }
  }
}
