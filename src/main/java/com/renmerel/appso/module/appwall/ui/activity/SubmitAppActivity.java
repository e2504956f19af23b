/*
 * Lets the user write a recommendation of at most 45 trimmed characters for an app and submit it
 * as a new or edited app-wall entry. initData reads the intent into fields, and initView relies on
 * them: it either parses a shared store link and scrapes that page on a background thread, or
 * calls bindSubmitButton directly. The submit click checks the length and asks the server for
 * existing entries of the package, then shows SubmitAppDialogFragment or calls submitApp.
 * submitApp builds the request call and either runs it through SubmitAppHelper for shared links or
 * posts it on the EventBus and leaves the screen.
 */
package com.renmerel.appso.module.appwall.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.event.AppEvent;
import com.renmerel.appso.event.SubmitConfirmEvent;
import com.renmerel.appso.model.AppWallCreationRequest;
import com.renmerel.appso.model.AppWallEditRequest;
import com.renmerel.appso.model.Empty;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.module.appwall.ui.dialog.SubmitAppDialogFragment;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.AppsoCallback;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.util.SubmitAppHelper;
import com.renmerel.appso.util.ThrottleClickListener;
import com.squareup.picasso.Picasso;

import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import retrofit2.Call;

/**
 * Screen for writing a short recommendation of an app. Three intent actions select the mode:
 * ACTION_SEND (a shared store link), "com.renmerel.appso.new_app_wall" (app details come in extras)
 * and "com.renmerel.appso.edit_app_wall" (an existing entry's text is changed).
 */
public class SubmitAppActivity extends BaseActivity {

    private final String tag = "SubmitAppActivity";
    private TextWatcher textWatcher;
    private ApiService apiService;
    /**
     * Shown only while fetchAppInfo scrapes a page; the submit click creates its own local dialog
     * instead.
     */
    private ProgressDialog progressDialog;

    private InputMethodManager inputMethodManager;

    /**
     * UI Components
     */
    private RoundedImageView appIcon;
    private TextView appNameView;
    private EditText reasonEdit;
    private TextView lengthTipView;
    private TextView submitButton;

    /**
     * View Data
     */
    private String sharedText;

    /**
     * Set to 0 or 1 only for shared links; submitApp uses 1 to choose the "android_google"
     * channel.
     */
    private int source;
    /**
     * These start empty, but the new and edit actions overwrite them with intent extras, which are
     * null when the extra is absent.
     */
    private String packageName = "";
    private String appName = "";
    private String iconUrl = "";

    /**
     * Filled only for the edit action; each id is 0 when its extra is missing.
     */
    private long appWallId;
    private long collectionId;
    private String wallContent = "";
    /**
     * Read from "app_from" with default 2; submitApp maps it to an analytics label.
     */
    private int appFrom;

    /**
     * Limit applies to the trimmed text and counts String.length units.
     */
    private final int maxLength = 45;
    private String action = "";
    private String sourceLabel = "";
    /**
     * Marks unsaved edits so confirmExit knows whether to ask before leaving.
     */
    private boolean contentChanged = false;
    /**
     * Only the edit action can turn this off, through "key_app_wall_to_main".
     */
    private boolean backToMain = true;

    /**
     * The watcher refers to lengthTipView, which is only found in initView; its callbacks fire
     * only after initView attaches it, by which time the view is set.
     */
    public SubmitAppActivity() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // 50 trimmed characters give 45 - 50 = -5, shown as 0; the submit click still
                // rejects that text.
                int remain = getRemainingCount(s.toString().trim());
                if (remain < 0) {
                    remain = 0;
                }
                updateLengthTip(remain);
                // Any change counts, including the programmatic setText in bindSubmitButton, which
                // resets this flag afterwards.
                contentChanged = true;
            }
        };
    }

    /**
     * Negative when the text is over the limit, for example 45 - 47 = -2.
     */
    private int getRemainingCount(String content) {
        return maxLength - content.length();
    }

    private void updateLengthTip(int remain) {
        lengthTipView.setText(
                String.format(getResources().getString(R.string.recommended_reason_length_tip), remain));
    }

    /**
     * 解析 http 数据
     *
     * @param url 应用链接
     * @param type 0 豌豆荚 1 google play
     */
    private void fetchAppInfo(String url, final int type) {
        // The dialog is shown on the calling main thread before the work starts, and the final
        // runOnUiThread dismisses it on both success and failure.
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Jsoup's get() blocks on the network, which is why this runs on a separate
                    // thread; any I/O failure lands in the catch below.
                    Document document = Jsoup.connect(url).get();
                    // Type 0 only scrapes the icon, because initView already took the name and
                    // package from the shared text.
                    if (type == 0) {
                        Elements mainInfoElements = document.select(".main-info");
                        // Missing inner icon or img elements leave iconUrl unchanged without an
                        // error; only a missing .main-info block throws.
                        if (mainInfoElements != null && mainInfoElements.size() > 0) {
                            Elements iconElements = mainInfoElements.get(0).select(".icon");
                            if (iconElements != null && iconElements.size() > 0) {
                                Elements tempImageElements =
                                        iconElements.get(0).getElementsByTag("img");
                                if (tempImageElements != null && tempImageElements.size() > 0) {
                                    iconUrl = tempImageElements.get(0).attr("src");
                                }
                            }
                        } else {
                            throw new Exception("豌豆荚=>没有找到 main-info");
                        }
                    } else if (type == 1) {
                        Elements mainInfoElements = document.select(".cover-container");
                        if (mainInfoElements != null && mainInfoElements.size() > 0) {
                            Elements tempImageElements = mainInfoElements.get(0).getElementsByTag("img");
                            if (tempImageElements != null && tempImageElements.size() > 0) {
                                String attr = tempImageElements.get(0).attr("src");
                                if (attr.startsWith("//")) {
                                    iconUrl = attr.replaceFirst("//", "https://");
                                } else {
                                    iconUrl = attr;
                                }
                            }
                        } else {
                            throw new Exception("gp=>没有找到 main-info");
                        }
                        // Type 1 must also find the title, because a shared Play link carries no
                        // app name.
                        Elements titleElement = document.select(".id-app-title");
                        if (titleElement != null && titleElement.size() > 0) {
                            // Html.fromHtml decodes entities in the title, so "&amp;" becomes "&".
                            appName = Html.fromHtml(titleElement.get(0).html()).toString();
                        } else {
                            throw new Exception("gp=>没有找到 id-app-title");
                        }
                    }
                } catch (Exception e) {
                    // The message travels to both the toast and the log.
                    final String errorMessage = "parseHtmlError:" + e.getMessage();
                    // Toast 只能在主线程显示
                    runOnUiThread(() -> Toast.makeText(SubmitAppActivity.this, errorMessage,
                            Toast.LENGTH_SHORT).show());
                    AppLog.logError(tag, errorMessage);
                }
                // This runs after the try/catch, so the button is bound and the dialog dismissed
                // even when parsing failed, using whatever fields were set.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        AppLog.debug(tag, appName + "\n" + iconUrl);
                        bindSubmitButton();
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Called once per screen, either from initView or at the end of fetchAppInfo, after the app
     * fields are final.
     */
    private void bindSubmitButton() {
        loadAppIcon();
        appNameView.setText(appName);
        if (TextUtils.equals(action, "com.renmerel.appso.edit_app_wall")) {
            reasonEdit.setText(wallContent);
            // Puts the cursor after the existing text.
            reasonEdit.setSelection(wallContent.length());
            // The setText above fired the watcher; clearing the flag keeps an unedited exit from
            // asking for confirmation.
            contentChanged = false;
        }
        submitButton.setOnClickListener(
                new ThrottleClickListener(SubmitAppActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks use the trimmed text, so text of only spaces counts as empty.
                        String content = reasonEdit.getText().toString().trim();
                        sessionManager.sendEventWithLabel("topbar", "submit", "write_recommend");
                        if (TextUtils.isEmpty(content)) {
                            Toast.makeText(SubmitAppActivity.this, R.string.toast_app_wall_content_null,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int remain = getRemainingCount(content);
                        // Up to exactly 45 characters pass: 45 gives remain 0 and is accepted, 46
                        // gives -1 and shows the too-long toast.
                        if (remain >= 0) {
                            // This local dialog hides the field of the same name, so the scraping
                            // dialog is left untouched.
                            final ProgressDialog progressDialog = new ProgressDialog(SubmitAppActivity.this);
                            progressDialog.setMessage(getString(R.string.appwall_edit_submiting));
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                            // Looks up existing entries for the package, always with the
                            // "android_wandoujia" channel string whatever the link source.
                            apiService
                                    .getAppWallsByPackage(packageName, "android_wandoujia")
                                    .enqueue(
                                            new AppsoCallback<ListResponse<Object>>(SubmitAppActivity.this,
                                                    true) {

                                                @Override
                                                public void onError(int code) {
                                                    // Dismiss before the base callback's own error
                                                    // handling.
                                                    progressDialog.dismiss();
                                                    super.onError(code);
                                                }

                                                @Override public void onSuccess(ListResponse<Object> response) {
                                                    progressDialog.dismiss();
                                                    // When the package already has entries the dialog is
                                                    // shown instead of submitting; a later
                                                    // SubmitConfirmEvent reaches submitApp through
                                                    // onEvent.
                                                    if (response.getData().size() != 0) {
                                                        SubmitAppDialogFragment submitAppDialogFragment =
                                                                new SubmitAppDialogFragment();
                                                        submitAppDialogFragment.show(
                                                                SubmitAppActivity.this.getSupportFragmentManager(),
                                                                "checkSubmit");
                                                    } else {
                                                        submitApp();
                                                    }
                                                }
                                            });
                        } else {
                            Toast.makeText(SubmitAppActivity.this, R.string.toast_app_wall_content_too_long,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
    }

    /**
     * Tries a remote icon URL first, then the installed app's icon by package name, then the
     * bundled default.
     */
    private void loadAppIcon() {
        if (!TextUtils.isEmpty(iconUrl)) {
            Picasso.with(this).load(iconUrl).fit().centerCrop().placeholder(R.drawable.default_icon).into(appIcon);
        } else {
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    // Throws when no app with that package is installed; the catch logs it and
                    // falls through to the default icon.
                    Drawable icon = getPackageManager().getApplicationIcon(packageName);
                    appIcon.setImageDrawable(icon);
                    // Returning here keeps the default icon from replacing the installed one.
                    return;
                } catch (Exception e) {
                    AppLog.logError(tag, e.getMessage());
                }
            }
            appIcon.setImageResource(R.drawable.default_icon);
        }
    }

    /**
     * 分享的链接不受支持时，弹出提示框
     */
    private void showUnsupportedShareDialog() {
        // The positive button only closes the dialog and keeps the screen; the negative button
        // finishes the screen.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.unsupported_share_dialog_title)
                .setMessage(R.string.unsupported_share_dialog_message)
                .setPositiveButton(R.string.unsupported_share_dialog_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(R.string.unsupported_share_dialog_negative_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SubmitAppActivity.this.finish();
                    }
                })
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Button colors are set in onShow because the dialog's buttons exist only once it is
        // shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                positiveButton.setTextColor(ContextCompat.getColor(SubmitAppActivity.this, R.color.colorPrimary));
                negativeButton.setTextColor(ContextCompat.getColor(SubmitAppActivity.this, R.color.color2C));
            }
        });
        alertDialog.show();
    }

    /**
     * Shown after a shared-link submit; the positive choice opens MainActivity in a cleared task,
     * the negative one finishes this screen, with sourceLabel appended to its label.
     */
    private void showSubmitSuccessDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_submit_app_success_tip)
                .setIcon(R.drawable.submit_success)
                .setPositiveButton(getString(R.string.dialog_submit_app_success_positive_choose),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(SubmitAppActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(getString(R.string.dialog_submit_app_success_negative_choose) + " " + sourceLabel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SubmitAppActivity.this.finish();
                            }
                        })
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                positiveButton.setTextColor(ContextCompat.getColor(SubmitAppActivity.this, R.color.color2C));
                negativeButton.setTextColor(ContextCompat.getColor(SubmitAppActivity.this, R.color.color2C));
            }
        });
        alertDialog.show();
    }

    /**
     * Builds an edit or create call, logs analytics for creations, wraps the call with the app
     * details in an AppEvent and dispatches it by action.
     */
    private void submitApp() {
        Call<Empty> call;
        if (TextUtils.equals(action, "com.renmerel.appso.edit_app_wall")) {
            // Sends the text as typed, not trimmed, while the length check used the trimmed text.
            call = apiService.editAppWall(appWallId,
                    new AppWallEditRequest(reasonEdit.getText().toString()));
        } else {
            String channel = "android_wandoujia";
            // Only a shared link whose page was parsed as type 1 uses the Google channel; new-app
            // entries keep the default.
            if (TextUtils.equals(action, Intent.ACTION_SEND) && source == 1) {
                channel = "android_google";
            }
            sessionManager.setScreenName("App_" + packageName);
            sessionManager.sendScreenView();
            // 0 logs "local", 1 logs "external" and any other value, including the default 2, logs
            // "other_app".
            switch (appFrom) {
                case 0:
                    sessionManager.sendEventWithLabel("topbar", "app_submit", "local");
                    break;
                case 1:
                    sessionManager.sendEventWithLabel("topbar", "app_submit", "external");
                    break;
                default:
                    sessionManager.sendEventWithLabel("topbar", "app_submit", "other_app");
            }

            // The call is only built here, not executed; whoever receives the AppEvent runs it.
            call = apiService.createAppWall(
                    new AppWallCreationRequest(reasonEdit.getText().toString(), channel, packageName));
        }

        AppEvent appEvent = new AppEvent();
        appEvent.action = action;
        appEvent.call = call;
        appEvent.appIconUrl = iconUrl;
        appEvent.packageName = packageName;
        appEvent.appWallId = appWallId;
        appEvent.appName = appName;
        appEvent.appId = collectionId;
        appEvent.extraText = sharedText;
        appEvent.appWallContent = wallContent;
        appEvent.extra = reasonEdit.getText().toString();

        // Only shared links submit on this screen; input is disabled until SubmitAppHelper reports
        // onFinished.
        if (!TextUtils.equals(action, "com.renmerel.appso.new_app_wall") && !TextUtils.equals(action,
                "com.renmerel.appso.edit_app_wall")) {
            disableInput();
            SubmitAppHelper.submitAppWall(SubmitAppActivity.this, appEvent,
                    new SubmitAppHelper.ShareCallback() {
                        @Override public void onSubmitted() {
                            showSubmitSuccessDialog();
                        }

                        // Re-enables input once the helper is done, whether or not onSubmitted
                        // ran.
                        @Override public void onFinished() {
                            enableInput();
                        }
                    });
        } else {
            // The event is posted before leaving, so its subscribers receive the call and details
            // while this screen closes.
            EventBus.getDefault().post(appEvent);
            if (backToMain) {
                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead
                // of creating another.
                Intent intent = new Intent(SubmitAppActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                SubmitAppActivity.this.finish();
            }
        }
    }

    private void disableInput() {
        reasonEdit.setEnabled(false);
        submitButton.setEnabled(false);
        // Hides the keyboard so it does not cover the success dialog.
        inputMethodManager.hideSoftInputFromWindow(reasonEdit.getWindowToken(), 0);
    }

    private void enableInput() {
        reasonEdit.setEnabled(true);
        submitButton.setEnabled(true);
    }

    /**
     * Asks only when contentChanged is set; either way, leaving logs the same back event before
     * finish.
     */
    private void confirmExit() {
        if (contentChanged) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.appwall_edit_confirm_exit)
                    .setPositiveButton(R.string.appwall_edit_exit_yes,
                            (dialog, which) -> {
                                dialog.dismiss();
                                sessionManager.sendEventWithLabel("topbar", "back", "write_recommend");
                                finish();
                            })
                    .setNegativeButton(R.string.appwall_edit_exit_no,
                            (dialog, which) -> {
                                dialog.dismiss();
                            })
                    .show();
        } else {
            sessionManager.sendEventWithLabel("topbar", "back", "write_recommend");
            finish();
        }
    }

    @Override
    protected void initData() {
        // initView branches on action and the app fields, so this must run before it.
        action = getIntent().getAction();
        if (TextUtils.equals(action, Intent.ACTION_SEND)) {
            sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        } else if (TextUtils.equals(action, "com.renmerel.appso.new_app_wall")) {
            packageName = getIntent().getStringExtra("key_package_name");
            appName = getIntent().getStringExtra("key_app_name");
            iconUrl = getIntent().getStringExtra("key_app_icon_url");
        } else if (TextUtils.equals(action, "com.renmerel.appso.edit_app_wall")) {
            collectionId = getIntent().getLongExtra("key_app_wall_collection_id", 0L);
            appWallId = getIntent().getLongExtra("key_app_wall_id", 0L);
            wallContent = getIntent().getStringExtra("key_app_wall_content");

            appName = getIntent().getStringExtra("key_app_name");
            iconUrl = getIntent().getStringExtra("key_app_icon_url");
            // Defaults to true, so an edit goes back to MainActivity unless the caller asks
            // otherwise.
            backToMain = getIntent().getBooleanExtra("key_app_wall_to_main", true);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        apiService = NetworkClient.createService(ApiService.class);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Missing extra gives 2, which submitApp logs as "other_app".
        appFrom = getIntent().getIntExtra("app_from", 2);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_submit_app);

        // The toolbar back button goes through the same confirmation as the system back key.
        findViewById(R.id.back_ll).setOnClickListener((View v) -> {
            confirmExit();
        });

        submitButton = (TextView) findViewById(R.id.submit_tv);
        if (TextUtils.equals(action, "com.renmerel.appso.edit_app_wall")) {
            submitButton.setText(R.string.edit_app);
        }
        appIcon = (RoundedImageView) findViewById(R.id.app_icon);
        appNameView = (TextView) findViewById(R.id.app_name_tv);
        reasonEdit = (EditText) findViewById(R.id.recommended_reason_et);
        // The optional prefill is set before the watcher is attached, so it does not mark the
        // content changed, and the tip below counts it.
        String description = getIntent().getStringExtra("description");
        if (!TextUtils.isEmpty(description)) {
            reasonEdit.setText(description);
        }
        reasonEdit.addTextChangedListener(textWatcher);
        lengthTipView = (TextView) findViewById(R.id.recommended_reason_length_tv);
        // Clamped the same way as in the watcher so the tip never shows a negative count.
        updateLengthTip(Math.max(0, getRemainingCount(reasonEdit.getText().toString().trim())));

        try {
            if (TextUtils.equals(action, Intent.ACTION_SEND)) {
                if (sharedText.contains("wandoujia.com")) {
                    sourceLabel = "豌豆荚";
                    int end = sharedText.indexOf(":");
                    if (end >= 0) {
                        appName = sharedText.substring(0, end);
                        URL url = new URL(sharedText.substring(end + 1));
                        String path = url.getPath();
                        packageName = path.substring(path.lastIndexOf("/") + 1);
                        fetchAppInfo(url.toString(), 0);
                        source = 0;
                    } else {
                        // Text without a colon throws; the catch logs it and binds the button with
                        // the fields still empty.
                        throw new Exception("豌豆荚=>" + sharedText);
                    }
                } else if (sharedText.contains("play.google.com")) {
                    sourceLabel = "google play";

                    // The whole shared text must parse as a URL, otherwise MalformedURLException
                    // goes to the catch.
                    URL url = new URL(sharedText);
                    String query = url.getQuery();
                    // Takes everything after "id=" up to the next "&", so the query "id=com.foo&hl=en"
                    // gives "com.foo". A link without a query throws and ends up in the catch block.
                    String idValue = query.substring(query.indexOf("id=") + 3);
                    int paramEnd = idValue.indexOf('&');
                    packageName = paramEnd >= 0 ? idValue.substring(0, paramEnd) : idValue;
                    fetchAppInfo(url.toString(), 1);
                    source = 1;
                } else {
                    // Neither host matched: only the dialog is shown and the submit button is not
                    // bound.
                    showUnsupportedShareDialog();
                }
            } else {
                bindSubmitButton();
            }
        } catch (Exception e) {
            // Any failure here, including a null shared text, is logged and the button is still
            // bound with the fields set so far.
            AppLog.logError(tag, "解析 EXTRA_TEXT 异常:" + e.getMessage());
            bindSubmitButton();
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        // Returning true opts this screen into the event bus, which onEvent needs.
        return true;
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubmitConfirmEvent event) {
        // Runs on the main thread and submits without the duplicate-entry lookup.
        submitApp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the screen name each resume, since submitApp changes it to "App_" plus the
        // package.
        sessionManager.setScreenName("AppSubmitInput");
        sessionManager.sendScreenView();
    }
}
