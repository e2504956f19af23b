/*
 * Implements the app wall presenter with Retrofit calls wrapped in RxJava observables. Loading
 * methods return cold observables whose blocking execute() runs on whatever thread subscribes, so
 * callers pick the scheduler. Methods returning Disposable subscribe themselves, run their work on
 * the io scheduler and return the subscription, or null when there is nothing to load. The two
 * list loaders share joinIds to build a comma-separated id query, then write results back onto the
 * same AppWall objects before refreshing the adapter. Share methods first record the share on the
 * server and send an analytics event, then build the payload for the chosen target.
 */
package com.renmerel.appso.module.appwall.presenter.impl;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.renmerel.appso.R;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.EmptyCallback;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.util.Navigator;
import com.renmerel.appso.util.ShareImageUtil;
import com.renmerel.appso.util.AppPreferences;
import com.renmerel.appso.util.WechatApiFactory;
import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.model.AppWallVoteMeta;
import com.renmerel.appso.model.AppWallVotedMeta;
import com.renmerel.appso.model.CollectionVotedMeta;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.model.Empty;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.model.RelatedArticle;
import com.renmerel.appso.module.analytics.AnalyticsTracker;
import com.renmerel.appso.module.profile.contract.ProfileContract;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.module.appwall.presenter.AppWallPresenter;
import com.renmerel.appso.service.VoteService;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.List;
import java.util.UUID;

import retrofit2.Response;

/**
 * Each method runs its network call inside a lambda. An exception goes to e.onError(ex) in place of
 * e.onComplete(). A failed or empty response skips e.onNext but still reaches e.onComplete().
 */
public class AppWallPresenterImpl implements AppWallPresenter {

    private final String tag = AppWallPresenter.class.getSimpleName();
    /**
     * Retrofit service created once in the constructor and used by every network call below.
     */
    private ApiService apiService;
    /**
     * WeChat API handle, used only by the two WeChat share methods to send requests.
     */
    private IWXAPI wxApi;
    /**
     * Supplies the login check in loadVotedStatus and the 401 handling after the voted-status and
     * delete calls.
     */
    private ProfileContract loginManager;

    /**
     * Builds its collaborators eagerly, so each presenter instance owns its own service, WeChat
     * handle and ProfilePresenter.
     */
    public AppWallPresenterImpl(Context context) {
        apiService = NetworkClient.createService(ApiService.class);
        wxApi      = WechatApiFactory.createApi(context);
        loginManager = new ProfilePresenter();
    }

    /**
     * Joins the ids of AppWall elements, or of each AppWallCollection's recommended app wall, into
     * one comma-separated string; app walls with ids 3 and 7 give 3,7.
     */
    private static <T> String joinIds(List<T> list) {
        // A null or empty list yields null rather than an empty string, which callers treat the
        // same way through TextUtils.isEmpty.
        if (list != null && list.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                T target = list.get(i);
                AppWall appWall;

                if (target instanceof AppWall) {
                    appWall = (AppWall) target;
                } else if (target instanceof AppWallCollection) {
                    appWall = ((AppWallCollection) target).getRecommendedAppWall();
                } else {
                    // Stops at the first element of any other type and returns what was appended
                    // before it, including the comma written after the previous id.
                    break;
                }
                builder.append(appWall.getId());

                // The comma follows every index but the last, so a loop that runs to the end
                // leaves no trailing separator.
                if (i < list.size() - 1) {
                    builder.append(",");
                }
            }

            return builder.toString();
        }

        return null;
    }

    /**
     * Fetches vote counts for the listed app walls off the main thread and writes them onto the
     * matching AppWall objects; returns null without a request when no id could be joined.
     */
    @Override
    public Disposable loadVoteCounts(final List<AppWall> list, final RecyclerView.Adapter adapter) {
        String ids = joinIds(list);
        if (TextUtils.isEmpty(ids)) {
            return null;
        }

        return Observable
                .create((ObservableOnSubscribe<Object>) e -> {
                    try {
                        Response<ListResponse<AppWallVoteMeta>> response =
                                apiService.getAppWallVotes(ids).execute();
                        if (response != null && response.isSuccessful() && response.body() != null) {
                            final List<AppWallVoteMeta> voteMetaList = response.body().getData();
                            // A missing or empty data list emits nothing, so the consumer below
                            // only ever receives a non-empty list and the adapter is not
                            // refreshed.
                            if (voteMetaList != null && voteMetaList.size() > 0) {
                                e.onNext(voteMetaList);
                            }
                        }

                        e.onComplete();

                    } catch (Exception ex) {
                        e.onError(ex);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) o -> {
                    // Runs on the main thread; the only item emitted upstream is the vote meta
                    // list, hence the cast.
                    List<AppWallVoteMeta> voteMetaList = (List<AppWallVoteMeta>) o;

                    // Each returned meta sets the count on the first AppWall with the same id; app
                    // walls missing from the response keep their old count, and metas with no
                    // matching app wall are ignored.
                    for (AppWallVoteMeta voteMeta : voteMetaList) {
                        for (AppWall appWall : list) {
                            if (appWall.getId() == voteMeta.getId()) {
                                appWall.setVoteCount(voteMeta.getCount());
                                break;
                            }
                        }
                    }

                    // One full refresh after all counts are set, rather than one per item.
                    adapter.notifyDataSetChanged();
                }, throwable -> {
                    // A failed request leaves the counts as they are.
                });
    }

    /**
     * No scheduler is set, so the blocking execute() runs on the subscribing thread; the caller
     * has to subscribe off the main thread, where Android rejects network access.
     */
    @Override
    public Observable<AppWallCollection> loadCollection(long collectionId) {
        return Observable.create((ObservableOnSubscribe<AppWallCollection>) e -> {
            try {
                Response<AppWallCollection> response = apiService.getCollection(collectionId).execute();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    e.onNext(response.body());
                }

                e.onComplete();

            } catch (Exception ex) {
                e.onError(ex);
            }
        });
    }

    /**
     * Passes pageNum to the API unchanged and follows the same threading rule as loadCollection.
     */
    @Override
    public Observable<ListResponse<AppWall>> loadAppWalls(long collectionId, int pageNum) {
        return Observable.create((ObservableOnSubscribe<ListResponse<AppWall>>) e -> {
            try {
                Response<ListResponse<AppWall>> response = apiService.getAppWalls(collectionId, pageNum)
                                                                     .execute();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    e.onNext(response.body());
                }

                e.onComplete();

            } catch (Exception ex) {
                e.onError(ex);
            }
        });
    }

    /**
     * Fire-and-forget request that counts a share of this app wall; enqueue returns at once and
     * the result goes to an EmptyCallback.
     */
    private void recordShareEvent(long appWallId) {
        apiService.shareAppWall(new Empty(), appWallId)
                .enqueue(new EmptyCallback<>());
    }

    /**
     * The share record and the analytics event happen as soon as this method is called, whether or
     * not the returned observable is ever subscribed; the message itself is built only on
     * subscription.
     */
    @Override
    public Observable<WeiboMultiMessage> shareToWeibo(AppWallCollection collection, AppWall appWall, Activity activity, AnalyticsTracker tracker) {
        recordShareEvent(appWall.getId());
        tracker.sendEventWithLabel("tabbar", "AppWall_share", "weibo");

        return Observable.create((ObservableOnSubscribe<WeiboMultiMessage>) e -> {
            try {
                TextObject textObject = new TextObject();
                // The text is the app name, a full-width comma, the app wall content, the sharing
                // download link and a fixed string resource, with spaces between the last three.
                textObject.text = collection.getAppName() + "，"
                        + appWall.getContent() +  " "
                        + collection.getDownloadLinkForSharing() + " "
                        + activity.getResources().getString(R.string.share_weibo_text);

                ImageObject imageObject = new ImageObject();
                // Image creation sits inside the try, so a failure there reaches onError rather
                // than throwing to the caller.
                imageObject.setImageObject(ShareImageUtil.createShareImage(activity, collection, appWall, false));

                WeiboMultiMessage multiMessage = new WeiboMultiMessage();
                multiMessage.textObject  = textObject;
                multiMessage.imageObject = imageObject;

                e.onNext(multiMessage);
                e.onComplete();

            } catch (Exception ex) {
                e.onError(ex);
            }
        });
    }

    /**
     * Takes its ids as a String sent unchanged to getVotedCollections, unlike the long ids of the
     * other loaders.
     */
    @Override
    public Observable<ListResponse<CollectionVotedMeta>> loadCollectionVotes(String ids) {
        return Observable.create((ObservableOnSubscribe<ListResponse<CollectionVotedMeta>>) e -> {
            try {
                Response<ListResponse<CollectionVotedMeta>> response = apiService.getVotedCollections(ids)
                                                                                 .execute();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    ListResponse<CollectionVotedMeta> body = response.body();
                    e.onNext(body);
                }

                e.onComplete();

            } catch (Exception ex) {
                e.onError(ex);
            }
        });
    }

    /**
     * Asks Navigator to start the vote service with action 0 when the collection is already voted
     * and 1 when not, then logs an analytics event; it does not go through startVoteService below.
     */
    @Override
    public void toggleCollection(long collectionId, boolean isVoted, Context context, AnalyticsTracker tracker) {
        Navigator.startVoteService(isVoted ? 0 : 1, collectionId, context);
        tracker.sendEventWithLabel("tabbar", "AppWall_collection", "AppWallCollection");
    }

    @Override
    public void startVoteService(boolean isVoted, long collectionId, Context context) {
        Intent service = new Intent(context, VoteService.class);
        service.putExtra("vote_type", "appwall_vote");
        // vote_action is 0 when isVoted is true and 1 when false, the same mapping
        // toggleCollection uses.
        service.putExtra("vote_action", isVoted ? 0 : 1);
        service.putExtra("vote_id", collectionId);
        context.startService(service);
    }

    @Override
    public boolean isFirstTimeEnter() {
        // Defaults to true when the key was never written, so only markFirstTimeEntered, which
        // stores false under the same key, turns it off.
        return AppPreferences.getInstance()
                .get("is_first_time_enter_all_app_wall", true);
    }

    /**
     * Records the share and analytics event immediately, then renders the share image and sends it
     * to a WeChat chat.
     */
    @Override
    public Disposable shareToWeChat(AppWallCollection collection, AppWall appWall, Activity activity, AnalyticsTracker tracker) {
        recordShareEvent(appWall.getId());
        tracker.sendEventWithLabel("tabbar", "AppWall_share", "wx");

        return Observable.create((ObservableOnSubscribe<Object>) e -> {
            try {
                // With no observeOn in this chain, both image creation and sendReq run on an io
                // thread.
                Bitmap bitmap = ShareImageUtil.createShareImage(activity, collection, appWall, true);
                e.onNext(bitmap);
                e.onComplete();

            } catch (Exception ex) {
                e.onError(ex);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((Consumer<Object>) o -> {
                    // Init a WXImageObject and WXMediaMessage using the filled Bitmap
                    WXImageObject imgObj = new WXImageObject((Bitmap) o);

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;

                    // Construct a Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // A fresh random UUID gives each send its own transaction id.
                    req.transaction = UUID.randomUUID().toString();
                    req.message     = msg;
                    // WXSceneSession targets a single chat; shareToWeChatMoments differs only in
                    // using WXSceneTimeline.
                    req.scene       = SendMessageToWX.Req.WXSceneSession;

                    // Invoke the api to send the Req
                    wxApi.sendReq(req);
                }, throwable -> { });
    }

    /**
     * Fetches whether the current user voted on each listed app wall and writes the flags back;
     * returns null without a request when logged out or when no id could be joined.
     */
    @Override
    public Disposable loadVotedStatus(final List<AppWall> list, final RecyclerView.Adapter adapter) {
        if (!loginManager.isLoggedIn()) {
            return null;
        }
        String ids = joinIds(list);

        if (TextUtils.isEmpty(ids)) {
            return null;
        }

        return Observable
                .create((ObservableOnSubscribe<Object>) e -> {
                    try {
                        Response<ListResponse<AppWallVotedMeta>> response =
                                apiService.getVotedAppWalls(ids).execute();

                        if (response.isSuccessful() && response.body() != null) {
                            final List<AppWallVotedMeta> metaList = response.body().getData();
                            if (metaList != null && metaList.size() > 0) {
                                e.onNext(metaList);
                            }

                        } else if (response.code() == 401) {
                            // A 401 calls the login manager's handler from the io thread and still
                            // completes normally, so the subscriber sees neither an item nor an
                            // error.
                            loginManager.handleUnauthorized();
                        }

                        e.onComplete();

                    } catch (Exception ex) {
                        e.onError(ex);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) o -> {
                    List<AppWallVotedMeta> metaList = (List<AppWallVotedMeta>) o;

                    // Same first-match-by-id write-back as loadVoteCounts, setting the voted flag
                    // instead of the count.
                    for (AppWallVotedMeta voteMeta : metaList) {
                        for (AppWall appWall : list) {
                            if (appWall.getId() == voteMeta.getId()) {
                                appWall.setVoted(voteMeta.isVoted());
                                break;
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                }, throwable -> {
                    // A failed request leaves the voted flags as they are.
                });
    }

    /**
     * Unwraps the list from the response so subscribers get the articles themselves; a null data
     * list emits nothing, while an empty list is still emitted.
     */
    @Override
    public Observable<List<RelatedArticle>> loadRelatedArticles(long collectionId) {
        return Observable.create((ObservableOnSubscribe<List<RelatedArticle>>) e -> {
            try {
                Response<ListResponse<RelatedArticle>> response = apiService.getRelatedArticles(collectionId)
                                                                            .execute();

                if (response != null && response.isSuccessful() && response.body() != null
                        && response.body().getData() != null) {
                    e.onNext(response.body().getData());
                }

                e.onComplete();

            } catch (Exception ex) {
                e.onError(ex);
            }
        });
    }

    /**
     * Stores false under the key isFirstTimeEnter reads, so later calls there return false.
     */
    @Override
    public void markFirstTimeEntered() {
        AppPreferences.getInstance().put("is_first_time_enter_all_app_wall", false);
    }

    /**
     * Same flow as shareToWeChat, including the immediate share record and the sending on an io
     * thread, but aimed at the Moments timeline.
     */
    @Override
    public Disposable shareToWeChatMoments(AppWallCollection collection, AppWall appWall, Activity activity, AnalyticsTracker tracker) {
        recordShareEvent(appWall.getId());
        tracker.sendEventWithLabel("tabbar", "AppWall_share", "wx_pyq");

        return Observable
                .create((ObservableOnSubscribe<Object>) e -> {
                    try {
                        Bitmap bitmap = ShareImageUtil.createShareImage(activity, collection, appWall, true);
                        e.onNext(bitmap);
                        e.onComplete();

                    } catch (Exception ex) {
                        e.onError(ex);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((Consumer<Object>) o -> {
                    // Init a WXImageObject and WXMediaMessage using the filled Bitmap
                    WXImageObject imgObj = new WXImageObject((Bitmap) o);

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;

                    // Construct a Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = UUID.randomUUID().toString();
                    req.message     = msg;
                    req.scene       = SendMessageToWX.Req.WXSceneTimeline;

                    // Invoke the api to send the Req
                    wxApi.sendReq(req);
                }, throwable -> { });
    }

    /**
     * Requests comments through a full URL instead of a path parameter.
     */
    @Override
    public Observable<ListResponse<Comment>> loadComments(long collectionId) {

        return Observable.create((ObservableOnSubscribe<ListResponse<Comment>>) e -> {
            try {
                // The collection id is written in decimal as its own path segment, so collection
                // 42 gives a segment of 42 just before the comment segment.
                String url = "https://sso.service.example/api/v5/appso/collection/" + String.valueOf(collectionId) + "/comment/?platform=android";

                Response<ListResponse<Comment>> response = apiService.getComments(url)
                                                                     .execute();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    e.onNext(response.body());
                }

                e.onComplete();

            } catch (Exception ex) {
                e.onError(ex);
            }
        });
    }

    /**
     * Records the share, then opens the system share sheet with the download link as plain text.
     */
    @Override
    public Disposable shareByOther(AppWallCollection collection, AppWall appWall, Activity activity,
                                   AnalyticsTracker tracker) {
        recordShareEvent(appWall.getId());
        tracker.sendEventWithLabel("tabbar", "AppWall_share", "other");

        return Observable
                .create((ObservableOnSubscribe<Object>) e -> {
                    try {
                        // An empty link is dropped by the filter below, while a null one makes
                        // RxJava 2's onNext signal an error that ends in the empty handler; either
                        // way no intent is started.
                        e.onNext(collection.getDownloadLinkForSharing());
                        e.onComplete();

                    } catch (Exception ex) {
                        e.onError(ex);
                    }
                })
                .filter((Predicate<Object>) o -> !TextUtils.isEmpty((String) o))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((Consumer<Object>) s -> {
                    // With no observeOn in this chain, the share activity is started from an io
                    // thread.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, (String) s);
                    activity.startActivity(shareIntent);
                }, throwable -> { });
    }

    /**
     * Deletes through deleteAppWall with the collection id; success emits a new Empty rather than
     * the response body.
     */
    @Override
    public Observable<Empty> deleteCollection(long collectionId) {
        return Observable.create((ObservableOnSubscribe<Empty>) e -> {
            try {
                Response<Empty> response = apiService.deleteAppWall(collectionId).execute();
                if (response.isSuccessful()) {
                    e.onNext(new Empty());

                } else if (response.code() == 401) {
                    // A 401 goes to the login manager, and every non-success response, 401 or not,
                    // completes with no item.
                    loginManager.handleUnauthorized();
                }

                e.onComplete();

            } catch (Exception ex) {
                e.onError(ex);
            }
        });
    }
}
