/*
 * Overlays the user's local changes on each page of comments fetched from the server. addComment
 * and addDeleted fill three cache lists. merge then edits the page list in place in a fixed order:
 * new top-level comments, then replies placed under their root comment, then deletions. A cache
 * entry is dropped once a merged page already shows its effect. Cached items are compared with
 * Comment.equals, while parents are found by id.
 */
package com.renmerel.appso.module.comment.cache;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import android.util.Log;

import com.renmerel.appso.model.Comment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PagerCommentCache {

    private final String TAG = "CommentCacheInPager";
    // 最新评论缓存
    private List<Comment> newComments = new ArrayList<>(2);
    // 评论回复缓存
    private List<Comment> replyComments = new ArrayList<>(2);
    // 删除评论缓存
    private List<Comment> deletedComments = new ArrayList<>(2);

    /**
     * Sorts by createdAt in descending order. With c1 at 100 and c2 at 200 it returns 200-100=100,
     * so c2 comes first.
     */
    private Comparator<Comment> newestFirst = (c1, c2) -> {
        if (c1 == null) return -1;
        if (c2 == null) return 1;
        return (int) (c2.getCreatedAt() - c1.getCreatedAt());
    };

    /**
     * Sorts in the opposite order to newestFirst and is used for reply lists: c1 at 100 sorts
     * before c2 at 200.
     */
    private Comparator<Comment> oldestFirst = (c1, c2) -> {
        if (c1 == null) return -1;
        if (c2 == null) return 1;
        return (int) (c1.getCreatedAt() - c2.getCreatedAt());
    };

    /**
     * 关联新评论缓存
     *
     * @param comments 最新一页的评论数据
     */
    private void applyNewComments(List<Comment> comments) {
        // Changes the caller's list. Cached comments that the page already holds leave the cache
        // for good. The others are appended, and the whole page is re-sorted newest first. An
        // empty page skips the removal, so every cached comment is added to it.
        if (comments.size() > 0) {
            // 将服务端数据中已经包含的新评论删除
            newComments.removeAll(comments);
        }
        if (newComments.size() > 0) {
            Log.d(TAG, String.format("apply new: %s", newComments.size()));
            // 将新评论按照时间倒序排列，并添加到当前页
            comments.addAll(newComments);
            Collections.sort(comments, newestFirst);
        }
    }

    /**
     * Scans cached replies from the end, so removing one does not skip the next. Each reply goes
     * into the children of the page comment whose id equals its root. If those children already
     * contain it, the cache entry is dropped instead. A reply whose parent is not on this page
     * stays cached.
     */
    private void applyReplies(final List<Comment> comments) {
        if (replyComments.size() > 0 && comments.size() > 0) {
            for (int i = replyComments.size() - 1; i >= 0; i--) {
                final Comment replyComment = replyComments.get(i);

                Observable.fromIterable(comments)
                        .filter((Predicate<Comment>) comment -> comment.getId() == replyComment.getRoot())
                        .subscribe((Consumer<Comment>) comment -> {
                            List<Comment> children = comment.getChildren();
                            if (children == null) {
                                children = new ArrayList<>(2);
                                comment.setChildren(children);
                            }

                            if (children.contains(replyComment)) {
                                Log.d(TAG, String.format("clear reply cache: %s", replyComment.getId()));
                                replyComments.remove(replyComment);
                            } else {
                                Log.d(TAG, String.format("apply reply: %s", replyComment.getId()));
                                children.add(replyComment);
                            }
                            // Re-sorts after every match, so an appended reply lands in time order
                            // instead of at the end.
                            Collections.sort(children, oldestFirst);
                        });
            }
        }
    }

    /**
     * A top-level delete (root 0) is removed from the page itself, and a reply delete from its
     * parent's children. If the item is not found there, the entry leaves the cache. A successful
     * removal keeps it cached, so later reloads are filtered too. A reply whose parent is not on
     * the page changes nothing.
     */
    private void applyDeletes(List<Comment> comments) {
        if (deletedComments.size() > 0 && comments.size() > 0) {
            for (int i = deletedComments.size() - 1; i >= 0; i--) {
                final Comment deletedComment = deletedComments.get(i);

                if (deletedComment.getRoot() == 0) {
                    if (!comments.remove(deletedComment)) {
                        Log.d(TAG, String.format("clear delete cache: %s", deletedComment.getId()));
                        deletedComments.remove(i);
                    } else {
                        Log.d(TAG, String.format("apply delete: %s", deletedComment.getId()));
                    }
                } else {
                    Observable.fromIterable(comments)
                            .filter((Predicate<Comment>) comment -> comment.getId() == deletedComment.getRoot())
                            .subscribe((Consumer<Comment>) comment -> {
                                List<Comment> children = comment.getChildren();
                                if (children == null || children.size() == 0) {
                                    Log.d(TAG, String.format("clear delete cache: %s", deletedComment.getId()));
                                    deletedComments.remove(deletedComment);
                                } else {
                                    if (children.remove(deletedComment)) {
                                        Log.d(TAG, String.format("apply delete: %s", deletedComment.getId()));
                                    } else {
                                        Log.d(TAG, String.format("clear delete cache: %s", deletedComment.getId()));
                                        deletedComments.remove(deletedComment);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * 添加新评论
     *
     * @param comment
     */
    public void addComment(Comment comment) {
        // A comment that is already cached is ignored, so repeated calls store it only once.
        List<Comment> list;
        // 有root值的说明是二级评论
        if (comment.getRoot() != 0) {
            if (replyComments.contains(comment)) {
                return;
            }
            Log.d(TAG, String.format("add replies: %s", comment.getId()));
            list = replyComments;
        } else {
            if (newComments.contains(comment)) {
                return;
            }
            Log.d(TAG, String.format("add news: %s", comment.getId()));
            list = newComments;
        }
        list.add(comment);
    }

    /**
     * 合并服务器和本地评论缓存
     *
     * @param comments 服务器评论数据
     */
    public void merge(List<Comment> comments) {
        // Replies can attach under new comments merged just before them, and deletions run last so
        // they also apply to items the first two steps added.
        if (comments != null) {
            applyNewComments(comments);
            applyReplies(comments);
            applyDeletes(comments);
        }
    }

    public void addDeleted(Comment deletedComment) {
        if (!deletedComments.contains(deletedComment)) {
            Log.d(TAG, String.format("add deleteds: %s", deletedComment.getId()));
            deletedComments.add(deletedComment);
        }
    }
}
