/*
 * Lets the user write a comment or reply with up to nine attached images and hands it to a
 * SendCommentTask for sending. imageTasks is the single list behind the three-column image grid.
 * Type 1 entries are picked or captured images, and a trailing type 0 entry acts as the add button
 * while slots remain. Images come from the gallery picker (request code 1) or the camera (request
 * code 5), become UploadImageTask items and are uploaded through CommentRepositoryImpl, whose
 * result events only trigger redraws. The screen can also be reopened from a failed
 * SendCommentTask, restoring its text, reply target and images.
 */
package com.renmerel.appso.module.comment.ui.activity;

import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseToolbarActivity;
import com.renmerel.appso.adapter.BaseRecyclerAdapter;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.dialog.ChooseMinePortraitFragment;
import com.renmerel.appso.event.PortraitFromCamera;
import com.renmerel.appso.event.PortraitFromGallery;
import com.renmerel.appso.model.CommentRequestBody;
import com.renmerel.appso.model.login.UserProfile;
import com.renmerel.appso.module.comment.event.CommentErrorEvent;
import com.renmerel.appso.module.comment.event.CommentLoadEvent;
import com.renmerel.appso.module.comment.event.CommentRefreshEvent;
import com.renmerel.appso.module.comment.model.SendCommentTask;
import com.renmerel.appso.module.comment.model.UploadImageTask;
import com.renmerel.appso.module.comment.repository.CommentRepository;
import com.renmerel.appso.module.comment.repository.impl.CommentRepositoryImpl;
import com.renmerel.appso.module.profile.contract.ProfileContract;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.module.profile.ui.activity.LoginActivity;
import com.renmerel.appso.util.ImagePicker;
import com.renmerel.appso.util.KeyboardUtils;
import com.squareup.picasso.Picasso;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentPostActivity extends BaseToolbarActivity {


    @BindView(R.id.img_rv)
    RecyclerView mImgRv;
    @BindView(R.id.comment_edit_et)
    EditText mCommentET;
    @BindView(R.id.comment_submit_tv)
    TextView mSubmitTv;
    private final String TAG = "CommentPostActivity";

    private ProfileContract profileManager;
    /**
     * Builds and uploads image tasks; the same instance is passed on to SendCommentTask on submit.
     */
    private CommentRepository imageUploader;
    private String commentType;
    private long columnEditId;
    private long parentId;
    private InputMethodManager inputMethodManager;
    /**
     * Absolute path of the file the camera writes into; createImageFile sets it, and the saved
     * instance state keeps it across recreation.
     */
    private String photoPath = null;
    private String replyNickName = "";
    private String draftContent;
    private boolean fromSendTask;

    private RecyclerView.Adapter<BaseRecyclerAdapter.SimpleViewHolder> imageAdapter;
    /**
     * Shared between the adapter and every edit in this activity, so changes appear after
     * notifyDataSetChanged.
     */
    private List<UploadImageTask> imageTasks = new ArrayList<>();

    {
        // Created in an instance initializer so the adapter wraps this exact list before initData
        // fills it.
        imageAdapter = new BaseRecyclerAdapter<UploadImageTask>(imageTasks) {

            @Override
            public void convert(SimpleViewHolder holder, UploadImageTask item, int position) {

                // Type 0 draws the add button; type 1 draws an image whose overlay depends on its
                // upload status.
                switch (item.getType()) {

                    // "add image" button
                    case 0:
                        Picasso.with(holder.itemView.getContext())
                                .load(R.drawable.comment_upload_img)
                                .into((ImageView) holder.getView(R.id.upload_iv));

                        // Hides the keyboard and opens the source chooser; its choice comes back
                        // as a PortraitFromCamera or PortraitFromGallery event.
                        holder.itemView.setOnClickListener(v -> {
                            inputMethodManager.hideSoftInputFromWindow(mCommentET.getWindowToken(), 0);
                            ChooseMinePortraitFragment fragment = new ChooseMinePortraitFragment();
                            fragment.show(CommentPostActivity.this.getSupportFragmentManager(), null);
                        });

                        break;

                    // selected image
                    case 1:

                        Picasso.with(holder.itemView.getContext())
                                .load(item.getUri())
                                .placeholder(R.drawable.default_image)
                                .fit()
                                .centerCrop()
                                .into((ImageView) holder.getView(R.id.img_iv));

                        // Status 2 shows only the delete button; deleting removes the item and
                        // redraws, and the data observer restores the add button if it was
                        // missing.
                        if (item.getStatus() == 2) {
                            holder.hideViews(R.id.mask, R.id.progress_bar, R.id.fail_ll);
                            holder.showViews(R.id.cancel_iv);

                            holder.getView(R.id.cancel_iv).setOnClickListener(v -> {
                                new AlertDialog.Builder(CommentPostActivity.this)
                                        .setMessage(R.string.comment_confirm_delete_img)
                                        .setPositiveButton(R.string.comment_confirm_delete_ok, (dialog, which) -> {
                                            imageTasks.remove(item);
                                            imageAdapter.notifyDataSetChanged();
                                        })
                                        .setNegativeButton(R.string.comment_cancel, (dialog, which) -> {
                                        })
                                        .create()
                                        .show();
                            });

                        } else if (item.getStatus() == 0 || item.getStatus() == 1) {
                            // Status 0 or 1 shows the progress overlay; the empty listener makes
                            // the mask swallow taps.
                            holder.showViews(R.id.mask, R.id.progress_bar);
                            holder.hideViews(R.id.cancel_iv, R.id.fail_ll);
                            holder.getView(R.id.mask).setOnClickListener(v -> {
                            });
                        } else {
                            // Any other status shows the failure overlay: tapping the mask uploads
                            // the same task again, and the delete button works as for status 2.
                            holder.hideViews(R.id.progress_bar);
                            holder.showViews(R.id.mask, R.id.fail_ll, R.id.cancel_iv);
                            holder.getView(R.id.mask).setOnClickListener(v -> {
                                imageUploader.uploadImage(item, CommentPostActivity.this);
                                imageAdapter.notifyDataSetChanged();
                            });
                            holder.getView(R.id.cancel_iv).setOnClickListener(v -> {
                                new AlertDialog.Builder(CommentPostActivity.this)
                                        .setMessage(R.string.comment_confirm_delete_img)
                                        .setPositiveButton(R.string.comment_confirm_delete_ok, (dialog, which) -> {
                                            imageTasks.remove(item);
                                            imageAdapter.notifyDataSetChanged();
                                        })
                                        .setNegativeButton(R.string.comment_cancel, (dialog, which) -> {
                                        })
                                        .create()
                                        .show();
                            });
                        }
                        break;
                }
            }

            @Override
            public int getLayoutRes(int type) {

                // Types other than 0 and 1 return 0.
                int result = 0;

                switch (type) {

                    case 0:

                        result = R.layout.comment_img_add_button;
                        break;

                    case 1:

                        result = R.layout.comment_img_upload;
                        break;
                }

                return result;
            }

            @Override
            public int getItemType(int position) {
                // Each item's own type selects its layout, so the add entry and the images share
                // one list.
                return items.get(position).getType();
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_post;
    }

    @Override
    protected int getTitleRes() {
        return R.string.comment_edit;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        // Disables swipe-back for this page, so the user leaves through the back key or the
        // toolbar back area, both routed through confirmExit.
        com.jude.swipbackhelper.SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imageUploader = new CommentRepositoryImpl();
        profileManager = new ProfilePresenter();

        //receive data from intent

        Intent intent = getIntent();

        fromSendTask = false;

        // A task handed over by CommentListActivity's edit action takes priority over the plain
        // extras.
        SendCommentTask sendCommentTask = intent.getParcelableExtra("key_send_comment_task");
        if (sendCommentTask != null && sendCommentTask.requestBody != null) {
            fromSendTask = true;

            // The task's content field supplies the comment type and its remark the reply
            // nickname; the request body's content becomes the draft text.
            commentType = sendCommentTask.content;
            parentId = sendCommentTask.requestBody.getParentId();
            replyNickName = sendCommentTask.remark;
            columnEditId = sendCommentTask.postId;

            imageTasks.addAll(sendCommentTask.images);
            // Re-adds the add button only when fewer than nine images came back, keeping the
            // nine-image limit.
            if (imageTasks.size() < 9) {
                imageTasks.add(UploadImageTask.createLocal());
            }

            draftContent = sendCommentTask.requestBody.getContent();
        } else {
            commentType = intent.getStringExtra("comment_type");
            // Without comment_id the parent id is 0 and the comment is not a reply; without
            // column_edit_id the post id is -1.
            parentId = intent.getLongExtra("comment_id", 0);
            replyNickName = intent.getStringExtra("comment_nick_name");
            columnEditId = intent.getLongExtra("column_edit_id", -1);

            imageTasks.add(UploadImageTask.createLocal());
        }
    }

    @Override
    protected void initView() {
        super.initView();
        if (fromSendTask) {
            // The text watcher is attached only further down, so setText here would not refresh
            // the submit color by itself.
            mCommentET.setText(draftContent);
            updateSubmitColor();
        } else if (!TextUtils.isEmpty(replyNickName)) {
            // replyNickName may be null from the intent; TextUtils.isEmpty treats that as empty
            // and leaves the default hint.
            mCommentET.setHint(String.format(
                    getResources().getString(R.string.reply_to),
                    replyNickName));
        }

        mCommentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitColor();
            }
        });

        mCommentET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Each time the field gains focus, an analytics event labelled by comment type
                    // is sent; other types send nothing.
                    if (TextUtils.equals(commentType, "article")) {
                        sessionManager.sendEventWithLabel("tabbar", "CommentInput", "article");
                    } else if (TextUtils.equals(commentType, "collection")) {
                        sessionManager.sendEventWithLabel("tabbar", "CommentInput", "AppWallCollection");
                    }
                }
            }
        });

        mImgRv.setLayoutManager(new GridLayoutManager(this, 3));
        mImgRv.setAdapter(imageAdapter);
        // Runs on each notifyDataSetChanged, which every list edit in this activity except
        // removeAddButton is followed by.
        imageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // re-append the "add image" button while there is still room
                if (getRemainingImageSlots() > 0
                        && imageTasks.get(imageTasks.size() - 1).getType() != 0) {
                    // Example: deleting one of nine images leaves eight type 1 items, so one slot
                    // remains, the last item is an image, and the add button is appended.
                    imageTasks.add(UploadImageTask.createLocal());
                }
                updateSubmitColor();
            }
        });
    }

    @OnClick({R.id.toolbar_back_rl, R.id.comment_submit_tv})
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.toolbar_back_rl:

                confirmExit();
                break;

            case R.id.comment_submit_tv:

                // Without a stored profile the user is sent to login and the draft stays open.
                UserProfile profile = profileManager.getUserProfile();
                if (profile == null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (isContentEmpty()) {
                        Toast.makeText(this, R.string.comment_null, Toast.LENGTH_SHORT).show();
                    } else {
                        // The add entry is removed first so the task receives only real images.
                        removeAddButton();

                        // Posted before the task runs, so a listening CommentListActivity shows
                        // its sending Snackbar.
                        EventBus.getDefault().post(new CommentRefreshEvent());
                        KeyboardUtils.hideKeyboard(this);
                        CommentRequestBody requestBody = new CommentRequestBody();
                        requestBody.setAuthorName(profile.getNickname());
                        requestBody.setAuthorEmail(profile.getEmail());
                        requestBody.setParentId(parentId);
                        requestBody.setContent(mCommentET.getText().toString().trim());

                        // finish is called right after run returns; the outcome of the send is not
                        // checked here.
                        new SendCommentTask(commentType, columnEditId, imageTasks, imageUploader,
                                CommentPostActivity.this, requestBody, replyNickName)
                                .run();
                        finish();
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PortraitFromCamera portraitFromCamera) {
        checkCameraPermissionAndCapture();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PortraitFromGallery portraitFromGallery) {
        // Request code 2 asks for read and write storage together; the picker then opens with the
        // remaining slot count as its limit and request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //storage permission not granted, request it
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        } else {
            ImagePicker.openImagePicker(getRemainingImageSlots(), 1, CommentPostActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // Both permissions must be granted, in the order requested, before the picker
                // opens; a denial does nothing.
                if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.openImagePicker(getRemainingImageSlots(), 1, CommentPostActivity.this);
                }
                break;

            //相机权限返回处理
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {

                    // A toast saying the camera permission is disabled appears only when
                    // shouldShowRequestPermissionRationale returns false; otherwise a denial is
                    // silent.
                    boolean showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                    if (!showRequestPermissionRationale) {
                        Toast.makeText(this, "相机权限已经被禁止", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // photoPath is needed by the camera result in onActivityResult, so it survives a
        // recreation of the activity while the camera app is in front.
        outState.putString("photo_path", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoPath = savedInstanceState.getString("photo_path");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results change nothing.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {


                case 1:
                    if (data != null) {
                        // Matisse returns the chosen URIs, which become upload tasks placed where
                        // the add entry was.
                        List<Uri> paths = Matisse.obtainResult(data);
                        if (paths != null && paths.size() > 0) {

                            List<UploadImageTask> newTasks = imageUploader.buildUploadTasks(paths, this);
                            // Drops the last entry, the add button, before appending; the redraw
                            // lets the observer append a new one if slots remain. Example: [img,
                            // add] plus two picks becomes [img, new, new], then [img, new, new,
                            // add].
                            imageTasks.remove(imageTasks.size() - 1);
                            imageTasks.addAll(newTasks);

                            imageAdapter.notifyDataSetChanged();
                            // Uploads start only after the new items are in the list, so their
                            // status changes show on later redraws.
                            imageUploader.uploadImages(newTasks, this);
                        }
                    }
                    imageAdapter.notifyDataSetChanged();
                    break;

                case 5:
                    try {
                        // Camera result: one new type 1 task with an id from the current time and
                        // the file name after the last slash, e.g. /a/b/JPEG_x.jpg gives
                        // JPEG_x.jpg. Any exception, such as from a null photoPath, is printed and
                        // swallowed.
                        Uri uri = Uri.fromFile(new File(photoPath));
                        UploadImageTask newTask = new UploadImageTask(System.currentTimeMillis(), 1);
                        newTask.setUri(uri);
                        newTask.setFileName(photoPath.substring(photoPath.lastIndexOf("/") + 1, photoPath.length()));
                        newTask.setExtra(uri.getPath());
                        imageTasks.remove(imageTasks.size() - 1);
                        imageTasks.add(newTask);
                        imageAdapter.notifyDataSetChanged();

                        imageUploader.uploadImage(newTask, CommentPostActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentErrorEvent failureEvent) {
        // Upload status changes arrive as these events; a full redraw repaints every image's
        // overlay.
        AppLog.debug(TAG, "receive UploadImageFailureEvent");
        imageAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentLoadEvent loadEvent) {
        AppLog.debug(TAG, "receive UploadImageSuccessEvent");
        imageAdapter.notifyDataSetChanged();
    }

    private void checkCameraPermissionAndCapture() {

        // Runtime permission is only checked from API 23; older versions open the camera directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //camera permission not granted, request it
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
            } else {
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no app can handle the capture intent or the image file cannot be
        // created.
        if (intentCapture.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                Uri photoURI;
                // Up to API 23 a file URI is passed; newer versions get a FileProvider content
                // URI, since API 24 forbids exposing file URIs to other apps.
                if (Build.VERSION.SDK_INT <= 23) {
                    photoURI = Uri.fromFile(photoFile);
                } else {
                    photoURI = FileProvider.getUriForFile(this, "com.renmerel.appso.fileprovider", photoFile);
                }
                AppLog.logError(TAG, "photoURI:  " + photoURI.toString());
                intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The camera writes to photoPath, which case 5 of onActivityResult reads back.
                startActivityForResult(intentCapture, 5);
            }
        }

    }

    private File createImageFile() throws IOException {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        // createTempFile puts a generated number between this prefix and .jpg, so two captures in
        // the same second still get different files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The app-specific external pictures directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Stored as a side effect so the capture result can find the file.
        photoPath = image.getAbsolutePath();
        AppLog.logError(TAG, "图片的绝对路径 == " + photoPath);
        return image;

    }

    private int getRemainingImageSlots() {

        int remains = 9;

        int itemSize = imageTasks.size();
        // The trailing add entry is not counted as an image. Example: [img, img, add] gives 9 - 2
        // = 7, and nine images with no add entry give 0. Expects imageTasks to be non-empty.
        remains -= (imageTasks.get(itemSize - 1).getType() == 0 ? (itemSize - 1) : itemSize);

        return remains;
    }

    private boolean isContentEmpty() {

        // Non-blank text alone makes the content non-empty; otherwise any type 1 image, whatever
        // its upload status, counts.
        boolean result = !TextUtils.isEmpty(mCommentET.getText().toString().trim());
        if (result) {
            return false;
        }

        // Counts synchronously with blockingGet over the in-memory list.
        long count = Observable.fromIterable(imageTasks)
                .filter((Predicate<UploadImageTask>) item -> item.getType() == 1)
                .count()
                .blockingGet();

        return count == 0;
    }

    private void updateSubmitColor() {
        // color3C marks that there is nothing to send; colorAccent marks a sendable comment.
        mSubmitTv.setTextColor(ContextCompat.getColor(this,
                isContentEmpty() ? R.color.color3C : R.color.colorAccent));
    }

    private void removeAddButton() {

        // Removes only the first type 0 entry, then stops.
        for (int i = 0; i < imageTasks.size(); i++) {
            if (imageTasks.get(i).getType() == 0) {
                imageTasks.remove(i);
                return;
            }
        }
    }

    private void confirmExit() {
        // Only a draft with text or images asks for confirmation; the dialog's cancel button just
        // closes it.
        if (!isContentEmpty()) {
            new AlertDialog.Builder(CommentPostActivity.this)
                    .setMessage(R.string.comment_confirm_exit)
                    .setPositiveButton(R.string.comment_exit, (dialog, which) -> {
                        finish();
                    })
                    .setNegativeButton(R.string.comment_cancel, null)
                    .show();
        } else { // 返回的时候需要隐藏键盘
            KeyboardUtils.hideKeyboard(CommentPostActivity.this);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key follows the same confirmation path as the toolbar back area.
        confirmExit();
    }
}
