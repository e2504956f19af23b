/*
 * Shows notifications in a RecyclerView as normal rows, a load-more footer or an empty
 * placeholder, chosen by flags on each Notification. A normal row shows the avatar, nickname,
 * relative time, content and an unread dot. For comment events it also shows the comment text. A
 * click marks the item read, maps its event type to a case code, and for that code opens a
 * collection, a comment list or a browser page.
 */
package com.renmerel.appso.module.profile.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.renmerel.appso.R;
import com.renmerel.appso.model.Notification;
import com.renmerel.appso.module.browser.ui.activity.BrowserActivity;
import com.renmerel.appso.module.comment.ui.activity.CommentListActivity;
import com.renmerel.appso.util.Navigator;
import com.renmerel.appso.util.TimeFormatter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  private LayoutInflater inflater;

  private List<Notification> notifications;

  public NotificationAdapter(Context context, List<Notification> notifications) {
    this.context = context;
    this.notifications = notifications;
    this.inflater = LayoutInflater.from(context);
  }

  @Override public int getItemCount() {
    return notifications.size();
  }

  /**
   * Only NotificationViewHolder rows are filled; footer and empty rows keep their inflated
   * layouts.
   */
  @Override public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
    if (vh instanceof NotificationViewHolder) {
      final NotificationViewHolder holder = (NotificationViewHolder) vh;

      final Notification notification = notifications.get(position);
      final String contentImageUrl = notification.getAvatarUrl();
      final String nickname = notification.getNickname();
      final String eventType = notification.getEventType();

      Picasso.with(context)
          .load(contentImageUrl)
          .fit()
          .placeholder(R.drawable.default_avatar)
          .into(holder.avatarImage);
      // Both texts are read from the object getContext returns, so it must be non-null for every
      // normal row.
      holder.contentText.setText(notification.getContext().getContent());
      holder.commentText.setText(notification.getContext().getComment());
      String tag = eventType;
      // The comment line is shown only for appwall_comment and article_comment. Every other event
      // hides it, so a recycled row never keeps a stale comment visible.
      if (TextUtils.equals(tag, "appwall_comment") || TextUtils.equals(tag,
          "article_comment")) {
        holder.commentText.setVisibility(View.VISIBLE);
      } else {
        holder.commentText.setVisibility(View.GONE);
      }

      holder.nicknameText.setText(nickname);
      holder.timeText.setText(TimeFormatter.formatRelativeTime(notification.getCreatedAt()));
      // Visibility is set in both branches so a recycled row does not keep the previous item's
      // dot.
      if (notifications.get(position).isRead()) {
        holder.unreadDot.setVisibility(View.GONE);
      } else {
        holder.unreadDot.setVisibility(View.VISIBLE);
      }

      holder.rootView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          final long appWallId = notification.getAppwallId();
          long articleId = notification.getArticleId();
          String pushLink = notification.getPushLink();
          // The read flag is set on the model as well as hiding the dot, so a later rebind of this
          // position keeps the dot hidden.
          final Notification clickedNotification = notifications.get(position);
          clickedNotification.setRead(true);
          holder.unreadDot.setVisibility(View.GONE);
          int normalCase = 1;
          String tag = eventType;
          // eventType must not be null, since a switch on a null String throws. The six known
          // types map to codes 0 to 5, and any other type maps to -1.
          switch (tag) {
            case "appwall_comment":
              normalCase = 4;
              break;
            case "article_comment":
              normalCase = 5;
              break;
            case "appwall_declined":
              normalCase = 0;
              break;
            case "appwall_published":
              normalCase = 2;
              break;
            case "appwall_recommended":
              normalCase = 1;
              break;
            case "appwall_voted":
              normalCase = 3;
              break;
            default:
              normalCase = -1;
              break;
          }

          // Codes 1 to 3 open the collection by its collection id; for example, "appwall_voted"
          // gives 3 and lands here. Codes 4 and 5 open CommentListActivity for an AppWall or an
          // article. Code 0, for a declined entry, does nothing. Code -1 falls to the default
          // branch.
          switch (normalCase) {
            case 1:
            case 2:
            case 3:
              long collectionId = notification.getAppwallCollectionId();
              Navigator.openAppWallCollection(context, collectionId);
              break;
            case 4:
              Intent commentIntent = new Intent(context, CommentListActivity.class);
              commentIntent.putExtra("comment_from_notification",
                  notification.makeComment());
              // The collection type is paired with the AppWall id here; case 5 pairs the article
              // type with the article id instead.
              commentIntent.putExtra("comment_type", "collection");
              commentIntent.putExtra("comment_id", appWallId);
              context.startActivity(commentIntent);
              break;
            case 5:
              Intent commentIntent2 = new Intent(context, CommentListActivity.class);
              commentIntent2.putExtra("comment_from_notification",
                  notification.makeComment());
              commentIntent2.putExtra("comment_type", "article");
              commentIntent2.putExtra("comment_id", articleId);
              context.startActivity(commentIntent2);
              break;
            case 0:
              break;
            default:
              // An unknown event opens the browser only when it has a push link; otherwise the
              // click only marks it read.
              if (!TextUtils.isEmpty(pushLink)) {
                final Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("key_url", pushLink);
                // The browser page title reuses the notification's content text.
                intent.putExtra("key_title", notification.getContext().getContent());
                context.startActivity(intent);
              }
              break;
          }
        }
      });
    }
  }

  /**
   * The footer flag is checked before the empty flag. Codes 1, 3 and 2 must stay in step with
   * onCreateViewHolder.
   */
  @Override public int getItemViewType(int position) {
    Notification notification = notifications.get(position);
    if (notification.isFooter()) {
      return 1;
    } else if (notification.isEmptyView()) {
      return 3;
    }
    return 2;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    if (viewType == 1) {
      View view = inflater.inflate(R.layout.item_load_more, viewGroup, false);
      return new NotificationLoadMoreViewHolder(view);
    } else if (viewType == 3) {
      View view = inflater.inflate(R.layout.item_notification_empty, viewGroup, false);
      return new NotificationEmptyViewHolder(view);
    }
    View view = inflater.inflate(R.layout.item_notification, viewGroup, false);
    return new NotificationViewHolder(view);
  }

  public static class NotificationLoadMoreViewHolder extends RecyclerView.ViewHolder {

    public NotificationLoadMoreViewHolder(View itemView) {
      super(itemView);
    }
  }

  public static class NotificationEmptyViewHolder extends RecyclerView.ViewHolder {

    public NotificationEmptyViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Views are looked up by id once per holder. The avatar is cast to CircularImageView, so the
   * layout's avatar_iv must be that class or construction throws.
   */
  public static class NotificationViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public ImageView avatarImage;
    public TextView contentText;
    public TextView nicknameText;
    public TextView timeText;
    public ImageView unreadDot;
    public TextView commentText;

    public NotificationViewHolder(View v) {
      super(v);
      rootView = v.findViewById(R.id.root);
      avatarImage = (CircularImageView) v.findViewById(R.id.avatar_iv);
      contentText = (TextView) v.findViewById(R.id.content_tv);
      commentText = (TextView) v.findViewById(R.id.comment_tv);
      nicknameText = (TextView) v.findViewById(R.id.nickname_tv);
      timeText = (TextView) v.findViewById(R.id.time_tv);
      unreadDot = (ImageView) v.findViewById(R.id.avatar_with_dot_iv);
    }
  }
}
