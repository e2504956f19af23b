/*
 * Shows the signed-in user's voted articles in a refreshable, paged list and drops articles whose
 * vote is withdrawn. refresh loads the first page from defaultPath and fetches a count for the
 * toolbar title, and startLoadingMore requests nextPath. Both feed loadArticles, which edits the
 * shared items list and notifies the adapter. Event-bus handlers apply vote changes carried by
 * TimedFlag events and reload on a MutableInt with value 1. onDestroy nulls the adapter so late
 * callbacks return early.
 */
package com.renmerel.appso.module.profile.ui.fragment;

import io.reactivex.functions.Consumer;

import android.text.TextUtils;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseToolbarActivity;
import com.renmerel.appso.event.MutableInt;
import com.renmerel.appso.event.TimedFlag;
import com.renmerel.appso.fragment.BaseRefreshAndLoadMoreFragment;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.module.home.ui.adapter.ArticleItemAdapter;
import com.renmerel.appso.module.profile.contract.ProfileContract;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.network.AppsoCallback;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MyFavoriteArticleFragment extends BaseRefreshAndLoadMoreFragment<Article> {

    private ArticleItemAdapter adapter;
    /**
     * Sentinel rows: footerItem is appended while another page exists, and emptyItem replaces an
     * empty first page.
     */
    private Article footerItem;
    private Article emptyItem;
    private ProfileContract repository;

    @Override
    protected void initFields() {
        super.initFields();
        // defaultPath serves every refresh; later pages use nextPath, as set from each successful
        // response.
        defaultPath = "api/v5/appso/user/article/voted/?platform=android";
        footerItem = new Article();
        footerItem.setFooter(true);
        emptyItem = new Article();
        emptyItem.setEmptyView(true);
        repository = new ProfilePresenter();
    }

    @Override
    protected void setupViews() {
        adapter = new ArticleItemAdapter(getActivity(), items, R.string.voted_article_empty, R.drawable.empty_article_col);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void showRefreshing() {
        super.showRefreshing();
        // Showing the refresh indicator always starts a first-page reload along with it.
        refresh();
    }

    @Override
    protected void refresh() {
        super.refresh();
        loadArticles(api.getVotedArticlesByUrl(buildUrl(defaultPath)), true);

        // The title shows the articles label plus the count in full-width parentheses; for
        // example, 12 gives "…（12）". Errors are swallowed and leave the title as it was.
        repository.fetchVotedArticleCount()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Integer>) count -> {
                    // Guards getString, which throws once the fragment is detached, and the cast,
                    // which needs a BaseToolbarActivity.
                    if (isAdded() && getActivity() != null) {
                        if (getActivity() instanceof BaseToolbarActivity) {
                            ((BaseToolbarActivity) getActivity()).setTitleText(getString(R.string.profile_option_articles) + String.format("（%s）", count));
                        }
                    }
                }, throwable -> {
                });
    }

    @Override
    protected void hideRefreshing() {
        super.hideRefreshing();
    }

    @Override
    protected void startLoadingMore() {
        super.startLoadingMore();
        loadArticles(api.getVotedArticlesByUrl(buildUrl(nextPath)), false);
    }

    @Override
    protected void stopLoadingMore() {
        super.stopLoadingMore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
        footerItem = null;
        emptyItem = null;
        repository = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TimedFlag timedFlag) {
        // An article is matched by comparing its id with timedFlag.timeMillis; the flag and count
        // fields carry its new vote state.
        for (Article article : items) {
            if (article.getId() == timedFlag.timeMillis) {
                article.setVoted(timedFlag.flag);
                article.setVoteCount(timedFlag.count);

                // 如果点赞状态为已取消
                // 在列表中删除被点赞的 Article
                if (!timedFlag.flag) {
                    // Breaking right after the removal keeps the for-each loop from advancing its
                    // iterator over a modified list, which would throw
                    // ConcurrentModificationException.
                    items.remove(article);
                }
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MutableInt number) {
        // Only value 1 reloads this list; other values are ignored here.
        if (number.value == 1) {
            refresh();
        }
    }

    /**
     * isRefresh true replaces items with the page. false strips a trailing footer, appends the
     * page, and re-adds a footer if a next link exists.
     */
    private void loadArticles(Call<ListResponse<Article>> call, final boolean isRefresh) {
        call.enqueue(new AppsoCallback<ListResponse<Article>>(getActivity()) {
            @Override
            public void onError(int code) {
                super.onError(code);
                if (adapter == null || items == null) {
                    return;
                }
                if (isRefresh) {
                    hideRefreshing();
                } else {
                    // On a failed load-more, a trailing footer is removed so the list ends at real
                    // content. A failed refresh leaves items as they were.
                    if (items.get(items.size() - 1).isFooter()) {
                        items.remove(items.size() - 1);
                        adapter.notifyDataSetChanged();
                    }
                    stopLoadingMore();
                }
            }

            @Override
            public void onSuccess(ListResponse<Article> successObj) {
                if (adapter == null || items == null) {
                    return;
                }
                if (isRefresh) {
                    items.clear();
                    items.addAll(successObj.getData());
                    // An empty first page shows a single emptyItem row; if there is a next link,
                    // the footer still follows it.
                    if (items.size() == 0) {
                        items.add(emptyItem);
                    }
                    if (!TextUtils.isEmpty(successObj.getMeta().getNext())) {
                        items.add(footerItem);
                    }
                    adapter.notifyDataSetChanged();
                    hideRefreshing();
                } else {
                    // Example: with 21 rows and the footer last, removing it notifies position 20.
                    // The page of 10 plus a new footer gives size2 31, so positions 20 to 30 are
                    // reported inserted.
                    if (items.get(items.size() - 1).isFooter()) {
                        items.remove(items.size() - 1);
                        adapter.notifyItemRemoved(items.size());
                    }
                    int size = items.size();
                    items.addAll(successObj.getData());

                    if (!TextUtils.isEmpty(successObj.getMeta().getNext())) {
                        items.add(footerItem);
                    }
                    int size2 = items.size();
                    adapter.notifyItemRangeInserted(size, size2 - size);
                    stopLoadingMore();
                }
                // Saved for the next startLoadingMore, which builds its URL from nextPath.
                setNextPath(successObj.getMeta().getNext());
            }
        });
    }
}
