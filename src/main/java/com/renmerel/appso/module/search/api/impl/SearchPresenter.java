/*
 * Implements the search API on top of BmobAppQuery, whose query(keyword, page, kind) returns JSON
 * with a "hits" array; results of kind 0 are parsed as articles, 1 as apps and 2 as columns. Each
 * search method wraps that synchronous call in Observable.create, maps the hits into
 * SearchResultItem objects with Gson and a small Consumer helper, then completes, or reports query
 * and parse failures through onError. search concatenates capped article, app and column streams.
 * searchWithParams pages through app hits and writes the next page back into the caller's map, so
 * the same map can be passed again to continue paging.
 */
package com.renmerel.appso.module.search.api.impl;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Predicate;

import android.text.TextUtils;
import android.util.Log;

import com.algolia.search.saas.AlgoliaException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.model.AppWallSearchModel;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.model.SearchResultItem;
import com.renmerel.appso.module.search.api.SearchApi;
import com.renmerel.appso.module.search.column.SearchColumnResult;
import com.renmerel.appso.network.BmobAppQuery;
import com.renmerel.appso.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPresenter implements SearchApi {

    private final String tag = "SearchPresenter";
    /**
     * Every query result is read through this key; a result without it makes getString throw
     * JSONException.
     */
    private final String hitsKey = "hits";
    private Gson gson = new Gson();

    /**
     * The streams are concatenated, so apps are queried only after the article stream completes
     * and columns only after the apps; an error in one stage ends the whole stream.
     */
    @Override
    public Observable<SearchResultItem> search(String keyword) {
        Map<String, Object> params = new HashMap<>();
        params.put("query", keyword);
        params.put("page", 0);
        // With min 4, searchWithParams keeps paging until it holds at least 5 new app items or
        // pages run out, then take(4) keeps the first 4. The page it writes back into params is
        // never read here.
        params.put("min", 4);

        // up to 4 articles, then up to 4 apps, then up to 4 columns
        return searchArticles(keyword, 0)
                .take(4L)
                .concatWith(searchWithParams(params).take(4L))
                .concatWith(searchColumns(keyword, 0).take(4L));
    }

    @Override
    public Observable<SearchResultItem> searchArticles(String keyword, int page) {
        // The lambda runs on every subscription, so each subscriber triggers its own query.
        return Observable.create((ObservableOnSubscribe<SearchResultItem>) emitter -> {
            try {
                JSONObject result = BmobAppQuery.getInstance()
                        .query(keyword, page, 0);
                // A null result or an empty "hits" yields no items. A missing "hits" key makes
                // getString throw JSONException, which goes to emitter.onError.
                if (result != null && !TextUtils.isEmpty(result.getString(hitsKey))) {
                    // Gson turns the hits array into Article objects; malformed JSON throws
                    // JsonSyntaxException and ends in onError.
                    Collection<Article> articles = gson.fromJson(result.getString(hitsKey), new TypeToken<Collection<Article>>() {
                    }.getType());
                    if (articles != null && articles.size() > 0) {
                        // This inner subscription runs synchronously, so every item reaches the
                        // emitter before onComplete below.
                        Observable.fromIterable(articles)
                                .flatMap(article -> {
                                    try {
                                        // objectId must parse as a long. An article whose objectId
                                        // does not parse is logged and skipped (an empty
                                        // Observable in place of an item).
                                        article.setId(Long.parseLong(article.getObjectId()));
                                    } catch (NumberFormatException e) {
                                        AppLog.logError(tag, e.getMessage(), e);
                                        return Observable.empty();
                                    }

                                    SearchResultItem resultItem = new SearchResultItem();
                                    // The item id is the objectId just parsed, so objectId "123"
                                    // becomes id 123; type 0 marks an article, against 1 for apps
                                    // and 2 for columns.
                                    resultItem.setId(article.getId());
                                    resultItem.setType(0);
                                    resultItem.setTitle(article.getTitle());
                                    resultItem.setSubTitle(article.getAuthorName());
                                    resultItem.setUrl(article.getCoverImageUrl());
                                    resultItem.setArticle(article);
                                    return Observable.just(resultItem);
                                })
                                .filter((Predicate<SearchResultItem>) ObjectUtils::isNotNull)
                                .subscribe(ArticleEmitterConsumer.create(emitter));
                    }
                }

                // onComplete is called whether or not any hits were found. Only BmobAppQuery, JSON or Gson
                // failures go to emitter.onError instead.
                emitter.onComplete();
            } catch (AlgoliaException throwable) {
                emitter.onError(throwable);
            } catch (JSONException | JsonSyntaxException throwable) {
                emitter.onError(throwable);
            }
        });
    }

    @Override
    public Observable<SearchResultItem> searchWithParams(Map<String, Object> params) {
        return Observable.create((ObservableOnSubscribe<SearchResultItem>) emitter -> {
            try {
                String keyword = (String) params.get("query");
                Integer page = params.get("page") == null ? 0 : (Integer) params.get("page");
                Integer min = params.get("min") == null ? 0 : (Integer) params.get("min");
                // origin lists items the caller already has; contains relies on
                // SearchResultItem.equals to spot them.
                List<SearchResultItem> origin = params.get("origin") == null ? new ArrayList<>(0) : (List) params.get("origin");
                List<SearchResultItem> result = new ArrayList<>();
                if (!TextUtils.isEmpty(keyword)) {
                    // fetch pages until enough new items are collected or a page comes back empty
                    while (result.size() <= min) {
                        List<SearchResultItem> list = fetchHits(keyword, page);
                        if (list.size() == 0) {
                            break;
                        }

                        // Items already in origin or collected from an earlier page are dropped,
                        // so a page of repeats still advances page but adds nothing.
                        Observable.fromIterable(list)
                                .filter((Predicate<SearchResultItem>) item -> !origin.contains(item) && !result.contains(item))
                                .subscribe(ResultListAdder.create(result));

                        page++;
                    }
                }

                // Stores the next unread page in the caller's map, which therefore must be
                // mutable; passing the same map again resumes from that page.
                params.put("page", new Integer(page));
                // Items are emitted only after all paging ends, never page by page.
                Observable.fromIterable(result).subscribe(ListEmitterConsumer.create(emitter));
                emitter.onComplete();
            } catch (AlgoliaException throwable) {
                emitter.onError(throwable);
            } catch (JSONException | JsonSyntaxException throwable) {
                emitter.onError(throwable);
            }
        });
    }

    @Override
    public Observable<SearchResultItem> searchColumns(String keyword, int page) {
        return Observable.create((ObservableOnSubscribe<SearchResultItem>) emitter -> {
            // Declared before the try so the JSON catch blocks can log the raw hits text; it is
            // still null if the query or getString threw.
            String hits = null;
            try {
                JSONObject result = BmobAppQuery
                        .getInstance()
                        .query(keyword, page, 2);
                hits = null;
                hits = result == null ? null : result.getString(hitsKey);
                if (result != null && !TextUtils.isEmpty(hits)) {
                    Collection<SearchColumnResult> columnResults = gson.fromJson(hits, new TypeToken<Collection<SearchColumnResult>>() {
                    }.getType());
                    if (columnResults != null && columnResults.size() > 0) {
                        Observable.fromIterable(columnResults)
                                .map(columnResult -> {
                                    Log.d(tag, columnResult.toString());
                                    SearchResultItem resultItem = new SearchResultItem();
                                    // A missing id becomes 0 and a missing cover image a null url;
                                    // for example {"id":7,"title":"T"} yields id 7, type 2, title
                                    // T, url null. Columns fill content rather than subtitle.
                                    resultItem.setId(columnResult.id == null ? 0L : columnResult.id.longValue());
                                    resultItem.setType(2);
                                    resultItem.setTitle(columnResult.title);
                                    resultItem.setContent(columnResult.content);
                                    resultItem.setUrl(columnResult.coverImage != null ? columnResult.coverImage.image : null);
                                    return resultItem;
                                })
                                .filter((Predicate<SearchResultItem>) ObjectUtils::isNotNull)
                                .subscribe(ColumnEmitterConsumer.create(emitter));
                    }
                }

                // Completes even when there are no hits; only query and parse errors reach
                // onError, with parse errors also logged.
                emitter.onComplete();
            } catch (AlgoliaException throwable) {
                emitter.onError(throwable);
            } catch (JSONException throwable) {
                AppLog.logError(tag, String.format("json 解析错误，%s", hits), throwable);
                emitter.onError(throwable);
            } catch (JsonSyntaxException throwable) {
                AppLog.logError(tag, String.format("json 解析错误，%s", hits), throwable);
                emitter.onError(throwable);
            }
        });
    }

    /**
     * Fetches one page of app hits (query kind 1) and maps each AppWallSearchModel to a type 1
     * item with the collection id as id, the app wall id kept alongside, and the icon as url.
     */
    private List<SearchResultItem> fetchHits(String keyword, int page) throws AlgoliaException, JSONException, JsonSyntaxException {
        List<SearchResultItem> list = new ArrayList<>();
        // Exceptions from the query or from parsing propagate to searchWithParams, which passes
        // them to onError.
        JSONObject result = BmobAppQuery.getInstance().query(keyword, page, 1);
        // A null result, an empty hits string or a null or empty model collection leave the list
        // empty, which searchWithParams reads as the last page.
        if (result != null && !TextUtils.isEmpty(result.getString(hitsKey))) {
            Collection<AppWallSearchModel> models = gson.fromJson(result.getString(hitsKey), new TypeToken<Collection<AppWallSearchModel>>() {
            }.getType());
            if (models != null) {
                // distinct drops repeats within this one page, judged by SearchResultItem equals
                // and hashCode; repeats across pages are filtered by the caller.
                Observable.fromIterable(models)
                        .map(model -> {
                            SearchResultItem resultItem = new SearchResultItem();
                            resultItem.setId(model.getCollectionId());
                            resultItem.setAppWallId(model.getAppWallId());
                            resultItem.setType(1);
                            resultItem.setTitle(model.getAppName());
                            resultItem.setSubTitle(model.getContent());
                            resultItem.setUrl(model.getAppIcon());
                            return resultItem;
                        })
                        .distinct()
                        .subscribe(CollectionAdder.create(list));
            }
        }
        return list;
    }
}
