package com.renmerel.appso.module.profile.contract;

import a.a.d_2;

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
    d_2<?> loginThirdParty(ThirdPartyOAuthEntity oAuthEntity);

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
    d_2<UploadImageResponse> uploadAvatar(String path);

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

    d_2<UpdateProfileResponse> fetchProfile();

    /**
     * The four count methods each read a single field from the same profile meta request.
     */
    d_2<Integer> fetchAcquiredVoteCount();

    d_2<ListResponse<Notification>> fetchNotifications();

    d_2<Integer> fetchSharedAppWallCount();

    d_2<Integer> fetchVotedAppWallCount();

    d_2<Integer> fetchVotedArticleCount();

    d_2<ModifyProfileResponse> updateNickname(int userId, String nickname);

    d_2<ModifyProfileResponse> updateProfile(int userId, String nickname, int gender);
}
