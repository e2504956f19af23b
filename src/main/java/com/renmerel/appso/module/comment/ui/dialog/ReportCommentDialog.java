/*
 * Bottom sheet for reporting one comment under one of four categories. newInstance stores the
 * comment id and the reason both in fields and in the arguments, and onCreateView reads them back
 * from the arguments. A category tap sends the report through CommentRepository on the io
 * scheduler and shows a success or failure toast on the main thread. Every tap, including cancel,
 * dismisses the sheet.
 */
package com.renmerel.appso.module.comment.ui.dialog;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renmerel.appso.R;
import com.renmerel.appso.application.ApplicationHolder;
import com.renmerel.appso.module.comment.repository.CommentRepository;
import com.renmerel.appso.module.comment.repository.impl.CommentRepositoryImpl;

public class ReportCommentDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private long commentId;
    private final String tag = "ReportCommentDialog";
    private String reason;
    /**
     * Built in the constructor, so a fragment recreated by the system also has a repository.
     */
    private CommentRepository commentService;

    public ReportCommentDialog() {
        commentService = new CommentRepositoryImpl();
    }

    /**
     * commentId and reason are kept in fields and in the fragment arguments, so a recreated
     * dialog still has them.
     */
    public static ReportCommentDialog newInstance(long commentId, String reason) {
        ReportCommentDialog fragment = new ReportCommentDialog();
        fragment.commentId = commentId;
        fragment.reason = reason;
        Bundle args = new Bundle();
        args.putLong("comment_id", commentId);
        args.putString("reason", reason);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_report_comment, null);
        // The arguments override the fields. A recreated fragment has only its arguments, so
        // without this commentId would be 0 and no report would be sent.
        if (getArguments() != null) {
            commentId = getArguments().getLong("comment_id");
            reason = getArguments().getString("reason");
        }

        ButterKnife.bind(this, view);

        return view;
    }

    @OnClick({R.id.ad_tv, R.id.illegality_tv, R.id.porn_tv, R.id.politics_tv, R.id.cancel_tv})
    @Override
    public void onClick(View v) {
        // Stays null for cancel_tv, which skips the request below.
        String reportType = null;

        switch (v.getId()) {
            case R.id.ad_tv:
                reportType = "advertising_information";
                break;

            case R.id.illegality_tv:
                reportType = "illegal_information";
                break;

            case R.id.porn_tv:
                reportType = "pornographic_information";
                break;

            case R.id.politics_tv:
                reportType = "the_subject_of_politics";
                break;
        }

        // Example: tapping porn_tv with commentId 42 sends 42, pornographic_information and the
        // reason; cancel, or a commentId of 0 or less, sends nothing.
        if (reportType != null && commentId > 0) {
            commentService
                    .reportComment(commentId, reportType, reason)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), throwable -> {
                        Log.e(tag, throwable.getMessage(), throwable);
                        // Uses the application context because the dialog has already been
                        // dismissed when the result arrives.
                        Toast.makeText(ApplicationHolder.getApplication(), R.string.comment_report_fail, Toast.LENGTH_SHORT).show();
                    },

                    () -> Toast.makeText(ApplicationHolder.getApplication(), R.string.comment_report_success, Toast.LENGTH_SHORT).show());
        }

        // Dismisses right away, without waiting for the request to finish.
        dismiss();
    }
}
