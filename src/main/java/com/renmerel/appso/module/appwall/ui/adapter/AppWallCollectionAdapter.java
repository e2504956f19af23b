/*
 * Shows AppWallCollection entries in a RecyclerView as one of three row kinds, chosen per position
 * by getItemViewType from the entry's footer and empty-view flags. Full rows show the cover, app
 * icon, creator and recommended wall, and let the user toggle a vote on that wall or open the
 * collection screen. The empty row shows footerText, and the footer row is only inflated. A vote
 * updates the recommended AppWall in place, redraws that row's heart and count, starts VoteService
 * and posts an AppWallVoteEvent tagged with listType. When listType is TYPE_APP_WALLS, it also
 * decides from pubStatus whether the like area is shown.
 */
package com.renmerel.appso.module.appwall.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.renmerel.appso.R;
import com.renmerel.appso.event.AppWallVoteEvent;
import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.module.appwall.ui.activity.AppWallCollectionActivity;
import com.renmerel.appso.service.VoteService;
import com.renmerel.appso.util.ThrottleClickListener;
import com.renmerel.appso.util.TimeFormatter;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class AppWallCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row for an entry flagged as empty view. It displays footerText.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public TextView emptyText;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.empty_text_view);
        }
    }

    /**
     * Row for a regular entry. Views are looked up once when the holder is created, and
     * onBindViewHolder rebinds all of them, including both click listeners, for each entry.
     */
    public static class PublishmentViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView contentImage;
        public ImageView zanIndicator;
        public TextView bottomZanCount;
        public FrameLayout likeLayout;
        public RoundedImageView appIcon;
        public TextView title;
        public TextView bottomContent;
        public CircularImageView bottomAvatar;
        public TextView contentText;
        public TextView bottomTime;
        public TextView statusText;
        private LinearLayout likeWrapper;

        public PublishmentViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            contentImage = (ImageView) itemView.findViewById(R.id.content_iv);
            zanIndicator = (ImageView) itemView.findViewById(R.id.zan_iv);
            bottomZanCount = (TextView) itemView.findViewById(R.id.bottom_zan_tv);
            likeLayout = (FrameLayout) itemView.findViewById(R.id.like_rl);
            appIcon = (RoundedImageView) itemView.findViewById(R.id.app_wall_iv);
            title = (TextView) itemView.findViewById(R.id.title_tv);
            bottomContent = (TextView) itemView.findViewById(R.id.bottom_content_tv);
            bottomAvatar = (CircularImageView) itemView.findViewById(R.id.bottom_image_iv);
            contentText = (TextView) itemView.findViewById(R.id.content_tv);
            bottomTime = (TextView) itemView.findViewById(R.id.bottom_time_tv);
            statusText = (TextView) itemView.findViewById(R.id.status_iv);
            likeWrapper = (LinearLayout) itemView.findViewById(R.id.like_wrapper_ll);
        }
    }

    /**
     * Row for an entry flagged as footer. It has no fields, and onBindViewHolder leaves it as
     * inflated.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The first three constants are the ids returned by getItemViewType. TYPE_APP_WALLS is
     * compared against the listType constructor argument and is never used as a view type.
     */
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_EMPTY_VIEW = 3;
    private static final int TYPE_APP_WALLS = 4;
    /**
     * String resource for the empty row. It stays R.string.search_empty because nothing here
     * reassigns it.
     */
    private int footerText = R.string.search_empty;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stored as passed, with no null check; getItemCount and every bind read it directly.
     */
    private List<AppWallCollection> collections;
    /**
     * Compared with TYPE_APP_WALLS during bind, and sent as the first value of each
     * AppWallVoteEvent.
     */
    private int listType;

    public AppWallCollectionAdapter(Context context, List<AppWallCollection> collections, int listType) {
        this.context = context;
        this.collections = collections;
        this.listType = listType;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Fills the format placeholder of the appwall_like_count resource with count.
     */
    private void setLikeCount(int count, TextView view) {
        view.setText(String.format(context.getString(R.string.appwall_like_count), count));
    }

    private void bindPubStatus(String pubStatus, PublishmentViewHolder viewHolder) {

        // no status-specific binding is done for any value
        switch (pubStatus) {
            case "PUB":
            case "PND":
            case "DCL":
            case "REC":
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PublishmentViewHolder) {
            final PublishmentViewHolder pubHolder = (PublishmentViewHolder) holder;
            // The row is built around the collection's recommended wall: its status, vote state,
            // content and creator fill most of the row.
            AppWallCollection collection = collections.get(position);
            final AppWall recommended = collection.getRecommendedAppWall();
            final String pubStatus = recommended.getPubStatus();

            // Only lists of type TYPE_APP_WALLS set the like area's visibility from status:
            // visible for REC and PUB, hidden for any other value. For other list types the
            // visibility is not set here.
            if (listType == TYPE_APP_WALLS) {

                bindPubStatus(pubStatus, pubHolder);

                if (TextUtils.equals(pubStatus, "REC")
                        || TextUtils.equals(pubStatus, "PUB")) {
                    pubHolder.likeLayout.setVisibility(View.VISIBLE);
                } else {
                    pubHolder.likeLayout.setVisibility(View.GONE);
                }
            }

            pubHolder.zanIndicator.setImageResource(recommended.isVoted() ? R.drawable.ic_heart_red : R.drawable.zan);
            setLikeCount(recommended.getVoteCount(), pubHolder.bottomZanCount);
            // The toggle is wrapped in a ThrottleClickListener built with the context, rather than
            // set as the listener directly.
            pubHolder.likeWrapper.setOnClickListener(new ThrottleClickListener(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag and count in place, so an unvoted wall with 3 becomes voted
                    // with 4. Only this row's count and heart are then redrawn; the adapter is not
                    // notified.
                    if (recommended != null) {
                        if (recommended.isVoted()) {
                            recommended.setVoted(false);
                            recommended.setVoteCount(recommended.getVoteCount() - 1);
                        } else {
                            recommended.setVoted(true);
                            recommended.setVoteCount(recommended.getVoteCount() + 1);
                        }
                        setLikeCount(recommended.getVoteCount(), pubHolder.bottomZanCount);
                        pubHolder.zanIndicator.setImageResource(recommended.isVoted() ? R.drawable.ic_heart_red : R.drawable.zan);
                        // VoteService receives the vote type, the wall id and an action taken from
                        // the new state: 0 when the wall is now voted, 1 when it is not.
                        Intent intent = new Intent(context, VoteService.class);
                        intent.putExtra("vote_type", "appwall_vote");
                        intent.putExtra("vote_action", recommended.isVoted() ? 0 : 1);
                        intent.putExtra("vote_id", recommended.getId());
                        context.startService(intent);

                        // Posts the new state, tagged with listType, for any EventBus subscribers.
                        EventBus.getDefault().post(new AppWallVoteEvent(listType, recommended.getId(), recommended.isVoted(), recommended.getVoteCount()));
                    }
                }
            }));
            // Covers wider than they are tall are rotated 90 degrees about their centre before
            // fitting, so an 800x600 cover becomes 600x800. A new bitmap is created only in that
            // case, and the source is recycled as Picasso requires. A portrait or square source is
            // returned unchanged and not recycled.
            Picasso.with(context)
                    .load(collection.getCoverImageUrl())
                    .transform(new Transformation() {
                        // rotates landscape covers to portrait
                        @Override
                        public Bitmap transform(Bitmap source) {
                            Bitmap result = source;
                            if (result.getWidth() > result.getHeight()) {
                                Matrix matrix = new Matrix();
                                int w = result.getWidth();
                                int h = result.getHeight();
                                matrix.setRotate(90f, w / 2f, h / 2f);
                                result = Bitmap.createBitmap(result, 0, 0,
                                        result.getWidth(), result.getHeight(), matrix, true);
                                source.recycle();
                            }
                            return result;

                        }

                        @Override
                        public String key() {
                            return collection.getCoverImageUrl();
                        }
                    })
                    .fit()
                    .centerInside()
                    .placeholder(R.drawable.default_image)
                    .into(pubHolder.contentImage);
            Picasso.with(context)
                    .load(collection.getAppIcon())
                    .placeholder(R.drawable.default_icon)
                    .fit()
                    .into(pubHolder.appIcon);
            pubHolder.title.setText(collection.getAppName());
            // The status label is hidden for every entry.
            pubHolder.statusText.setVisibility(View.GONE);
            Picasso.with(context)
                    .load(collection.getAppWallCreatorAvatar())
                    .placeholder(R.drawable.default_avatar)
                    .fit()
                    .into(pubHolder.bottomAvatar);
            pubHolder.contentText.setText(collection.getRecommendedAppWall().getContent());
            // A missing creator gives an empty nickname, which clears the field. Otherwise the
            // nickname is followed by a separator, as in "nick · ", ahead of the time.
            final String nickname = collection.getRecommendedAppWall().getCreator() == null ? ""
                    : collection.getRecommendedAppWall().getCreator().getNickname();
            if (!TextUtils.equals(nickname, "")) {
                pubHolder.bottomContent.setText(nickname + " · ");
            } else {
                pubHolder.bottomContent.setText("");
            }
            // The time comes from the collection's publish date, not the wall's.
            pubHolder.bottomTime.setText(TimeFormatter.formatRelativeTime(collection.getPublishedAt()));
            // The tap outcome depends on the status captured at bind. PND and DCL each show their
            // own toast. PUB and REC open AppWallCollectionActivity with entry 1 and the
            // collection id. Any other status does nothing.
            pubHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (pubStatus) {
                        case "PND":
                            Toast.makeText(context, R.string.toast_when_click_app_wall_pnd, Toast.LENGTH_SHORT).show();
                            break;
                        case "DCL":
                            Toast.makeText(context, R.string.toast_when_click_app_wall_dcl, Toast.LENGTH_SHORT).show();
                            break;
                        case "PUB":
                        case "REC":
                            Intent intent = new Intent(context, AppWallCollectionActivity.class);
                            intent.putExtra("app_wall_entry", 1);
                            intent.putExtra("app_wall_id", collection.getId());
                            context.startActivity(intent);
                            break;
                    }
                }
            });
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder viewHolder = (EmptyViewHolder) holder;
            viewHolder.emptyText.setText(footerText);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer flag is checked first, so an entry flagged both ways shows as the footer. Any
        // other entry is a full row.
        AppWallCollection collection = collections.get(position);
        if (collection.isFooter()) {
            return TYPE_FOOTER;
        } else if (collection.isEmptyView()) {
            return TYPE_EMPTY_VIEW;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than footer or empty view, which here means TYPE_ITEM, inflates the full
        // row layout.
        if (viewType == TYPE_FOOTER) {
            View view = inflater.inflate(R.layout.item_load_more, parent, false);
            return new LoadMoreViewHolder(view);
        } else if (viewType == TYPE_EMPTY_VIEW) {
            View view = inflater.inflate(R.layout.item_common_empty_view, parent, false);
            return new EmptyViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_publishment_app_wall, parent, false);
            return new PublishmentViewHolder(view);
        }
    }
}
