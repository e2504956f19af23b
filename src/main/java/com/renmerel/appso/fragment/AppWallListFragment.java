/*
 * Shows a paged list of the app walls in one collection and lets the user view, edit, share or
 * delete them. The collection comes from the host activity's intent and fixes the list url.
 * refresh and loadFirstPage replace the items with the first page and cache it, while loadMore
 * appends a footer placeholder and then the next page; loadWalls handles both cases. After each
 * page arrives, AppWallVoteLoader is asked for that page's vote counts and voted states, which
 * voteListener merges into items by id. A successful delete removes the wall locally and hands an
 * AppWallDeletedEvent to the default EventBus.
 */
package com.renmerel.appso.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.renmerel.appso.R;
import com.renmerel.appso.adapter.AppWallAdapter;
import com.renmerel.appso.activity.AppWallCollectionActivity;
import com.renmerel.appso.activity.SubmitAppActivity;
import com.renmerel.appso.event.AppWallDeletedEvent;
import com.renmerel.appso.network.ApiCallback;
import com.renmerel.appso.util.AppWallVoteLoader;
import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.model.AppWallVoteMeta;
import com.renmerel.appso.model.AppWallVotedMeta;
import com.renmerel.appso.model.Empty;
import com.renmerel.appso.model.ListResponse;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import retrofit2.Call;

public class AppWallListFragment extends BaseListFragment<AppWall> {

    /**
     * Tag used when showing both the detail dialog and the share dialog.
     */
    private final String tag = "AppWallListFragment";

    // Placeholder item shown at the end of the list while the next page loads
    private AppWall footerWall;

    /**
     * Set in initArguments from the intent's key_collection_model extra; it supplies the list url
     * and the extras used for editing and sharing.
     */
    private AppWallCollection collection;

    private AppWallAdapter adapter;

    /**
     * Merges vote data into items by matching ids: for each entry, the first wall with that id is
     * updated, entries with no matching wall are ignored, and the adapter is refreshed once after
     * all entries.
     */
    private AppWallVoteLoader.VoteLoadListener voteListener = new AppWallVoteLoader.VoteLoadListener() {
        @Override
        public void onVoteCountsLoaded(List<AppWallVoteMeta> votes) {
            for (AppWallVoteMeta vote : votes) {

                for (AppWall wall : items) {
                    if (wall.getId() == vote.getId()) {
                        wall.setVoteCount(vote.getCount());
                        break;
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onVotedStatesLoaded(List<AppWallVotedMeta> votes) {
            for (AppWallVotedMeta vote : votes) {

                for (AppWall wall : items) {
                    if (wall.getId() == vote.getId()) {
                        wall.setVoted(vote.isVoted());
                        break;
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Removes only the first item with the given id; if none matches, the list is unchanged but
     * the adapter is still notified.
     */
    private void removeWall(long wallId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == wallId) {
                items.remove(i);
                break;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Opens SubmitAppActivity in edit mode, passing the collection id, app name and icon along
     * with the wall's id and content.
     */
    private void openEditor(AppWall wall) {
        Intent intent = new Intent(getActivity(), SubmitAppActivity.class);
        intent.setAction("com.renmerel.appso.edit_app_wall");
        intent.putExtra("key_app_wall_collection_id", collection.getId());
        intent.putExtra("key_app_wall_id", wall.getId());
        intent.putExtra("key_app_wall_content", wall.getContent());
        intent.putExtra("key_app_name", collection.getAppName());
        intent.putExtra("key_app_icon_url", collection.getAppIcon());
        startActivity(intent);
    }

    /**
     * clean selects between replacing the list (first page) and appending to it (next page); the
     * append path expects loadMore to have added the footer, so items is non-empty when its last
     * element is checked.
     */
    private void loadWalls(Call<ListResponse<AppWall>> call, final boolean clean) {
        call.enqueue(
                new ApiCallback<ListResponse<AppWall>>(getActivity()) {
                    @Override
                    public void onFailure(int errorCode) {
                        super.onFailure(errorCode);
                        // A failed refresh leaves the current items in place.
                        if (clean) {
                            finishRefresh();
                        } else {
                            // A failed append drops the footer so the placeholder does not stay at
                            // the end of the list.
                            if (items.get(items.size() - 1).isFooter()) {
                                items.remove(items.size() - 1);
                                adapter.notifyDataSetChanged();
                            }
                            finishLoadMore();
                        }
                    }

                    @Override
                    public void onSuccess(ListResponse<AppWall> resp) {
                        super.onSuccess(resp);
                        if (clean) {
                            items.clear();
                            items.addAll(resp.getData());
                            adapter.notifyDataSetChanged();
                            finishRefresh();
                            // Only first pages are cached, and they are stored under the base url
                            // rather than the paged one.
                            cache.put(url, resp.getData());
                        } else {
                            // For example, items [A, B, C, footer] and a page [D, E] become [A, B,
                            // C, D, E].
                            if (items.get(items.size() - 1).isFooter()) {
                                items.remove(items.size() - 1);
                            }
                            items.addAll(resp.getData());
                            adapter.notifyDataSetChanged();
                            finishLoadMore();
                        }
                        // The next url comes from the response meta and is what loadMore requests
                        // next.
                        setNextUrl(resp.getMeta().getNext());
                        // Votes are requested only for the walls in this page, and voteListener
                        // updates those walls once the votes arrive.
                        AppWallVoteLoader.loadVotes(getActivity(), appSoService, resp.getData(), voteListener);
                    }
                }
        );
    }

    private void showDeleteDialog(final AppWall wall) {
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                .b(R.string.delete_dialog_content)
                .a(R.string.delete_dialog_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming runs deleteWall, which contacts the server; nothing is
                        // removed locally until that request succeeds.
                        deleteWall(wall);
                    }
                }).b(R.string.delete_dialog_negative_button, null)
                .b();

        // Button colors are set in the show listener because the dialog's buttons are available
        // only once it is shown; the positive button takes colorPrimary and the negative button
        // takes color2C.
        dialog.setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                                android.support.v4.content.ContextCompat
                                        .c(getActivity(), R.color.colorPrimary)
                        );
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                                android.support.v4.content.ContextCompat
                                        .c(getActivity(), R.color.color2C)
                        );
                    }
                }
        );

        dialog.show();
    }

    private void deleteWall(final AppWall wall) {
        appSoService.deleteAppWall(wall.getId()).enqueue(
                new ApiCallback<Empty>(getActivity()) {

                    @Override
                    public void onFailure(int errorCode) {
                        super.onFailure(errorCode);
                    }

                    @Override
                    public void onSuccess(Empty resp) {
                        super.onSuccess(resp);
                        // After the toast, the wall is removed from this list and an
                        // AppWallDeletedEvent carrying its id is handed to the default EventBus.
                        Toast.makeText(getActivity(), R.string.toast_deleted, Toast.LENGTH_SHORT).show();
                        removeWall(wall.getId());
                        EventBus.getDefault().c(new AppWallDeletedEvent(wall.getId()));
                    }
                }
        );
    }

    @Override
    protected void initArguments() {
        super.initArguments();
        footerWall = new AppWall();
        footerWall.setFooter(true);

        // Requires the host activity's intent to carry key_collection_model; without it,
        // collection is null and building the url fails.
        collection = getActivity().getIntent().getParcelableExtra("key_collection_model");
        // For a collection with id 42, the url is api/v5/appso/collection/42/appwall/.
        url = "api/v5/appso/collection/" + collection.getId() + "/appwall/";
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The adapter is given items, and the changes made here to items are followed by
        // notifyDataSetChanged to update the view.
        adapter = new AppWallAdapter(getActivity(), items, 2);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(
                new AppWallAdapter.ItemClickListener() {
                    // Clicking a wall opens its detail dialog, whose edit, share and delete
                    // callbacks lead to openEditor, a share dialog for this collection and wall,
                    // or the delete confirmation.
                    @Override
                    public void onItemClick(int pos, AppWall wall) {
                        AppWallDetailDialog dialog = AppWallDetailDialog.newInstance(wall);
                        dialog.setListener(
                                new AppWallDetailDialog.AppWallDetailListener() {
                                    @Override
                                    public void onEdit(AppWall wall) {
                                        openEditor(wall);
                                    }

                                    @Override
                                    public void onShare(AppWall wall) {
                                        AppWallCollectionDialog dialog = new AppWallCollectionDialog();
                                        dialog.setShareListener(
                                                new AppWallCollectionActivity.AppWallShareListener(
                                                        getActivity(), collection, wall
                                                )
                                        );
                                        dialog.show(getActivity().getSupportFragmentManager(), tag);
                                    }

                                    @Override
                                    public void onDelete(AppWall wall) {
                                        showDeleteDialog(wall);
                                    }
                                }
                        );
                        dialog.show(getActivity().getSupportFragmentManager(), tag);
                    }
                }
        );
    }

    @Override
    protected void refresh() {
        super.refresh();
        loadFirstPage();
    }

    @Override
    protected void loadFirstPage() {
        super.loadFirstPage();
        loadWalls(
                appSoService.getAppWalls(buildPageUrl(url)),
                true
        );
    }

    @Override
    protected void finishRefresh() {
        super.finishRefresh();
    }

    @Override
    protected void loadMore() {
        super.loadMore();
        // The footer is added before the request so that loadWalls can strip it from the end
        // whether the request succeeds or fails.
        items.add(footerWall);
        adapter.notifyDataSetChanged();
        loadWalls(
                appSoService.getAppWalls(buildPageUrl(nextUrl)),
                false
        );
    }

    /**
     * Called by loadWalls after an append, on both success and failure.
     */
    @Override
    protected void finishLoadMore() {
        super.finishLoadMore();
    }
}
