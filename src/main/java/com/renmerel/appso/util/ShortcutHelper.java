/*
 * Asks the launcher, by a broadcast from the application context, to place a home-screen shortcut
 * that opens this app with its launcher icon and name.
 */
package com.renmerel.appso.util;

import android.content.Intent;
import android.os.Parcelable;

import com.renmerel.appso.R;
import com.renmerel.appso.application.ApplicationHolder;

public class ShortcutHelper {

	public static void addHomeShortcut() {
		Intent intent = new Intent();

		// 设置 Action
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

		// 设置标题
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, AppInfo.getAppName());

		// 设置图标
		Parcelable iconResource =
								Intent.ShortcutIconResource.fromContext(
																									 ApplicationHolder.getApplication(),
																									 R.mipmap.ic_launcher);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		// 设置目标
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, AppInfo.getLaunchIntent());

		// 设置不允许重复
		intent.putExtra("duplicate", false);

		// Only launchers that listen for this action respond, and sendBroadcast returns nothing to
		// the sender.
		ApplicationHolder.getApplication().sendBroadcast(intent);
	}
}
