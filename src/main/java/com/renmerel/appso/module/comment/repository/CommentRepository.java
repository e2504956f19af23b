package com.renmerel.appso.module.comment.repository;

import io.reactivex.Observable;

import android.content.Context;
import android.net.Uri;

import com.renmerel.appso.model.Comment;
import com.renmerel.appso.model.CommentRequestBody;
import com.renmerel.appso.module.comment.model.UploadImageTask;

import java.util.List;

/**
 * Comment sending, reporting and image uploading. The upload methods return nothing, so callers
 * get no direct result from them. Reporting depends on the module value passed.
 */
public interface CommentRepository {

    /**
     * 发送评论
     *
     * @param moduleType 评论类型
     * @param body       请求体
     */
    Observable<Comment> sendComment(String moduleType, long id, CommentRequestBody body);

    /**
     * 上传图片
     */
    void uploadImage(UploadImageTask task, Context context);

    /**
     * 批量上传图片
     */
    void uploadImages(List<UploadImageTask> taskList, Context context);

    /**
     * 根据图片 URI 创建图片上传任务
     */
    List<UploadImageTask> buildUploadTasks(List<Uri> imageUriList, Context context);

    /**
     * 举报评论
     *
     * @param commentId 评论 id
     * @param reason    举报理由
     */
    Observable<Void> reportComment(long commentId, String reason, String module);
}
