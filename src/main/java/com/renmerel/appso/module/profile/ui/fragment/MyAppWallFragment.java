/*
 * Shows a user's app-wall collections in a list that pulls to refresh and loads further pages.
 * refresh and startLoadingMore build a Retrofit call from defaultPath or nextPath and hand it to
 * the presenter, which reports back through showCollections or showError along with the same
 * isRefresh flag. The shared items list holds the server collections plus reusable sentinel rows
 * for the empty view and the paging footer. The EventBus handlers edit that list in place and
 * notify the adapter. Each non-empty page is also posted as a ListHolder so that a background
 * handler can bind vote state.
 */
package com.renmerel.appso.module.profile.ui.fragment;

import android.text.TextUtils;

import com.renmerel.appso.R;
import com.renmerel.appso.event.AppWallVoteEvent;
import com.renmerel.appso.event.ListHolder;
import com.renmerel.appso.event.MutableInt;
import com.renmerel.appso.util.AppWallVoteHelper;
import com.renmerel.appso.fragment.BaseRefreshAndLoadMoreFragment;
import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.module.appwall.contract.AppWallLoader;
import com.renmerel.appso.module.appwall.contract.AppWallView;
import com.renmerel.appso.module.appwall.contract.impl.AppWallPresenter;
import com.renmerel.appso.module.appwall.model.AppWallSelectEvent;
import com.renmerel.appso.module.appwall.model.IdPair;
import com.renmerel.appso.module.profile.ui.activity.MyAppWallActivity;
import com.renmerel.appso.module.profile.ui.adapter.MyAppWallAdapter;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class MyAppWallFragment extends BaseRefreshAndLoadMoreFragment<AppWallCollection>
    implements AppWallView {

  /**
   * Assigned only in onResult; refresh and startLoadingMore call it directly, so it has to be set
   * before the first load starts.
   */
  private AppWallLoader presenter;

  private MyAppWallAdapter adapter;

  /**
   * Single shared sentinel rows: the footer is appended whenever the response has a next link, and
   * the empty row is added when a refresh returns nothing.
   */
  private AppWallCollection footerCollection, emptyCollection;

  /**
   * Read only when setupViews builds the adapter, so setUserKey has to be called before the views
   * are set up.
   */
  private String userKey;

  @Override
  protected void initFields() {
    super.initFields();
    footerCollection = new AppWallCollection();
    footerCollection.setFooter(true);

    emptyCollection = new AppWallCollection();
    emptyCollection.setEmptyView(true);
    // The presenter object is not stored here; the field is filled through the onResult callback.
    new AppWallPresenter(this);
  }

  @Override
  protected void setupViews() {
    adapter = new MyAppWallAdapter(getActivity(), items, userKey,
        R.drawable.empty_pub, 4, getActivity().getSupportFragmentManager());
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void showRefreshing() {
    super.showRefreshing();
    // Showing the refresh indicator also starts the network reload, so every call here issues a
    // request.
    refresh();
  }

  @Override
  protected void hideRefreshing() {
    super.hideRefreshing();
  }

  @Override
  protected void refresh() {
    super.refresh();
    Call<ListResponse<AppWallCollection>> appWallCollectionCall = api
        .getAppWallCollections(buildUrl(defaultPath));
    presenter.load(appWallCollectionCall, getActivity(), true);
    // The title update is only made when the fragment is attached to a MyAppWallActivity.
    if (isAdded() && getActivity() != null && getActivity() instanceof MyAppWallActivity) {
      ((MyAppWallActivity) getActivity()).updateTitle();
    }
  }

  @Override
  protected void startLoadingMore() {
    super.startLoadingMore();
    Call<ListResponse<AppWallCollection>> appWallCollectionCall = api
        .getAppWallCollections(buildUrl(nextPath));
    presenter.load(appWallCollectionCall, getActivity(), false);
  }

  @Override
  protected void stopLoadingMore() {
    super.stopLoadingMore();
  }

  @Override
  public void showCollections(ListResponse<AppWallCollection> response, boolean isRefresh) {
    List<AppWallCollection> collections = response.getData();

    if (isRefresh) {
      items.clear();
      items.addAll(collections);
      // The empty row is checked after addAll, so an empty page whose meta still has a next link
      // gives [empty, footer].
      if (items.size() == 0) {
        items.add(emptyCollection);
      }

      if (!TextUtils.isEmpty(response.getMeta().getNext())) {
        items.add(footerCollection);
      }

      adapter.notifyDataSetChanged();
      hideRefreshing();
    } else {
      // For a next page, the trailing footer is dropped first so new rows follow the real data.
      // After the removal, items.size() equals the removed index; for example, 11 rows with the
      // footer at 10 leave size 10, and position 10 is notified.
      if (items.get(items.size() - 1).isFooter()) {
        items.remove(items.size() - 1);
        adapter.notifyItemRemoved(items.size());
      }

      int originSize = items.size();
      items.addAll(collections);

      if (!TextUtils.isEmpty(response.getMeta().getNext())) {
        items.add(footerCollection);
      }

      int newSize = items.size();
      // For example, originSize 10 plus 10 collections and a new footer gives newSize 21, so 11
      // rows are reported as inserted from position 10.
      adapter.notifyItemRangeInserted(originSize, newSize - originSize);
      stopLoadingMore();
    }

    // The next link from meta becomes the path for the following startLoadingMore call on both
    // branches.
    setNextPath(response.getMeta().getNext());
    if (collections != null && collections.size() > 0) {
      org.greenrobot.eventbus.EventBus.getDefault().post(new ListHolder<>(collections));
    }
  }

  @Override
  public void showError(int errorCode, boolean isRefresh) {
    if (isRefresh) {
      hideRefreshing();
    } else {
      // A failed page load removes the trailing footer so that the list ends at its last loaded
      // row.
      if (items.get(items.size() - 1).isFooter()) {
        items.remove(items.size() - 1);
        adapter.notifyDataSetChanged();
      }
      stopLoadingMore();
    }
  }

  @Override
  public void onResult(AppWallLoader presenter) {
    this.presenter = presenter;
  }

  public MyAppWallFragment setPageUrl(String pageUrl) {
    this.defaultPath = pageUrl;
    return this;
  }

  public MyAppWallFragment setUserKey(String userKey) {
    this.userKey = userKey;
    return this;
  }

  @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(AppWallVoteEvent event) {
    // Events whose type is 4 are skipped.
    if (event.type == 4) {
      return;
    }
    // Only the first collection whose recommended app wall has the event's id is updated, and then
    // the loop stops.
    for (AppWallCollection collection : items) {
      AppWall appWall = collection.getRecommendedAppWall();
      if (appWall != null && appWall.getId() == event.appWallId) {
        appWall.setVoted(event.voted);
        appWall.setVoteCount(event.voteCount);
        adapter.notifyDataSetChanged();
        return;
      }
    }
  }

  @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.BACKGROUND)
  public void onEvent(ListHolder<AppWallCollection> holder) {
    // Runs on an EventBus background thread and passes the page just posted by showCollections,
    // together with the adapter, to AppWallVoteHelper.
    AppWallVoteHelper
        .bindVotes(getActivity(), api, holder.getItems(), adapter);
  }

  @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN
  )
  public void onEvent(MutableInt number) {
    // Only a value of zero triggers a reload.
    if (number.value == 0) {
      refresh();
    }
  }

  @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN
  )
  public void onEvent(IdPair pair) {
    // The probe carries only the id, so indexOf finds a row only if AppWallCollection equality
    // matches on that id.
    AppWallCollection appWallCollection = new AppWallCollection();
    appWallCollection.setId(pair.secondId);
    int index = items.indexOf(appWallCollection);
    if (index >= 0) {
      items.remove(index);
      adapter.notifyItemRemoved(index);
    }
  }

  @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN
  )
  public void onEvent(AppWallSelectEvent event) {
    // What happens depends on the suffix of defaultPath. For "PND" the row's content is updated,
    // or the list is refreshed when the row is absent. For "DCL" the row is removed. For "android"
    // the row's pub status is set to "PND" and its content is updated.
    if (defaultPath != null) {
      AppWallCollection appWallCollection = new AppWallCollection();
      appWallCollection.setId(event.id);
      int index = items.indexOf(appWallCollection);
      if (defaultPath.endsWith("PND")) {
        if (index >= 0) {
          AppWall appWall = items.get(index).getRecommendedAppWall();
          if(appWall != null) {
            appWall.setContent(event.content);
            adapter.notifyItemChanged(index);
          }
        } else {
          refresh();
        }
      } else if (defaultPath.endsWith("DCL")) {
        if (index >= 0) {
          items.remove(index);
          adapter.notifyItemRemoved(index);
        }
      } else if (defaultPath.endsWith("android")) {
        if (index >= 0) {
          AppWall appWall = items.get(index).getRecommendedAppWall();
          if(appWall != null) {
            appWall.setPubStatus("PND");
            appWall.setContent(event.content);
            adapter.notifyItemChanged(index);
          }
        }
      }
    }
  }
}
