/*
 * Binds a user's app-wall collections into a RecyclerView with three row kinds: a load-more
 * footer, an empty placeholder and a full item card. getItemViewType picks the kind from the
 * collection's flags, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills
 * the card from the collection's recommended AppWall. Card clicks either toggle a vote locally and
 * then start VoteService and post an AppWallVoteEvent, or open a screen chosen by publish status.
 * Deletions go through AppWallPresenter on an IO thread and post an IdPair on the main thread.
 */
package com.renmerel.appso.module.profile.ui.adapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.renmerel.appso.R;
import com.renmerel.appso.event.AppWallVoteEvent;
import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.module.appwall.model.IdPair;
import com.renmerel.appso.module.appwall.presenter.AppWallPresenter;
import com.renmerel.appso.module.appwall.presenter.impl.AppWallPresenterImpl;
import com.renmerel.appso.module.appwall.ui.dialog.AppWallOperationDialogFragment;
import com.renmerel.appso.service.VoteService;
import com.renmerel.appso.util.Navigator;
import com.renmerel.appso.util.TimeFormatter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyAppWallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  private LayoutInflater inflater;

  /**
   * Each entry is one row. Footer and empty rows come from flags on the entry itself, so they need
   * a marker entry in this list.
   */
  private List<AppWallCollection> collections;
  /**
   * Only the value 4 changes behaviour here: it shows the status label and hides likes for
   * statuses other than REC and PUB. The value is also passed along in every AppWallVoteEvent.
   */
  private int listType;
  private String emptyText;
  private int emptyIconRes;
  private FragmentManager fragmentManager;

  /**
   * Used only to delete a collection from the status dialog's delete action.
   */
  private AppWallPresenter appWallService;

  public MyAppWallAdapter(
      Context context,
      List<AppWallCollection> collections,
      String emptyText,
      int emptyIconRes,
      int listType,
      FragmentManager fragmentManager) {
    this.context = context;
    this.collections = collections;
    this.listType = listType;
    this.emptyText = emptyText;
    this.emptyIconRes = emptyIconRes;
    this.inflater = LayoutInflater.from(context);
    this.fragmentManager = fragmentManager;
    appWallService = new AppWallPresenterImpl(this.context);
  }

  /**
   * The appwall_like_count pattern receives the count as its single argument, e.g. 12.
   */
  private void showLikeCount(int count, TextView likeTv) {
    likeTv.setText(String.format(context.getString(R.string.appwall_like_count), count));
  }

  /**
   * Maps the four status codes to label strings. Any other non-null code leaves res at -1, so the
   * label keeps whatever text it already had. pubStatus must not be null, since a switch on a null
   * String throws NullPointerException.
   */
  private void showPubStatus(final String pubStatus, final HomeItemViewHolder holder) {
    int res = -1;
    switch (pubStatus) {
      case "REC":
        res = R.string.pub_status_rec;
        break;
      case "PUB":
        res = R.string.pub_status_pub;
        break;
      case "PND":
        res = R.string.pub_status_pnd;
        break;
      case "DCL":
        res = R.string.pub_status_dcl;
        break;
    }

    // Skips the -1 sentinel; real resource ids are positive.
    if (res > 0) {
      holder.pubStatusTV.setText(res);
    }
  }

  @Override public int getItemCount() {
    return collections.size();
  }

  /**
   * Only card and empty rows are filled here; the load-more footer keeps its inflated layout
   * unchanged.
   */
  @Override public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
    if (vh instanceof HomeItemViewHolder) {
      HomeItemViewHolder holder = (HomeItemViewHolder) vh;

      final AppWallCollection collection = collections.get(position);
      // Vote state, status, creator, time and content all come from this recommended AppWall, so
      // it must not be null.
      final AppWall temp = collection.getRecommendedAppWall();
      final String pubStatus = temp.getPubStatus();

      // Outside listType 4, only the status label is hidden; the like container is left as it was.
      if (listType == 4) {
        holder.pubStatusTV.setVisibility(View.VISIBLE);
        showPubStatus(pubStatus, holder);
        if (TextUtils.equals(pubStatus, "REC") || TextUtils.equals(pubStatus, "PUB")) {
          holder.likeLL.setVisibility(View.VISIBLE);
        } else {
          holder.likeLL.setVisibility(View.GONE);
        }
      } else {
        holder.pubStatusTV.setVisibility(View.GONE);
      }

      // The icon and count are set from the model on every bind, so a recycled card never shows
      // the previous item's vote.
      holder.likeIconIV.setImageResource(
          temp.isVoted() ? R.drawable.ic_heart_red : R.drawable.zan);
      showLikeCount(temp.getVoteCount(), holder.likeCountTV);

      Picasso.with(context)
          .load(collection.getCoverImageUrl())
          .transform(new Transformation() {
            // Rotates landscape screenshots to portrait
            @Override public Bitmap transform(Bitmap source) {
              // Landscape means width greater than height; square and portrait bitmaps are
              // returned unchanged.
              if (source.getWidth() > source.getHeight()) {
                Matrix matrix = new Matrix();
                // Rotating 90 degrees about the centre through createBitmap gives a bitmap with
                // width and height swapped, e.g. 1920x1080 becomes 1080x1920.
                matrix.setRotate(90, source.getWidth() / 2f, source.getHeight() / 2f);
                Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);
                // Picasso requires the source to be recycled when a transformation returns a
                // different bitmap.
                source.recycle();
                return bitmap;
              }
              return source;
            }

            // Picasso adds this key to the cache key of the transformed result; here it is the
            // cover URL itself.
            @Override public String key() {
              return collection.getCoverImageUrl();
            }
          })
          .placeholder(R.drawable.default_image)
          .fit()
          .centerInside()
          .into(holder.screenShotIV);

      holder.appNameTV.setText(collection.getAppName());
      Picasso.with(context)
          .load(collection.getAppIcon())
          .placeholder(R.drawable.default_icon)
          .fit()
          .into(holder.appIconIV);

      // A missing creator or an empty nickname gives an empty prefix. Otherwise the name is
      // followed by " · " to separate it from the text that follows.
      final String creatorName =
          temp.getCreator() == null ? null : temp.getCreator().getNickname();
      holder.creatorNameTv.setText(TextUtils.isEmpty(creatorName) ? "" : creatorName + " · ");
      Picasso.with(context)
          .load(collection.getAppWallCreatorAvatar())
          .placeholder(R.drawable.default_avatar)
          .fit()
          .into(holder.creatorAvatarIV);
      holder.timeTV.setText(TimeFormatter.formatRelativeTime(temp.getPublishedAt()));
      holder.contentTV.setText(temp.getContent());

      // Toggles the vote optimistically. For example, voted with 5 becomes unvoted with 4, and
      // unvoted with 5 becomes voted with 6. The model, count label and icon change before the
      // service starts, so the card updates at once.
      holder.likeLL.setOnClickListener(v -> {
        if (temp != null) {
          int newVoteCount = 0;
          if (temp.isVoted()) {
            temp.setVoted(false);
            newVoteCount = temp.getVoteCount() - 1;
          } else {
            temp.setVoted(true);
            newVoteCount = temp.getVoteCount() + 1;
          }
          temp.setVoteCount(newVoteCount);
          showLikeCount(temp.getVoteCount(), holder.likeCountTV);
          if (temp.isVoted()) {
            holder.likeIconIV.setImageResource(R.drawable.ic_heart_red);
          } else {
            holder.likeIconIV.setImageResource(R.drawable.like_false_new);
          }

          Intent intent = new Intent(context, VoteService.class);
          intent.putExtra("vote_type", "appwall_vote");
          // Read after the toggle, so the value is 1 when this click removed the vote and 0 when
          // it added one.
          intent.putExtra("vote_action", !temp.isVoted() ? 1 : 0);
          intent.putExtra("vote_id", temp.getId());
          context.startService(intent);
          // Carries listType, the AppWall id, and the new vote state and count, so other lists
          // holding the same item can sync with it.
          EventBus.getDefault().post(
              new AppWallVoteEvent(listType, temp.getId(), temp.isVoted(), temp.getVoteCount()));
        }
      });

      holder.root.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // Pending and declined items open an edit/delete dialog. Recommended and published items
          // open the collection entry. Any other status does nothing on click.
          switch (pubStatus) {
            case "PND":
            case "DCL":
              final AppWallOperationDialogFragment fragment =
                  AppWallOperationDialogFragment.newInstance(temp, false);
              fragment.setOperationListener(new AppWallOperationDialogFragment.OperationListener() {
                @Override public void onEdit(AppWall _temp) {
                  if (collection != null) {
                    // Editing passes both the collection and the AppWall chosen in the dialog to
                    // the submit screen.
                    Navigator.openSubmitAppNoMain(collection, _temp, context);
                  }
                }

                @Override public void onShare(AppWall _temp) {
                  //do nothing
                }

                @Override public void onDelete(final AppWall _temp) {
                  new AlertDialog.Builder(context).setMessage(R.string.delete_dialog_content)
                      .setPositiveButton(R.string.delete_dialog_positive_button, (dialog, i) -> {
                        // The delete runs on the IO scheduler and its result is handled on the
                        // main thread. There the toast is shown and an IdPair of AppWall id and
                        // collection id is posted. A failure produces neither.
                        appWallService.deleteCollection(_temp.getId())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(empty -> {
                              Toast.makeText(context, R.string.toast_deleted, Toast.LENGTH_SHORT)
                                  .show();
                              EventBus.getDefault().post(new IdPair(_temp.getId(), collection.getId()));
                            }, throwable -> {
                            });
                      })
                      .setNegativeButton(R.string.delete_dialog_negative_button, null)
                      .create()
                      .show();
                }
              });
              fragment.show(fragmentManager, null);
              break;
            case "REC":
            case "PUB":
              Navigator.openAppWallCollectionEntry(context, collection.getId());
              break;
          }
        }
      });
    } else if (vh instanceof EmptyViewHolder) {
      EmptyViewHolder holder = (EmptyViewHolder) vh;
      holder.emptyIV.setImageResource(emptyIconRes);
      holder.emptyTV.setText(emptyText);
    }
  }

  /**
   * The footer flag is checked first, so an entry with both flags becomes a footer. The codes are
   * 1 for a footer, 3 for an empty row and 2 for a card, and they must match onCreateViewHolder.
   */
  @Override public int getItemViewType(int position) {
    AppWallCollection collection = collections.get(position);
    if (collection.isFooter()) {
      return 1;
    } else if (collection.isEmptyView()) {
      return 3;
    }
    return 2;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
    // Any type other than 1 or 3 falls through to the card layout.
    if (viewtype == 1) {
      View view = inflater.inflate(R.layout.item_load_more, viewGroup, false);
      return new AppWallLoadMoreViewHolder(view);
    } else if (viewtype == 3) {
      View view = inflater.inflate(R.layout.item_common_empty_view, viewGroup, false);
      return new EmptyViewHolder(view);
    }
    View view = inflater.inflate(R.layout.item_publishment_app_wall, viewGroup, false);
    return new HomeItemViewHolder(view);
  }

  /**
   * Holds the load-more row; it has no fields and onBindViewHolder never fills it.
   */
  public static class AppWallLoadMoreViewHolder extends RecyclerView.ViewHolder {

    public AppWallLoadMoreViewHolder(View itemView) {
      super(itemView);
    }
  }

  public static class EmptyViewHolder extends RecyclerView.ViewHolder {

    /**
     * ButterKnife fills these through the bind call in the constructor, so they are ready as soon
     * as the holder exists.
     */
    @BindView(R.id.empty_text_view) TextView emptyTV;
    @BindView(R.id.empty_iv) ImageView emptyIV;

    public EmptyViewHolder(View v) {
      super(v);
      ButterKnife.bind(this, v);
    }
  }

  public static class HomeItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.root) View root;
    @BindView(R.id.content_iv) ImageView screenShotIV;
    @BindView(R.id.like_rl) FrameLayout likeLL;
    @BindView(R.id.zan_iv) ImageView likeIconIV;
    @BindView(R.id.bottom_zan_tv) TextView likeCountTV;
    @BindView(R.id.app_wall_iv) RoundedImageView appIconIV;
    @BindView(R.id.title_tv) TextView appNameTV;
    @BindView(R.id.bottom_image_iv) CircularImageView creatorAvatarIV;
    @BindView(R.id.content_tv) TextView contentTV;
    @BindView(R.id.bottom_time_tv) TextView timeTV;
    @BindView(R.id.bottom_content_tv) TextView creatorNameTv;
    @BindView(R.id.status_iv) TextView pubStatusTV;

    public HomeItemViewHolder(View v) {
      super(v);
      ButterKnife.bind(this, v);
    }
  }
}
