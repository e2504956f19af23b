/*
 * Shows a list of AppWall entries in a RecyclerView, one card per entry, and handles what the user
 * does with each card. onBindViewHolder fills a card from the AppWall at that position. A tap on
 * the card opens an operation dialog whose edit, share and delete callbacks go through the
 * presenter. A tap on the heart toggles the vote locally, then starts the vote service and posts
 * an AppWallVoteEvent. Edit and share do nothing until setCollection has supplied the parent
 * collection. The list passed in is held by reference, and delete and voting change it and its
 * items in place.
 */
package com.renmerel.appso.module.appwall.ui.adapter;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renmerel.appso.R;
import com.renmerel.appso.event.AppWallVoteEvent;
import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.model.login.UserProfile;
import com.renmerel.appso.module.analytics.AnalyticsTracker;
import com.renmerel.appso.module.appwall.presenter.AppWallPresenter;
import com.renmerel.appso.module.appwall.presenter.impl.AppWallPresenterImpl;
import com.renmerel.appso.module.appwall.ui.dialog.AppWallOperationDialogFragment;
import com.renmerel.appso.module.profile.contract.ProfileContract;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.module.profile.ui.activity.LoginActivity;
import com.renmerel.appso.module.setting.ui.dialog.ShareDialogFragment;
import com.renmerel.appso.util.Navigator;
import com.renmerel.appso.util.TimeFormatter;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AppWallAdapter extends RecyclerView.Adapter<AppWallAdapter.AppWallVH> {

    /**
     * Holds the views of one card. The constructor binds the annotated fields, so every field is
     * set once the holder exists.
     */
    public static class AppWallVH extends RecyclerView.ViewHolder {
        @BindView(R.id.app_wall_content_tv)
        TextView contentTv;

        @BindView(R.id.like_count_tv)
        TextView likeCountTv;

        @BindView(R.id.user_avatar_iv)
        ImageView avatarIv;

        @BindView(R.id.app_wall_meta_tv)
        TextView metaTv;

        @BindView(R.id.like_indicator_iv)
        ImageView likeIndicatorIv;

        @BindView(R.id.latest_tv)
        TextView latestTv;

        @BindView(R.id.avatar_icon_iv)
        ImageView meIv;

        public AppWallVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Backing list, never null after construction because a null argument is replaced with an
     * empty list.
     */
    private List<AppWall> wallList;


    /**
     * Used for dialogs, navigation, Picasso and login. It also supplies the fragment manager that
     * shows both dialog fragments.
     */
    private AppCompatActivity context;
    /**
     * Parent collection. It stays null until setCollection is called, and edit and every share
     * action are skipped while it is null.
     */
    private AppWallCollection collection;
    private ProfileContract profileManager;
    private AppWallPresenter appWallManager;
    /**
     * Not called directly here; it is only forwarded to the presenter's share methods.
     */
    private AnalyticsTracker voteManager;
    /**
     * Read once in the constructor. A later login or logout does not change which cards get the
     * own-entry marker.
     */
    private UserProfile userProfile;

    private WbShareHandler shareApi;

    public AppWallAdapter(List<AppWall> wallList, AppCompatActivity context,AnalyticsTracker voteManager,WbShareHandler shareApi) {
        this.wallList = wallList != null ? wallList : new ArrayList<AppWall>(0);
        this.context = context;
        // The adapter creates its own presenter and profile contract instead of receiving them.
        this.appWallManager = new AppWallPresenterImpl(this.context);
        this.profileManager = new ProfilePresenter();
        this.voteManager = voteManager;
        this.shareApi = shareApi;
        userProfile = profileManager.getUserProfile();

    }

    @Override
    public int getItemCount() {
        return wallList.size();
    }

    @Override
    public void onBindViewHolder(final AppWallVH holder, int position) {
        // Captured as final for the listeners below. Each bind replaces both click listeners, so a
        // recycled holder always acts on its current item.
        final AppWall wall = wallList.get(position);
        holder.itemView.setOnClickListener(v -> {
            // The dialog receives this item. Its callbacks pass an AppWall back, and the share and
            // delete handlers use that argument instead of the captured one.
            AppWallOperationDialogFragment fragment = AppWallOperationDialogFragment.newInstance(wall);
            fragment.setOperationListener(new AppWallOperationDialogFragment.OperationListener() {
                @Override
                public void onEdit(AppWall wall) {
                    if (collection != null) {
                        Navigator.openSubmitApp(collection, wall, context);
                    }
                }

                @Override
                public void onShare(final AppWall appWall) {
                    ShareDialogFragment fragment = new ShareDialogFragment();
                    fragment.setListener(new ShareDialogFragment.ShareListener() {
                        @Override
                        public void shareWeibo() {
                            if (collection != null){
                                // The presenter builds the Weibo message on an io thread. The
                                // message is handed to the share handler on the main thread, and
                                // only if a handler was supplied. Errors are printed and nothing
                                // else happens.
                                appWallManager.shareToWeibo(collection, appWall, context, voteManager)
                                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(weiboMultiMessage -> {
                                            if (shareApi!=null){
                                                shareApi.shareMessage(weiboMultiMessage,false);
                                            }
                                        }, Throwable::printStackTrace);
                            }
                        }

                        @Override
                        public void shareWeixin() {
                            if (collection != null){
                                // WeChat, Moments and other channels go straight to the presenter,
                                // with no threading done here.
                                appWallManager.shareToWeChat(collection,appWall, context,voteManager);
                            }
                        }

                        @Override
                        public void shareMoment() {
                            if (collection != null){
                                appWallManager.shareToWeChatMoments(collection,appWall, context,voteManager);
                            }
                        }

                        @Override
                        public void shareMore() {
                            if (collection != null){
                                appWallManager.shareByOther(collection,appWall, context,voteManager);
                            }
                        }
                    });

                    fragment.show(context.getSupportFragmentManager(), null);
                }

                @Override
                public void onDelete(final AppWall appWall) {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.delete_dialog_content)
                            .setPositiveButton(R.string.delete_dialog_positive_button, (dialog, which) -> {
                                // The row is removed only after the server delete succeeds. On
                                // success the item is removed from wallList by equality and every
                                // row is refreshed. On failure the error is printed and the card
                                // stays.
                                appWallManager.deleteCollection(appWall.getId())
                                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(empty -> {
                                            Toast.makeText(context, R.string.toast_deleted, Toast.LENGTH_SHORT).show();
                                            wallList.remove(appWall);
                                            notifyDataSetChanged();
                                        }, Throwable::printStackTrace);
                            })
                            .setNegativeButton(R.string.delete_dialog_negative_button, null)
                            .create()
                            .show();
                }
            });
            fragment.show(context.getSupportFragmentManager(), null);
        });

        // Vote count as plain digits, for example 12 shows as "12".
        holder.likeCountTv.setText(String.valueOf(wall.getVoteCount()));
        holder.contentTv.setText(wall.getContent());

        // With no creator a null path is loaded, so Picasso shows only the placeholder.
        Picasso.with(context).load(wall.getCreator() != null ? wall.getCreator().getAvatar() : null)
                .placeholder(R.drawable.default_image)
                .fit()
                .into(holder.avatarIv);

        // Builds the meta line from up to three parts. For a recommended wall whose creator has
        // nickname N, the text is "  ·  N  ·  " followed by the relative time, with the leading
        // separator following the visible latest label. If the wall is not recommended and has no
        // nickname, the line is the time alone.
        StringBuilder builder = new StringBuilder();

        if (wall.isRecommended()) {
            holder.latestTv.setVisibility(View.VISIBLE);
            builder.append("  ·  ");
        } else {
            holder.latestTv.setVisibility(View.GONE);
        }

        if (wall.getCreator() != null && !TextUtils.isEmpty(wall.getCreator().getNickname())) {
            builder.append(wall.getCreator().getNickname());
            builder.append("  ·  ");
        }

        builder.append(TimeFormatter.formatRelativeTime(wall.getPublishedAt()));

        holder.metaTv.setText(builder.toString());

        holder.likeIndicatorIv.setImageResource(
                wall.isVoted() ? R.drawable.ic_heart_red : R.drawable.ic_heart_gray);

        // Guests are sent to the login screen and nothing changes. Otherwise the flag and count
        // flip at once: 5 unvoted becomes 6 voted, and a second tap returns it to 5. The server is
        // told afterwards, so the card shows the new state without waiting.
        holder.likeIndicatorIv.setOnClickListener(v -> {
            if (!profileManager.isLoggedIn()) {
                context.startActivity(new Intent(context, LoginActivity.class));
                return;
            }

            int likeCount;
            if (wall.isVoted()) {
                wall.setVoted(false);
                likeCount = wall.getVoteCount() - 1;
            } else {
                wall.setVoted(true);
                likeCount = wall.getVoteCount() + 1;
            }

            wall.setVoteCount(likeCount);

            // Refreshes every row, not just this one.
            notifyDataSetChanged();

            // Passes the new voted state together with the id.
            appWallManager.startVoteService(wall.isVoted(), wall.getId(), context);

            // Posts the new voted flag and count with the wall id on the default EventBus for any
            // subscribers.
            EventBus.getDefault().post(new AppWallVoteEvent(1, wall.getId(), wall.isVoted(), wall.getVoteCount()));

        });

        // 标记自己的App Wall
        if (userProfile != null && wall.getCreator() != null && wall.getCreator().getId() == userProfile.getId()) {
            holder.meIv.setVisibility(View.VISIBLE);
        } else {
            holder.meIv.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called with the parent collection before edit or share can do anything.
     */
    public void setCollection(AppWallCollection collection) {
        this.collection = collection;
    }

    @Override
    public AppWallVH onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated against the parent for layout params but not attached, because RecyclerView
        // attaches the view itself.
        final View itemView = inflater.inflate(R.layout.app_wall_collection_item, parent, false);
        return new AppWallVH(itemView);
    }

    /**
     * Returns the backing list itself. Callers see deletes and vote changes, and changes they make
     * show on screen only after a notify call.
     */
    public List<AppWall> getWalls() {
        return wallList;
    }
}
