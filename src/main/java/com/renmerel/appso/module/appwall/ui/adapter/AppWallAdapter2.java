/*
 * Binds a list of app-wall entries into a RecyclerView. Each entry is drawn either as a card
 * showing content, a recommended tag, a relative time, the author's avatar and a like toggle, or
 * as a load-more footer when the entry reports itself as one. getItemViewType picks the row kind
 * from the entry, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only
 * entry cards, leaving footers as inflated. A like tap flips the entry's vote state and count in
 * place, redraws the like views, starts VoteService and posts an AppWallVoteEvent, so the list the
 * caller passed in is both read and changed directly.
 */
package com.renmerel.appso.module.appwall.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.event.AppWallVoteEvent;
import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.User;
import com.renmerel.appso.module.profile.ui.activity.LoginActivity;
import com.renmerel.appso.service.VoteService;
import com.renmerel.appso.util.TimeFormatter;
import com.renmerel.appso.util.UserSession;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class AppWallAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  /**
   * Held by reference from the constructor: rows read it by position and the like handler mutates
   * its entries, so the adapter must be notified after the caller changes its size or order.
   */
  private List<AppWall> appWalls;
  private LayoutInflater inflater;
  /**
   * Read once from UserSession when the adapter is built and compared with each creator's id to
   * mark the viewer's own entries.
   */
  private long currentUserId;
  private AppWallAdapter2.OnItemClickListener onItemClickListener;
  /**
   * Passed unchanged into every AppWallVoteEvent so receivers can tell which list the vote came
   * from.
   */
  private int sourceType;

  /**
   * Looks each card view up once per inflated row, so rebinding a recycled row reuses these
   * references instead of searching the layout again.
   */
  public static class AppWallViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public ImageView avatarView;
    public LinearLayout likeLayout;
    public ImageView likeIcon;
    public TextView likeCountView;
    public TextView contentView;
    public TextView recommendedTagView;
    public TextView dividerView;
    public TextView authorView;
    public TextView timeView;
    public ImageView avatarIconView;

    public AppWallViewHolder(View view) {
      super(view);
      rootView = view.findViewById(R.id.root);
      likeLayout = (LinearLayout) view.findViewById(R.id.like_ll);
      likeIcon = (ImageView) view.findViewById(R.id.like_icon);
      likeCountView = (TextView) view.findViewById(R.id.like_count);
      contentView = (TextView) view.findViewById(R.id.content);
      recommendedTagView = (TextView) view.findViewById(R.id.recommended_tag);
      dividerView = (TextView) view.findViewById(R.id.divider);
      authorView = (TextView) view.findViewById(R.id.author);
      timeView = (TextView) view.findViewById(R.id.time);
      avatarView = (ImageView) view.findViewById(R.id.avatar_iv);
      avatarIconView = (ImageView) view.findViewById(R.id.avatar_icon_iv);
    }
  }

  /**
   * Footer rows carry no data, and onBindViewHolder leaves them untouched.
   */
  public static class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterViewHolder(View view) {
      super(view);
    }
  }

  public AppWallAdapter2(Context context, List<AppWall> appWalls, int sourceType) {
    this.context = context;
    this.appWalls = appWalls;
    this.sourceType = sourceType;
    inflater = LayoutInflater.from(context);
    currentUserId = UserSession.getUserId();
  }

  @Override public int getItemCount() {
    return appWalls.size();
  }

  /**
   * Footer holders fail the instanceof check and skip the whole body.
   */
  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
    if (viewHolder instanceof AppWallViewHolder) {
      final AppWallViewHolder holder = (AppWallViewHolder) viewHolder;
      final AppWall wall = appWalls.get(position);

      // Draws the heart and count from the entry's current state before the like listener is
      // attached.
      updateVoteView(wall, holder);

      holder.contentView.setText(wall.getContent());
      // Tag and divider are set in both branches because a recycled holder keeps whatever
      // visibility the previous entry left.
      if (wall.isRecommended()) {
        holder.recommendedTagView.setVisibility(View.VISIBLE);
        holder.dividerView.setVisibility(View.VISIBLE);
      } else {
        holder.recommendedTagView.setVisibility(View.GONE);
        holder.dividerView.setVisibility(View.GONE);
      }

      holder.timeView.setText(TimeFormatter.formatRelativeTime(wall.getPublishedAt()));

      // Author name, avatar and own-entry marker are set from the creator, and cleared when the
      // entry has none.
      if (wall.getCreator() != null) {
        User creator = wall.getCreator();
        holder.authorView.setText(creator.getNickname());

        // A null or empty avatar falls back to a fixed URL string, and the placeholder drawable
        // shows until Picasso finishes loading.
        String avatar;
        if (!TextUtils.isEmpty(creator.getAvatar())) {
          avatar = creator.getAvatar();
        } else {
          avatar = "default_image_url";
        }
        Picasso.with(context)
            .load(avatar)
            .placeholder(R.drawable.default_avatar)
            .fit()
            .into(holder.avatarView);
        // Only the viewer's own entries show the extra avatar icon, which is hidden again for
        // every other creator on a reused row.
        if (creator.getId() == this.currentUserId) {
          holder.avatarIconView.setVisibility(View.VISIBLE);
        } else {
          holder.avatarIconView.setVisibility(View.GONE);
        }
      } else {
        holder.authorView.setText(null);
        // Cancelling first stops an image load started for an earlier entry on this recycled
        // holder from landing on this row.
        Picasso.with(context).cancelRequest(holder.avatarView);
        holder.avatarView.setImageResource(R.drawable.default_avatar);
        holder.avatarIconView.setVisibility(View.GONE);
      }

      holder.likeLayout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // A logged-out tap opens the login screen and leaves the vote state unchanged.
          if (!UserSession.isLoggedIn()) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
          } else {
            // Toggles in place: an unvoted entry at 5 becomes voted at 6, and tapping again
            // returns it to unvoted at 5.
            if (wall.isVoted()) {
              wall.setVoted(false);
              wall.setVoteCount(wall.getVoteCount() - 1);
            } else {
              wall.setVoted(true);
              wall.setVoteCount(wall.getVoteCount() + 1);
            }
            updateVoteView(wall, holder);

            Intent intent = new Intent(context, VoteService.class);
            intent.putExtra("vote_type", "appwall_vote");
            // Computed after the toggle, so the extra is 0 when the entry is now voted and 1 when
            // it is not.
            intent.putExtra("vote_action", wall.isVoted() ? 0 : 1);
            intent.putExtra("vote_id", wall.getId());
            context.startService(intent);
            // Carries the state after the toggle, for example (sourceType, id, true, 6) after the
            // first tap in the example above.
            EventBus.getDefault().post(
                new AppWallVoteEvent(sourceType, wall.getId(), wall.isVoted(), wall.getVoteCount()));
          }
        }
      });

      holder.rootView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (onItemClickListener != null) {
            // Receives the position the row had when it was bound, together with the entry object
            // captured at that time.
            onItemClickListener.onItemClick(position, wall);
          }
        }
      });
    }
  }

  public void setOnItemClickListener(AppWallAdapter2.OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  /**
   * Shared by binding and the like handler, so both draw the same red or grey heart and the same
   * count text.
   */
  private void updateVoteView(AppWall wall, AppWallViewHolder holder) {
    holder.likeIcon.setImageResource(wall.isVoted() ? R.drawable.ic_heart_red : R.drawable.like_false_grey);
    holder.likeCountView.setText(Integer.toString(wall.getVoteCount()));
  }

  // View type 1 is the load-more footer row.
  @Override public int getItemViewType(int position) {
    if (appWalls.get(position).isFooter()) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Type 1 gets the load-more layout; any other value gets an entry card.
    if (viewType == 1) {
      View view = inflater.inflate(R.layout.item_load_more, parent, false);
      return new FooterViewHolder(view);
    } else {
      View view = inflater.inflate(R.layout.item_app_wall_list, parent, false);
      return new AppWallViewHolder(view);
    }
  }

  public interface OnItemClickListener {
    void onItemClick(int position, AppWall appWall);
  }
}
