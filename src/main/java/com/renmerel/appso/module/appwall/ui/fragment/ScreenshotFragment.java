/*
 * Shows one screenshot and lets the user save it to the device. onCreateView reads the URL and
 * name from the arguments and has Picasso display the image, rotating wide images upright. It also
 * wires a long press to a save dialog. Choosing an item loads the URL again into picassoTarget,
 * whose callback writes a JPEG and reports the result with a toast. setClickListener only takes
 * effect if it is called before onCreateView.
 */
package com.renmerel.appso.module.appwall.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.renmerel.appso.R;
import com.renmerel.appso.application.ApplicationHolder;
import com.renmerel.appso.log.AppLog;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotFragment extends Fragment{

	private final String TAG = "ScreenshotFragment";

	private ImageView imageView;
	private String screenshotUrl;
	private String screenshotName;
	private View.OnClickListener clickListener;

	private void showSaveFailure() {
		Toast.makeText(getActivity(), R.string.pic_save_fail, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Tells the media scanner about the new file through an application-wide broadcast, so gallery
	 * apps list it without a full rescan. The parameter receives the saved file, not its folder.
	 */
	private void showSaveSuccess(File saveFolder) {
		Toast.makeText(getActivity(), R.string.pic_save_success, Toast.LENGTH_SHORT).show();
		// update system photo library
		Uri uri = Uri.fromFile(saveFolder);
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		ApplicationHolder.getApplication().sendBroadcast(intent);

	}

	/**
	 * Kept in a field because Picasso holds targets only weakly. A target created inside the
	 * dialog callback could be collected before the download finishes, and then neither callback
	 * would run.
	 */
	private Target picassoTarget = new Target() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			saveBitmap(screenshotName, bitmap);
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			showSaveFailure();
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {

		}
	};

	/**
	 * Writes to Pictures/AppSo/<name>.jpg at quality 100 and creates the folder first if needed. A
	 * file with the same name is overwritten. Any exception is logged and shown as the failure
	 * toast.
	 */
	private void saveBitmap(String name, Bitmap bitmap) {
		File picturesFolder = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File saveFolder = new File(picturesFolder, "AppSo");
		if (!saveFolder.exists()) {
			saveFolder.mkdir();
		}
		String pic = name + ".jpg";
		File saveFile = new File(saveFolder, pic);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(saveFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			showSaveSuccess(saveFile);
		} catch (Exception e) {
			AppLog.logError(TAG, e.getMessage());
			showSaveFailure();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	public void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		screenshotUrl = getArguments().getString("screenshot_url");
		screenshotName = getArguments().getString("screenshot_name");
		// Swaps a missing or empty URL for a fixed string, so Picasso is never given an empty
		// path.
		if (TextUtils.isEmpty(screenshotUrl)) {
			screenshotUrl = "default_image_url";
		}
		View v = inflater.inflate(R.layout.fragment_screenshot, container, false);
		imageView = (ImageView) v.findViewById(R.id.screenshot_iv);

		Transformation rotateTransformation = new Transformation() {
			@Override
			public Bitmap transform(Bitmap bitmap) {
				if (bitmap.getWidth() > bitmap.getHeight()) {
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
									matrix, true);
					bitmap.recycle();
					return rotatedBitmap;
				}
				return bitmap;
			}

			@Override
			public String key() {
				// Picasso adds this to its cache key, so rotated results are cached apart from
				// plain loads of the same URL.
				return "rotate";
			}
		};

		Picasso.with(getActivity())
						.load(screenshotUrl)
						.transform(rotateTransformation)
						.fit()
						.centerInside()
						.placeholder(R.drawable.default_image)
						.into(imageView);

		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(getActivity())
								.setItems(R.array.save_menu_item, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Every menu item starts the save. This load has no
										// transformation, so the saved file keeps the original
										// orientation.
										Picasso.with(getActivity())
										 .load(screenshotUrl)
										 .into(picassoTarget);
									}
								})
								.create().show();
				return true;
			}
		});

		if (clickListener != null) {
			imageView.setOnClickListener(clickListener);
		}

		return v;
	}
}
