/*
 * Hosts a RelatedArticleFragment for the app id given in the intent extra
 * "relative_article_app_id", and exposes that id through getRelativeAppId. The header shows an
 * article count taken from Counter events. isEventBusEnabled returns true, opting this activity
 * into the base class's event bus handling. initView reads the id that initData stored, so
 * initData has to run first.
 */
package com.renmerel.appso.module.appwall.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.module.appwall.model.Counter;
import com.renmerel.appso.module.appwall.ui.fragment.RelatedArticleFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 更多相关联文章
 */

public class MoreRelativeArticleActivity extends BaseActivity implements View.OnClickListener {


    @BindView(R.id.app_wall_count_tv)
    TextView articleCountTv;

    private long relativeAppId;

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Only back_ll is routed here. Clicks from any other view fall to the empty default branch.
     */
    @OnClick(R.id.back_ll)
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_ll:
                finish();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Counter counter) {
        // The count is concatenated with the resource text, with no format string. A count of 5
        // yields "5" followed by the resource string.
        articleCountTv.setText(counter.count + getString(R.string.More_related_article_count));
    }


    @Override
    protected void initData() {
        // -1 marks a missing extra, which initView checks before creating the fragment.
        this.relativeAppId = getIntent().getLongExtra("relative_article_app_id", -1L);
    }

    @Override
    protected void initView() {
        // With no app id, no fragment is added and the content container stays empty.
        if (relativeAppId != -1L) {
            RelatedArticleFragment fragment = new RelatedArticleFragment();
            // replace swaps out any fragment already in R.id.content rather than stacking a second
            // one.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain app_wall_count_tv and back_ll for the binding, plus content for
        // the fragment.
        return R.layout.activity_more_relative_article;
    }

    public long getRelativeAppId() {
        return relativeAppId;
    }
}
