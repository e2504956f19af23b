/*
 * Carries out comment work over ApiService. Reporting and sending return cold Observables that run
 * a blocking Retrofit execute only when subscribed, so the subscriber picks the thread.
 * reportComment chooses the report endpoint from the module string. uploadImage reads image bytes
 * through the ContentResolver, posts them as a multipart part on the io scheduler, and passes the
 * result to the task itself as observer. buildUploadTasks turns content URIs into upload tasks by
 * querying MediaStore for each image's id, name and data column.
 */
package com.renmerel.appso.module.comment.repository.impl;

import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.model.CommentRequestBody;
import com.renmerel.appso.module.comment.model.ReportCommentBody;
import com.renmerel.appso.module.comment.model.UploadImageTask;
import com.renmerel.appso.module.comment.repository.CommentRepository;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.NetworkClient;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

public class CommentRepositoryImpl implements CommentRepository {

    private final String tag = "CommentPresenter";
    /**
     * buildUploadTasks reads columns by index 0, 1 and 2, so this order must match those reads.
     */
    private String[] imageProjection = {MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA};
    private ApiService api;

    public CommentRepositoryImpl() {
        api = NetworkClient.createService(ApiService.class);
    }

    /**
     * 举报 collection 评论
     */
    private Observable<Void> reportCollectionComment(final long commentId, final String reason) {
        // Nothing runs until subscription, and execute blocks whichever thread subscribes.
        Observable<Void> observable = Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            try {
                retrofit2.Response<Void> execute =
                        api.reportCollectionComment(new ReportCommentBody(reason, commentId)).execute();
                // Only status 201 counts as success, even over other 2xx codes; the stream
                // completes without emitting an item.
                if (execute.code() == 201) {
                    emitter.onComplete();
                } else {
                    emitter.onError(new Exception(
                            String.format("接口返回 %s，举报评论失败", execute.code())));
                }
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
        return observable;
    }

    /**
     * 举报文章评论
     */
    private Observable<Void> reportArticleComment(final long commentId, final String reason) {
        // Same flow as the collection report, differing only in the endpoint called.
        return Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            try {
                retrofit2.Response<Void> execute =
                        api.reportArticleComment(new ReportCommentBody(reason, commentId)).execute();
                if (execute.code() == 201) {
                    emitter.onComplete();
                } else {
                    emitter.onError(new Exception(
                            String.format("接口返回 %s，举报评论失败", execute.code())));
                }
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * "collection" and "article" choose the endpoint; any other value, including null, yields an
     * Observable that fails at once with IllegalArgumentException.
     */
    @Override public Observable<Void> reportComment(long commentId, String reason, String module) {
        if ("collection".equals(module)) {
            return reportCollectionComment(commentId, reason);
        }
        if ("article".equals(module)) {
            return reportArticleComment(commentId, reason);
        }
        return Observable.error(new IllegalArgumentException(String.format("illegal param module : %s", module)));
    }

    @Override
    public Observable<Comment> sendComment(final String moduleType, final long id,
                                    final CommentRequestBody body) {
        // On a 2xx response the body is emitted once and the stream completes; other codes and
        // thrown exceptions go to onError.
        return Observable.create((ObservableOnSubscribe<Comment>) comment -> {
            try {
                Response<Comment> resp = api.sendComment(moduleType, id, body).execute();
                if (resp.isSuccessful()) {
                    comment.onNext(resp.body());
                    comment.onComplete();
                } else {
                    comment.onError(new Exception(
                            String.format("send comment fail, http code : %d", resp.code())));
                }
            } catch (Exception e) {
                comment.onError(e);
            }
        });
    }

    @Override public void uploadImage(final UploadImageTask task, final Context context) {
        // Subscribed at once, with the task as observer, so the call returns before the upload
        // finishes and the task gets the body or the error.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(task.getUri());
                // The whole image is read into memory before it is sent.
                byte[] bytes = ByteStreams.toByteArray(inputStream);
                Response<?> execute = api.uploadImage(MultipartBody.Part.createFormData("image",
                        task.getFileName(), RequestBody.create(
                                MediaType.parse("application/octet-stream"), bytes))).execute();
                // Success needs both a 2xx status and a non-null body.
                if (execute.isSuccessful() && execute.body() != null) {
                    emitter.onNext(execute.body());
                    emitter.onComplete();
                } else {
                    emitter.onError(new Exception("resp fail or body is null"));
                }
            } catch (Exception e) {
                emitter.onError(e);
            } finally {
                // The stream is closed whatever the outcome, and a failure while closing is
                // ignored.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(task);
    }

    @Override public void uploadImages(final List<UploadImageTask> taskList, final Context context) {
        // Starts each upload without waiting for the previous one; each runs separately on the io
        // scheduler, so completion order is not fixed.
        for (UploadImageTask task : taskList) {
            uploadImage(task, context);
        }
    }

    @Override
    public List<UploadImageTask> buildUploadTasks(List<Uri> imageUriList, final Context context) {
        List<UploadImageTask> result = Lists.newArrayList();
        // A null context, or a null or empty list, yields an empty result with no query.
        if (context == null || imageUriList == null || imageUriList.size() <= 0) {
            return result;
        }

        // the last path segment of each content uri is the image id
        List<String> pathList = Observable.fromIterable(imageUriList)
                .filter((Predicate<Uri>) uri -> uri != null)
                .map(uri -> {
                    // Takes the last path segment as the image id, so ".../images/media/42" gives
                    // "42"; null URIs are dropped first.
                    String uriStr = uri.toString();
                    String[] splits = uriStr.split("/");
                    return splits[splits.length - 1];
                }).toList()
                .blockingGet();

        // One "?" per id, so three ids give the selection "_id in (?,?,?)".
        String[] selectionArgs = pathList.toArray(new String[0]);
        String placeholders = Joiner.on(",").join(Collections.nCopies(selectionArgs.length, "?"));

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection,
                            "_id in (" + placeholders + ")", selectionArgs, null);
            // Results follow cursor order, not input order; ids with no matching row produce no
            // task.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                // Rows without a display name are skipped.
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                // Each task gets the current time, so tasks built in the same millisecond share
                // that value.
                UploadImageTask task =
                        new UploadImageTask(System.currentTimeMillis(), 1);

                // The URI is rebuilt from the row id under the external images URI instead of
                // reusing the input URI.
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(id));
                task.setUri(uri);
                task.setFileName(name);
                // The DATA column is stored as the task's extra.
                task.setExtra(cursor.getString(2));

                result.add(task);
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return result;
    }
}
