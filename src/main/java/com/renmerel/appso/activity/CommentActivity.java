/*
 * Lets the user post comments, or replies to comments, on a target given by the "comment_type" and
 * "comment_id" extras. initData reads the extras and creates the API client; initViews then
 * registers with EventBus, finds the views and wires listener classes that receive this activity.
 * Sending disables input, hides the keyboard and queues a request handled by SendCommentCallback.
 * Events update the state: ReplyEvent sets the reply target, CommentSubmittedEvent sets the count,
 * KeyboardHideEvent hides the keyboard. Count changes are posted as CommentCountEvent, which lets
 * an open article page update its own count.
 */
package com.renmerel.appso.activity;

import android.support.v7.widget.Toolbar;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.api.ApiClient;
import com.renmerel.appso.api.PushApi;
import com.renmerel.appso.event.CommentCountEvent;
import com.renmerel.appso.event.CommentSubmittedEvent;
import com.renmerel.appso.event.KeyboardHideEvent;
import com.renmerel.appso.event.ReplyEvent;
import com.renmerel.appso.model.CommentRequestBody;
import com.renmerel.appso.util.ToastUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description: 展示评论并允许用户输入评论内容
 */
public class CommentActivity extends AppSoActivity {

    private String commentType;             // 评论目标的类型
    private long commentId;                 // 评论加载数据所必不可少的 id
    /**
     * Starts at 0 and is not changed by this class.
     */
    long lastEventId = 0;
    int commentCount;

    private PushApi apiService;             // 网络请求客户端
    MaterialEditText editText;              // 评论区域
    TextView sendView;                      // 发送按钮
    private TextView countView;
    private TextView cancelReplyView;
    /**
     * Null when writing a top-level comment; set by a ReplyEvent and cleared by resetInput.
     */
    ReplyEvent replyTarget;                 // 当前回复目标的评论
    InputMethodManager inputMethodManager;  // 用于管理手机软键盘的对象
    private TextWatcher textWatcher = new CommentTextWatcher(this);

    /**
     * An event is posted only when the count differs from the one passed in the intent; opened
     * with 5, a count of 6 posts an event for this id and 6, while the first call from initViews
     * with 5 posts nothing.
     */
    private void setCommentCount(int count) {
        commentCount = count;
        countView.setText(String.format(getResources().getString(R.string.comment_count), count));
        // 通知外部评论数发生了变化
        if (count != getIntent().getIntExtra("comment_count", 0)) {
            CommentCountEvent event = new CommentCountEvent(commentId, count);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 尝试发送评论
     *
     * @param replyTo 回复的目标评论 id
     * @param content 需要发送的评论的内容
     */
    private void sendComment(long replyTo, String content) {
        // 禁止评论区域的动作
        disableInput();

        // Input stays disabled until enableInput is called, so another send cannot start while
        // this request runs.
        ToastUtils.makeText(this, R.string.is_sending_comment).show();
        // 关闭软键盘
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        CommentRequestBody body = new CommentRequestBody(replyTo, content);
        apiService.sendComment(commentType, commentId, body)
                .enqueue(new SendCommentCallback(this, this, false));
    }

    /**
     * 在一次评论之后重置输入
     */
    final void resetInput() {
        // Returns the input to top-level comment mode: no reply target, empty text, no floating
        // label, default hint and a hidden cancel-reply view.
        replyTarget = null;
        editText.setText("");
        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);

        // 收起键盘
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.setHint(R.string.add_comment);
        cancelReplyView.setVisibility(View.GONE);
    }

    /**
     * 停用评论区域
     */
    private void disableInput() {
        sendView.setEnabled(false);
        editText.setEnabled(false);
    }

    /**
     * 激活评论区域
     */
    final void enableInput() {
        sendView.setEnabled(true);
        editText.setEnabled(true);
    }

    @Override
    protected void initData() {
        super.initData();
        apiService = ApiClient.create(PushApi.class);
        commentType = getIntent().getStringExtra("comment_type");
        // Defaults to -1 when the extra is missing; it is also the id carried by the
        // CommentCountEvent posts.
        commentId = getIntent().getLongExtra("comment_id", -1);
        commentCount = getIntent().getIntExtra("comment_count", 0);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_comment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        toolbar.setOnClickListener(new CommentToolbarClickListener(this));
        findViewById(R.id.back_ll).setOnClickListener(new CommentBackClickListener(this));
        countView = ((TextView) findViewById(R.id.comment_count_tv));
        // Called after countView is found because it writes into it; with the intent's own count
        // it posts no event.
        setCommentCount(commentCount);
        cancelReplyView = ((TextView) findViewById(R.id.cancel_reply_tv));
        cancelReplyView.setOnClickListener(new CancelReplyClickListener(this));
        editText = ((MaterialEditText) findViewById(R.id.comment_et));
        editText.addTextChangedListener(textWatcher);
        sendView = ((TextView) findViewById(R.id.comment_send_tv));
        sendView.setOnClickListener(new SendClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收回复事件的接收器
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReplyEvent event) {
        // Switches to reply mode: the event becomes the reply target and the hint and floating
        // label show the formatted reply text with the user name.
        inputMethodManager.showSoftInput(getCurrentFocus(), 0);
        editText.requestFocus();
        replyTarget = event;
        editText.setHint(String.format(getResources().getString(R.string.reply_to), event.userName));
        editText.setFloatingLabelText(editText.getHint());
        cancelReplyView.setVisibility(View.VISIBLE);
    }

    /**
     * 接收评论发送完成事件的接收器
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentSubmittedEvent event) {
        setCommentCount(event.commentCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeyboardHideEvent event) {
        // Hides the keyboard whenever this event is posted, without changing the text or the reply
        // target.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
