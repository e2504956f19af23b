/*
 * Shows the comments of an article or of an appwall entry, chosen in initData from the
 * comment_type and comment_id intent extras. loadData installs a touch listener on the list and
 * calls refresh, which enqueues the first page. loadMore appends a footer marker item and requests
 * nextUrl, and CommentCallback is told by a flag whether the reply is a refresh. footerComment and
 * emptyComment are placeholder items, flagged as footer or empty view, that sit in items next to
 * real comments. A new comment posted on the event bus is inserted locally without reloading the
 * list.
 */
package com.renmerel.appso.fragment;

import android.text.TextUtils;

import com.renmerel.appso.adapter.CommentAdapter;
import com.renmerel.appso.event.CommentPostedEvent;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.model.ListResponse;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;

public class CommentFragment extends BaseListFragment<Comment> {
    private final String tag = "CommentFragment";
    CommentAdapter commentAdapter;
    private String commentType;
    private long commentId;
    private Comment footerComment;
    Comment emptyComment;
    Comment notificationComment;

    long offset = 0;

    private void load(Call<ListResponse<Comment>> call, boolean refresh) {
        Callback<ListResponse<Comment>> callback = new CommentCallback(this, j(), refresh);
        call.enqueue(callback);
    }

    @Override
    protected void loadData() {
        // The touch listener is set before the base setup and the first request.
        recyclerView.setOnTouchListener(new CommentTouchListener(this));
        super.loadData();
        refresh();
    }

    @Override
    protected void refresh() {
        super.refresh();

        Call<ListResponse<Comment>> call = apiService.getComments(buildUrl(url));
        load(call, true);
    }

    @Override
    protected void onRefreshFinished() {
        super.onRefreshFinished();
    }

    @Override
    protected void loadMore() {
        super.loadMore();
        // The footer marker is added before the request is sent, so the list shows it while the
        // next page loads.
        items.add(footerComment);
        commentAdapter.e();

        load(apiService.getComments(buildUrl(nextUrl)), false);
    }

    @Override
    protected void onLoadMoreFinished() {
        super.onLoadMoreFinished();
    }

    @Override
    protected void initData() {
        super.initData();

        footerComment = new Comment();
        footerComment.setFooter(true);

        emptyComment = new Comment();
        emptyComment.setEmptyView(true);

        commentType = j().getIntent().getStringExtra("comment_type");
        commentId = j().getIntent().getLongExtra("comment_id", -1);
        notificationComment = j().getIntent().getParcelableExtra("comment_from_notification");
        // Any other type, including a missing one, falls back to the article endpoint; a missing
        // id puts -1 in the path.
        if (TextUtils.equals(commentType, "appwall")) {
            url = "api/v3/appso/appwall/" + commentId + "/comment/?platform=android";
        } else {
            url = "api/v3/appso/article/" + commentId + "/comment/?platform=android";
        }
    }

    @Override
    protected void initAdapter() {
        commentAdapter = new CommentAdapter(j(), items);
        recyclerView.setAdapter(commentAdapter);
    }

    @org.greenrobot.eventbus.m(a = ThreadMode.MAIN)
    public void onEvent(CommentPostedEvent event) {
        // A parent above zero marks a reply; zero or a negative value means a top-level comment.
        if (event.comment.getParent() > 0) {
            // a reply goes under its root comment
            for (Comment comment : items) {
                // A reply attaches to its root comment, not to its direct parent, so nesting stays
                // one level deep; if no item matches the root id, the reply is not added anywhere.
                if (comment.getId() == event.comment.getRoot()) {
                    if (comment.getChildren() == null) {
                        comment.setChildren(new ArrayList<Comment>());
                    }
                    comment.getChildren().add(event.comment);
                    break;
                }
            }

            commentAdapter.e();
        } else {
            // A leading empty-view placeholder is removed first, so the new comment does not sit
            // behind it.
            if (items.size() > 0) {
                if (items.get(0).isEmptyView()) {
                    items.remove(0);
                }
            }

            // A comment from a notification keeps slot 0, so the new one goes to index 1; for
            // example [notification, A] becomes [notification, new, A]. Otherwise the new comment
            // goes to the top.
            if (items.size() > 0) {
                if (items.get(0).isCommentFromNotification()) {
                    items.add(1, event.comment);
                } else {
                    items.add(0, event.comment);
                }
            } else {
                items.add(0, event.comment);
            }

            commentAdapter.e();
        }
    }
}
