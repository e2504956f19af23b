/*
 * Feeds a RecyclerView of product comments. getItemViewType sorts each Comment into footer, reply,
 * empty placeholder, folded replies, unfolded replies or plain row; onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it through bindComment plus per-type extras. An
 * unfolded parent shows its replies through a new CommentItemAdapter nested in its row, after
 * flagging each reply as a child. Display state such as the measured line count, the text expand
 * flag, the image collapse flag and the children fold flag lives on the Comment objects, so it
 * survives view recycling. deleteComment and the fold toggle change the shared comments list in
 * place and then refresh the whole adapter.
 */
package com.renmerel.appso.module.comment.ui.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.common.collect.Lists;
import com.renmerel.appso.R;
import com.renmerel.appso.adapter.BaseRecyclerAdapter;
import com.renmerel.appso.event.CommentEvent;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.util.Navigator;
import com.renmerel.appso.util.TimeFormatter;
import com.renmerel.appso.util.UserSession;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.module.comment.ui.activity.CommentListActivity;
import com.renmerel.appso.module.comment.ui.dialog.ConfirmDeleteCommentDialogFragment;
import com.renmerel.appso.module.comment.ui.dialog.ReplyOrReportCommentDialogFragment;
import com.renmerel.appso.widget.decoration.GridItemDecoration;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference: deleteComment and the children fold toggle change these same objects and
     * list, so the caller sees the changes.
     */
    private final List<Comment> comments;
    private final String productSlug;
    private final long productId;
    private Activity activity;
    private ApiService commentService;
    /**
     * Read once at construction. Comparing it with a comment's author id decides whether the
     * author badge shows and whether a tap opens the delete dialog or the reply/report dialog.
     */
    private long currentUserId;

    public CommentItemAdapter(Activity activity, List<Comment> comments, String productSlug,
                              long productId) {
        this.comments = comments;
        this.productSlug = productSlug;
        this.productId = productId;
        this.activity = activity;
        this.currentUserId = UserSession.getUserId();
        // Each instance builds its own service, including the nested adapters that
        // onBindViewHolder creates for reply lists.
        commentService = NetworkClient.createService(ApiService.class);
    }

    /**
     * Keeps the order of images, so index i in the result is the URL of images.get(i). The image
     * grid depends on this when it passes an item position into the viewer. images must be
     * non-null.
     */
    private ArrayList<String> getImageUrls(final List<Comment.Image> images) {
        final ArrayList<String> imgUrls = new ArrayList<>(images.size());
        for (Comment.Image image : images) {
            imgUrls.add(image.image);
        }
        return imgUrls;
    }

    /**
     * Reuses the custom toast view inflated in deleteComment and swaps its icon and text for the
     * error versions before showing it centred.
     */
    private void showNetworkErrorToast(Toast toast, View itemView) {
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        ((ImageView) itemView.findViewById(R.id.delete_iv)).setImageResource(R.drawable.error_face);
        ((TextView) itemView.findViewById(R.id.delete_tv)).setText(R.string.network_error);
        toast.setView(itemView);
        toast.show();
    }

    /**
     * A negative line count means the text has not been measured yet. Max lines is lifted so the
     * full text lays out, and the real count is read in the next pre-draw, once layout is done.
     * The count is stored on the comment, so later binds of the same comment skip the measuring
     * and go straight to bindContentToggle. Nothing happens when the row has no toggle view.
     */
    private void updateContentLayout(CommentItemViewHolder holder, final Comment comment) {
        if (holder.contentControllerTv != null) {
            if (comment.getLineCount() < 0) {
                holder.contentTV.setMaxLines(Integer.MAX_VALUE);
                holder.contentTV.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Read before bindContentToggle can cap the view at 6 lines, so this is
                        // the full line count of the text.
                        comment.setLineCount(holder.contentTV.getLineCount());
                        bindContentToggle(holder, comment);
                        // Detaching after the first pass makes the measurement run once per bind.
                        // Returning true lets this frame draw.
                        holder.contentTV.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
            } else {
                bindContentToggle(holder, comment);
            }
        }
    }

    private void bindComment(CommentItemViewHolder holder, final Comment comment, int position) {
        // Section labels depend on position. When the first comment came from a notification,
        // position 0 is labelled as the current comment and position 1 as the start of all
        // comments. For example, [notified, a, b] labels rows 0 and 1 and leaves b bare; without a
        // notified comment, no row is labelled.
        if (position == 0) {
            if (comment.isCommentFromNotification()) {
                holder.commentDescTV.setVisibility(View.VISIBLE);
                holder.commentDescTV.setText(R.string.current_comment);
            } else {
                holder.commentDescTV.setVisibility(View.GONE);
            }
        } else if (position == 1 && comments.get(0).isCommentFromNotification()) {
            holder.commentDescTV.setVisibility(View.VISIBLE);
            holder.commentDescTV.setText(R.string.all_comments);
        } else {
            holder.commentDescTV.setVisibility(View.GONE);
        }

        Picasso.with(activity).load(comment.getAvatarUrl())
                .placeholder(R.drawable.default_avatar).fit()
                .centerCrop().into(holder.avatarIV);
        if (comment.getAuthorId() == currentUserId) {
            holder.avatarIconIV.setVisibility(View.VISIBLE);
        } else {
            holder.avatarIconIV.setVisibility(View.GONE);
        }
        holder.nicknameTV.setText(comment.getAuthorName());
        holder.timeTV.setText(TimeFormatter.formatRelativeTime(comment.getCreatedAt()));
        // Replies are shown as "@" plus the replied-to author's name, a comma and the text, so
        // getReplyTo must be non-null for any comment flagged as a child.
        if (comment.isChild()) {
            holder.contentTV.setText("@" + comment.getReplyTo().getAuthorName() + ", " +
                    comment.getContent());
        } else {
            holder.contentTV.setText(comment.getContent());
        }

        updateContentLayout(holder, comment);

        // Own comments open a delete confirmation and others open reply/report with ids taken from
        // the activity; both paths require activity to be a CommentListActivity.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (comment.getAuthorId() == currentUserId) {
                    new ConfirmDeleteCommentDialogFragment().setComment(comment)
                            .show(((CommentListActivity) activity).getSupportFragmentManager(), null);
                } else {
                    new ReplyOrReportCommentDialogFragment().setComment(comment)
                            .setColumnEditId(((CommentListActivity) activity).getCommentId())
                            .setCommentType(((CommentListActivity) activity).getCommentType())
                            .show(((CommentListActivity) activity).getSupportFragmentManager(), null);
                }
            }
        });
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(activity)
                        .setItems(R.array.comment_context_menu_copy, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the first menu entry copies; any other index does nothing.
                                switch (which) {
                                    case 0:
                                        copyComment(comment);
                                        break;
                                }
                            }
                        }).create().show();
                // Returning true consumes the long press, so the click listener above does not
                // also fire.
                return true;
            }
        });

        // More than three images with the collapse flag off shows only the first three, with a
        // more overlay on the third. For example, five images give the items [0,1,2]. Tapping the
        // overlay sets the flag, refills the list with all five, refreshes item 2 and inserts 2
        // items at index 3. The collapse button undoes this.
        final List<Comment.Image> commentImages = comment.getCommentImages();
        List<Comment.Image> subList = Lists.newArrayList();
        if (commentImages != null && commentImages.size() > 0) {
            if (commentImages.size() > 3 && !comment.isCollapseImage()) {
                subList.add(commentImages.get(0));
                subList.add(commentImages.get(1));
                subList.add(commentImages.get(2));
                // The marker is set on the shared Image object, so it stays set for later binds
                // until a tap clears it.
                subList.get(2).showMoreBtn = true;
            } else {
                subList.addAll(commentImages);
            }

            // Built from the full image list, so the viewer can page through every image even
            // while only three are shown.
            final ArrayList<String> imgUrls = getImageUrls(commentImages);

            final Comment currentComment = comment;
            holder.imgsRv.setAdapter(new BaseRecyclerAdapter<Comment.Image>(subList) {
                @Override
                public int getLayoutId(int position) {
                    // A reply row uses the reply image layout, and every other row uses the
                    // standard one.
                    if (holder instanceof ChildCommentViewHolder) {
                        return R.layout.comment_child_imgs_list;
                    }
                    return R.layout.comment_imgs_list;
                }

                @Override
                public void onBindItem(SimpleViewHolder viewHolder, final Comment.Image image, final int position) {
                    Picasso.with(activity).load(image.image).fit().centerCrop()
                            .into((ImageView) viewHolder.getView(R.id.img_iv));
                    // position indexes the full URL list directly, which is valid because the
                    // shown items are always a prefix of commentImages.
                    viewHolder.setOnClickListener(R.id.img_iv, View -> Navigator.openImageViewer(imgUrls, position, activity));

                    if (image.showMoreBtn) {
                        viewHolder.setVisible(new int[]{R.id.expand_iv, R.id.mask});
                        viewHolder.setOnClickListeners(View -> {
                            image.showMoreBtn = false;
                            currentComment.setCollapseImage(true);
                            // data is this image adapter's own list, the subList above, so it is
                            // refilled in place.
                            this.data.clear();
                            this.data.addAll(commentImages);
                            holder.collapseImageBtn.setVisibility(android.view.View.VISIBLE);
                            // Item 2 is refreshed first to drop its overlay, then the remaining
                            // size minus 3 images are announced as inserted after it.
                            notifyItemChanged(2);
                            notifyItemRangeInserted(3, commentImages.size() - 3);
                        }, new int[]{R.id.expand_iv, R.id.mask});
                    } else {
                        viewHolder.setGone(R.id.expand_iv);
                        viewHolder.setGone(R.id.mask);
                    }
                }
            });

            // The collapse button only applies with more than three images, and it shows only
            // while all images are expanded.
            if (commentImages.size() > 3) {
                holder.collapseImageBtn.setVisibility(comment.isCollapseImage() ? View.VISIBLE : View.GONE);
                // Restores the three-item prefix. With 5 images, item 2 gets its overlay back and
                // the 2 items from index 3 are removed.
                holder.collapseImageBtn.setOnClickListener(v -> {
                    comment.setCollapseImage(false);
                    holder.collapseImageBtn.setVisibility(View.GONE);
                    List<Comment.Image> data = ((BaseRecyclerAdapter) holder.imgsRv.getAdapter()).getData();
                    data.clear();
                    data.add(commentImages.get(0));
                    data.add(commentImages.get(1));
                    data.add(commentImages.get(2));
                    data.get(2).showMoreBtn = true;
                    holder.imgsRv.getAdapter().notifyItemChanged(2);
                    holder.imgsRv.getAdapter().notifyItemRangeRemoved(3, commentImages.size() - 3);
                });

            } else {
                holder.collapseImageBtn.setVisibility(View.GONE);
            }

        } else {
            // Without images, the old adapter is cleared so a recycled holder does not keep
            // showing another comment's images.
            holder.imgsRv.setAdapter(null);
            holder.collapseImageBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Collapsed text is capped at 6 lines with an end ellipsis; this matches the more-than-6 test
     * in bindContentToggle.
     */
    private void updateExpandButton(boolean contentExpand, CommentItemViewHolder holder) {
        if (contentExpand) {
            holder.contentTV.setMaxLines(Integer.MAX_VALUE);
            holder.contentControllerTv.setText(R.string.comment_collapse);
        } else {
            holder.contentTV.setMaxLines(6);
            holder.contentTV.setEllipsize(TextUtils.TruncateAt.END);
            holder.contentControllerTv.setText(R.string.comment_expand);
        }
    }

    private void copyComment(Comment comment) {
        ClipboardManager clipboard =
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip =
                ClipData.newPlainText("comment", comment.getContent());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, R.string.has_copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * The toggle appears only when the measured count is above 6. For example, 8 lines start
     * capped at 6 with the expand label; a tap shows all 8 with the collapse label. The new state
     * is written to the comment so it holds after recycling.
     */
    private void bindContentToggle(CommentItemViewHolder holder, final Comment comment) {
        if (comment.getLineCount() > 6) {
            holder.contentControllerTv.setVisibility(View.VISIBLE);
            updateExpandButton(comment.isContentExpand(), holder);
            holder.contentControllerTv.setOnClickListener(v -> {
                boolean newExpanded = !comment.isContentExpand();
                updateExpandButton(newExpanded, holder);
                comment.setContentExpand(newExpanded);
            });
        } else {
            holder.contentControllerTv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        // The type is worked out again from the comment. Footer (1) and empty (6) rows fall to the
        // default branch and get no binding.
        final Comment comment = comments.get(position);
        switch (getItemViewType(position)) {
            // The replies are shown by a nested adapter on the same children list. Each child is
            // flagged first, so the nested adapter sorts it as a reply row and prefixes "@name". A
            // new layout manager and adapter are set on every bind.
            case 4:
                ChildrenFoldedFalseItemViewHolder falseViewHolder = (ChildrenFoldedFalseItemViewHolder) h;
                bindComment(falseViewHolder, comment, position);
                RecyclerView.LayoutManager layoutManager =
                        new LinearLayoutManager(activity);
                falseViewHolder.recyclerView.setLayoutManager(layoutManager);
                // Non-null and non-empty here, since getItemViewType returns 4 only in that case.
                final List<Comment> childComments = comment.getChildren();
                for (Comment childComment : childComments) {
                    childComment.setChild(true);
                }
                CommentItemAdapter commentItemAdapter =
                        new CommentItemAdapter(activity, childComments, productSlug, productId);
                falseViewHolder.recyclerView.setAdapter(commentItemAdapter);
                break;
            case 3:
                // Folded: more than three replies are summarised by up to three distinct avatars
                // taken from the first three replies, plus their names, the last reply's time and
                // the reply count. A tap unfolds the replies.
                ChildrenFoldedTrueItemViewHolder trueViewHolder = (ChildrenFoldedTrueItemViewHolder) h;
                bindComment(trueViewHolder, comment, position);

                // avatars
                List<Comment> commentList = comment.getChildren();
                Map<String, Integer> avatarSet = new HashMap<>();
                List<Comment> commentListTmp = new ArrayList<>();
                // Indexes 0 to 2 exist, since this type needs more than three children. Repeated
                // avatar keys are skipped, so avatars A, A, B keep replies 1 and 3.
                for (int count = 0; count < 3; count++) {
                    Comment tmpComment = commentList.get(count);
                    if (!avatarSet.containsKey(tmpComment.getAvatar())) {
                        commentListTmp.add(tmpComment);
                        avatarSet.put(tmpComment.getAvatar(), 1);
                    }
                }

                // nicknames
                StringBuilder nicknamesBuilder = new StringBuilder();
                // Names are joined with "、", and the last one is followed by a space and the "etc"
                // string, for example "x、y etc".
                for (int i = 0; i < commentListTmp.size(); i++) {
                    nicknamesBuilder.append(commentListTmp.get(i).getAuthorName());
                    if (i == commentListTmp.size() - 1) {
                        nicknamesBuilder.append(" ")
                                .append(activity.getResources().getString(R.string.etc));
                    } else {
                        nicknamesBuilder.append("、");
                    }
                }

                RequestCreator avatarLoader;
                // Avatars fill from the right: one uses slot 3, two use slots 2 and 3. Unused
                // slots are INVISIBLE, not GONE, so the layout keeps their space.
                if (commentListTmp.size() == 1) {
                    trueViewHolder.avatarIV1.setVisibility(View.INVISIBLE);
                    trueViewHolder.avatarIV2.setVisibility(View.INVISIBLE);
                    trueViewHolder.avatarIV3.setVisibility(View.VISIBLE);
                    avatarLoader = Picasso.with(activity).load(commentListTmp.get(0).getAvatarUrl())
                            .placeholder(R.drawable.default_avatar)
                            .fit().centerCrop();
                    avatarLoader.into(trueViewHolder.avatarIV3);
                } else if (commentListTmp.size() == 2) {
                    trueViewHolder.avatarIV1.setVisibility(View.INVISIBLE);
                    trueViewHolder.avatarIV2.setVisibility(View.VISIBLE);
                    trueViewHolder.avatarIV3.setVisibility(View.VISIBLE);
                    Picasso.with(activity).load(commentListTmp.get(0).getAvatarUrl())
                            .fit().centerCrop().placeholder(R.drawable.default_avatar)
                            .into(trueViewHolder.avatarIV2);
                    avatarLoader = Picasso.with(activity).load(commentListTmp.get(1).getAvatarUrl())
                            .fit().centerCrop().placeholder(R.drawable.default_avatar);
                    avatarLoader.into(trueViewHolder.avatarIV3);
                } else if (commentListTmp.size() == 3) {
                    trueViewHolder.avatarIV1.setVisibility(View.VISIBLE);
                    trueViewHolder.avatarIV2.setVisibility(View.VISIBLE);
                    trueViewHolder.avatarIV3.setVisibility(View.VISIBLE);
                    // With three distinct avatars, the kept list matches the first three children
                    // in order, so reading commentList here yields the same comments.
                    Picasso.with(activity).load(commentList.get(0).getAvatarUrl())
                            .placeholder(R.drawable.default_avatar).fit().centerCrop()
                            .into(trueViewHolder.avatarIV1);
                    Picasso.with(activity).load(commentList.get(1).getAvatarUrl())
                            .placeholder(R.drawable.default_avatar).fit().centerCrop()
                            .into(trueViewHolder.avatarIV2);
                    avatarLoader = Picasso.with(activity).load(commentList.get(2).getAvatarUrl())
                            .fit().centerCrop().placeholder(R.drawable.default_avatar);
                    avatarLoader.into(trueViewHolder.avatarIV3);
                }

                trueViewHolder.nicknamesTV.setText(nicknamesBuilder.toString());

                // date and count
                trueViewHolder.dateAndCountTV.setText(
                        TimeFormatter.formatRelativeTime(
                                commentList.get(commentList.size() - 1).getCreatedAt()
                        ) + "  " +
                                String.format(activity.getResources()
                                        .getString(R.string.expand_more_comments), commentList.size()));

                // Unfolding makes getItemViewType return 4 for this comment, and the full refresh
                // rebinds the row with its nested reply list.
                trueViewHolder.expandableLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        comment.setChildrenFolded(false);
                        notifyDataSetChanged();
                    }
                });
                break;
            case 2:
                CommentItemViewHolder viewHolder = (CommentItemViewHolder) h;
                bindComment(viewHolder, comment, position);
                break;
            case 5:
                ChildCommentViewHolder childViewHolder = (ChildCommentViewHolder) h;
                bindComment(childViewHolder, comment, position);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the delete request and handles the result on the callback. On success it shows the
     * toast, posts a CommentEvent with the number of comments removed and drops the comment from
     * the local data. A top-level comment (root 0) leaves this list. A reply is removed from the
     * children of the entry whose id equals its root. For example, a top-level comment with 2
     * replies reports 3.
     */
    public void deleteComment(final Comment comment) {
        Call<Void> call = commentService.deleteComment(productSlug, productId, comment.getId());
        call.enqueue(new Callback<Void>() {

            // The toast and its view are created when the callback object is built, before the
            // response arrives.
            Toast toast = new Toast(activity);

            View itemView = LayoutInflater.from(activity).inflate(R.layout.toast_delete_comment, null);

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (activity != null) {
                    showNetworkErrorToast(toast, itemView);
                }
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (activity != null) {
                    if (response.isSuccessful()) {
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        // The success toast shows the inflated layout unchanged; the failure path
                        // swaps in the error icon and text.
                        toast.setView(itemView);
                        toast.show();
                        int subCount = 0;
                        if (comment.getChildren() != null && comment.getChildren().size() > 0) {
                            // A comment with children counts as itself plus each child; without
                            // children, it counts as one.
                            subCount += 1 + comment.getChildren().size();
                        } else {
                            subCount += 1;
                        }
                        EventBus.getDefault().post(new CommentEvent(subCount, comment));
                        if (comment.getRoot() == 0) {
                            comments.remove(comment);
                        } else {
                            for (int i = 0; i < comments.size(); i++) {
                                Comment tmpComment = comments.get(i);
                                if (comment.getRoot() == tmpComment.getId()) {
                                    List<Comment> children = tmpComment.getChildren();
                                    if (children != null) {
                                        children.remove(comment);
                                    }
                                }
                            }
                        }
                        // The whole list is refreshed, because positions and parent row types can
                        // change after a removal.
                        notifyDataSetChanged();
                    } else {
                        showNetworkErrorToast(toast, itemView);
                    }
                }
            }
        });
    }

    /**
     * Checks run in a fixed order: footer (1), then reply flag (5), then empty (6). A reply is
     * therefore never sorted by its own children. A parent with more than 3 children gives 3 when
     * folded and 4 when not; with 1 to 3 children it gives 4 regardless of the flag. A null or
     * empty children list gives a plain row (2).
     */
    @Override
    public int getItemViewType(int position) {
        Comment comment = comments.get(position);

        if (comment.isFooter()) return 1;

        if (comment.isChild()) return 5;

        if (comment.isEmptyView()) return 6;

        if (comment.getChildren() != null) {
            if (comment.getChildren().size() > 3) {
                if (comment.isChildrenFolded()) {
                    return 3;
                } else {
                    return 4;
                }
            } else if (comment.getChildren().size() > 0) {
                return 4;
            }
        }

        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 1:
                itemView = inflater.inflate(R.layout.item_load_more, parent, false);
                viewHolder = new LoadMoreViewHolder(itemView);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.item_comment, parent, false);
                viewHolder = new CommentItemViewHolder(itemView);
                break;
            case 3:
                itemView = inflater.inflate(R.layout.item_comment_children_folded_true, parent, false);
                viewHolder = new ChildrenFoldedTrueItemViewHolder(itemView);
                break;
            case 4:
                itemView = inflater.inflate(R.layout.item_comment_children_folded_false, parent, false);
                viewHolder = new ChildrenFoldedFalseItemViewHolder(itemView);
                break;
            case 5:
                itemView = inflater.inflate(R.layout.item_child_comment, parent, false);
                viewHolder = new ChildCommentViewHolder(itemView);
                break;
            case 6:
                itemView = inflater.inflate(R.layout.item_empty_comment, parent, false);
                viewHolder = new EmptyViewHolder(itemView);
                break;
            default:
                itemView = inflater.inflate(R.layout.item_comment, parent, false);
                viewHolder = new CommentItemViewHolder(itemView);
                break;
        }

        return viewHolder;
    }

    /**
     * Holds the views shared by every comment row, including subclasses. The image grid gets three
     * columns and 10dp spacing once at creation, so rebinding does not stack decorations.
     */
    public static class CommentItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.root)
        View root;
        @BindView(R.id.comment_type_desc_tv)
        TextView commentDescTV;
        @BindView(R.id.avatar_iv)
        ImageView avatarIV;
        @BindView(R.id.avatar_icon_iv)
        ImageView avatarIconIV;
        @BindView(R.id.nickname_tv)
        TextView nicknameTV;
        @BindView(R.id.content_tv)
        TextView contentTV;
        @BindView(R.id.time_tv)
        TextView timeTV;
        @BindView(R.id.imgs_rv)
        RecyclerView imgsRv;
        @BindView(R.id.collapse_image_btn)
        LinearLayout collapseImageBtn;
        @BindView(R.id.content_controller_tv)
        TextView contentControllerTv;

        public CommentItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            imgsRv.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
            imgsRv.addItemDecoration(new GridItemDecoration(
                    com.renmerel.appso.util.DensityUtil.dp2px(view.getContext(), 10.0F))
            );
        }
    }

    /**
     * Adds no fields. Its distinct type lets the image grid choose the reply layout through the
     * instanceof check.
     */
    public static class ChildCommentViewHolder extends CommentItemViewHolder {

        public ChildCommentViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Adds the folded-replies summary views on top of the shared comment fields.
     */
    public static class ChildrenFoldedTrueItemViewHolder extends CommentItemViewHolder {

        @BindView(R.id.expandable_layout)
        LinearLayout expandableLL;
        @BindView(R.id.avatar_iv_1)
        CircularImageView avatarIV1;
        @BindView(R.id.avatar_iv_2)
        CircularImageView avatarIV2;
        @BindView(R.id.avatar_iv_3)
        CircularImageView avatarIV3;
        @BindView(R.id.child_comment_author_tv)
        TextView nicknamesTV;
        @BindView(R.id.child_comment_date_and_count)
        TextView dateAndCountTV;

        public ChildrenFoldedTrueItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Adds the list that holds the nested reply adapter.
     */
    public static class ChildrenFoldedFalseItemViewHolder extends CommentItemViewHolder {

        @BindView(R.id.children_comments)
        RecyclerView recyclerView;

        public ChildrenFoldedFalseItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Footer row with nothing to bind; onBindViewHolder leaves it as inflated.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View view) {
            super(view);
        }

    }

    /**
     * Placeholder row for an empty list, left as inflated.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View view) {
            super(view);
        }
    }
}
