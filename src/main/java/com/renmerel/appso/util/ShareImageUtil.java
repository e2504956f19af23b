/*
 * Renders share pictures off-screen: an inflated layout is filled with text and with images
 * fetched synchronously through Picasso, measured at its natural size, laid out and drawn into an
 * ARGB_8888 bitmap. createShareImage feeds an app-wall post into renderShareImage, and
 * createDefaultShareImage renders a smaller author card with the signed-in user's name and avatar
 * or the defaults. toPngBytes turns a result into PNG bytes. Picasso's get() blocks and refuses to
 * run on the main thread, so loads from there fail, are logged, and leave the layout's own
 * drawables in place.
 */
package com.renmerel.appso.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.renmerel.appso.R;
import com.renmerel.appso.core.Logger;
import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.AppWallCollection;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayOutputStream;

public class ShareImageUtil {

	/**
	 * Only the first screenshot URL is used, so the collection needs at least one; an empty list
	 * throws IndexOutOfBoundsException before anything is rendered. hideSnackbar is passed on and
	 * only decides whether the caption under the qr_code_iv view is set.
	 */
	public static Bitmap createShareImage(Context context, AppWallCollection appWallCollection, AppWall appWall,
																				boolean hideSnackbar) {
		return renderShareImage(context,
														false,
														appWallCollection.getScreenshotUrls().get(0),
														appWall.getCreator().getAvatar(),
														appWallCollection.getAppIcon(),
														appWallCollection.getDownloadLinkForSharing(),
														appWall.getCreator().getNickname(),
														appWallCollection.getAppName(),
														appWall.getContent(),
														hideSnackbar);
	}

	private static Bitmap createAuthorImage(Context context, String authorName) {

		FrameLayout root = new FrameLayout(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View shareView = inflater.inflate(R.layout.view_share_appso_image_new, root, true);
		CircularImageView avatarView = (CircularImageView) shareView.findViewById(R.id.user_avatar_iv);
		TextView authorTv = (TextView) shareView.findViewById(R.id.username_tv);

		try {

			RequestCreator requestCreator;
			String url;
			// A signed-in user's avatar URL comes from preferences under user_avatar; otherwise
			// the bundled avatar drawable is loaded.
			if (UserSession.isLoggedIn()) {
				AppPreferences pref = AppPreferences.getInstance();
				url = pref.get("user_avatar", "default_image_url");
				requestCreator = Picasso.with(context).load(url);
			} else {
				requestCreator = Picasso.with(context).load(R.drawable.a_jun_avatar);
			}

			// get() loads synchronously. Any failure, such as a bad URL, is only logged, and the
			// avatar view keeps whatever the layout gives it.
			Bitmap bitmap = requestCreator.get();
			avatarView.setImageBitmap(bitmap);

		} catch (Exception exp) {
			Logger.AppLog.debug("ShareImageUtil", exp.getMessage());
		}

		String authorString = context.getResources().getString(R.string.share_appso_image_author);
		// The string resource is a format pattern whose placeholder receives the author name.
		authorTv.setText(String.format(authorString, authorName));


		root.setLayoutParams(new ViewGroup.LayoutParams(
																											 ViewGroup.LayoutParams.WRAP_CONTENT,
																											 ViewGroup.LayoutParams.WRAP_CONTENT));

		// UNSPECIFIED with size 0 lets the layout take its own preferred size, and the bitmap
		// below is exactly the measured width by height.
		int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		root.measure(measureSpec, measureSpec);

		// Layout must come after measure and before draw, or the children would have no positions
		// and draw at zero size.
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		return bitmap;
	}

	public static Bitmap createDefaultShareImage(Context context, boolean hideSnackbar) {
		String defaultAuthor = context.getResources().getString(R.string.a_jun);
		String author = defaultAuthor;

		// Signed-in users get the nickname saved in preferences, or an empty string if none was
		// stored. Everyone else gets the default author string.
		if (UserSession.isLoggedIn()) {
			AppPreferences pref = AppPreferences.getInstance();
			author = pref.get("user_nickname", "");
		}

		return createAuthorImage(context, author);
	}

	private static Bitmap renderShareImage(Context context,
																				 boolean defaultImg,
																				 String screenshotImageUrl,
																				 String avatarImageUrl,
																				 String appIconImageUrl,
																				 String downloadLink,
																				 String authorName,
																				 String appName,
																				 String appWallContent,
																				 boolean hideSnackbar) {

		FrameLayout root = new FrameLayout(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View shareView = inflater.inflate(R.layout.view_share_image_new, root, true);

		RoundedImageView screenshotView = (RoundedImageView) shareView.findViewById(R.id.screenshot_iv);
		CircularImageView avatarView = (CircularImageView) shareView.findViewById(R.id.avatar_iv);
		TextView authorTv = (TextView) shareView.findViewById(R.id.app_wall_author_tv);
		RoundedImageView appIconView = (RoundedImageView) shareView.findViewById(R.id.app_icon_iv);
		ImageView qrCodeView = (ImageView) shareView.findViewById(R.id.qr_code_iv);
		TextView appNameTv = (TextView) shareView.findViewById(R.id.app_name_tv);
		TextView appContentTv = (TextView) shareView.findViewById(R.id.app_wall_content_tv);
		TextView qrCodeDescTv = (TextView) shareView.findViewById(R.id.qr_code_tv);

		TextView mInfoTextView = (TextView) shareView.findViewById(R.id.new_introduction_tv);

		try {
			RequestCreator requestCreator;
			Bitmap bitmap;

			// defaultImg swaps every remote image for a bundled resource; the only caller in this
			// class passes false.
			if (defaultImg) {
				requestCreator = Picasso.with(context).load(R.drawable.share_app_so_background);
			} else {
				requestCreator = Picasso.with(context).load(screenshotImageUrl);
			}
			bitmap = requestCreator.get();
			screenshotView.setImageBitmap(bitmap);

		} catch (Exception exp) {
			Logger.AppLog.debug("ShareImageUtil", exp.getMessage());
		}

		// Each image load has its own try block, so one failed download stops neither the other
		// loads nor the rest of the rendering.
		try {
			RequestCreator requestCreator;
			if (defaultImg) {
				if (UserSession.isLoggedIn()) {
					AppPreferences pref = AppPreferences.getInstance();
					String url = pref.get("user_avatar", "default_image_url");
					requestCreator = Picasso.with(context).load(url);
				} else {
					requestCreator = Picasso.with(context).load(R.drawable.a_jun_avatar);
				}
			} else {
				requestCreator = Picasso.with(context).load(avatarImageUrl);
			}

			Bitmap bitmap = requestCreator.get();
			avatarView.setImageBitmap(bitmap);

		} catch (Exception exp) {
			Logger.AppLog.debug("ShareImageUtil", exp.getMessage());
		}

		try {
			RequestCreator requestCreator;
			if (defaultImg) {
				requestCreator = Picasso.with(context).load(R.mipmap.ic_launcher);
			} else {
				requestCreator = Picasso.with(context).load(appIconImageUrl);
			}

			Bitmap bitmap = requestCreator.get();
			appIconView.setImageBitmap(bitmap);

		} catch (Exception exp) {
			Logger.AppLog.debug("ShareImageUtil", exp.getMessage());
		}

		// The download link and a size of 500dp converted to pixels go to BitmapLoader, and its
		// result fills the qr_code_iv view.
		Bitmap qrCodeBitmap = BitmapLoader.loadBitmap(downloadLink, DensityUtils.dpToPx(context, 500.0F));
		qrCodeView.setImageBitmap(qrCodeBitmap);

		String authorString = context.getResources().getString(R.string.share_image_author);
		authorTv.setText(String.format(authorString, authorName));

		appNameTv.setText(appName);
		appContentTv.setText(appWallContent);

		{
			SpannableString spannableString = new SpannableString("分享自 AppSo | 让你的手机更好用");
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.appso_white_85);
			ImageSpan imageSpan = new ImageSpan(context, bitmap);
			// Indices 4 to 9 cover positions 4 through 8, the five letters of AppSo after the
			// three Chinese characters and the space. Those letters are drawn as the logo bitmap
			// instead.
			spannableString.setSpan(imageSpan, 4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			mInfoTextView.setText(spannableString);
		}

		// The caption is set only when hideSnackbar is false; otherwise the view keeps the
		// layout's text.
		if (!hideSnackbar) {
			qrCodeDescTv.setText(R.string.scan_for_download);
		}

		root.setLayoutParams(new ViewGroup.LayoutParams(
																											 ViewGroup.LayoutParams.WRAP_CONTENT,
																											 ViewGroup.LayoutParams.WRAP_CONTENT));

		int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		root.measure(measureSpec, measureSpec);

		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);

		return bitmap;
	}

	/**
	 * PNG is lossless, so the quality value 100 is ignored. Recycling happens after compression,
	 * when the bytes are already in the stream, so the returned array stays valid, but the bitmap
	 * can't be drawn afterwards.
	 */
	public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			bitmap.recycle();
		}
		byte[] byteArray = out.toByteArray();
		try {
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteArray;
	}
}
