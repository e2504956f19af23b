/*
 * Shows the signed-in user's voted app wall collections in a refreshable, paged list and keeps the
 * list in step with vote changes. A refresh reloads the first page from defaultPath and also
 * fetches a count for the toolbar title, while loading more requests nextPath. Both paths go
 * through loadAppWalls, which edits the shared items list and then notifies the adapter. Event-bus
 * handlers update a matching app wall's vote state, trigger a refresh, or pass each fetched page
 * to AppWallVoteHelper. onDestroy nulls the adapter, and the async callbacks check it before
 * touching items.
 */
package com.renmerel.appso.module.profile.ui.fragment;

import io.reactivex.functions.Consumer;

import android.text.TextUtils;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseToolbarActivity;
import com.renmerel.appso.event.AppWallVoteEvent;
import com.renmerel.appso.event.ListHolder;
import com.renmerel.appso.event.MutableInt;
import com.renmerel.appso.fragment.BaseRefreshAndLoadMoreFragment;
import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.module.profile.contract.ProfileContract;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.module.profile.ui.adapter.MyAppWallAdapter;
import com.renmerel.appso.network.AppsoCallback;
import com.renmerel.appso.util.AppWallVoteHelper;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MyFavoriteAppwallFragment extends BaseRefreshAndLoadMoreFragment<AppWallCollection> {

    private MyAppWallAdapter adapter;
    /**
     * Sentinel rows reused across loads: footerItem is appended while another page exists, and
     * emptyItem stands in when the first page has no data.
     */
    private AppWallCollection footerItem;
    private AppWallCollection emptyItem;
    private ProfileContract repository;

    @Override
    protected void initFields() {
        super.initFields();
        // Every refresh requests this path; later pages come from nextPath, which each successful
        // response sets.
        defaultPath = "api/v5/appso/user/collection/voted/?platform=android";
        footerItem = new AppWallCollection();
        footerItem.setFooter(true);
        emptyItem = new AppWallCollection();
        emptyItem.setEmptyView(true);
        repository = new ProfilePresenter();
    }

    @Override
    protected void setupViews() {
        // The adapter is handed items, the list this fragment edits before each notify call.
        adapter = new MyAppWallAdapter(getActivity(), items,
                getString(R.string.voted_app_empty),
                R.drawable.empty_app_col,
                3,
                getActivity().getSupportFragmentManager());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void showRefreshing() {
        super.showRefreshing();
        // Showing the refresh indicator also triggers refresh(), so the indicator and the
        // first-page load start together.
        refresh();
    }

    @Override
    protected void refresh() {
        super.refresh();
        loadAppWalls(api.getVotedAppWallsByUrl(buildUrl(defaultPath)), true);

        // The title becomes the app walls label followed by the count in full-width parentheses;
        // for example, a count of 5 gives "…（5）". Failures are swallowed and leave the title as it
        // was.
        repository.fetchVotedAppWallCount()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Integer>) count -> {
                    // The count can arrive after the fragment is detached, when getString would
                    // throw. The title is therefore set only while the fragment is added to an
                    // activity that is a BaseToolbarActivity.
                    if (isAdded() && getActivity() != null) {
                        if (getActivity() instanceof BaseToolbarActivity) {
                            ((BaseToolbarActivity) getActivity()).setTitleText(getString(R.string.profile_option_appwalls) + String.format("（%s）", count));
                        }
                    }
                }, throwable -> {
                });
    }

    @Override
    protected void hideRefreshing() {
        super.hideRefreshing();
    }

    @Override
    protected void startLoadingMore() {
        super.startLoadingMore();
        // Uses nextPath from the previous successful load; isRefresh false makes the result append
        // instead of replace.
        loadAppWalls(api.getVotedAppWallsByUrl(buildUrl(nextPath)), false);
    }

    @Override
    protected void stopLoadingMore() {
        super.stopLoadingMore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With adapter null, late network callbacks and the ListHolder handler return early
        // instead of touching a destroyed view.
        adapter = null;
        footerItem = null;
        emptyItem = null;
        repository = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppWallVoteEvent voteEvent) {
        // Vote events with type 3 are ignored by this list.
        if (voteEvent.type == 3) {
            return;
        }
        // Only the first collection whose recommended app wall has the event's id is updated;
        // collections without a recommended app wall are skipped.
        for (AppWallCollection collection : items) {
            AppWall appWall = collection.getRecommendedAppWall();
            if (appWall != null && appWall.getId() == voteEvent.appWallId) {
                appWall.setVoted(voteEvent.voted);
                appWall.setVoteCount(voteEvent.voteCount);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MutableInt number) {
        // Only a MutableInt with value 2 reloads this list; other values are ignored here.
        if (number.value == 2) {
            refresh();
        }
    }

    /**
     * In BACKGROUND mode this handler runs off the main thread when the event is posted from the
     * main thread. The adapter check skips pages that arrive after onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ListHolder<AppWallCollection> collectionListHolder) {
        if (adapter != null) {
            AppWallVoteHelper.bindVotes(getActivity(), api, collectionListHolder.getItems(), adapter);
        }
    }

    /**
     * Shared by refresh and load-more. isRefresh selects whether the page replaces items or is
     * appended after the trailing footer is removed.
     */
    private void loadAppWalls(Call<ListResponse<AppWallCollection>> call, final boolean isRefresh) {
        call.enqueue(new AppsoCallback<ListResponse<AppWallCollection>>(getActivity()) {
            @Override
            public void onError(int code) {
                super.onError(code);
                if (adapter == null || items == null) {
                    return;
                }
                if (isRefresh) {
                    hideRefreshing();
                } else {
                    // A failed load-more drops a trailing footer row so it does not stay at the
                    // end, then ends the load-more state. A failed refresh keeps the current items
                    // and only hides the indicator.
                    if (items.get(items.size() - 1).isFooter()) {
                        items.remove(items.size() - 1);
                        adapter.notifyDataSetChanged();
                    }
                    stopLoadingMore();
                }
            }

            @Override
            public void onSuccess(ListResponse<AppWallCollection> successObj) {
                if (adapter == null || items == null) {
                    return;
                }

                List<AppWallCollection> sourceCollections = successObj.getData();
                if (isRefresh) {
                    // A refresh replaces everything. An empty page becomes the single emptyItem
                    // row, and a non-empty next link appends the footer after whatever rows are
                    // present.
                    items.clear();
                    items.addAll(sourceCollections);

                    if (items.size() == 0) {
                        items.add(emptyItem);
                    }

                    if (!TextUtils.isEmpty(successObj.getMeta().getNext())) {
                        items.add(footerItem);
                    }
                    adapter.notifyDataSetChanged();
                    hideRefreshing();
                } else {
                    // The footer is removed first so the new page lands after the last real item.
                    // Example: with 11 rows and the footer at index 10, removal leaves size 10 and
                    // calls notifyItemRemoved(10). Adding 10 items plus a new footer gives size2
                    // 21, so notifyItemRangeInserted(10, 11) is called.
                    if (items.get(items.size() - 1).isFooter()) {
                        items.remove(items.size() - 1);
                        adapter.notifyItemRemoved(items.size());
                    }
                    int size = items.size();
                    items.addAll(sourceCollections);

                    if (!TextUtils.isEmpty(successObj.getMeta().getNext())) {
                        items.add(footerItem);
                    }
                    int size2 = items.size();
                    adapter.notifyItemRangeInserted(size, size2 - size);
                    stopLoadingMore();
                }

                // Stored for the next startLoadingMore call, which builds its URL from nextPath.
                setNextPath(successObj.getMeta().getNext());
                // The raw page is posted without sentinel rows, so the ListHolder handler runs
                // AppWallVoteHelper.bindVotes on just these collections.
                org.greenrobot.eventbus.EventBus.getDefault().post(new ListHolder<AppWallCollection>(sourceCollections));
            }
        });
    }
}
