/*
 * Full-screen pager over a list of image URLs passed in the intent, with a page counter, a back
 * button and a save button. initData reads the URL list, drops blank entries and clamps the start
 * index. initView then attaches the adapter, whose page count is the list size, and moves to that
 * index. Each page is a GifFragment when its URL ends in "gif", otherwise an ImageFragment. On
 * each page selection the counter is updated and a PageChangedEvent is posted on the default
 * EventBus so that GIF pages can start or pause. Saving goes through PictureSaver, after a runtime
 * storage-permission request on API 23 and above.
 */
package com.renmerel.appso.widget.imageviewer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.common.collect.Lists;
import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.util.PictureSaver;
import com.renmerel.appso.widget.ImageViewerPager;
import com.renmerel.appso.widget.imageviewer.event.PageChangedEvent;
import com.renmerel.appso.widget.imageviewer.fragment.GifFragment;
import com.renmerel.appso.widget.imageviewer.fragment.ImageFragment;

import java.util.ArrayList;

public class ImageViewerActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    @BindView(R.id.view_pager)
    ImageViewerPager pager;
    /**
     * Start page taken from the intent, clamped to the list range in initData.
     */
    private int currentIndex;
    private ArrayList<String> imageUrls = Lists.newArrayList();
    @BindView(R.id.indicator_tv)
    TextView indicatorTv;

    private PagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            String url = imageUrls.get(position);
            // The match is case-sensitive: "a/b.gif" gets a GifFragment, but "a/b.GIF" gets an
            // ImageFragment. The last argument tells the GIF page whether it is the page currently
            // shown.
            if (url != null && url.endsWith("gif")) {
                return GifFragment.newInstance(url, position, pager.getCurrentItem() == position);
            }

            return ImageFragment.newInstance(url, position);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }
    };

    private void downloadImage() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the permission, the request goes out with request code 0 and the save is retried
        // in onRequestPermissionsResult instead of here.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            return;
        }

        PictureSaver.getInstance().loadImageToGallery(this,
                imageUrls.get(pager.getCurrentItem()));
    }

    private void closeViewer() {
        finish();
        // Runs after finish so that the closing transition slides out to the right.
        overridePendingTransition(R.anim.empty, R.anim.right_out);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The counter is 1-based: position 2 of 5 URLs shows "3/5".
        indicatorTv.setText((position + 1) + "/" + imageUrls.size());

        // GifFragment pages subscribe to this event so that only the selected page plays.
        org.greenrobot.eventbus.EventBus.getDefault().post(new PageChangedEvent(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void initData() {
        imageUrls.addAll(getIntent().getStringArrayListExtra("key_image_urls"));

        // Removing at i shifts later entries down, so i-- re-checks the same index; for example,
        // ["", "", "a"] loses both blanks and keeps "a".
        for (int i = 0; i< imageUrls.size(); i++) {
            if (TextUtils.isEmpty(imageUrls.get(i))) {
                imageUrls.remove(i);
                i--;
            }
        }

        currentIndex = getIntent().getIntExtra("key_image_index", 0);
        // Clamping example: -2 becomes 0, and 7 with 3 URLs becomes 2; with an empty list the
        // second check leaves -1.
        if (currentIndex < 0) {
            currentIndex = 0;
        }

        if (currentIndex > imageUrls.size() - 1) {
            currentIndex = imageUrls.size() - 1;
        }

        // Swipe-back is turned off for this screen, so horizontal swipes reach the pager.
        com.jude.swipbackhelper.SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
    }

    @Override
    protected void initView() {
        pager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);
        pager.addOnPageChangeListener(this);
        pager.setCurrentItem(currentIndex);
        // Sets the counter from the clamped index, in the same 1-based form that onPageSelected
        // uses.
        indicatorTv.setText((currentIndex + 1) + "/" + imageUrls.size());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_viewer;
    }

    @Override
    public void onBackPressed() {
        closeViewer();
    }

    @OnClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_rl:
                closeViewer();
                break;
            case R.id.download_rl:
                // the storage permission is requested at runtime from API 23 on
                if (Build.VERSION.SDK_INT >= 23)
                    downloadImage();
                else
                    PictureSaver.getInstance().loadImageToGallery(this, imageUrls.get(pager.getCurrentItem()));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so that the opening transition slides in from the right.
        overridePendingTransition(R.anim.right_in, R.anim.empty);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 matches the request made in downloadImage; an empty result array does nothing.
        if (requestCode == 0 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PictureSaver.getInstance().loadImageToGallery(this,
                        imageUrls.get(pager.getCurrentItem()));
            } else if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "文件写权限已经被禁止", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
