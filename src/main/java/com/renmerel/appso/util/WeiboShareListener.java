/*
 * Reports the outcome of a Weibo share as a short toast, with one string each for success, cancel
 * and failure.
 */
package com.renmerel.appso.util;

import android.content.Context;
import android.widget.Toast;

import com.renmerel.appso.R;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WeiboShareListener implements WbShareCallback {
	/**
	 * Kept for the listener's lifetime to create the toasts, so a passed activity stays referenced
	 * as long as the listener does.
	 */
	private Context context;

	public WeiboShareListener(Context context) {
		this.context = context;
	}

	@Override
	public void onWbShareSuccess() {
		Toast.makeText(context, R.string.share_success, Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onWbShareCancel() {
		Toast.makeText(context, R.string.share_cancel, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWbShareFail() {
		Toast.makeText(context, R.string.share_fail, Toast.LENGTH_SHORT).show();
	}
}
