/*
 * Builds Snackbars for an activity, each attached to the root view of its content layout. The
 * plain variants show a string resource. The sharing, success and failure variants make a Snackbar
 * with no text, paint its layout white and add an inflated custom row inside it. Failure bars wire
 * their three buttons to a SnackbarCallback through bindActionButtons. Every builder only creates
 * the bar, so callers must call show() and may attach a Snackbar.Callback.
 */
package com.renmerel.appso.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmerel.appso.R;

public class SnackbarHelper {

	/**
	 * Uses LENGTH_SHORT; the three-argument form takes any Snackbar duration constant instead.
	 */
	public static Snackbar makeSnackbar(Activity activity, int stringResId) {
		return Snackbar.make(getSnackbarParent(activity), stringResId, Snackbar.LENGTH_SHORT);
	}

	public static Snackbar makeSnackbar(Activity activity, int stringResId, int duration) {
		return Snackbar.make(getSnackbarParent(activity), stringResId, duration);
	}

	/**
	 * LENGTH_INDEFINITE keeps the bar up until a caller dismisses it. A null icon leaves the
	 * app_icon view with the layout's own image.
	 */
	public static Snackbar makeSharingSnackbar(Activity activity, Drawable icon) {
		Snackbar snackbar = Snackbar.make(getSnackbarParent(activity),
																	 null,
																	 Snackbar.LENGTH_INDEFINITE);
		// SnackbarLayout is a LinearLayout, which is why the added row gets LinearLayout
		// parameters. MATCH_PARENT width with vertical centering lets the row fill the bar next to
		// the empty built-in text.
		Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
		snackbarLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

		// Inflating with the snackbar view's context keeps that view's theme. With a null parent,
		// the root attributes in the XML give no layout params, so they are supplied in addView.
		View inflatedView = LayoutInflater.from(snackbar.getView().getContext())
																			.inflate(R.layout.snackbar_sharing_app, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																																		 ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		snackbarLayout.addView(inflatedView, params);

		if (null != icon) {
			ImageView appIcon = (ImageView) inflatedView.findViewById(R.id.app_icon);
			appIcon.setImageDrawable(icon);
		}
		return snackbar;
	}

	public static Snackbar makeSharingSnackbar(Activity activity, String iconUrl) {
		Snackbar snackbar = Snackbar.make(getSnackbarParent(activity),
																	 null,
																	 Snackbar.LENGTH_INDEFINITE);
		Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
		snackbarLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

		View inflatedView = LayoutInflater.from(snackbar.getView().getContext())
																			.inflate(R.layout.snackbar_sharing_app, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																																		 ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		snackbarLayout.addView(inflatedView, params);

		return snackbar;
	}

	/**
	 * LENGTH_LONG lets success bars hide by themselves, unlike the indefinite sharing and failure
	 * bars.
	 */
	public static Snackbar makeSuccessSnackbar(Activity activity, Drawable icon) {
		Snackbar snackbar = Snackbar.make(getSnackbarParent(activity),
																	 null,
																	 Snackbar.LENGTH_LONG);
		Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
		snackbarLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

		View view = LayoutInflater.from(snackbar.getView().getContext())
																		 .inflate(R.layout.snackbar_share_app_success, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																																		 ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		snackbarLayout.addView(view, params);

		return snackbar;
	}

	public static Snackbar makeSuccessSnackbarWithText(Activity activity, String text) {
		Snackbar snackbar = Snackbar.make(getSnackbarParent(activity),
																	 null,
																	 Snackbar.LENGTH_LONG);
		Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
		snackbarLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

		View view = LayoutInflater.from(snackbar.getView().getContext())
																		 .inflate(R.layout.snackbar_share_app_success, null);
		// The success layout must contain a TextView with id text; otherwise findViewById returns
		// null and setText throws NullPointerException.
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(text);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																																		 ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		snackbarLayout.addView(view, params);

		return snackbar;
	}

	public static Snackbar makeSuccessSnackbar(Activity activity, String iconUrl) {
		Snackbar snackbar = Snackbar.make(getSnackbarParent(activity),
																	 null,
																	 Snackbar.LENGTH_LONG);
		Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
		snackbarLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

		View view = LayoutInflater.from(snackbar.getView().getContext())
																		 .inflate(R.layout.snackbar_share_app_success, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																																		 ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		snackbarLayout.addView(view, params);

		return snackbar;
	}

	/**
	 * Indefinite, so the bar stays until one of its buttons or the caller dismisses it. The layout
	 * must contain the retry, cancel and edit views that bindActionButtons looks up.
	 */
	public static Snackbar makeShareFailureSnackbar(Activity activity, Drawable icon, final SnackbarCallback callback) {
		Snackbar snackbar = Snackbar.make(getSnackbarParent(activity),
																	 null,
																	 Snackbar.LENGTH_INDEFINITE);
		Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
		snackbarLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

		View view = LayoutInflater.from(snackbar.getView().getContext())
																		 .inflate(R.layout.snackbar_share_app_failure, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																																		 ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		snackbarLayout.addView(view, params);

		bindActionButtons(view, callback, snackbar);

		return snackbar;
	}

	public static Snackbar makeShareFailureSnackbar(Activity activity, String iconUrl, final SnackbarCallback callback) {
		Snackbar snackbar = Snackbar.make(
																	 getSnackbarParent(activity),
																	 null,
																	 Snackbar.LENGTH_INDEFINITE);
		Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
		snackbarLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

		View view = LayoutInflater.from(snackbar.getView().getContext())
																			.inflate(R.layout.snackbar_share_app_failure, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
																																			ViewGroup.LayoutParams.MATCH_PARENT,
																																			ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		snackbarLayout.addView(view, params);

		bindActionButtons(view, callback, snackbar);

		return snackbar;
	}

	/**
	 * Unlike the others, this keeps the built-in message and recolors its text to suit the white
	 * background. The progress row is appended after the text with WRAP_CONTENT width, so the
	 * message keeps the remaining space.
	 */
	public static Snackbar makeProgressSnackbar(Activity activity, int stringResId) {
		Snackbar snackbar = Snackbar.make(getSnackbarParent(activity), stringResId, Snackbar.LENGTH_INDEFINITE);
		Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
		View inflatedView = LayoutInflater.from(snackbarLayout.getContext()).inflate(R.layout.snackbar_with_progress, null);
		snackbarLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
		((TextView) snackbarLayout.findViewById(android.support.design.R.id.snackbar_text)).setTextColor(ContextCompat.getColor(activity, R.color.color2C));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																																		 ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		snackbarLayout.addView(inflatedView, params);
		return snackbar;
	}

	/**
	 * android.R.id.content holds the views set through setContentView, so its first child is the
	 * activity's own root. setContentView must have run first, or getChildAt(0) returns null.
	 */
	private static View getSnackbarParent(Activity activity) {
		ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		return contentView.getChildAt(0);
	}

	/**
	 * Each button first dismisses the bar and then calls the matching callback method with the
	 * same bar. dismiss() reports a non-action reason to any Snackbar.Callback. The callback must
	 * be non-null, because clicks call it without a check.
	 */
	private static void bindActionButtons(View view, final SnackbarCallback callback, final Snackbar snackbar) {
		ImageView retry = (ImageView) view.findViewById(R.id.snackbar_retry);
		ImageView cancel = (ImageView) view.findViewById(R.id.snackbar_cancel);
		ImageView edit = (ImageView) view.findViewById(R.id.snackbar_edit);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snackbar.dismiss();
				callback.onRetry(snackbar);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snackbar.dismiss();
				callback.onCancel(snackbar);
			}
		});
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snackbar.dismiss();
				callback.onEdit(snackbar);
			}
		});
	}

	/**
	 * Receives the failure bar's button clicks after the bar has been dismissed.
	 */
	public interface SnackbarCallback {
		void onRetry(Snackbar snackbar);
		void onEdit(Snackbar snackbar);
		void onCancel(Snackbar snackbar);
	}
}
