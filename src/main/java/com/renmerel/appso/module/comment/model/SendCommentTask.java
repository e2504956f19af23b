/*
 * Sends a comment with its attached images once every image upload has settled. run registers the
 * task as an observer on each UploadImageTask. update then reacts to each status change: when no
 * image is still processing, it either sends the comment through the repository or reports failure
 * in a SendCommentTaskEvent. start retries failed uploads, and if none needed a retry it sends at
 * once on an IO thread. repository and context are not parcelled, so a restored task needs them
 * set again.
 */
package com.renmerel.appso.module.comment.model;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.model.CommentRequestBody;
import com.renmerel.appso.module.comment.event.CommentChangedEvent;
import com.renmerel.appso.module.comment.event.CommentSyncEvent;
import com.renmerel.appso.module.comment.event.SendCommentTaskEvent;
import com.renmerel.appso.module.comment.repository.CommentRepository;
import com.renmerel.appso.util.ArrayUtil;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;

public class SendCommentTask implements Parcelable, Runnable, Observer {

    private final String TAG = "SendCommentTask";

    public String content;
    public Long postId;
    public List<UploadImageTask> images;
    public CommentRequestBody requestBody;
    public CommentRepository repository;
    public Context context;
    public String remark;

    /**
     * UploadImageTask.setStatus holds the same lock, so status changes and their notifications are
     * serialized with the registration and first check in run.
     */
    public static final Object LOCK = new Object();

    public SendCommentTask(String content, Long postId, List<UploadImageTask> images, CommentRepository repository, Context context, CommentRequestBody body, String remark) {
        this.postId = postId;
        this.content = content;
        this.images = images;
        this.repository = repository;
        this.context = context;
        requestBody = body;
        this.remark = remark;
    }

    private void uploadComment() {
        // Collects the remote ids of the images. An image without an id is logged and left out, so
        // it does not fail the send. blockingGet returns at once because fromIterable is
        // synchronous.
        List<Integer> imageList = (List) io.reactivex.Observable.fromIterable(images)
                .filter((Predicate<UploadImageTask>) imageTask -> {
                    if (imageTask.getRemoteId() == null) {
                        AppLog.logError(TAG, String.format("unexpected, remoteId is null, %s", imageTask.toString()));
                        return false;
                    }
                    return true;
                })
                .map(t -> t.getRemoteId())
                .toList().blockingGet();

        int[] imageIds = ArrayUtil.toIntArray(imageList);

        requestBody.setImages(imageIds);
        // On success it posts a changed event for the new comment and a sync event. On failure it
        // logs the error and posts this task, the same event notifyFailure sends.
        repository.sendComment(content, postId, requestBody)
                .subscribe((Consumer<Comment>) comment -> {
                    EventBus.getDefault().post(new CommentChangedEvent(comment));
                    EventBus.getDefault().post(new CommentSyncEvent());
                }, (Consumer<Throwable>) throwable -> {
                    AppLog.logThrowable(TAG, throwable);
                    EventBus.getDefault().post(new SendCommentTaskEvent(this));
                });
    }

    private void notifyFailure() {
        EventBus.getDefault().post(new SendCommentTaskEvent(this));
    }

    public void start() {
        // Retries every image that is in the error state. If any were retried, sending is left to
        // update, which the observers registered in run receive.
        boolean needUpdate = true;
        for (UploadImageTask image : images) {
            if (image.getStatus() == UploadImageTask.STATUS_ERROR) {
                needUpdate = false;
                repository.uploadImage(image, context);
            }
        }
        if (needUpdate) {
            // send the comment once the empty stream completes on the scheduler
            io.reactivex.Observable.empty().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer(), () -> uploadComment());

        }
    }

    /**
     * Unhooks every observer from the images so status changes stop reaching this task, and drops
     * repository and context; the images keep their state.
     */
    public void detach() {
        repository = null;
        context = null;
        if (images != null) {
            for (UploadImageTask task : images) {
                task.deleteObservers();
            }
        }

    }

    /**
     * Goes further than detach: it releases each image, which clears that image's observers and
     * data, and nulls every field.
     */
    public void destroy() {
        postId = null;
        content = null;
        repository = null;
        context = null;

        if (images != null) {
            for (UploadImageTask task : images) {
                task.release();
            }
            images = null;
        }
        requestBody = null;
    }
    //Parcelable
    protected SendCommentTask(Parcel in) {
        // Reads the fields in the same order writeToParcel writes them.
        postId = in.readLong();
        content = in.readString();
        images = in.createTypedArrayList(UploadImageTask.CREATOR);
        requestBody = in.readParcelable(SendCommentTask.class.getClassLoader());
        remark = in.readString();
    }

    public static final Creator<SendCommentTask> CREATOR = new Creator<SendCommentTask>() {
        @Override
        public SendCommentTask createFromParcel(Parcel in) {
            return new SendCommentTask(in);
        }

        @Override
        public SendCommentTask[] newArray(int size) {
            return new SendCommentTask[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong unboxes postId, so postId must be non-null when the task is written.
        dest.writeLong(postId);
        dest.writeString(content);
        dest.writeTypedList(images);
        dest.writeParcelable(requestBody, flags);
        dest.writeString(remark);
    }

    //Runnable
    @Override
    public void run() {
        // On a new thread, and under LOCK, registers on every image and then runs update once.
        // Uploads that finished before registration are still seen, and any later change notifies
        // this task.
        io.reactivex.Observable.empty().subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer(), () -> {
                    synchronized (LOCK) {
                        for (UploadImageTask imageTask : images) {
                            imageTask.addObserver(this);
                        }
                        update(null, null);
                    }
                });
    }


    //Observer
    @Override
    public void update(Observable o, Object arg) {
        AppLog.debug(TAG, "being notify, update");

        // Only STATUS_PROCESSING holds back the send; completed, error and the initial 0 all count
        // as finished. Example: statuses completed and error give isFinished true and hasError
        // true, so failure is reported. One processing image stops the scan and nothing happens
        // until the next notification. An empty image list sends at once.
        boolean isFinished = true;
        boolean hasError = false;

        for (UploadImageTask imageTask : images) {
            if (imageTask.getStatus() == UploadImageTask.STATUS_PROCESSING) {
                isFinished = false;
                break;
            }

            if (imageTask.getStatus() == UploadImageTask.STATUS_ERROR) {
                hasError = true;
            }
        }

        if (isFinished && !hasError) {
            uploadComment();
        } else if (isFinished && hasError) {
            notifyFailure();
        }
    }
}
