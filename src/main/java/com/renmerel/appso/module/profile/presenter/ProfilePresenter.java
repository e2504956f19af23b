/*
 * Implements the profile contract over the ApiService REST client, local AppPreferences and the
 * WeChat SDK. Login runs as one chain inside an Observable. It trades the third-party OAuth entity
 * for a grant code by following 302 redirects, trades that code for an access token using Basic
 * client credentials, and reads the first user profile with the Bearer token. It then stores the
 * session and starts the device-token binding service. Most other network methods wrap a single
 * call: they emit the body only for a successful reply that has a body, complete either way, and
 * send exceptions to onError. Login state is read from stored preferences.
 */
package com.renmerel.appso.module.profile.presenter;

import io.reactivex.Observable;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import com.avos.avoscloud.AVInstallation;
import com.renmerel.appso.application.ApplicationHolder;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.model.CheckNewVersion;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.model.ModifyProfileResponse;
import com.renmerel.appso.model.NicknameRequestBody;
import com.renmerel.appso.model.Notification;
import com.renmerel.appso.model.ProfileRequestBody;
import com.renmerel.appso.model.UnbindDeviceTokenRequest;
import com.renmerel.appso.model.UpdateProfileResponse;
import com.renmerel.appso.model.UploadImageResponse;
import com.renmerel.appso.model.UserProfileMeta;
import com.renmerel.appso.model.login.AppAccessToken;
import com.renmerel.appso.model.login.GrantCode;
import com.renmerel.appso.model.login.ThirdPartyOAuthEntity;
import com.renmerel.appso.model.login.UserProfile;
import com.renmerel.appso.module.profile.contract.ProfileContract;
import com.renmerel.appso.module.profile.event.UnauthorizedEvent;
import com.renmerel.appso.module.profile.exception.ProfileException;
import com.renmerel.appso.module.profile.exception.UnbindTokenException;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.service.BindDeviceTokenService;
import com.renmerel.appso.util.AppPreferences;
import com.renmerel.appso.util.StringUtil;
import com.renmerel.appso.util.UserSession;
import com.renmerel.appso.util.WechatApiFactory;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every Retrofit call inside the Observable.create lambdas uses execute(), which blocks the thread it runs on.
 */
public class ProfilePresenter implements ProfileContract {

    private final String tag = "ProfilePresenter";

    /**
     * Created once through NetworkClient.createService and used for every request except the login
     * chain, which builds its own public service.
     */
    private ApiService api;

    public ProfilePresenter() {
        this.api = NetworkClient.createService(ApiService.class);
    }

    /**
     * First step of login. Only a 302 reply is accepted, and its Location header and Set-Cookie
     * values start the redirect chain. Any other code, 200 included, throws a ProfileException
     * that carries the location, cookies and code.
     */
    private GrantCode fetchGrantCode(ApiService apiService, ThirdPartyOAuthEntity oAuthEntity) throws IOException, ProfileException {

        Response<GrantCode> response = apiService.exchangeThirdPartyToken(oAuthEntity).execute();

        // The headers are read before the status check so the error message can report them;
        // Location may be null at this point.
        String location = getRedirectLocation(response);
        String cookies = getSetCookies(response);

        if (response.code() == 302) {
            // 302 temporary move
            // perform follow-ups
            return followRedirects(location, cookies, apiService);
        } else {
            throw new ProfileException(String.format("get grant code fail! url:%s, cookie:%s, code:%d",
                    location, cookies, response.code()));
        }
    }

    /**
     * Follows redirects recursively until a 200, whose body is returned and may be null; the
     * caller checks it. Each 302 recurses with the new Location, and any other code throws with
     * the location of the current hop.
     */
    private GrantCode followRedirects(String location, String cookies, ApiService apiService) throws IOException, ProfileException {

        Response<GrantCode> response = apiService.fetchGrantCode(location, cookies).execute();
        int code = response.code();
        if (code == 200) {
            // 200 ok
            // return grant code
            return response.body();
        } else if (code == 302) {
            // 302 temporary move
            // follow-up
            String newLocation = getRedirectLocation(response);

            // The cookies from the first reply are passed on every hop; cookies set by redirect
            // replies are not collected.
            return followRedirects(newLocation, cookies, apiService);
        } else {
            throw new ProfileException(String.format("get grant code fail! url:%s, cookie:%s, code:%d",
                    location, cookies, response.code()));
        }
    }

    private String getRedirectLocation(Response<GrantCode> response) {
        return response.raw().header("Location");
    }

    /**
     * Builds a single cookie string from all Set-Cookie headers, keeping each one's name=value
     * part and joining them with ";". Headers "a=1; Path=/" and "b=2; HttpOnly" give "a=1;b=2",
     * and no headers give an empty string.
     */
    private String getSetCookies(Response<GrantCode> response) {

        List<String> rawCookies = response.raw().headers("Set-Cookie");

        StringBuilder cookies = new StringBuilder();

        if (rawCookies != null) {
            for (int i = 0; i < rawCookies.size(); i++) {

                String rawCookie = rawCookies.get(i);
                cookies.append(trimCookie(rawCookie));

                if (i < rawCookies.size() - 1) cookies.append(";");
            }

        }

        return cookies.toString().trim();
    }

    /**
     * Keeps the text before the first ";", trimmed, so " sid=7 ; Path=/" gives "sid=7". A value of
     * only ";" splits into no parts and yields an empty string.
     */
    private String trimCookie(String originalCookie) {

        String[] splits = originalCookie.split(";");

        if (splits.length > 0) {
            return splits[0].trim();
        } else {
            return "";
        }
    }

    @Override
    public Observable<?> loginThirdParty(ThirdPartyOAuthEntity oAuthEntity) {
        // The whole chain runs again for each subscription, on whichever thread subscribes.
        return Observable.create(observable -> {
            try {

                ApiService apiService = NetworkClient.createPublicService(ApiService.class);
                // first, exchange grant code
                GrantCode grantCode = fetchGrantCode(apiService, oAuthEntity);
                // A null grant code or an empty code string ends login with a "grant code is
                // empty" error.
                if (grantCode != null && !TextUtils.isEmpty(grantCode.getGrantCode())) {

                    String appSoAuthentication = "Basic " + StringUtil.base64Encode("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET");
                    // Any newline in the encoded credentials is removed because an HTTP header
                    // value must stay on one line.
                    appSoAuthentication = appSoAuthentication.replace("\n", "");

                    // second, exchange appso access token
                    Response<AppAccessToken> accessToken = apiService.requestAccessToken(
                            "authorization_code", grantCode.getGrantCode(), appSoAuthentication)
                            .execute();

                    // The token is accepted only from a successful reply that has a body and a
                    // non-empty token.
                    if (accessToken.isSuccessful() && accessToken.body() != null
                            && !TextUtils.isEmpty(accessToken.body().getAccessToken())) {

                        String bearerToken = "Bearer " + accessToken.body().getAccessToken();
                        AppLog.debug("appso.profile", "receive bearer token");

                        // third, get user id
                        Response<ListResponse<UserProfile>> profileResponse = apiService.listUserProfiles(bearerToken).execute();
                        if (profileResponse.isSuccessful() && profileResponse.body() != null
                                && profileResponse.body().getData() != null && profileResponse.body().getData().size() != 0) {

                            // Only the first profile in the returned list is used, and it must
                            // carry an id.
                            UserProfile userProfile = profileResponse.body().getData().get(0);

                            if (userProfile.getId() != null) {

                                AppLog.debug("appso.profile", String.format("get user profile success, %s", userProfile));

                                UserSession.saveLogin(bearerToken, userProfile);

                                Intent intent = new Intent(ApplicationHolder.getApplication(), BindDeviceTokenService.class);
                                ApplicationHolder.getApplication().startService(intent);

                                // Success emits no value; subscribers learn of it only through
                                // onComplete, after the session is saved and the service is
                                // started.
                                observable.onComplete();
                            } else {
                                throw new ProfileException(String.format("user id is null, %s", userProfile));
                            }

                        } else {
                            throw new ProfileException("get user profile fail");
                        }
                    } else {
                        throw new ProfileException("get access token fail");
                    }
                } else {
                    throw new ProfileException("grant code is empty");
                }
            } catch (Exception e) {

                // An exception from any step, whether a network error or one of the
                // ProfileExceptions above, clears the stored login before onError is signalled.
                UserSession.clearLogin();
                observable.onError(e);
            }
        });
    }

    @Override
    public void saveNickname(String nickname) {
        // "user_nickname" is the key that getUserProfile reads the nickname back from.
        AppPreferences appPreferences = AppPreferences.getInstance();
        appPreferences.put("user_nickname", nickname);
    }

    @Override
    public void saveAvatarAndNickname(String avatarUrl, String nickname) {
        AppPreferences appPreferences = AppPreferences.getInstance();
        // The avatar and nickname go under the same keys that getUserProfile reads.
        appPreferences.put("user_avatar", avatarUrl);
        appPreferences.put("user_nickname", nickname);
    }

    @Override
    public boolean authorizeWechat() {

        Context context = ApplicationHolder.getApplication();

        IWXAPI wxapi = WechatApiFactory.createApi(context);

        // When WeChat is not installed, this returns false and sends nothing. True means only that
        // the request was handed to WeChat; the authorization result does not come back through
        // this method.
        if (!wxapi.isWXAppInstalled()) {
            return false;
        }

        // Send authentication request
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state value comes back with WeChat's reply, so the reply can be matched to this
        // request.
        req.state = "appso_wechat_auth";
        wxapi.sendReq(req);

        return true;
    }

    @Override
    public Observable<UploadImageResponse> uploadAvatar(String path) {
        // The file is sent as a multipart part named "image" with type image/jpg. An unsuccessful
        // reply or empty body still reaches onComplete without a value.
        return Observable.create(subscriber -> {

            try {
                if (!TextUtils.isEmpty(path)) {
                    File imageFile = new File(path);
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), imageFile);
                    // The form field name "image" and the image/jpg type are fixed, whatever the
                    // file's real format.
                    MultipartBody.Part body = MultipartBody.Part.createFormData("image", imageFile.getName(), requestFile);

                    Response<UploadImageResponse> imageResponse = api.uploadImage(body).execute();

                    if (imageResponse != null && imageResponse.isSuccessful()) {
                        if (imageResponse.body() != null) {
                            subscriber.onNext(imageResponse.body());
                        }
                    }

                    subscriber.onComplete();
                }
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    /**
     * Not part of the contract. It follows the same emit-on-success pattern, and a failure is also
     * logged with the platform and version before onError.
     */
    public Observable<ListResponse<CheckNewVersion>> checkNewVersion(String platform, String curVersion) {
        return Observable.create(subscriber -> {
            try {
                Response<ListResponse<CheckNewVersion>> res = api.checkNewVersion(platform, curVersion).execute();
                if (res.isSuccessful() && res.body() != null) {
                    subscriber.onNext(res.body());
                }
                subscriber.onComplete();
            } catch (Exception e) {
                String msg = String.format("版本更新失败，platform : %s, curVersion : %s", platform, curVersion);
                AppLog.logError(tag, msg, e);
                subscriber.onError(e);
            }
        });
    }

    @Override
    public UserProfile getUserProfile() {
        // Returns null when logged out. Otherwise the profile is rebuilt from preferences with
        // these defaults: id 0, avatar "default_image_url", and an empty nickname and email.
        // getUserId uses -1 as its default instead.
        if (isLoggedIn()) {
            AppPreferences appPreferences = AppPreferences.getInstance();
            UserProfile userProfile = new UserProfile();
            userProfile.setId(appPreferences.get("user_id", 0L));
            userProfile.setAvatarLlink(appPreferences.get("user_avatar", "default_image_url"));
            userProfile.setNickname(appPreferences.get("user_nickname", ""));
            userProfile.setEmail(appPreferences.get("user_email", ""));

            return userProfile;
        } else {
            return null;
        }
    }

    @Override
    public boolean isLoggedIn() {
        AppPreferences appPreferences = AppPreferences.getInstance();
        // Being logged in means only that a non-empty "token" preference exists; it is not checked
        // with the server.
        String token = appPreferences.get("token", "");
        return !TextUtils.isEmpty(token);
    }

    @Override
    public void handleUnauthorized() {
        // Posts the event with the flag true on the default EventBus; this method does not clear
        // the session itself.
        EventBus.getDefault().post(new UnauthorizedEvent(true));
    }

    @Override
    public void logout() {

        UnbindDeviceTokenRequest request = new UnbindDeviceTokenRequest();

        // The unbind request runs asynchronously. The token is read into the call here, so
        // clearing the session at the end of this method does not remove it from the request.
        api.unbindDeviceToken(request, AVInstallation.getCurrentInstallation().getInstallationId(),
                AppPreferences.getInstance().get("token", "")).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                AppLog.debug(tag, String.format("unbind device token, response code: %s", response.code()));
                // A failed reply is only logged, and logout goes ahead either way.
                if (!response.isSuccessful()) {
                    UnbindTokenException exception = new UnbindTokenException();
                    AppLog.logError(tag, String.format("http response code: %s", response.code()), exception);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                UnbindTokenException exception = new UnbindTokenException(t);
                AppLog.logError(tag, exception.getMessage(), exception);
            }
        });

        // The local session is cleared at once, without waiting for the unbind reply.
        UserSession.clearLogin();
    }

    @Override
    public Observable<UpdateProfileResponse> fetchProfile() {
        return Observable.create(subscriber -> {
            try {
                Response<UpdateProfileResponse> response = api.getUpdatedProfile().execute();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    subscriber.onNext(response.body());
                }
                subscriber.onComplete();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    @Override
    public Observable<Integer> fetchAcquiredVoteCount() {
        // Each count method builds its own profile-meta Observable, so subscribing to all four
        // sends four separate requests.
        return fetchUserProfileMeta()
                .map(UserProfileMeta::getAcquiredVoteCount);
    }

    @Override
    public Observable<ListResponse<Notification>> fetchNotifications() {
        return Observable.create(subscriber -> {
            try {
                Response<ListResponse<Notification>> response = api.getNotifications().execute();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    subscriber.onNext(response.body());
                } else if (response.code() == 401) {
                    EventBus.getDefault().post(new UnauthorizedEvent(true));
                }
                subscriber.onComplete();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    @Override
    public Observable<Integer> fetchSharedAppWallCount() {
        return fetchUserProfileMeta()
                .map(UserProfileMeta::getSharedAppWallCount);
    }

    @Override
    public Observable<Integer> fetchVotedAppWallCount() {
        return fetchUserProfileMeta()
                .map(UserProfileMeta::getVotedAppWallCount);
    }

    @Override
    public Observable<Integer> fetchVotedArticleCount() {
        return fetchUserProfileMeta()
                .map(UserProfileMeta::getVotedArticleCount);
    }

    @Override
    public Observable<ModifyProfileResponse> updateNickname(int userId, String nickname) {
        return Observable.create(subscriber -> {
            try {
                NicknameRequestBody requestBody = new NicknameRequestBody(nickname);

                // Only the server copy changes here; the stored "user_nickname" is updated by
                // saveNickname, not by this call.
                Response<ModifyProfileResponse> response = api.updateNickname(userId, requestBody).execute();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    subscriber.onNext(response.body());
                }

                subscriber.onComplete();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    @Override
    public Observable<ModifyProfileResponse> updateProfile(int userId, String nickname, int gender) {
        return Observable.create(subscriber -> {
            try {
				// The gender value is passed into the request body unchecked.
				ProfileRequestBody requestBody = new ProfileRequestBody(nickname, gender);

                Response<ModifyProfileResponse> response = api.updateProfile(userId, requestBody).execute();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    subscriber.onNext(response.body());
                }

                subscriber.onComplete();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    private Observable<UserProfileMeta> fetchUserProfileMeta() {
        return Observable.create(subscriber -> {
            try {
                // getUserId returns -1 when no "user_id" is stored.
                long userId = getUserId();
                // -1 means no user id is stored; then no request is made and only onComplete is called.
                if (userId != -1) {
                    Response<UserProfileMeta> response = api.getUserProfile(userId).execute();
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        subscriber.onNext(response.body());
                    } else if (response.code() == 401) {
                        EventBus.getDefault().post(new UnauthorizedEvent(true));
                    }
                }

                subscriber.onComplete();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    public long getUserId() {
        AppPreferences appPreferences = AppPreferences.getInstance();
        // -1 is the default when no id is stored, and fetchUserProfileMeta relies on it to skip
        // the request.
        Long userId = appPreferences.get("user_id", -1L);
        return userId;
    }

    /**
     * Both first-time flags read true until their matching mark method has stored false.
     */
    public boolean isFirstTimeEditMineProfile() {
        AppPreferences appPreferences = AppPreferences.getInstance();
        return appPreferences.get("is_first_time_enter_edit_mine_profile", true);
    }

    public void markEditMineProfileSeen() {
        AppPreferences appPreferences = AppPreferences.getInstance();
        appPreferences.put("is_first_time_enter_edit_mine_profile", false);
    }

    public boolean isFirstTimeEnterHome() {
        AppPreferences appPreferences = AppPreferences.getInstance();
        return appPreferences.get("is_first_time_enter_home", true);
    }

    public void markHomeEntered() {
        AppPreferences appPreferences = AppPreferences.getInstance();
        appPreferences.put("is_first_time_enter_home", false);
    }
}
