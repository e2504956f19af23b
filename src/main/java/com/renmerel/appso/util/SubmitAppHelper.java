/*
 * Runs one submission of an app-wall request. It shows an indefinite sharing bar, enqueues the
 * event's request, and on the result dismisses the bar and reports to a ShareCallback. Success
 * calls onSubmitted and onFinished, then shows a toast for edits, a one-time guide activity, or a
 * success bar. Failure calls onFailed, then either shows a plain message bar with an immediate
 * onFinished, or a retry/edit/cancel bar whose dismissal decides when onFinished runs. A retry
 * calls this method again with the same event and callback, and the callback's retrying flag
 * carries state between the two runs.
 */
package com.renmerel.appso.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.widget.Toast;

import com.renmerel.appso.R;
import com.renmerel.appso.event.AppEvent;
import com.renmerel.appso.model.Empty;
import com.renmerel.appso.module.appwall.ui.activity.SubmitAppActivity;
import com.renmerel.appso.module.guide.ui.GuideFirstShareAppWallActivity;
import com.renmerel.appso.network.AppsoCallback;

public class SubmitAppHelper {

	/**
	 * 封装提交的基本流程
	 * @param activity 代表应用所处的 Activity
	 * @param event    提交所需的请求与数据
	 * @param callback 回调方法
	 */
	public static void submitAppWall(final Activity activity, final AppEvent event, final ShareCallback callback) {
		// With neither an icon URL nor a package name, no sharing bar is made, but the request is
		// still sent.
		Snackbar sharingSnackbar = null;

		// 首先构建 SharingSnackbar
		if (!TextUtils.isEmpty(event.appIconUrl)) {
			// 如果 AppEvent 中携带了 IconUrl, 则使用它构建 SharingSnackbar
			sharingSnackbar = SnackbarHelper.makeSharingSnackbar(activity, event.appIconUrl);
		} else if (!TextUtils.isEmpty(event.packageName)) {
			// 如果 AppEvent 中携带了 PackageName, 则使用它构建 SharingSnackbar
			Drawable icon = AppInfoUtil.getAppIcon(event.packageName);
			sharingSnackbar = SnackbarHelper.makeSharingSnackbar(activity, icon);
		}

		final Snackbar finalSharingSnackbar = sharingSnackbar;
		if (null != finalSharingSnackbar) {
			// 显示 SharingSnackbar
			finalSharingSnackbar.show();
		}

		// 发起请求, 设置回调
		event.call.enqueue(new AppsoCallback<Empty>(activity) {
			@Override
			public void onSuccess(Empty empty) {
				super.onSuccess(empty);
				if (null != finalSharingSnackbar) {
					// 取消 SharingSnackbar
					finalSharingSnackbar.dismiss();
				}

				// 触发外部方法完成事件
				callback.onSubmitted();
				callback.onFinished();

				// 如果 Action 为 "com.renmerel.appso.edit_app_wall", 显示 Toast 即返回
				if (TextUtils.equals(event.action, "com.renmerel.appso.edit_app_wall")) {
					Toast.makeText(activity, R.string.edit_app_success, Toast.LENGTH_LONG).show();
					return;
				}

				Snackbar successSnackbar = null;

				// The first-time flag defaults to true and is set to false before the guide opens.
				// The guide therefore appears only until that flag is stored, and on that occasion
				// it replaces the success bar.
				if (!TextUtils.isEmpty(event.appIconUrl)) {
					// 如果 AppEvent 中携带了 IconUrl, 则使用它构建 SuccessSnackbar
					boolean isFirst = AppPreferences.getInstance().get("is_first_time_share_app", true);

					if (isFirst) {
						AppPreferences.getInstance().put("is_first_time_share_app", false);
						Intent intent = new Intent(activity, GuideFirstShareAppWallActivity.class);
						activity.startActivity(intent);
					} else {
						successSnackbar = SnackbarHelper.makeSuccessSnackbar(activity, event.appIconUrl);
					}

				} else if (!TextUtils.isEmpty(event.packageName)) {
					// 如果 AppEvent 中携带了 PackageName, 则使用它构建 SuccessSnackbar
					boolean isFirst = AppPreferences.getInstance().get("is_first_time_share_app", true);

					if (isFirst) {
						AppPreferences.getInstance().put("is_first_time_share_app", false);
						Intent intent = new Intent(activity, GuideFirstShareAppWallActivity.class);
						activity.startActivity(intent);
					} else {
						Drawable icon = AppInfoUtil.getAppIcon(event.packageName);
						successSnackbar = SnackbarHelper.makeSuccessSnackbar(activity, icon);
					}
				} else {
					// 参数错误
					return;
				}

				if (null != successSnackbar) {
					successSnackbar.show();
				}
			}

			@Override
			public void onError(int errorCode) {
				if (null != finalSharingSnackbar) {
					finalSharingSnackbar.dismiss();
				}

				// 触发外部方法失败事件
				callback.onFailed();

				// Only the 500 case and the matching 400 and 504 cases call onFinished at once;
				// the default path leaves it to the failure bar's dismissal.
				Snackbar failureSnackbar;

				switch (errorCode) {
					case 500:
						callback.onFinished();
						failureSnackbar = SnackbarHelper.makeSnackbar(activity,
																													R.string.server_error_msg_when_search_with_wandoujia);
						break;
					// There is no break here, so a 400 for any other action falls into the 504
					// check and then into default. For example, a 400 on an edit gets the retry
					// bar, not the not-found message.
					case 400:
						if ("com.renmerel.appso.new_app_wall".equals(event.action)) {
							callback.onFinished();
							failureSnackbar = SnackbarHelper.makeSnackbar(activity,
							                                              R.string.server_error_msg_when_not_found_in_market,
							                                              Snackbar.LENGTH_LONG);
							break;
						}
					case 504:
						if ("com.renmerel.appso.new_app_wall".equals(event.action)) {
							callback.onFinished();
							failureSnackbar = SnackbarHelper.makeSnackbar(activity,
							                                              R.string.server_error_msg_when_timeout,
							                                              Snackbar.LENGTH_LONG);
							break;
						}
					default:
						SnackbarHelper.SnackbarCallback snackbarCallback = new SnackbarHelper.SnackbarCallback() {

							@Override
							public void onRetry(Snackbar snackbar) {
								// 点击 Retry 时，发生外部方法重试
								callback.retrying = true;
								// 请求无法复用, 首先复制一个新的请求
								AppEvent retryEvent = event;
								// retryEvent is the same object as event, so the clone of the used
								// call is stored back into the shared event.
								retryEvent.call = retryEvent.call.clone();
								SubmitAppHelper.submitAppWall(activity, retryEvent, callback);
							}

							@Override
							public void onEdit(Snackbar snackbar) {
								// 点击 Edit 时，打开编辑页面, 不会再发生重试
								if (activity instanceof SubmitAppActivity) {
									return;
								}
								Intent intent = new Intent(activity, SubmitAppActivity.class);
								intent.setAction(event.action);
								intent.putExtra("key_app_name", event.appName);
								intent.putExtra("key_package_name", event.packageName);
								intent.putExtra("app_id", event.appId);
								intent.putExtra("key_app_icon_url", event.appIconUrl);
								intent.putExtra("key_app_wall_collection_id", event.appId);
								intent.putExtra("description", event.extra);
								intent.putExtra(Intent.EXTRA_TEXT, event.extraText);
								intent.putExtra("key_app_wall_content", event.appWallContent);
								activity.startActivity(intent);
							}

							// 点击 Cancel 时不做处理
							@Override
							public void onCancel(Snackbar snackbar) {

							}
						};

						if (!TextUtils.isEmpty(event.appIconUrl)) {
							// 如果 Event 中携带了 IconUrl, 则使用它构建 FailureSnackbar
							failureSnackbar = SnackbarHelper.makeShareFailureSnackbar(activity, event.appIconUrl, snackbarCallback);
							failureSnackbar.setCallback(new Snackbar.Callback() {
								// actionClicked becomes true only once the bar is shown, so a
								// dismissal arriving before onShown does nothing.
								boolean actionClicked = false;

								@Override
								public void onShown(Snackbar snackbar) {
									actionClicked = true;
								}

								// The int parameter named event hides the outer AppEvent here.
								// Buttons dismiss through dismiss(), a non-action reason, so a
								// retry is recognized by callback.retrying, which onRetry sets.
								// The flag is cleared and onFinished skipped, leaving onFinished
								// to the retried submission.
								@Override
								public void onDismissed(Snackbar snackbar, int event) {
									// 非 Action 导致的消失: 若没有发生重试, 则流程结束
									if (actionClicked) {
										actionClicked = false;
										if (Snackbar.Callback.DISMISS_EVENT_ACTION == event) {
											return;
										} else if (callback.retrying) {
											callback.retrying = false;
											return;
										}
										callback.onFinished();
									}
								}
							});
						} else if (!TextUtils.isEmpty(event.packageName)) {
							// 如果 Event 中携带了 PackageName, 则使用它构建 FailureSnackbar
							Drawable icon = AppInfoUtil.getAppIcon(event.packageName);
							failureSnackbar = SnackbarHelper.makeShareFailureSnackbar(activity, icon, snackbarCallback);
							// Same dismissal handling as the icon-URL branch, for a bar built from
							// the installed app's icon.
							failureSnackbar.setCallback(new Snackbar.Callback() {
								boolean actionClicked = false;

								@Override
								public void onShown(Snackbar snackbar) {
									actionClicked = true;
								}

								@Override
								public void onDismissed(Snackbar snackbar, int event) {
									// 非 Action 导致的消失: 若没有发生重试, 则流程结束
									if (actionClicked) {
										actionClicked = false;
										if (Snackbar.Callback.DISMISS_EVENT_ACTION == event) {
											return;
										} else if (callback.retrying) {
											callback.retrying = false;
											return;
										}
										callback.onFinished();
									}
								}
							});
						} else {
							// 参数错误
							callback.onFinished();
							// With no icon source no bar is built, so onFinished is called here
							// and the return skips show().
							return;
						}
						break;
				}
				failureSnackbar.show();
			}
		});
	}

	/**
	 * One instance is shared by a submission and its retries. retrying is set by the retry button
	 * and cleared by the failure bar's dismissal handler.
	 */
	public static abstract class ShareCallback {
		public boolean retrying = false;

		public void onSubmitted() {}
		public void onFinished() {}
		public void onFailed() {}
	}
}
