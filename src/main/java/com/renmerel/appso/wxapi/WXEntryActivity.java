/*
 * Gets the WeChat SDK's results through handleIntent, which calls onReq or onResp. A granted code
 * is exchanged on an IO thread through NetworkClient's public client, and the result is handled on
 * the main thread; success and failure both close the screen, failure after a toast.
 */
package com.renmerel.appso.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.renmerel.appso.R;
import com.renmerel.appso.event.WxTokenHolder;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.model.login.WxAccessToken;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.util.WechatApiFactory;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 微信回调. A granted sign-in code is exchanged for WeChat's access token, which is posted sticky for
 * LoginActivity. Any other answer (share results, a refused sign-in) just closes this screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    interface WxOAuthService {
        /**
         * The public client's interceptor swaps in the configured server's scheme, host and port,
         * so this reaches that server at path sns/oauth2/access_token with the query kept.
         */
        @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
        Call<WxAccessToken> getAccessToken(@Query("appid") String appId, @Query("secret") String secret,
                                           @Query("code") String code, @Query("grant_type") String grantType);
    }

    private final String tag = "WXEntryActivity";
    private IWXAPI wxApi;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WechatApiFactory.createApi(this);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent now being handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        String code = ((SendAuth.Resp) resp).code;
        WxOAuthService service = NetworkClient.createPublicService(WxOAuthService.class);
        // execute() blocks, hence the IO scheduler; an IOException, or a null body from a failed
        // reply, which RxJava 2 rejects, goes to the error branch.
        disposable = Observable.fromCallable(() -> service.getAccessToken("YOUR_WECHAT_APP_ID",
                "YOUR_WECHAT_APP_SECRET", code, "authorization_code").execute().body())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(token -> {
                    // Sticky, so a subscriber registering after this screen closes still receives
                    // the token.
                    EventBus.getDefault().postSticky(new WxTokenHolder(token));
                    finish();
                }, e -> {
                    AppLog.error(tag, e, e.getMessage());
                    Toast.makeText(this, R.string.auth_fail, Toast.LENGTH_SHORT).show();
                    finish();
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            // Disposing drops a reply arriving after the screen is gone, so its callbacks never
            // touch a destroyed activity.
            disposable.dispose();
        }
    }
}
