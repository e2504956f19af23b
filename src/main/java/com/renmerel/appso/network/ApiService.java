/*
 * Retrofit declaration of the server endpoints. Each method returns a Call that the caller either
 * runs blocking with execute() or enqueues with a callback such as AppsoCallback. Lists come
 * wrapped in ListResponse, and the @Url methods fetch later pages from a full address the caller
 * passes in, such as a page's next link. Fixed paths are relative, so they resolve against the
 * base URL of the Retrofit instance that created the service. In the login group, a GrantCode from
 * exchangeThirdPartyToken or fetchGrantCode supplies the code for requestAccessToken.
 */
package com.renmerel.appso.network;

import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.model.AppWallCreationRequest;
import com.renmerel.appso.model.AppWallEditRequest;
import com.renmerel.appso.model.AppWallVoteMeta;
import com.renmerel.appso.model.AppWallVoteRequest;
import com.renmerel.appso.model.AppWallVotedMeta;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.model.ArticleVotedMeta;
import com.renmerel.appso.model.BannerResponse;
import com.renmerel.appso.model.BindDeviceTokenRequest;
import com.renmerel.appso.model.CheckNewVersion;
import com.renmerel.appso.model.CollectionVotedMeta;
import com.renmerel.appso.model.Column;
import com.renmerel.appso.model.ColumnDetail;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.model.CommentRequestBody;
import com.renmerel.appso.model.Empty;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.model.ModifyProfileResponse;
import com.renmerel.appso.model.MutedChannel;
import com.renmerel.appso.model.NicknameRequestBody;
import com.renmerel.appso.model.Notification;
import com.renmerel.appso.model.NotificationMuteRequestBody;
import com.renmerel.appso.model.ProfileRequestBody;
import com.renmerel.appso.model.RelatedArticle;
import com.renmerel.appso.model.UnbindDeviceTokenRequest;
import com.renmerel.appso.model.UpdateProfileResponse;
import com.renmerel.appso.model.UploadImageResponse;
import com.renmerel.appso.model.UserProfileMeta;
import com.renmerel.appso.model.login.AppAccessToken;
import com.renmerel.appso.model.login.GrantCode;
import com.renmerel.appso.model.login.ThirdPartyOAuthEntity;
import com.renmerel.appso.model.login.UserProfile;
import com.renmerel.appso.module.comment.model.ReportCommentBody;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The app's server API. Methods taking a url get the full address (path and query) from the caller.
 */
public interface ApiService {

    // 文章
    @GET
    Call<ListResponse<Article>> getArticles(@Url String url);

    /**
     * platform is sent as a plain query string; count caps the number of banners through limit.
     */
    @GET("api/v5/appso/banner/")
    Call<ListResponse<BannerResponse>> getBanners(@Query("limit") int count, @Query("platform") String platform);

    @GET("api/v5/appso/article/{id}/")
    Call<Article> getArticle(@Path("id") long articleId);

    /**
     * Share endpoints POST an empty body. Retrofit maps arguments by annotation, so the order
     * (body first here, id first in voteArticle) only matters at call sites.
     */
    @POST("api/v5/appso/article/{id}/share/")
    Call<Empty> shareArticle(@Body Empty body, @Path("id") long articleId);

    /**
     * All ids travel as one query value, so callers pass them already joined into a single string.
     */
    @GET("api/v5/appso/article/voted/")
    Call<ListResponse<ArticleVotedMeta>> getVotedArticles(@Query("ids") String articleIds);

    @GET
    Call<ListResponse<Article>> getVotedArticlesByUrl(@Url String url);

    /**
     * Voting and unvoting use the same path; POST adds the vote and DELETE removes it.
     */
    @POST("api/v5/appso/article/{id}/vote/")
    Call<Empty> voteArticle(@Path("id") long articleId, @Body Empty body);

    @DELETE("api/v5/appso/article/{id}/vote/")
    Call<Empty> unvoteArticle(@Path("id") long articleId);

    // 专栏
    @GET
    Call<ListResponse<Column>> getColumns(@Url String url);

    @GET
    Call<ColumnDetail> getColumnDetail(@Url String url);

    // 应用墙
    @GET
    Call<ListResponse<AppWallCollection>> getCollectionsByUrl(@Url String url);

    /**
     * Same reply type as getCollectionsByUrl; the two differ only in the address the caller
     * passes.
     */
    @GET
    Call<ListResponse<AppWallCollection>> getAppWallCollections(@Url String url);

    @GET
    Call<ListResponse<AppWallCollection>> getVotedAppWallsByUrl(@Url String url);

    /**
     * Takes a collection id, which is separate from the app wall ids used by the appwall paths.
     */
    @GET("api/v5/appso/collection/{id}/")
    Call<AppWallCollection> getCollection(@Path("id") long collectionId);

    /**
     * limit caps only this first request; further pages go through getAppWallsByUrl with the
     * reply's next link.
     */
    @GET("api/v5/appso/collection/{id}/appwall/")
    Call<ListResponse<AppWall>> getAppWalls(@Path("id") long collectionId, @Query("limit") int limit);

    @GET
    Call<ListResponse<AppWall>> getAppWallsByUrl(@Url String url);

    /**
     * Items are typed Object, so the reply is not mapped to a model class; callers can use the
     * list's size or meta without reading items.
     */
    @GET("api/v5/appso/appwall/")
    Call<ListResponse<Object>> getAppWallsByPackage(@Query("package_name") String packageName,
                                                    @Query("channel") String channel);

    /**
     * Takes an app id, not a collection or app wall id.
     */
    @GET("api/v5/appso/app/{id}/related_article/")
    Call<ListResponse<RelatedArticle>> getRelatedArticles(@Path("id") long appId);

    /**
     * Same joined-id query as getVotedAppWalls but a different path (vote/ vs voted/) and a
     * different reply type.
     */
    @GET("api/v5/appso/appwall/vote/")
    Call<ListResponse<AppWallVoteMeta>> getAppWallVotes(@Query("ids") String appWallIds);

    @GET("api/v5/appso/appwall/voted/")
    Call<ListResponse<AppWallVotedMeta>> getVotedAppWalls(@Query("ids") String appWallIds);

    @GET("api/v5/appso/collection/voted/")
    Call<ListResponse<CollectionVotedMeta>> getVotedCollections(@Query("ids") String collectionIds);

    @POST("api/v5/appso/appwall/")
    Call<Empty> createAppWall(@Body AppWallCreationRequest request);

    /**
     * PATCH with an edit request; deleting uses DELETE on the same path.
     */
    @PATCH("api/v5/appso/appwall/{id}/")
    Call<Empty> editAppWall(@Path("id") long appWallId, @Body AppWallEditRequest request);

    @DELETE("api/v5/appso/appwall/{id}/")
    Call<Empty> deleteAppWall(@Path("id") long appWallId);

    @POST("api/v5/appso/appwall/{id}/share/")
    Call<Empty> shareAppWall(@Body Empty body, @Path("id") long appWallId);

    @POST("api/v5/appso/collection/{id}/vote/")
    Call<Empty> voteCollection(@Path("id") long collectionId, @Body Empty body);

    @DELETE("api/v5/appso/collection/{id}/vote/")
    Call<Empty> unvoteCollection(@Path("id") long collectionId);

    /**
     * The vote target travels in the request body, while unvoteAppWall puts the id in the path.
     */
    @POST("api/v5/appso/appwall/vote/")
    Call<Empty> voteAppWall(@Body AppWallVoteRequest request);

    @DELETE("api/v5/appso/appwall/{id}/vote/")
    Call<Empty> unvoteAppWall(@Path("id") long appWallId);

    // 评论
    @GET
    Call<ListResponse<Comment>> getComments(@Url String url);

    /**
     * type is a path segment, so it must be a route name the server knows; the created Comment
     * comes back in the reply.
     */
    @POST("api/v5/appso/{type}/{id}/comment/")
    Call<Comment> sendComment(@Path("type") String type, @Path("id") long id, @Body CommentRequestBody body);

    /**
     * A Void reply has no body to convert; AppsoCallback then passes null to onSuccess.
     */
    @DELETE("api/v5/appso/{type}/{id}/comment/{comment_id}/")
    Call<Void> deleteComment(@Path("type") String type, @Path("id") long id, @Path("comment_id") long commentId);

    @POST("api/v5/appso/article/comment/report/")
    Call<Void> reportArticleComment(@Body ReportCommentBody body);

    @POST("api/v5/appso/collection/comment/report/")
    Call<Void> reportCollectionComment(@Body ReportCommentBody body);

    /**
     * Single multipart part; the caller builds it with its form name, file name and media type.
     */
    @Multipart
    @POST("api/v5/appso/image/")
    Call<UploadImageResponse> uploadImage(@Part MultipartBody.Part image);

    // 通知
    @GET("api/v5/appso/notification/new/?platform=android")
    Call<ListResponse<Notification>> getNotifications();

    /**
     * Paging overload: the first page uses the fixed path with platform=android already in its
     * query, and later pages pass the next link here.
     */
    @GET
    Call<ListResponse<Notification>> getNotifications(@Url String url);

    @GET("api/v5/appso/notification/unread/?platform=android")
    Call<ListResponse<Notification>> getUnreadNotifications();

    @GET("api/v5/push/muted_channel/")
    Call<ListResponse<MutedChannel>> getMutedChannels();

    /**
     * Mute settings go in the body; getMutedChannels reads back the current list per channel and
     * provider.
     */
    @POST("api/v5/push/mute/")
    Call<Void> muteNotifications(@Body NotificationMuteRequestBody body);

    /**
     * Binding is a POST; unbinding is a PATCH on the installation's path.
     */
    @POST("api/v5/push/device_token/")
    Call<Void> bindDeviceToken(@Body BindDeviceTokenRequest request);

    /**
     * The Authorization value comes from the caller and is sent exactly as given.
     */
    @PATCH("api/v5/push/device_token/{installation_id}/")
    Call<Void> unbindDeviceToken(@Body UnbindDeviceTokenRequest request,
                                 @Path("installation_id") String installationId,
                                 @Header("Authorization") String token);

    // 版本
    @GET("api/v5/appso/version/")
    Call<ListResponse<CheckNewVersion>> checkNewVersion(@Query("platform") String platform,
                                                        @Query("version") String version);

    // 登录
    @POST("api/v1/oauth/third_party/")
    Call<GrantCode> exchangeThirdPartyToken(@Body ThirdPartyOAuthEntity entity);

    /**
     * location is a full address and cookies one raw Cookie header value, both supplied by the
     * caller.
     */
    @GET
    Call<GrantCode> fetchGrantCode(@Url String location, @Header("Cookie") String cookies);

    /**
     * Form-encoded token request: grant_type and code go as form fields, and the Authorization
     * header is sent as given.
     */
    @FormUrlEncoded
    @POST("api/v1/oauth/token/")
    Call<AppAccessToken> requestAccessToken(@Field("grant_type") String grantType, @Field("code") String code,
                                            @Header("Authorization") String authorization);

    /**
     * Same path as getUpdatedProfile, but this one sends an explicit bearer header and reads the
     * reply as a profile list.
     */
    @GET("api/v5/user/profile/")
    Call<ListResponse<UserProfile>> listUserProfiles(@Header("Authorization") String bearerToken);

    // 用户
    @GET("api/v5/user/profile/")
    Call<UpdateProfileResponse> getUpdatedProfile();

    /**
     * Same PATCH path as updateProfile; only the body differs, nickname alone here.
     */
    @PATCH("api/v5/user/profile/{id}/")
    Call<ModifyProfileResponse> updateNickname(@Path("id") long profileId, @Body NicknameRequestBody body);

    @PATCH("api/v5/user/profile/{id}/")
    Call<ModifyProfileResponse> updateProfile(@Path("id") long profileId, @Body ProfileRequestBody body);

    @GET("api/v5/appso/user/{id}/meta/")
    Call<UserProfileMeta> getUserProfile(@Path("id") long userId);

    /**
     * POST with an empty body; the user id is the only input.
     */
    @POST("api/v5/appso/user/{id}/profile/")
    Call<Void> updateUserProfile(@Body Empty body, @Path("id") long userId);
}
