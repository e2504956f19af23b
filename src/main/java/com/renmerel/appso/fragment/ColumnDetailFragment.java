/*
 * Lists the articles of one column. initData builds the column URL from the column_id intent extra
 * and sends a screen view, named from the id and column_title, to the application's tracker.
 * loadData shows any list cached under that URL and then calls refresh, which enqueues the network
 * request whose ColumnDetailCallback handles the reply. Load-more is turned off, so new data comes
 * only from a refresh. Vote changes posted on the event bus update the matching article in place.
 */
package com.renmerel.appso.fragment;

import com.renmerel.appso.adapter.ColumnArticleAdapter;
import com.renmerel.appso.application.AppSoApplication;
import com.renmerel.appso.event.VoteChangedEvent;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.model.ColumnDetail;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;

public class ColumnDetailFragment extends BaseListFragment<Article> {
    private final String tag = "ColumnDetailFragment";
    ColumnArticleAdapter articleAdapter;

    private void load(Call<ColumnDetail> call, boolean refresh) {
        // The flag tells the callback whether the reply is a refresh; this class only ever passes
        // true.
        Callback<ColumnDetail> callback = new ColumnDetailCallback(this, j(), refresh);
        call.enqueue(callback);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // A null result means nothing is cached for this URL, so items stay as they are until the
        // network reply arrives.
        List<Article> dataList = cache.getList(url, new ColumnDetailTypeToken(this).b());
        if (dataList != null) {
            items.clear();
            items.addAll(dataList);
            articleAdapter.e();
        }
        refresh();
    }

    @Override
    protected void refresh() {
        Call<ColumnDetail> call = apiService.getColumnDetail(buildUrl(url));
        load(call, true);
    }

    @Override
    protected void onRefreshFinished() {
        super.onRefreshFinished();
    }

    @Override
    protected void initData() {
        super.initData();

        // These defaults are kept when there is no host or intent, so the URL then ends in -1 and
        // the screen name uses -1.
        long columnId = -1;
        String tagName = "";
        if (j() != null && j().getIntent() != null) {
            columnId = j().getIntent().getLongExtra("column_id", -1);
            tagName = j().getIntent().getStringExtra("column_title");
        }
        AppSoApplication application = (AppSoApplication) j().getApplication();
        com.google.android.gms.analytics.r t = application.getTracker();
        t.a("Column_" + columnId + "_" + tagName);
        t.a(new com.google.android.gms.analytics.o().a());

        url = "api/v3/appso/column/" + columnId;
        loadMoreEnabled = false;
    }

    @Override
    protected void initAdapter() {
        articleAdapter = new ColumnArticleAdapter(j(), items);
        recyclerView.setAdapter(articleAdapter);
    }

    /**
     * Delivered with ThreadMode.MAIN. Only the first article whose id matches is updated, because
     * the loop stops there; if none matches, nothing changes.
     */
    @org.greenrobot.eventbus.m(a = ThreadMode.MAIN)
    public void onEvent(VoteChangedEvent event) {
        for (Article article : items) {
            if (article.getId() == event.articleId) {
                article.setVoted(event.voted);
                article.setVoteCount(event.voteCount);

                articleAdapter.e();
                break;
            }
        }
    }
}
