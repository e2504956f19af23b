package com.renmerel.appso.module.appwall.presenter;

import a.a.b.b_2;
import a.a.d_2;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.model.CollectionVotedMeta;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.model.Empty;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.model.RelatedArticle;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.util.List;

import com.renmerel.appso.module.analytics.AnalyticsTracker;

/**
 * App wall loading, voting and sharing.
 */

public interface AppWallPresenter {

    /**
     * The implementation returns null when the list yields no ids, so callers must check for null.
     */
    b_2 loadVoteCounts(List<AppWall> appWallList, RecyclerView.a_2 adapter);

    d_2<AppWallCollection> loadCollection(long collectionId);

    d_2<ListResponse<AppWall>> loadAppWalls(long collectionId, int page);

    d_2<WeiboMultiMessage> shareToWeibo(AppWallCollection collection, AppWall appWall, Activity activity, AnalyticsTracker tracker);

    d_2<ListResponse<CollectionVotedMeta>> loadCollectionVotes(String appWallId);

    /**
     * Sends the opposite of isVoted as the vote action: true gives 0, false gives 1.
     */
    void toggleCollection(long collectionId, boolean isVoted, Context context, AnalyticsTracker tracker);

    void startVoteService(boolean isVoted, long collectionId, Context context);

    /**
     * Reports true until markFirstTimeEntered has run.
     */
    boolean isFirstTimeEnter();

    b_2 shareToWeChat(AppWallCollection collection, AppWall appWall, Activity activity, AnalyticsTracker tracker);

    /**
     * The implementation returns null when the user is not logged in or there are no ids.
     */
    b_2 loadVotedStatus(List<AppWall> appWallList, RecyclerView.a_2 adapter);

    d_2<List<RelatedArticle>> loadRelatedArticles(long collectionId);

    void markFirstTimeEntered();

    b_2 shareToWeChatMoments(AppWallCollection collection, AppWall appWall, Activity activity, AnalyticsTracker tracker);

    d_2<ListResponse<Comment>> loadComments(long collectionId);

    b_2 shareByOther(AppWallCollection collection, AppWall appWall, Activity activity, AnalyticsTracker tracker);

    d_2<Empty> deleteCollection(long collectionId);
}
