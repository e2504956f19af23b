package com.renmerel.appso.module.profile.contract;

import io.reactivex.Observable;

import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.model.ModifyProfileResponse;
import com.renmerel.appso.model.Notification;
import com.renmerel.appso.model.UpdateProfileResponse;
import com.renmerel.appso.model.UploadImageResponse;
import com.renmerel.appso.model.login.ThirdPartyOAuthEntity;
import com.renmerel.appso.model.login.UserProfile;

/**
 * Profile operations the UI depends on: login, local profile storage and remote profile queries.
 */
public interface ProfileContract {

    /**
     * Log in with a third party, such as Wechat.
     *
     * @return observable.
     */
    Observable<?> loginThirdParty(ThirdPartyOAuthEntity oAuthEntity);

    /**
     * Stores the nickname locally only; updateNickname sends it to the server.
     */
    void saveNickname(String nickname);

    void saveAvatarAndNickname(String avatarUrl, String nickname);

    /**
     * Returns whether the authorization request could be sent, not whether login succeeded.
     */
    boolean authorizeWechat();

    /**
     * Upload the avatar of a user.
     *
     * @param path is the local path of the avatar.
     * @return observable.
     */
    Observable<UploadImageResponse> uploadAvatar(String path);

    /**
     * Get current user's profile.
     *
     * @return user profile.
     */
    UserProfile getUserProfile();

    /**
     * Tells whether user has been logged in.
     *
     * @return true for logged in.
     */
    boolean isLoggedIn();

    void logout();

    void handleUnauthorized();

    Observable<UpdateProfileResponse> fetchProfile();

    /**
     * The four count methods each read a single field from the same profile meta request.
     */
    Observable<Integer> fetchAcquiredVoteCount();

    Observable<ListResponse<Notification>> fetchNotifications();

    Observable<Integer> fetchSharedAppWallCount();

    Observable<Integer> fetchVotedAppWallCount();

    Observable<Integer> fetchVotedArticleCount();

    Observable<ModifyProfileResponse> updateNickname(int userId, String nickname);

    Observable<ModifyProfileResponse> updateProfile(int userId, String nickname, int gender);
}
