/*
 * Builds explicit Intents and starts them from the given Context; the extra keys must match what
 * each target activity, service or dialog reads. Article openings funnel into openArticleIds,
 * which packs an id array, a start index and a source number. The list and ad entry points add
 * source detection and ad dispatch on top of it. Ad links go through handleDeepLink: its errors
 * are logged and toasted by showAdError, and its success triggers the ad's click report in
 * openArticleOrAd.
 */
package com.renmerel.appso.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.common.collect.Lists;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.inad.AdEntity;
import com.renmerel.appso.inad.AdLinkTarget;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.fragment.DownloadDialogFragment;
import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.module.appwall.ui.activity.AppWallCollectionActivity;
import com.renmerel.appso.module.appwall.ui.activity.AppWallListActivity;
import com.renmerel.appso.module.appwall.ui.activity.SubmitAppActivity;
import com.renmerel.appso.module.article.ui.activity.ArticleActivity;
import com.renmerel.appso.module.browser.ui.activity.BrowserActivity;
import com.renmerel.appso.module.column.ui.activity.ColumnDetailActivity;
import com.renmerel.appso.module.comment.ui.activity.CommentListActivity;
import com.renmerel.appso.service.VoteService;
import com.renmerel.appso.widget.imageviewer.ImageViewerActivity;

import java.util.ArrayList;
import java.util.List;

public class Navigator {
    /**
     * Arguments must be set before show. The fragment is added with no tag and returned so the
     * caller can keep a reference to it.
     */
    public static DialogFragment showDownloadDialog(ArrayList<Article.DownloadLink> downloadLinks,
                                                          long appId,
                                                          String appName,
                                                          android.support.v4.app.FragmentManager fragmentManager) {
        DownloadDialogFragment fragment = new DownloadDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("download_link_list", downloadLinks);
        args.putLong("app_id", appId);
        args.putString("key_app_name", appName);
        fragment.setArguments(args);
        fragment.show(fragmentManager, null);
        return fragment;
    }

    /**
     * Always sends vote_type appwall_collection_vote. voteAction and collectionId pass through
     * unchanged to VoteService.
     */
    public static void startVoteService(int voteAction, long collectionId, Context context) {
        Intent intent = new Intent(context, VoteService.class);
        intent.putExtra("vote_type", "appwall_collection_vote");
        intent.putExtra("vote_action", voteAction);
        intent.putExtra("vote_id", collectionId);
        context.startService(intent);
    }

    /**
     * Opens a one-element id array at index 0 with source 2 through openArticleIds.
     */
    public static void openArticle(int articleId, Context context) {
        openArticleIds(new int[]{articleId}, 0, 2, context);
    }

    /**
     * The comment list is opened with type collection, so collectionId is sent as the target
     * comment_id.
     */
    public static void openCommentList(long collectionId, int commentCount, Context context) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("comment_type", "collection");
        intent.putExtra("comment_id", collectionId);
        intent.putExtra("comment_count", commentCount);
        context.startActivity(intent);
    }

    public static void openColumnDetail(long columnId, String columnTitle, String columnContent, String
            imageUrl, Context context) {
        Intent intent = new Intent(context, ColumnDetailActivity.class);
        intent.putExtra("column_id", columnId);
        intent.putExtra("column_title", columnTitle);
        intent.putExtra("column_content", columnContent);
        intent.putExtra("image_url", imageUrl);
        context.startActivity(intent);
    }

    //动态跳转到指定ID的文章页
    public static void openArticleById(Context context, int articleId) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("article_from", 0);
        // Unlike openArticle, which sends source 2, this opening is marked with
        // article_from_for_ga 4.
        intent.putExtra("article_from_for_ga", 4);
        intent.putExtra("article_ids", new int[]{articleId});
        intent.putExtra("article_index", 0);
        context.startActivity(intent);
    }

    /**
     * The three collection openers differ only in app_wall_from: 1 here, 2 plus an item id in
     * openAppWallCollectionItem, and no such extra in openAppWallCollectionEntry.
     */
    public static void openAppWallCollection(Context context, long collectionId) {
        Intent intent = new Intent(context, AppWallCollectionActivity.class);
        intent.putExtra("app_wall_from", 1);
        intent.putExtra("app_wall_entry", 1);
        intent.putExtra("app_wall_id", collectionId);
        context.startActivity(intent);
    }

    public static void openAppWallCollectionItem(Context context, long collectionId, long appWallId) {
        Intent intent = new Intent(context, AppWallCollectionActivity.class);
        intent.putExtra("app_wall_entry", 1);
        intent.putExtra("app_wall_id", collectionId);
        intent.putExtra("app_wall_from", 2);
        intent.putExtra("app_wall_item_id", appWallId);
        context.startActivity(intent);
    }

    /**
     * The collection travels as an extra, so AppWallCollection has to be a type that putExtra
     * accepts, such as a Parcelable or Serializable.
     */
    public static void openAppWallList(AppWallCollection collection, int appWallsCount, Context context) {
        Intent appWallListIntent = new Intent(context, AppWallListActivity.class);
        appWallListIntent.putExtra("key_collection_model", collection);
        appWallListIntent.putExtra("key_collection_app_walls_count", appWallsCount);
        context.startActivity(appWallListIntent);
    }

    /**
     * Starts SubmitAppActivity in edit mode. collection and appWall must be non-null, because
     * their getters are read unconditionally. openSubmitAppNoMain sends the same extras plus
     * key_app_wall_to_main false.
     */
    public static void openSubmitApp(AppWallCollection collection, AppWall appWall, Context context) {
        Intent submitAppIntent = new Intent(context, SubmitAppActivity.class);
        submitAppIntent.setAction("com.renmerel.appso.edit_app_wall");
        submitAppIntent.putExtra("key_app_wall_collection_id", collection.getId());
        submitAppIntent.putExtra("key_app_wall_id", appWall.getId());
        submitAppIntent.putExtra("key_app_wall_content", appWall.getContent());
        submitAppIntent.putExtra("key_app_name", collection.getAppName());
        submitAppIntent.putExtra("key_app_icon_url", collection.getAppIcon());
        context.startActivity(submitAppIntent);
    }

    /**
     * A null article or context is ignored. An ad follows its link through handleDeepLink and
     * reports the click only when a screen was actually started. A normal article opens as a
     * one-item list at position 0, with its source taken from the context type.
     */
    public static void openArticleOrAd(Article article, Context context) {
        if (article == null || context == null) {
            return;
        }
        if (article.isAd()) {
            AdEntity ad = article.getAdEntity();
            AdLinkTarget deepLink = ad.link;
            if (deepLink == null) {
                showAdError("AD, but DeepLink is null", null, context);
                return;
            }
            boolean success = handleDeepLink(deepLink, context);
            if (success) {
                ad.sendClick();
            }
        } else {
            List<Article> articles = Lists.newArrayList(article);
            // The single article is wrapped in a list so it can reuse the source detection in
            // openArticlesWithSource.
            openArticlesWithSource(articles, 0, context);
        }
    }

    public static void openBrowser(String url, Context context) {
        openBrowserWithTitle(url, null, false, context);
    }

    /**
     * A null or empty url does nothing. The title extra is added only when non-empty, so the
     * browser gets no key_title rather than an empty one.
     */
    public static void openBrowserWithTitle(String url, String title, boolean backToMain, Context context) {
        if (!TextUtils.isEmpty(url)) {
            Assert.assertNonNull(context);
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("key_url", url);
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("key_title", title);
            }
            // backToMain only sets the action; the URL opens either way.
            if (backToMain) {
                intent.setAction("ACTION_BROWSER_BACK_TO_MAIN_PAGE");
            }
            context.startActivity(intent);
        }
    }

    /**
     * Each ad failure is both logged under appso.inad and shown to the user as a short toast with
     * the same message.
     */
    private static void showAdError(String message, Throwable e, Context context) {
        if (e != null) {
            AppLog.logError("appso.inad", message, e);
        } else {
            AppLog.logError("appso.inad", message);
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The start position is sent as key_image_index next to the URL list.
     */
    public static void openImageViewer(ArrayList<String> imageUrls, int index, Activity activity) {
        Intent intent = new Intent(activity, ImageViewerActivity.class);
        intent.putStringArrayListExtra("key_image_urls", imageUrls);
        intent.putExtra("key_image_index", index);
        activity.startActivity(intent);
    }

    /**
     * Ids are collected in list order and narrowed from long to int, so position points to the
     * same article in the id array. The Assert calls check that position lies between 0 and
     * size-1.
     */
    public static void openArticlesFrom(List<Article> articles, int position, int from, Context context) {
        Assert.assertNonNull(context);
        Assert.assertNonNull(articles);
        Assert.assertTrue(position >= 0 && position < articles.size());

        int[] articleIds = new int[articles.size()];
        for (int i = 0; i < articles.size(); i++) {
            articleIds[i] = (int) articles.get(i).getId();
        }
        openArticleIds(articleIds, position, from, context);
    }

    public static void openArticlesWithSource(List<Article> articles, int position, Context context) {
        // The source defaults to -1. It becomes 1 when called from MainActivity and 3 from
        // ColumnDetailActivity, so a plain application context yields -1.
        int from = -1;

        Assert.assertNonNull(context);

        if (context instanceof MainActivity) {
            from = 1;
        } else if (context instanceof ColumnDetailActivity) {
            from = 3;
        }

        openArticlesFrom(articles, position, from, context);
    }

    /**
     * article_from is always 0 here. The caller's source number travels separately as
     * article_from_for_ga, next to the ids and the start index.
     */
    public static void openArticleIds(int[] articleIds, int position, int from, Context context) {
        Assert.assertNonNull(context);
        Assert.assertNonNull(articleIds);
        Assert.assertTrue(position >= 0 && position < articleIds.length);

        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("article_from", 0);
        intent.putExtra("article_ids", articleIds);
        intent.putExtra("article_index", position);
        intent.putExtra("article_from_for_ga", from);
        context.startActivity(intent);
    }

    /**
     * Returns true only when a screen was started. A null link or context returns false silently.
     * An empty id, unknown source, unparsable article id or unknown type shows an ad error and
     * returns false.
     */
    public static boolean handleDeepLink(AdLinkTarget link, Context context) {
        if (link == null || context == null) {
            return false;
        }
        if (TextUtils.isEmpty(link.id)) {
            showAdError("DeepLink.data can not be empty", null, context);
            return false;
        }
        switch (link.type) {
            // browser link, opened inside the app or in the system browser
            case 0: {
                // The source must be exactly internal or external. Any other value, null included,
                // is rejected.
                if (TextUtils.equals(link.source, "internal")) {
                    openBrowser(link.id, context);
                } else if (TextUtils.equals(link.source, "external")) {
                    openInSystemBrowser(link.id, context);
                } else {
                    showAdError(String.format("invaild DeepLink.target : %s", link.source), null, context);
                    return false;
                }
                break;
            }
            // article id
            case 1: {
                int articleId;
                try {
                    // Integer.valueOf("123") gives 123. Input like "12a", or a value beyond int
                    // range, throws NumberFormatException and is reported.
                    articleId = Integer.valueOf(link.id);
                } catch (NumberFormatException e) {
                    showAdError(String.format("DeepLink.data %s is not a vaild number", link.id), e, context);
                    return false;
                }
                Navigator.openArticle(articleId, context);
                break;
            }
            // Type 2 always uses the in-app browser and ignores source.
            case 2: {
                Navigator.openBrowser(link.id, context);
                break;
            }
            default: {
                showAdError(String.format("invaild DeepLink.type : %s", link.type), null, context);
                return false;
            }
        }
        return true;
    }

    /**
     * Feed openings send article_from 2 and set no article_from_for_ga, unlike openArticleIds.
     */
    public static void openArticleFromFeed(Context context, int identifier) {
        Intent articleIntent = new Intent(context, ArticleActivity.class);
        articleIntent.putExtra("article_from", 2);
        articleIntent.putExtra("article_ids", new int[]{identifier});
        articleIntent.putExtra("article_index", 0);
        context.startActivity(articleIntent);
    }

    public static void openAppWallCollectionEntry(Context context, long collectionId) {
        Intent intent = new Intent(context, AppWallCollectionActivity.class);
        intent.putExtra("app_wall_entry", 1);
        intent.putExtra("app_wall_id", collectionId);
        context.startActivity(intent);
    }

    public static void openSubmitAppNoMain(AppWallCollection collection, AppWall appWall, Context context) {
        Intent submitAppIntent = new Intent(context, SubmitAppActivity.class);
        submitAppIntent.setAction("com.renmerel.appso.edit_app_wall");
        submitAppIntent.putExtra("key_app_wall_collection_id", collection.getId());
        submitAppIntent.putExtra("key_app_wall_id", appWall.getId());
        submitAppIntent.putExtra("key_app_wall_content", appWall.getContent());
        submitAppIntent.putExtra("key_app_name", collection.getAppName());
        submitAppIntent.putExtra("key_app_icon_url", collection.getAppIcon());
        submitAppIntent.putExtra("key_app_wall_to_main", false);
        context.startActivity(submitAppIntent);
    }

    /**
     * First targets the stock browser component explicitly. If starting it throws, as when that
     * package is absent, the error is logged and a plain ACTION_VIEW intent lets the system pick a
     * handler.
     */
    public static void openInSystemBrowser(String url, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.logError("appso.common", "can not find com.android.browser.BrowserActivity");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }
}
