/*
 * Gson request body for reporting a comment; it serializes the reason and the comment id under the
 * keys reason and comment.
 */
package com.renmerel.appso.module.comment.model;

import com.google.gson.annotations.SerializedName;

public class ReportCommentBody {

    public ReportCommentBody(String reason, long commentId) {
        this.reason = reason;
        this.commentId = commentId;
    }

    @SerializedName("reason")
    public String reason;
    @SerializedName("comment")
    public long commentId;


}
