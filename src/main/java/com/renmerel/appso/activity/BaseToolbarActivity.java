/*
 * Adds a toolbar title and a back button on top of BaseActivity. initView fills the title from
 * getTitleRes, and the back view, wired through its view binding, finishes the activity.
 */
package com.renmerel.appso.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renmerel.appso.R;

public abstract class BaseToolbarActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.toolbar_title_tv)
    TextView mTitleTv;

    /**
     * Null or empty text is ignored and the current title stays.
     */
    public void setTitleText(String titleText) {
        if (mTitleTv != null && !TextUtils.isEmpty(titleText)) {
            mTitleTv.setText(titleText);
        }
    }

    @Override
    protected void initView() {
        // A zero or negative id skips the title, so a subclass without a title resource can return
        // 0.
        if (getTitleRes() > 0) {
            mTitleTv.setText(getTitleRes());
        }
    }

    protected abstract int getTitleRes();

    @Override
    @OnClick
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back_rl:
                finish();
                return;
            default:
                return;
        }
    }
}
