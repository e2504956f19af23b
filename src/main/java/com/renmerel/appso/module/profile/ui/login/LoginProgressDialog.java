/*
 * Login progress dialog that shows the begin_login message and can't be dismissed by back or by a
 * touch outside it.
 */
package com.renmerel.appso.module.profile.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.renmerel.appso.R;

public class LoginProgressDialog extends ProgressDialog {

    public LoginProgressDialog(Context context) {
        super(context);
    }

    /**
     * Empty override, so back presses are ignored.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMessage(getContext().getString(R.string.begin_login));
        setCanceledOnTouchOutside(false);
    }
}
