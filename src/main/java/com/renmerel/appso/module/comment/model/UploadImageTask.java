/*
 * Tracks one image upload. It acts as the RxJava observer of the upload stream and turns its
 * callbacks into a status, a remote image id and event bus posts. As a java.util.Observable it
 * notifies SendCommentTask of each status change, which decides when the comment can go out.
 * Status starts at 0, becomes processing on subscribe and ends as completed or error. Parcelling
 * keeps every field but no observers.
 */
package com.renmerel.appso.module.comment.model;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.model.UploadImageResponse;
import com.renmerel.appso.module.comment.event.CommentErrorEvent;
import com.renmerel.appso.module.comment.event.CommentLoadEvent;

import java.util.Observable;

import org.greenrobot.eventbus.EventBus;

public class UploadImageTask extends Observable implements Observer, Parcelable {

    public static final int STATUS_PROCESSING = 1;
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_ERROR = 3;

    private long localId;
    private Integer remoteId;
    private Uri uri;
    private String fileName;
    private int type;
    private int status = 0;
    private String extra;

    public static UploadImageTask createLocal() {
        // localId is the creation time in milliseconds, and type is 0.
        return new UploadImageTask(System.currentTimeMillis(), 0);
    }

    public UploadImageTask() {
    }

    public UploadImageTask(long localId, int type) {
        this.localId = localId;
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // Shares the lock with SendCommentTask.run, so a notification cannot fall between observer
        // registration and the first check. setChanged is required or notifyObservers does
        // nothing, and setting the same status again notifies no one.
        synchronized (SendCommentTask.LOCK) {
            if (this.status != status) {
                this.status = status;
                setChanged();
                notifyObservers();
            }
        }
    }

    // upload subscribed
    @Override
    public void onSubscribe(Disposable disposable) {
        setStatus(STATUS_PROCESSING);
    }

    // upload response received
    @Override
    public void onNext(Object data) {
        UploadImageResponse response = (UploadImageResponse) data;
        // The id is kept only from an ok response that carries one. Otherwise remoteId stays null,
        // onComplete still marks the task completed, and SendCommentTask leaves the image out of
        // the request.
        if ("ok".equals(response.getStatus())) {
            if (response.getImageId() != null) remoteId = response.getImageId();
        }
        AppLog.debug("UploadImageTask", String.format("图片上传成功：%s", response.toString()));
    }

    // upload completed
    @Override
    public void onComplete() {
        setStatus(STATUS_COMPLETED);
        EventBus.getDefault().post(new CommentLoadEvent());
    }

    // upload failed
    @Override
    public void onError(Throwable e) {
        AppLog.logError("UploadImageTask", String.format("图片上传失败：%s", e.getMessage()), e);
        // The status changes before the error event is posted, so observers have already reacted
        // to the failure.
        setStatus(STATUS_ERROR);
        EventBus.getDefault().post(new CommentErrorEvent((Exception) e));
    }

    public Integer getRemoteId() {
        return remoteId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public void release() {
        // Removes observers first so no later notification reaches a send task. Status and localId
        // are kept.
        deleteObservers();

        remoteId = null;
        uri = null;
        fileName = null;
        extra = null;
    }

    @Override
    public String toString() {
        return String.format("localId : %s, remoteId : %s, uri : %s, fileName : %s, type : %s, status : %s", localId, remoteId, uri, fileName, type, status);
    }

    //Parcelable
    protected UploadImageTask(Parcel in) {
        localId = in.readLong();
        // readValue restores a null remoteId as null. Observers are not parcelled, so a restored
        // task has none until run registers again.
        remoteId = (Integer) in.readValue(Integer.class.getClassLoader());
        uri = in.readParcelable(Uri.class.getClassLoader());
        fileName = in.readString();
        type = in.readInt();
        status = in.readInt();
        extra = in.readString();
    }

    public static final Creator<UploadImageTask> CREATOR = new Creator<UploadImageTask>() {
        @Override
        public UploadImageTask createFromParcel(Parcel in) {
            return new UploadImageTask(in);
        }

        @Override
        public UploadImageTask[] newArray(int size) {
            return new UploadImageTask[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(localId);
        dest.writeValue(remoteId);
        dest.writeParcelable(uri, flags);
        dest.writeString(fileName);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(extra);
    }
}
