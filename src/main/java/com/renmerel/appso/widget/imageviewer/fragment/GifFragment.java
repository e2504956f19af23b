/*
 * Shows one GIF page of the image viewer and plays it only while that page is selected.
 * newInstance stores the URL, position and selected flag both in fields and in arguments.
 * onViewCreated reads the arguments back and loads the URL through FragmentRequests into a
 * GifImageViewTarget that receives the selected flag. A PageChangedEvent starts the drawable when
 * its position matches this page and pauses it otherwise. onDestroyView stops and recycles the
 * drawable.
 */
package com.renmerel.appso.widget.imageviewer.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.renmerel.appso.R;
import com.renmerel.appso.fragment.BaseFragment;
import com.renmerel.appso.glide.FragmentRequests;
import com.renmerel.appso.glide.gif.GifImageViewTarget;
import com.renmerel.appso.widget.imageviewer.event.PageChangedEvent;

import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifDrawable;

public class GifFragment extends BaseFragment {

    private final String TAG = "GifFragment";

    /**
     * -1 means not set; it matches no pager position, so such a page is always paused by events.
     */
    private int position = -1;
    private String url;
    private boolean selected;

    @BindView(R.id.image_view)
    ImageView mImageView;

    public GifFragment() {
    }

    private static final String ARG_URL = "url";
    private static final String ARG_POSITION = "position";
    private static final String ARG_SELECTED = "selected";

    /**
     * The URL, position and selected flag are kept in fields and in arguments.
     */
    public static GifFragment newInstance(String url, int position, boolean selected) {
        // The arguments survive the fragment being recreated through the empty constructor, when
        // the fields start out unset.
        GifFragment fragment = new GifFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putInt(ARG_POSITION, position);
        args.putBoolean(ARG_SELECTED, selected);
        fragment.setArguments(args);
        fragment.url = url;
        fragment.position = position;
        fragment.selected = selected;
        return fragment;
    }

    private GifDrawable getGifDrawable() {
        Drawable drawable = mImageView.getDrawable();
        // Null until a GifDrawable has been loaded into the view, so callers skip pages that are
        // still loading or hold other content.
        if (drawable != null && drawable instanceof GifDrawable) {
            return (GifDrawable) drawable;
        }
        return null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_imageviewer_gif, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        GifDrawable drawable = getGifDrawable();
        if (drawable != null) {
            // Playback is paused before the drawable is recycled and its resources released.
            if (drawable.isPlaying() && drawable.canPause()) {
                drawable.pause();
            }
            if (!drawable.isRecycled()) {
                drawable.recycle();
            }

            // Detaches the drawable, then drops the view reference; this happens only when a GIF
            // was present.
            mImageView.setImageDrawable(null);
            mImageView = null;
        }
    }

    @Subscribe
    public void onEvent(PageChangedEvent event) {
        GifDrawable drawable = getGifDrawable();
        if (drawable != null) {
            if (position == event.position) {
                if (!drawable.isPlaying()) drawable.start();
            } else {
                if (drawable.isPlaying()) drawable.pause();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Values from the arguments replace the fields, so a recreated fragment gets the same URL,
        // position and flag.
        if (args != null) {
            url = args.getString(ARG_URL);
            position = args.getInt(ARG_POSITION, -1);
            selected = args.getBoolean(ARG_SELECTED);
        }

        // Loads the URL as a file; the selected flag tells the target whether to start playback
        // once the file arrives.
        FragmentRequests.getRequestManager(this).asFile().load(url)
                .into(new GifImageViewTarget(mImageView, selected));
    }
}
