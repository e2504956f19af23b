/*
 * Loads vote counts and, for a logged-in user, that user's voted flags for a set of app walls,
 * then writes them back onto the models. bindVotes joins the list's wall ids into a comma string.
 * requestVotes sends one or two asynchronous requests with that string and passes each successful
 * response to a VoteCallback. The adapter overload supplies a callback that updates each
 * collection's recommended wall and refreshes the RecyclerView. The two responses arrive
 * independently and in either order, so the adapter may be refreshed twice.
 */
package com.renmerel.appso.util;

import io.reactivex.Observable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.model.AppWallVoteMeta;
import com.renmerel.appso.model.AppWallVotedMeta;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.AppsoCallback;

import java.util.List;

public class AppWallVoteHelper {

    /**
     * Joins ids with commas, e.g. ids 3, 7, 9 give "3,7,9". AppWallCollection items contribute
     * their recommended wall's id; one without a recommended wall is skipped. Null or empty lists
     * give null.
     */
    private static  <T> String joinWallIds(List<T> wallOrList) {
        if (wallOrList != null && wallOrList.size() > 0) {
            StringBuilder wallIdBuilder = new StringBuilder();
            for (int i = 0; i < wallOrList.size(); i++) {
                AppWall appWall;
                Object o = wallOrList.get(i);
                if (o instanceof AppWall) {
                    appWall = (AppWall) o;
                } else if (o instanceof AppWallCollection) {
                    appWall = ((AppWallCollection) o).getRecommendedAppWall();
                } else {
                    // An element that is neither type ends the loop, keeping only the ids gathered
                    // before it.
                    break;
                }
                if (appWall == null) {
                    continue;
                }
                if (wallIdBuilder.length() > 0) {
                    wallIdBuilder.append(",");
                }
                wallIdBuilder.append(appWall.getId());
            }
            // If every element was skipped, this is "", and requestVotes then sends nothing.
            return wallIdBuilder.toString();
        }
        return null;
    }

    public static void requestVotes(Context context, ApiService apiService,
                                    String wallIds, VoteCallback callback) {
        // A null or empty id string sends no request, so neither callback method is called.
        if (TextUtils.isEmpty(wallIds)) {
            return;
        }

        apiService.getAppWallVotes(wallIds)
                .enqueue(new AppsoCallback<ListResponse<AppWallVoteMeta>>(context, false) {
                    @Override
                    public void onSuccess(ListResponse<AppWallVoteMeta> response) {
                        super.onSuccess(response);
                        // A null callback still sends the request, but its result is discarded.
                        if (callback != null) {
                            callback.onVoteCounts(response.getData());
                        }
                    }
                });

        // Login is checked at call time; when logged out, onVotedStates is never called.
        if (UserSession.isLoggedIn()) {
            apiService.getVotedAppWalls(wallIds)
                    .enqueue(new AppsoCallback<ListResponse<AppWallVotedMeta>>(context, false) {
                        @Override
                        public void onSuccess(ListResponse<AppWallVotedMeta> response) {
                            super.onSuccess(response);
                            if (callback != null) {
                                callback.onVotedStates(response.getData());
                            }
                        }
                    });
        }
    }

    /**
     * The lambdas match vote data to each collection's recommended wall by id, setting count and
     * voted flag, then call notifyDataSetChanged() on the adapter.
     */
    public static void bindVotes(Context context, ApiService apiService,
                                 final List<AppWallCollection> wallOrList,
                                 final RecyclerView.Adapter adapter) {
        bindVotes(context, apiService, wallOrList, new VoteCallback() {
            @Override
            public void onVoteCounts(final List<AppWallVoteMeta> voteMetaList) {

                // A null count list leaves the models alone and skips the refresh.
                if (voteMetaList != null) {
                    // flatMap drops collections that have no recommended wall. Every vote entry
                    // whose id equals the wall's id sets its count, so with duplicate ids the last
                    // entry wins. Without schedulers these observables run synchronously, so all
                    // counts are set before the refresh below.
                    Observable.<AppWallCollection>fromIterable(wallOrList)
                            .flatMap(c -> c.getRecommendedAppWall() == null ? Observable.<AppWall>empty() : Observable.just(c.getRecommendedAppWall()))
                            .subscribe(wall -> {
                                Observable.fromIterable(voteMetaList)
                                        .filter(voteMeta -> wall.getId() == voteMeta.getId())
                                        .map(AppWallVoteMeta::getCount)
                                        .subscribe(wall::setVoteCount);
                            });
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onVotedStates(final List<AppWallVotedMeta> votedMetaList) {
                if (votedMetaList != null) {
                    Observable.<AppWallCollection>fromIterable(wallOrList)
                            .flatMap(c -> c.getRecommendedAppWall() == null ? Observable.<AppWall>empty() : Observable.just(c.getRecommendedAppWall()))
                            .subscribe(wall -> {
                                Observable.fromIterable(votedMetaList)
                                        .filter(votedMeta -> wall.getId() == votedMeta.getId())
                                        .map(AppWallVotedMeta::isVoted)
                                        .subscribe(wall::setVoted);
                            });
                }

                // Unlike onVoteCounts, this refresh runs even when the list is null.
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Accepts lists of AppWall or AppWallCollection, since joinWallIds reads ids from either.
     */
    public static <T> void bindVotes(Context context,
                                     ApiService apiService,
                                     List<T> wallOrList,
                                     VoteCallback callback) {
        requestVotes(context, apiService, joinWallIds(wallOrList), callback);
    }

    /**
     * Each method receives the data of its own request, and only when that request succeeds.
     */
    public interface VoteCallback {
        void onVoteCounts(List<AppWallVoteMeta> voteMetaList);

        void onVotedStates(List<AppWallVotedMeta> votedMetaList);
    }

}
