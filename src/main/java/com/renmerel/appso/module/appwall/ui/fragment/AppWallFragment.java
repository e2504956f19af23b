/*
 * Shows the app walls of the one collection passed in the host activity's intent, paging them
 * through the refresh and load-more base class. Each page is fetched from a path built on the
 * collection id, and the first page is cached under that path. A shared footer item is added
 * whenever the server returns a next link. After every page loads, vote counts and voted states
 * are fetched for that page's walls and merged into the list by id. Tapping a wall opens an
 * operation dialog; edit opens SubmitAppActivity, and delete asks for confirmation, calls the API,
 * then removes the wall locally and posts an IdPair event.
 */
package com.renmerel.appso.module.appwall.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.renmerel.appso.R;
import com.renmerel.appso.fragment.BaseRefreshAndLoadMoreFragment;
import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.model.AppWallVoteMeta;
import com.renmerel.appso.model.AppWallVotedMeta;
import com.renmerel.appso.model.Empty;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.module.appwall.model.IdPair;
import com.renmerel.appso.module.appwall.ui.activity.SubmitAppActivity;
import com.renmerel.appso.module.appwall.ui.adapter.AppWallAdapter2;
import com.renmerel.appso.module.appwall.ui.dialog.AppWallOperationDialogFragment;
import com.renmerel.appso.network.AppsoCallback;
import com.renmerel.appso.util.AppWallVoteHelper;
import com.renmerel.appso.util.WeiboShareFactory;

import java.util.List;

import retrofit2.Call;

public class AppWallFragment extends BaseRefreshAndLoadMoreFragment<AppWall> {

  private AppWallAdapter2 adapter;
  private AppWallCollection collection;
  private AppWall footerWall;
  private com.sina.weibo.sdk.share.WbShareHandler shareHelper;
  /**
   * Receives vote data for a loaded page; each entry updates only the first item with the same id,
   * and entries with no matching item are ignored.
   */
  private AppWallVoteHelper.VoteCallback voteListener = new AppWallVoteHelper.VoteCallback() {
    @Override
    public void onVoteCounts(List<AppWallVoteMeta> voteMetas) {
      for (AppWallVoteMeta meta : voteMetas) {
        for (AppWall wall : items) {
          if (wall.getId() == meta.getId()) {
            wall.setVoteCount(meta.getCount());
            break;
          }
        }
      }
      // One full redraw covers every wall changed in the loops above.
      adapter.notifyDataSetChanged();
    }

    @Override
    public void onVotedStates(List<AppWallVotedMeta> states) {
      for (AppWallVotedMeta state : states) {
        for (AppWall wall : items) {
          if (wall.getId() == state.getId()) {
            wall.setVoted(state.isVoted());
            break;
          }
        }
      }
      adapter.notifyDataSetChanged();
    }
  };

  @Override
  protected void initFields() {
    super.initFields();
    // A single footer instance is reused for every page, and loadAppWalls finds it by checking
    // isFooter on the last item.
    footerWall = new AppWall();
    footerWall.setFooter(true);
    // initFields must run before any request, because defaultPath (both the first-page URL and the
    // cache key) is built from this collection's id.
    collection = getActivity().getIntent().getParcelableExtra("key_collection_model");
    defaultPath = "api/v5/appso/collection/" + collection.getId() + "/appwall/";
    shareHelper = WeiboShareFactory.createShareHandler(getActivity());
  }

  @Override
  protected void setupViews() {
    // The adapter shares the base class's items list, so every change to items below is followed
    // by a notify call.
    adapter = new AppWallAdapter2(getActivity(), items, 2);
    recyclerView.setAdapter(adapter);
    adapter.setOnItemClickListener(new AppWallAdapter2.OnItemClickListener() {
      @Override
      public void onItemClick(int position, final AppWall wall) {
        AppWallOperationDialogFragment fragment = AppWallOperationDialogFragment.newInstance(wall);
        fragment.setOperationListener(new AppWallOperationDialogFragment.OperationListener() {
          @Override
          public void onEdit(AppWall appWall) {
            startEditActivity(appWall);
          }

          @Override
          public void onShare(AppWall appWall) {
          }

          @Override
          public void onDelete(AppWall appWall) {
            confirmDelete(appWall);
          }
        });
        fragment.show(getActivity().getSupportFragmentManager(), null);
      }
    });
  }

  /**
   * Showing the refresh indicator also starts the first-page request.
   */
  @Override
  protected void showRefreshing() {
    super.showRefreshing();
    refresh();
  }

  @Override
  protected void refresh() {
    super.refresh();
    // The true flag makes loadAppWalls replace the list instead of appending to it.
    loadAppWalls(api.getAppWallsByUrl(buildUrl(defaultPath)), true);
  }

  @Override
  protected void hideRefreshing() {
    super.hideRefreshing();
  }

  @Override
  protected void startLoadingMore() {
    super.startLoadingMore();
    // nextPath holds the next link saved by setNextPath at the end of the previous successful
    // load.
    loadAppWalls(api.getAppWallsByUrl(buildUrl(nextPath)), false);
  }

  @Override
  protected void stopLoadingMore() {
    super.stopLoadingMore();
  }

  /**
   * Removes the first item whose id matches; if none matches, the list is unchanged but still
   * redrawn.
   */
  private void removeAppWall(long wallId) {
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).getId() == wallId) {
        items.remove(i);
        break;
      }
    }
    adapter.notifyDataSetChanged();
  }

  private void startEditActivity(AppWall wall) {
    Intent intent = new Intent(getActivity(), SubmitAppActivity.class);
    // The edit action and extras carry the wall's id and content plus the collection's id, app
    // name and icon, so SubmitAppActivity can prefill the edit form.
    intent.setAction("com.renmerel.appso.edit_app_wall");
    intent.putExtra("key_app_wall_collection_id", collection.getId());
    intent.putExtra("key_app_wall_id", wall.getId());
    intent.putExtra("key_app_wall_content", wall.getContent());
    intent.putExtra("key_app_name", collection.getAppName());
    intent.putExtra("key_app_icon_url", collection.getAppIcon());
    startActivity(intent);
  }

  /**
   * Handles a page response: refresh is true for the first page, which replaces the list, and
   * false for a further page, which is appended.
   */
  private void loadAppWalls(Call<ListResponse<AppWall>> call, final boolean refresh) {
    call.enqueue(new AppsoCallback<ListResponse<AppWall>>(getActivity()) {
      @Override
      public void onError(int errorCode) {
        super.onError(errorCode);
        if (refresh) {
          hideRefreshing();
        } else {
          // On a failed load-more the footer row is dropped so the loading indicator disappears.
          if (items.get(items.size() - 1).isFooter()) {
            items.remove(items.size() - 1);
            adapter.notifyDataSetChanged();
          }
          stopLoadingMore();
        }
      }

      @Override
      public void onSuccess(ListResponse<AppWall> response) {
        super.onSuccess(response);
        if (refresh) {
          // The list is rebuilt from this page alone, and the footer is added only when a next
          // link exists.
          items.clear();
          items.addAll(response.getData());
          if (!TextUtils.isEmpty(response.getMeta().getNext())) {
            items.add(footerWall);
          }
          adapter.notifyDataSetChanged();
          hideRefreshing();
          // Only the server data is cached, never the footer item.
          userManager.writeCache(defaultPath, response.getData());
        } else {
          // The removal is reported at the index the footer used to occupy, which after removal
          // equals the new size.
          if (items.get(items.size() - 1).isFooter()) {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
          }
          // The count is taken after the footer is removed. With 10 walls plus footer, removal
          // leaves 10. A page of 10 with a next link then gives 21, so the call receives 10 and
          // 11.
          int previousSize = items.size();
          items.addAll(response.getData());
          if (!TextUtils.isEmpty(response.getMeta().getNext())) {
            items.add(footerWall);
          }
          int currentSize = items.size();
          adapter.notifyItemRangeInserted(previousSize, currentSize - previousSize);
          stopLoadingMore();
        }
        // Runs in both modes; an empty next link is stored as well, and in that case no footer was
        // added.
        setNextPath(response.getMeta().getNext());
        // Votes are requested only for this page's walls, and the results come back through
        // voteListener.
        AppWallVoteHelper.bindVotes(getActivity(), api, response.getData(), voteListener);
      }
    });
  }

  /**
   * Asks for confirmation before deleting; the negative button has no listener, so choosing it
   * just closes the dialog.
   */
  private void confirmDelete(final AppWall wall) {
    final AlertDialog dialog =
        new AlertDialog.Builder(getActivity()).setMessage(R.string.delete_dialog_content)
            .setPositiveButton(R.string.delete_dialog_positive_button, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                deleteAppWall(wall);
              }
            }).setNegativeButton(R.string.delete_dialog_negative_button, null).create();
    // The button colors are set in the show listener, once the dialog has created its buttons.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(ContextCompat.getColor(getActivity(), R.color.color2C));
      }
    });
    dialog.show();
  }

  /**
   * The wall is removed locally only after the server confirms the delete; on error nothing
   * changes apart from the base callback's handling.
   */
  private void deleteAppWall(final AppWall wall) {
    api.deleteAppWall(wall.getId()).enqueue(new AppsoCallback<Empty>(getActivity()) {
      @Override
      public void onError(int errorCode) {
        super.onError(errorCode);
      }

      @Override
      public void onSuccess(Empty empty) {
        super.onSuccess(empty);
        Toast.makeText(getActivity(), R.string.toast_deleted, Toast.LENGTH_SHORT).show();
        removeAppWall(wall.getId());
        // Posts the deleted wall's id on the default EventBus for its subscribers.
        org.greenrobot.eventbus.EventBus.getDefault().post(new IdPair(wall.getId()));
      }
    });
  }
}
