/*
 * Signs the user in through Weibo or WeChat, then sends the third-party token to the profile
 * presenter as a login request. For Weibo, a tap shows a progress dialog and starts
 * SsoHandler.authorize, onActivityResult passes the result back to the handler, and authListener
 * turns a valid token into a request. WeChat is started through the presenter, and its token
 * arrives later as a sticky WxTokenHolder event. Both paths meet in submitLogin, which posts
 * ProfileUpdatedEvent and closes the screen on success. The Weibo failure and cancel callbacks and
 * the end of each login request dismiss the shared loadingDialog.
 */
package com.renmerel.appso.module.profile.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.event.WxTokenHolder;
import com.renmerel.appso.model.login.ThirdPartyOAuthEntity;
import com.renmerel.appso.model.login.WxAccessToken;
import com.renmerel.appso.module.profile.contract.ProfileContract;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.module.profile.event.ProfileUpdatedEvent;
import com.renmerel.appso.module.profile.ui.login.LoginProgressDialog;
import com.renmerel.appso.util.AppInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Log tag passed to each AppLog call in this screen.
   */
  private final String tag = "LoginActivity";
  @BindView(R.id.weixin_ll) View mWechatBtn;
  @BindView(R.id.weibo_ll) View mWeiboBtn;
  @BindView(R.id.welcome_tv) TextView welcomeTv;
  /**
   * Created in initData, before any tap or auto-click can reach onClick.
   */
  ProfileContract profileService;
  /**
   * Must exist before the Weibo button is tapped or onActivityResult runs, so it is created in
   * initData.
   */
  SsoHandler ssoHandler;
  /**
   * Replaced by showLoadingDialog on each show and null until the first one; dismissLoadingDialog
   * checks for that null.
   */
  LoginProgressDialog loadingDialog;

  /**
   * Passed to ssoHandler.authorize; each of its three outcomes either submits a login or dismisses
   * the dialog and shows a toast.
   */
  private WbAuthListener authListener = new WbAuthListener() {
    @Override public void onSuccess(Oauth2AccessToken accessToken) {
      AppLog.debug(tag, "wb auth onComplete()");
      // A token without a valid session counts as a failure. Only the valid branch leaves the
      // dialog up, and submitLogin dismisses it when the request ends.
      if (accessToken.isSessionValid()) {
        String openId = accessToken.getUid();
        String token = accessToken.getToken();
        long expiresAt = accessToken.getExpiresTime();
        ThirdPartyOAuthEntity.AuthInfo authInfo =
            new ThirdPartyOAuthEntity.AuthInfo(openId, token, expiresAt);
        // Pairs the "weibo" provider key with the uid, token and expiry time read above.
        ThirdPartyOAuthEntity weiboInfo = new ThirdPartyOAuthEntity("weibo", authInfo);
        submitLogin(weiboInfo);
      } else {
        dismissLoadingDialog();
        AppLog.debug(tag, "wb auth eception =>session is not valid");
        Toast.makeText(LoginActivity.this, R.string.auth_fail, Toast.LENGTH_SHORT).show();
      }
    }

    @Override public void onFailure(WbConnectErrorMessage e) {
      AppLog.logError(tag, "wb auth eception =>" + e.getErrorMessage());
      dismissLoadingDialog();
      Toast.makeText(LoginActivity.this, R.string.auth_fail, Toast.LENGTH_SHORT).show();
    }

    @Override public void cancel() {
      AppLog.debug(tag, "wb auth cancel");
      dismissLoadingDialog();
      Toast.makeText(LoginActivity.this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
    }
  };

  @Override protected int getLayoutId() {
    return R.layout.activity_login_option;
  }

  @Override protected boolean isEventBusEnabled() {
    return true;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Sets the fade-in enter transition; finishWithAnimation uses the matching fade-out on exit.
    overridePendingTransition(R.anim.fade_in, 0);
    super.onCreate(savedInstanceState);
  }

  @Override protected void initData() {
    profileService = new ProfilePresenter();
    ssoHandler = new SsoHandler(this);
    // Runs after profileService and ssoHandler exist, because the delayed click it posts goes
    // through onClick, which uses both.
    autoClickLoginButton();
  }

  /** 自动触发点击事件 */
  private void autoClickLoginButton() {
    Bundle bundle = getIntent().getExtras();
    if (bundle == null) return;
    // "WEIBO" or "WECHAT" picks the button to press. Any other value, or no extras at all, leaves
    // the screen waiting for a tap; equals is called on the literal, so a null value is fine.
    String params = bundle.getString("INTENT_ARG_LOGIN");
    if ("WEIBO".equals(params)) {
      // The click runs 200 ms later on the decor view. The field is checked again because unbind
      // can null it before the delay ends.
      getWindow().getDecorView().postDelayed(() -> {
        if (mWeiboBtn != null) mWeiboBtn.performClick();
      }, 200);
    } else if ("WECHAT".equals(params)) {
      getWindow().getDecorView().postDelayed(() -> {
        if (mWechatBtn != null) mWechatBtn.performClick();
      }, 200);
    }
  }

  @Override protected void initView() {
    // Fills the welcome string's format argument with the app name.
    welcomeTv.setText(getResources().getString(R.string.login_dialog_welcome, AppInfo.getAppName()));
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    AppLog.debug(tag, "requestCode : "
        + requestCode
        + ", "
        + "resultCode : "
        + resultCode
        + ", "
        + "data : "
        + (data == null ? "null" : data.toString()));

    // Weibo results that come back as an activity result only reach authListener through this
    // call.
    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
  }

  @OnClick({ R.id.close_fl, R.id.weixin_ll, R.id.weibo_ll }) @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.close_fl:
        finishWithAnimation();
        break;
      case R.id.weixin_ll:
        // A false return shows the not-installed toast. A true return only shows a connecting
        // toast; the progress dialog appears later, when the token event arrives in onEvent.
        if (profileService.authorizeWechat()) {
          Toast.makeText(LoginActivity.this, R.string.is_connecting_wx, Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(LoginActivity.this, R.string.toast_when_wx_not_installed,
              Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.weibo_ll:
        // The dialog is shown before authorize so that whichever authListener callback fires can
        // dismiss it.
        showLoadingDialog();
        ssoHandler.authorize(authListener);
        break;
    }
  }

  @Override public void onBackPressed() {
    finishWithAnimation();
  }

  /**
   * The response value is ignored, and success is handled on completion. doFinally runs after an
   * error or after completion, so the dialog is closed either way. The subscription is handed to
   * addDisposable.
   */
  private void submitLogin(ThirdPartyOAuthEntity param) {
    addDisposable(profileService.loginThirdParty(param)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doFinally(() -> dismissLoadingDialog())
        .subscribe((response) -> {
        }, (e) -> {
          AppLog.error(tag, e, e.getMessage());
          Toast.makeText(LoginActivity.this, R.string.auth_fail, Toast.LENGTH_SHORT).show();
        }, () -> {
          EventBus.getDefault().post(new ProfileUpdatedEvent());
          Toast.makeText(LoginActivity.this, R.string.toast_login_success, Toast.LENGTH_SHORT)
              .show();
          finish();
        }));
  }

  /**
   * Sticky, so a token posted before this screen registered is still delivered. Removing it first
   * keeps it from reaching later subscribers again. It runs on the main thread because it shows a
   * dialog.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true) public void onEvent(WxTokenHolder event) {
    EventBus.getDefault().removeStickyEvent(event);
    showLoadingDialog();
    WxAccessToken accessToken = event.token;
    String openId = accessToken.getOpenId();
    String oauthToken = accessToken.getAccessToken();
    long expiresAt = accessToken.getExpires();
    ThirdPartyOAuthEntity.AuthInfo authInfo =
        new ThirdPartyOAuthEntity.AuthInfo(openId, oauthToken, expiresAt);
    // Same request shape as the Weibo path, with the "weixin" provider key.
    ThirdPartyOAuthEntity weChatInfo = new ThirdPartyOAuthEntity("weixin", authInfo);
    submitLogin(weChatInfo);
  }

  private void showLoadingDialog() {
    // A new dialog is made on each call, and dismissLoadingDialog acts only on the latest one.
    loadingDialog = new LoginProgressDialog(this);
    loadingDialog.show();
  }

  private void dismissLoadingDialog() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  private void finishWithAnimation() {
    // The fade-out exit transition is applied right after finish.
    finish();
    overridePendingTransition(0, R.anim.fade_out);
  }
}
