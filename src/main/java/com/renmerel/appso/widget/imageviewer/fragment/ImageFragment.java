/*
 * Shows one still image of the viewer in a zoomable PhotoView loaded by Picasso. newInstance keeps
 * the URL in the arguments. onCreateView reads it back, loads it, and shrinks any bitmap wider
 * than the view to the view's width while keeping its aspect ratio. If loading fails, a default
 * image is shown.
 */
package com.renmerel.appso.widget.imageviewer.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.renmerel.appso.R;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;

public class ImageFragment extends Fragment {

    /**
     * Set only by newInstance and never stored in the arguments, so a recreated fragment holds -1.
     */
    private int position = -1;

    public static ImageFragment newInstance(String picUrl, int position) {
        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_url", picUrl);
        fragment.setArguments(bundle);
        fragment.position = position;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_image_viewer, container, false);
        String picUrl = getArguments().getString("key_url");

        final PhotoView photoView = (PhotoView) view.findViewById(R.id.image_view);
        // A null or empty URL is replaced with the literal "url", so Picasso always gets a
        // non-empty path.
        Picasso.with(getActivity()).load(TextUtils.isEmpty(picUrl) ? "url" : picUrl).noPlaceholder().transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // Width is read when the transform runs; before layout it is 0, and that case
                // returns the source unchanged below.
                int maxWidth = photoView.getWidth();
                if (source.getWidth() == 0) {
                    return source;
                }
                if (source.getWidth() < maxWidth) {
                    return source;
                }
                // Example: a 2000x1000 source in a 1080-wide view gives a ratio of 0.5 and a
                // 1080x540 result.
                double yRatio = (double) source.getHeight() / (double) source.getWidth();
                int desiredHeight = (int) (maxWidth * yRatio);
                if (desiredHeight == 0 || maxWidth == 0) {
                    return source;
                }
                Bitmap result = Bitmap.createScaledBitmap(source, maxWidth, desiredHeight, false);
                // createScaledBitmap can return the source itself, so the source is recycled only
                // when a new bitmap was made, as Picasso requires of transformations.
                if (result != source) {
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // Picasso uses this key in its cache; the key is the same whatever the view width.
                return "transformation desiredWidth";
            }
        }).error(R.drawable.default_image).into(photoView);

        return view;
    }
}
