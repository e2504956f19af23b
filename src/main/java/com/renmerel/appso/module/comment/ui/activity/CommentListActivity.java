/*
 * Shows the comments for an article or app-wall collection, taking the target's type, id, starting
 * count and a notification flag from the launching intent. The activity holds the displayed
 * comment count. EventBus events update it, and each new value is re-broadcast as a LongIntPair
 * keyed by the target id. It also reacts to reply, keyboard and send events. One shared progress
 * Snackbar is shown while a comment is sending and is dismissed on success or failure; a failed
 * send offers retry, edit in CommentPostActivity, or cancel.
 */
package com.renmerel.appso.module.comment.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.event.CommentEvent;
import com.renmerel.appso.event.HideKeyboardEvent;
import com.renmerel.appso.event.IntValue;
import com.renmerel.appso.event.LongIntPair;
import com.renmerel.appso.event.ShowReplyEvent;
import com.renmerel.appso.event.StringValue;
import com.renmerel.appso.module.appwall.ui.activity.AppWallCollectionActivity;
import com.renmerel.appso.module.article.ui.activity.ArticleActivity;
import com.renmerel.appso.module.comment.event.CommentRefreshEvent;
import com.renmerel.appso.module.comment.event.CommentSyncEvent;
import com.renmerel.appso.module.comment.event.SendCommentTaskEvent;
import com.renmerel.appso.module.comment.ui.fragment.CommentListFragment;
import com.renmerel.appso.util.SnackbarHelper;
import com.renmerel.appso.util.ThrottleClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentListActivity extends BaseActivity {

    /**
     * Time of the previous toolbar tap in epoch milliseconds; starting at 0 means the very first
     * tap can never count as a double tap.
     */
    private long lastToolbarClickTime = 0;

    @BindView(R.id.comment_count_tv)
    TextView commentCountTV;
    @BindView(R.id.cancel_reply_tv)
    TextView cancelReplyTV;
    @BindView(R.id.goto_detail_page_tv)
    TextView viewDetailTV;
    private LinearLayout editCommentLayout;
    private InputMethodManager inputMethodManager;
    private String commentType;
    private long commentId;
    private int commentCount;
    /**
     * True when the intent carried any parcelable under the notification key; only then is the
     * link to the related article or collection shown.
     */
    private boolean fromNotification;
    /**
     * Progress Snackbar created lazily on the first CommentRefreshEvent and reused afterwards; the
     * success and failure handlers dismiss it.
     */
    private Snackbar sendingSnackbar;

    public String getCommentType() {
        return commentType;
    }

    public long getCommentId() {
        return commentId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_list;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void initData() {

        commentType = getIntent().getStringExtra("comment_type");
        // Defaults to -1 when the extra is missing; the same id is forwarded to
        // CommentPostActivity as the post id and to the detail screens.
        commentId = getIntent().getLongExtra("comment_id", -1);
        commentCount = getIntent().getIntExtra("comment_count", 0);
        if (getIntent().getParcelableExtra("comment_from_notification") != null) {
            fromNotification = true;
        } else {
            fromNotification = false;
        }

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initView() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two taps less than 300 ms apart post a StringValue holding CommentListFragment's
                // class name. Example: taps at 1000 and 1200 ms differ by 200 and post; a third
                // tap at 1600 ms differs by 400 and does not, because the stored time is updated
                // on every tap.
                long now = System.currentTimeMillis();
                if (now - lastToolbarClickTime < 300) {
                    EventBus.getDefault().post(new StringValue(CommentListFragment.class.getName()));
                }
                lastToolbarClickTime = now;
            }
        });

        findViewById(R.id.back_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shows the intent's count and also broadcasts it once as a LongIntPair.
        setCommentCount(commentCount);
        cancelReplyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetReplyViews();
            }
        });

        // The detail link only becomes visible for notification launches; its label depends on the
        // comment type, and other types keep the layout's default text.
        if (fromNotification) {
            viewDetailTV.setVisibility(View.VISIBLE);
            if (TextUtils.equals(commentType, "article")) {
                viewDetailTV.setText(R.string.view_related_article);
            } else if (TextUtils.equals(commentType, "collection")) {
                viewDetailTV.setText(R.string.view_related_collection);
            }
        }

        viewDetailTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collections open AppWallCollectionActivity with the id; articles open
                // ArticleActivity with a one-element id array starting at index 0; any other type
                // returns without starting anything.
                Intent intent;
                if (TextUtils.equals(commentType, "collection")) {
                    intent = new Intent(CommentListActivity.this, AppWallCollectionActivity.class);
                    intent.putExtra("app_wall_entry", 1);
                    intent.putExtra("app_wall_id", commentId);
                } else if (TextUtils.equals(commentType, "article")) {
                    intent = new Intent(CommentListActivity.this, ArticleActivity.class);
                    int[] articleIds = { (int)commentId };
                    intent.putExtra("article_from", 2);
                    intent.putExtra("article_ids", articleIds);
                    intent.putExtra("article_index", 0);
                } else {
                    return;
                }
                startActivity(intent);
            }
        });

        editCommentLayout = (LinearLayout) findViewById(R.id.edit_comment_ll);
        editCommentLayout.setOnClickListener(new ThrottleClickListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the target id as column_edit_id and no comment_id, so the post screen
                // starts with parent id 0, a top-level comment rather than a reply.
                Intent intent = new Intent(CommentListActivity.this, CommentPostActivity.class);
                intent.putExtra("comment_type", commentType);
                intent.putExtra("column_edit_id", commentId);
                startActivity(intent);

            }
        }));

        // The screen view is sent even when the type matches neither case, with whatever screen
        // name was set before.
        if (TextUtils.equals(commentType, "article")) {
            sessionManager.setScreenName("ArticleComment");
        } else if (TextUtils.equals(commentType, "collection")) {
            sessionManager.setScreenName("AppWallComment");
        }
        sessionManager.sendScreenView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowReplyEvent showReplyEvent) {
        // Raises the keyboard for whichever view has focus and swaps the detail link for the
        // cancel-reply button; resetReplyViews undoes the swap.
        inputMethodManager.showSoftInput(getCurrentFocus(), 0);
        cancelReplyTV.setVisibility(View.VISIBLE);
        if (fromNotification) {
            viewDetailTV.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntValue intValue) {
        setCommentCount(intValue.value);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent commentEvent) {
        // Lowers the count by the event's position value; setCommentCount clamps a negative result
        // to 0.
        setCommentCount(commentCount - commentEvent.position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideKeyboardEvent hideKeyboardEvent) {
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SendCommentTaskEvent taskEvent) {
        // Failure path of a send: the progress Snackbar is replaced by one offering retry, edit or
        // cancel for the same task.
        if (sendingSnackbar != null) {
            sendingSnackbar.dismiss();
        }
        SnackbarHelper.makeShareFailureSnackbar(this, getString(R.string.comment_send_failed), new SnackbarHelper.SnackbarCallback() {
            @Override
            public void onRetry(Snackbar snackbar) {
                snackbar.dismiss();
                // Posting CommentRefreshEvent brings the progress Snackbar back through
                // onEvent(CommentRefreshEvent) before the task is restarted.
                EventBus.getDefault().post(new CommentRefreshEvent());
                taskEvent.task.start();
            }

            @Override
            public void onEdit(Snackbar snackbar) {
                // The task is detached and handed over as a parcelable extra; CommentPostActivity
                // restores the draft text, reply target and images from it.
                taskEvent.task.detach();
                Intent intent = new Intent(CommentListActivity.this, CommentPostActivity.class);
                intent.putExtra("key_send_comment_task", taskEvent.task);
                startActivity(intent);
                snackbar.dismiss();
            }

            @Override
            public void onCancel(Snackbar snackbar) {
                taskEvent.task.destroy();
                snackbar.dismiss();
            }
        }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentSyncEvent syncEvent) {
        if (sendingSnackbar != null) {
            sendingSnackbar.dismiss();
        }
        SnackbarHelper.makeSuccessSnackbarWithText(this, getString(R.string.comment_send_succeed)).show();
        // A successful send adds one to the displayed count and broadcasts the new value.
        setCommentCount(commentCount + 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentRefreshEvent refreshEvent) {
        if (sendingSnackbar == null) {
            sendingSnackbar = SnackbarHelper.makeProgressSnackbar(this, R.string.comment_sending);
        }
        sendingSnackbar.show();
    }

    private void setCommentCount(int commentCount) {
        // Negative counts are clamped to 0, so neither the text nor the broadcast LongIntPair ever
        // carries a negative value.
        if (commentCount < 0) {
            commentCount = 0;
        }
        this.commentCount = commentCount;
        commentCountTV.setText(String.format(getResources().getString(R.string.comment_count), this.commentCount));
        EventBus.getDefault().post(new LongIntPair(commentId, commentCount));
    }

    private void resetReplyViews() {
        cancelReplyTV.setVisibility(View.GONE);
        if (fromNotification) {
            viewDetailTV.setVisibility(View.VISIBLE);
        }
    }
}
