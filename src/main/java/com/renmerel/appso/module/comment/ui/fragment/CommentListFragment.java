/*
 * Shows a paged list of comments for one article or collection, whose type and id come from the
 * host activity's intent. refresh and startLoadingMore each build a Retrofit call from defaultPath
 * or nextPath and hand it to loadComments, which rebuilds or extends the shared items list,
 * updates the adapter, stores the next page path and posts the total count. The list mixes real
 * comments with reused marker entries: an empty placeholder, a trailing load-more footer and an
 * optional pinned notification comment. EventBus handlers change the same items list and the
 * PagerCommentCache when comments are deleted, added or changed.
 */
package com.renmerel.appso.module.comment.ui.fragment;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.renmerel.appso.event.IntValue;
import com.renmerel.appso.event.CommentEvent;
import com.renmerel.appso.event.ListTouchEvent;
import com.renmerel.appso.fragment.BaseRefreshAndLoadMoreFragment;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.module.comment.event.CommentAddedEvent;
import com.renmerel.appso.module.comment.event.CommentChangedEvent;
import com.renmerel.appso.module.comment.cache.PagerCommentCache;
import com.renmerel.appso.module.comment.ui.adapter.CommentItemAdapter;
import com.renmerel.appso.network.AppsoCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * 评论列表
 */
public class CommentListFragment extends BaseRefreshAndLoadMoreFragment<Comment> {

    private String commentType;

    private CommentItemAdapter adapter;

    private long commentId;

    /**
     * Marker entries created once and reused; the footer is appended while more pages exist and
     * stripped before the next page is appended.
     */
    private Comment footerComment, emptyComment;
    private Comment notificationComment;

    private PagerCommentCache presenter;

    private final String TAG = "CommentListFragment";

    @Override
    protected void initFields() {

        super.initFields();

        footerComment = new Comment();
        footerComment.setFooter(true);
        emptyComment = new Comment();
        emptyComment.setEmptyView(true);

        // A missing comment_id becomes -1 and goes straight into the path, e.g.
        // "api/v5/appso/article/-1/comment/?platform=android".
        commentType = getActivity().getIntent().getStringExtra("comment_type");
        commentId = getActivity().getIntent().getLongExtra("comment_id", -1);

        notificationComment = getActivity().getIntent().getParcelableExtra("comment_from_notification");

        // TextUtils.equals accepts a null type, so a missing comment_type falls through to the
        // article path.
        if (TextUtils.equals(commentType, "collection")) {
            defaultPath = "api/v5/appso/collection/" + commentId + "/comment/?platform=android";
        } else {
            defaultPath = "api/v5/appso/article/" + commentId + "/comment/?platform=android";
        }

        presenter = new PagerCommentCache();
    }

    @Override
    protected void setupViews() {

        // Uses commentType and commentId, so it depends on initFields having already set them.
        adapter = new CommentItemAdapter(getActivity(), items, commentType, commentId);
        recyclerView.setAdapter(adapter);
    }

    private void loadComments(Call<ListResponse<Comment>> call, final boolean isRefresh) {

        call.enqueue(new AppsoCallback<ListResponse<Comment>>(getActivity()) {

            @Override
            public void onError(int code) {

                super.onError(code);

                if (isRefresh) {

                    hideRefreshing();
                } else {

                    // A failed page load removes the trailing footer so no loading row stays at
                    // the end of the list.
                    if (items.get(items.size() - 1).isFooter()) {

                        items.remove(items.size() - 1);
                        adapter.notifyDataSetChanged();
                    }
                    stopLoadingMore();
                }
            }

            @Override
            public void onSuccess(ListResponse<Comment> response) {

                super.onSuccess(response);

                if (isRefresh) {

                    // A refresh replaces the whole list, and the notification comment, if any, is
                    // re-added first so it stays on top.
                    items.clear();

                    if (notificationComment != null) {

                        items.add(notificationComment);
                    }

                    List<Comment> comments = response.getData();

                    presenter.merge(comments);
                    items.addAll(comments);

                    // The list is empty only when the page has no data and there is no
                    // notification comment; then the placeholder alone is shown, followed by a
                    // footer if a next page exists.
                    if (items.size() == 0) {

                        items.add(emptyComment);
                    }

                    if (!TextUtils.isEmpty(response.getMeta().getNext())) {

                        items.add(footerComment);
                    }

                    adapter.notifyDataSetChanged();
                    hideRefreshing();
                } else {

                    // Drops the old footer first; after removal items.size() equals the footer's
                    // former index, which is the position reported.
                    if (items.get(items.size()-1).isFooter()) {

                        items.remove(items.size() - 1);
                        adapter.notifyItemRemoved(items.size());
                    }

                    // Example: 21 rows with footer become 20, a 20-item page makes 40, and a new
                    // footer makes 41, so notifyItemRangeInserted(20, 21) is sent.
                    int size = items.size();
                    items.addAll(response.getData());
                    if (!TextUtils.isEmpty(response.getMeta().getNext())) {

                        items.add(footerComment);
                    }
                    int newSize = items.size();
                    adapter.notifyItemRangeInserted(size, newSize - size);
                    stopLoadingMore();
                }

                // An empty next value is stored as well and marks the last page.
                setNextPath(response.getMeta().getNext());

                EventBus.getDefault().post(new IntValue(response.getMeta().getTotalCount()));
            }
        });
    }

    /**
     * Time of the most recent touch event on the list, shared by every listener installed below.
     */
    private long lastTouchTime = 0L;
    @Override
    protected void showRefreshing() {

        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // lastTouchTime is updated on every MotionEvent, so a continuous gesture posts
                // ListTouchEvent once at its start; only a touch more than 500 ms after the
                // previous event posts again.
                if (System.currentTimeMillis() - lastTouchTime > 500) {

                    EventBus.getDefault().post(new ListTouchEvent());
                }

                lastTouchTime = System.currentTimeMillis();
                // Returning false leaves the event to the RecyclerView, so scrolling still works.
                return false;
            }
        });
        super.showRefreshing();
        refresh();
    }

    @Override
    protected void refresh() {

        super.refresh();
        Call<ListResponse<Comment>> call = api.getComments(buildUrl(defaultPath));
        loadComments(call, true);
    }

    @Override
    protected void hideRefreshing() {

        super.hideRefreshing();
    }

    @Override
    protected void startLoadingMore() {

        super.startLoadingMore();
        Call<ListResponse<Comment>> call = api.getComments(buildUrl(nextPath));
        loadComments(call, false);
    }

    @Override
    protected void stopLoadingMore() {

        super.stopLoadingMore();
    }

    /**
     * 删除评论
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent commentEvent) {

        // Deletion is only recorded in the cache here; items and the adapter are not changed.
        presenter.addDeleted(commentEvent.comment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentAddedEvent commentAddedEvent) {

        // Passes the comment from the event to the adapter's deleteComment.
        adapter.deleteComment(commentAddedEvent.comment);
    }

    // 回复挂到根评论的子评论下，顶层评论插到列表头部
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final CommentChangedEvent commentChangedEvent) {

        // A positive parent marks a reply; it is attached to the first item whose id equals the
        // reply's root, and if none matches it is added to the cache only.
        if (commentChangedEvent.comment.getParent() > 0) {

            for (Comment comment : items) {

                if (comment.getId() == commentChangedEvent.comment.getRoot()) {

                    if (comment.getChildren() == null) {

                        comment.setChildren(new ArrayList<Comment>());
                    }

                    comment.getChildren().add(commentChangedEvent.comment);

                    break;
                }
            }
        } else {

            // The empty placeholder must go before a real comment is inserted at the top.
            if (items.size() > 0 && items.get(0).isEmptyView()) {

                items.remove(0);
            }

            // 通知跳转来的评论保持在首位
            if (items.size() > 0 && items.get(0).isCommentFromNotification()) {

                items.add(1, commentChangedEvent.comment);
            } else {

                items.add(0, commentChangedEvent.comment);
            }
        }

        // A full refresh is used because the change may be inside a child list or at index 0 or 1.
        adapter.notifyDataSetChanged();

        presenter.addComment(commentChangedEvent.comment);
    }
}
