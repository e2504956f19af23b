/*
 * Lets the user change their nickname and avatar. initView fills both from the presenter's stored
 * profile. Camera or gallery events pass a runtime permission check, launch the camera or picker,
 * then uCrop, and onActivityResult uploads the cropped file. currentPhotoPath is shared by
 * createImageFile, the camera and crop results and uploadPortrait, and it survives recreation
 * through the saved state. Saving first fetches the profile id, then sends either the nickname
 * with the uploaded image id or the nickname alone, stores the result locally, posts a StringPair
 * on EventBus and finishes. Back asks for confirmation when the nickname changed or a portrait was
 * cropped.
 */
package com.renmerel.appso.module.profile.ui.activity;

import android.Manifest;
import android.app.Activity;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.dialog.ChooseMinePortraitFragment;
import com.renmerel.appso.event.PortraitFromCamera;
import com.renmerel.appso.event.PortraitFromGallery;
import com.renmerel.appso.model.UploadImageResponse;
import com.renmerel.appso.model.login.UserProfile;
import com.renmerel.appso.module.profile.contract.ProfileContract;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.module.profile.event.StringPair;
import com.renmerel.appso.util.KeyboardUtils;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Request codes keep the camera, gallery and crop results and the two permission callbacks apart.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Codes 1 and 4 return through onRequestPermissionsResult; codes 2, 3 and 5 return through
     * onActivityResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION_CODE = 1;
    private static final int REQUEST_CAMERA_CODE = 2;
    private static final int REQUEST_GALLERY_CODE = 3;
    private static final int REQUEST_READ_PHOTOS_PERMISSION_CODE = 4;
    private static final int REQUEST_CROP_CODE = 5;
    /**
     * Index into grantResults; each request asks for a single permission, so its answer sits at
     * index 0.
     */
    private static final int POSITION_GRANT_SUCCESS = 0;

    @BindView(R.id.edit_head_portrait_rl)
    RelativeLayout mHeadPortraitBtn;

    @BindView(R.id.save_tv)
    TextView mSaveBtn;

    @BindView(R.id.edit_nick_name)
    EditText mEditNameEdt;

    @BindView(R.id.header_profile_iv)
    ImageView mHeadIv;

    /**
     * Covers the avatar while an upload runs and stays visible after a failure.
     */
    @BindView(R.id.mask)
    View maskView;

    /**
     * Shown only when an upload fails; clicking it retries the upload with the same file.
     */
    @BindView(R.id.fail_ll)
    LinearLayout failBtn;


    @BindView(R.id.progress_bar)
    ProgressBar progressBar;


    /**
     * initView reads the stored profile through this, so it must be assigned in initData first.
     */
    private ProfileContract profileRepository;

    //用于保存上传头像接口返回的图片信息
    private UploadImageResponse uploadedImage;

    //原始昵称
    private String originalNickname;

    //判断是否正在异步上传图像
    private boolean isUploading = false;

    //头像图片路径
    private String currentPhotoPath = null;

    //是否裁剪过头像
    private boolean hasCroppedPortrait = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_mine_profile;
    }

    @Override
    protected void initData(){
        profileRepository = new ProfilePresenter();
        // Swipe-back is turned off, so leaving the page goes through back handling and
        // confirmExit.
        com.jude.swipbackhelper.SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
    }

    @Override
    protected void initView() {

        //加载头像
        UserProfile userProfile = profileRepository.getUserProfile();
        // The placeholder shows until the remote avatar link loads.
        Picasso.with(this).load(userProfile.getAvatarLlink())
                .fit()
                .centerCrop()
                .placeholder(R.drawable.default_avatar)
                .into(mHeadIv);

        // Kept so isNicknameChanged can compare the edited text against it.
        originalNickname = userProfile.getNickname();
        mEditNameEdt.setText(userProfile.getNickname());


        //监控输入状态，改变确认按钮的颜色
        mEditNameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Non-empty text colours save with the accent colour, empty text with color3C.
                if (!TextUtils.isEmpty(mEditNameEdt.getText().toString())) {
                    mSaveBtn.setTextColor(ContextCompat.getColor(EditProfileActivity.this, R.color.colorAccent));
                } else {
                    mSaveBtn.setTextColor(ContextCompat.getColor(EditProfileActivity.this, R.color.color3C));
                }

                // The helper returns 0 once the text reaches 20 characters, so this toast repeats
                // on every edit while the text has 20 or more characters.
                if (getRemainingNicknameLength(s.toString()) <= 0) {
                    showIconToast(R.drawable.single_eye, R.string.nickname_not_exceed_20);
                }
            }
        });

        // Retry reuses currentPhotoPath and shows the progress and mask again.
        failBtn.setOnClickListener(v -> {
            uploadPortrait();
            progressBar.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.VISIBLE);
            failBtn.setVisibility(View.GONE);

        });


    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The system back button goes through confirmExit instead of finishing directly.
        confirmExit();
    }

    @Override
    @OnClick({R.id.edit_head_portrait_rl, R.id.save_tv, R.id.back_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_head_portrait_rl:
                //选择头像
                new ChooseMinePortraitFragment().show(getSupportFragmentManager(), null);
                break;
            case R.id.save_tv:
                // While uploading, uploadedImage is not set yet, so saving is refused instead of
                // sending without the image.
                if (isUploading) {
                    showIconToast(R.drawable.single_eye, R.string.uploading_portrait);
                } else {
                    submitProfile();
                }
                break;
            case R.id.back_ll:
                confirmExit();
                break;
        }
    }

    /**
     * Handled on the main thread because it may request permissions or start an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PortraitFromCamera event) {
        requestCameraPermission();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PortraitFromGallery event) {
        requestGalleryPermission();
    }


    /**
     * Each successful branch returns after starting the next step. An exception sets warningMsg
     * and falls through to one error toast. Cancelled results and unknown codes return silently.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int warningMsg;
        switch (requestCode) {
            case REQUEST_CAMERA_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri oldUri, newUri;
                        // currentPhotoPath still names the capture file here; createImageFile on
                        // the next line overwrites it with the crop target, so oldUri must be
                        // built first.
                        oldUri = Uri.fromFile(new File(currentPhotoPath));
                        newUri = Uri.fromFile(createImageFile());
                        startCrop(this, REQUEST_CROP_CODE, oldUri, newUri);
                        return;

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        warningMsg = R.string.use_camera_error;
                    }
                } else {
                    return;
                }
                break;

            case REQUEST_GALLERY_CODE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        // The picked image is cropped into a new app file whose path
                        // createImageFile stores.
                        Uri targetUri = Uri.fromFile(createImageFile());
                        startCrop(this, REQUEST_CROP_CODE, data.getData(), targetUri);
                        return;

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        warningMsg = R.string.use_gallery_error;
                    }
                } else {
                    return;
                }
                break;

            case REQUEST_CROP_CODE:
                if (resultCode == Activity.RESULT_OK || data != null) {
                    try {
                        // Any exception in this block, including one from reading the crop output,
                        // ends in the crop error toast.
                        currentPhotoPath = UCrop.getOutput(data).getPath();
                        AppLog.logError("EditProfileActivity", "裁剪后，图片路径 mCurrentPhotoPath == " + currentPhotoPath);
                        hasCroppedPortrait = true;

                        // The crop output path is now in currentPhotoPath, which uploadPortrait
                        // reads.
                        uploadPortrait();
                        return;
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        warningMsg = R.string.use_ucrop_error;
                    }
                } else {
                    return;
                }
                break;

            default:
                return;
        }

        showIconToast(R.drawable.error_face, warningMsg);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may run while this activity is destroyed, so the capture path is saved to
        // be read back in onActivityResult.
        outState.putString("current_photo_path", currentPhotoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentPhotoPath = savedInstanceState.getString("current_photo_path");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as with an interrupted request, is ignored.
        if (grantResults.length == 0) {
            return;
        }

        String warningMsg;
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION_CODE:
                if (grantResults[POSITION_GRANT_SUCCESS] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                    return;
                }

                // If the system still offers a rationale, the user denied without blocking future
                // prompts, so no toast is shown; only a lasting denial reaches the toast.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    return;
                }

                warningMsg = "相机权限已经被禁止";
                break;
            case REQUEST_READ_PHOTOS_PERMISSION_CODE:
                if (grantResults[POSITION_GRANT_SUCCESS] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                    return;
                }

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    return;
                }

                warningMsg = "查看图库权限已经被禁止";
                break;
            default:
                return;
        }

        // Plain text toast, since these messages are literal strings and not resource ids as
        // showIconToast expects.
        Toast.makeText(this, warningMsg, Toast.LENGTH_SHORT).show();
    }


    /**
     * 上传头像
     */
    private void uploadPortrait() {

        // The upload starts only when a path exists; loadAvatar below runs either way to show the
        // local image at once.
        if (!TextUtils.isEmpty(currentPhotoPath)) {
            progressBar.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.VISIBLE);
            isUploading = true;
            addDisposable(profileRepository
                    .uploadAvatar(currentPhotoPath)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnTerminate(() -> {
                        // Runs after success or error: the progress bar hides and saving is
                        // unblocked, while the mask is left for the handlers below to decide.
                        progressBar.setVisibility(View.GONE);
                        isUploading = false;
                    })
                    .subscribe(uploadImage -> {
                        // A status other than "ok" leaves uploadedImage unchanged and the mask
                        // visible, with no retry button.
                        if (uploadImage.getStatus().equals("ok")) {
                            uploadedImage = uploadImage;
                            AppLog.logError("EditProfileActivity", "返回的头像地址 == " + uploadImage.getImageLink());
                            AppLog.logError("EditProfileActivity", "返回的imag_id == " + uploadImage.getImageId());
                            maskView.setVisibility(View.GONE);
                            failBtn.setVisibility(View.GONE);
                        }
                    }, error -> {
                        AppLog.logError("EditProfileActivity", "上传用户头像出错");
                        // Mask and retry button stay up until failBtn triggers another upload.
                        maskView.setVisibility(View.VISIBLE);
                        failBtn.setVisibility(View.VISIBLE);
                        showIconToast(R.drawable.error_face, R.string.upload_portrait_error);
                    }));
        }
        loadAvatar(currentPhotoPath);
    }

    private void requestCameraPermission() {
        // Below API 23 permissions are granted at install, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION_CODE);
                return;
            }
        }
        openCamera();
    }

    private void requestGalleryPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_READ_PHOTOS_PERMISSION_CODE);
                return;
            }
        }

        openGallery();
    }

    private void openGallery() {
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                REQUEST_GALLERY_CODE);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles image capture, nothing happens.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File imageFile = null;
            try {
                imageFile = createImageFile();
            } catch (IOException ex) {
                ThrowableExtension.printStackTrace(ex);
            }

            // If the file could not be created, the exception is only printed and the camera is
            // not launched.
            if (imageFile != null) {
                Uri photoURI;
                // Up to API 23 a file URI is passed. Later versions get a content URI from the
                // FileProvider authority, because file URIs shared with other apps fail there.
                if (Build.VERSION.SDK_INT <= 23) {
                    photoURI = Uri.fromFile(imageFile);
                } else {
                    photoURI = FileProvider.getUriForFile(this,
                            "com.renmerel.appso.fileprovider",
                            imageFile);
                }
                AppLog.logError("EditProfileActivity", "photoURI:  " + photoURI.toString());
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, REQUEST_CAMERA_CODE);
            }
        }
    }


    /**
     * 加载头像
     *
     * @param url 本地图片地址
     */
    private void loadAvatar(String url) {

        // Shows the local file that was just uploaded, not the server's image link.
        Picasso.with(this).load(new File(url)).fit().centerCrop().into(mHeadIv);

    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific pictures directory on external storage.
        File albumDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                albumDir      /* directory */
        );

        // Every call replaces currentPhotoPath, which onActivityResult and uploadPortrait depend
        // on.
        currentPhotoPath = image.getAbsolutePath();
        AppLog.logError("EditProfileActivity", "图片的绝对路径 == " + currentPhotoPath);
        return image;
    }

    private void startCrop(Activity context, int requestCode, Uri oldUri, Uri newUri) {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(context, R.color.white));
        options.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        options.setToolbarWidgetColor(ContextCompat.getColor(context, R.color.black));
        // Output JPEG quality 50 on uCrop's 0 to 100 scale.
        options.setCompressionQuality(50);
        // Dims the area outside a circular crop frame.
        options.setCircleDimmedLayer(true);
        options.setActiveWidgetColor(ContextCompat.getColor(context, R.color.colorPrimary));
        options.setLogoColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // The cropped result comes back to onActivityResult under requestCode, which callers pass
        // as REQUEST_CROP_CODE.
        UCrop.of(oldUri, newUri).withOptions(options).start(context, requestCode);
    }

    /**
     * 提交用户资料
     */
    private void submitProfile() {

        // Two paths: with an uploaded image, send nickname and image id; otherwise send only the
        // nickname.
        if (uploadedImage != null) {
            //已上传头像
            String nickname = mEditNameEdt.getText().toString();
            int imageId = uploadedImage.getImageId();
            if (!TextUtils.isEmpty(nickname)) {
                addDisposable(profileRepository.fetchProfile()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(r -> {
                            // Uses the first returned profile's id. The update is started inside
                            // this callback so it runs only after the id has arrived.
                            int profileId = r.getObjects().get(0).getProfileId();
                            addDisposable(profileRepository
                                    .updateProfile(profileId, nickname, imageId)
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(response -> {
                                        AppLog.debug("appso.profile",
                                                String.format("update profile success, profileId:%s, nickname:%s, imageId:%s", profileId, nickname, imageId));
                                        showIconToast(R.drawable.single_eye, R.string.update_profile_succeed);
                                        // Stores the image link and nickname locally, then posts
                                        // them so other screens can refresh.
                                        profileRepository.saveAvatarAndNickname(uploadedImage.getImageLink(), nickname);

                                        //发布信息
                                        EventBus.getDefault().post(new StringPair(nickname, uploadedImage.getImageLink()));

                                        finish();
                                    }, throwable -> {
                                        showIconToast(R.drawable.error_face, R.string.network_error);
                                    }));
                        }, throwable -> {
                            showIconToast(R.drawable.error_face, R.string.network_error);
                        }));
                return;
            }
        } else {
            //只是替换了昵称
            String nickname = mEditNameEdt.getText().toString();
            if (!TextUtils.isEmpty(nickname)) {
                addDisposable(profileRepository.fetchProfile()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(r -> {
                            // Same nested order as above: the profile id first, then the
                            // nickname-only update.
                            int profileId = r.getObjects().get(0).getProfileId();

                            addDisposable(profileRepository
                                    .updateNickname(profileId, nickname)
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(response -> {
                                        showIconToast(R.drawable.single_eye, R.string.update_nickname_succeed);
                                        profileRepository.saveNickname(nickname);

                                        //发布信息
                                        EventBus.getDefault().post(new StringPair(nickname, ""));

                                        finish();
                                    }, throwable -> {
                                        showIconToast(R.drawable.error_face, R.string.network_error);
                                    }));
                        }, throwable -> {
                            showIconToast(R.drawable.error_face, R.string.network_error);
                        }));
                return;

            }

        }

        // Reached only when the nickname is empty, in either branch.
        showIconToast(R.drawable.single_eye, R.string.nickname_not_null);

    }

    /**
     * Counts each UTF-16 char and returns 20 minus that count, floored at 0. For example, "abc"
     * gives 17, and a 25-char name gives 0.
     */
    private int getRemainingNicknameLength(String nickname) {
        char[] charArray = nickname.toCharArray();
        int len = 0;
        for (char aCharArray : charArray) {
            len++;
        }
        int result = 20 - len;
        if (result <= 0) {
            result = 0;
        }
        return result;
    }

    /**
     * 获取用户输入的确认对话框
     */
    private void confirmExit() {
        // Exit asks for confirmation only when something changed. The positive button finishes and
        // the negative one just dismisses. Without changes, the keyboard is hidden and the
        // activity finishes.
        if (isNicknameChanged() || hasCroppedPortrait) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.edit_profile_confirm_exit)
                    .setPositiveButton(R.string.comment_exit, (dialog, position) -> finish())
                    .setNegativeButton(R.string.comment_cancel, null)
                    .show();
        } else {
            KeyboardUtils.hideKeyboard(this);
            finish();
        }
    }

    private boolean isNicknameChanged() {
        // TextUtils.equals treats two nulls as equal and doesn't throw if originalNickname is
        // null.
        return !TextUtils.equals(mEditNameEdt.getText().toString(), originalNickname);
    }


    /**
     * Builds a centred short toast from toast_delete_comment, filling its icon and text with the
     * given resource ids.
     */
    private void showIconToast(int drawableId, int toastString) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View mToastView = inflater.inflate(R.layout.toast_delete_comment, null);
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        ImageView imageToast = mToastView.findViewById(R.id.delete_iv);
        imageToast.setImageResource(drawableId);
        TextView toastText = mToastView.findViewById(R.id.delete_tv);
        toastText.setText(toastString);
        toast.setView(mToastView);
        toast.show();

    }



}
