/*
 * Declares what an app wall screen asks of its presenter: loading a collection, its paged app
 * walls, comments, related articles and voted state, applying vote counts and voted flags onto an
 * adapter's list, voting, deleting, sharing to four targets, and a first-visit flag. Observable
 * results wait for the caller to subscribe, while Disposable results are handles to work already
 * started.
 */
package com.renmerel.appso.module.appwall.presenter;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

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
     * Takes the adapter so results can be written onto the list items and the view refreshed in
     * one step.
     */
    Disposable loadVoteCounts(List<AppWall> appWallList, RecyclerView.Adapter adapter);

    Observable<AppWallCollection> loadCollection(long collectionId);

    Observable<ListResponse<AppWall>> loadAppWalls(long collectionId, int page);

    Observable<WeiboMultiMessage> shareToWeibo(AppWallCollection collection, AppWall appWall, Activity activity, AnalyticsTracker tracker);

    Observable<ListResponse<CollectionVotedMeta>> loadCollectionVotes(String appWallId);

    void toggleCollection(long collectionId, boolean isVoted, Context context, AnalyticsTracker tracker);

    void startVoteService(boolean isVoted, long collectionId, Context context);

    /**
     * Paired with markFirstTimeEntered, which flips this flag for later calls.
     */
    boolean isFirstTimeEnter();

    Disposable shareToWeChat(AppWallCollection collection, AppWall appWall, Activity activity, AnalyticsTracker tracker);

    Disposable loadVotedStatus(List<AppWall> appWallList, RecyclerView.Adapter adapter);

    Observable<List<RelatedArticle>> loadRelatedArticles(long collectionId);

    void markFirstTimeEntered();

    Disposable shareToWeChatMoments(AppWallCollection collection, AppWall appWall, Activity activity, AnalyticsTracker tracker);

    Observable<ListResponse<Comment>> loadComments(long collectionId);

    Disposable shareByOther(AppWallCollection collection, AppWall appWall, Activity activity, AnalyticsTracker tracker);

    Observable<Empty> deleteCollection(long collectionId);
}
