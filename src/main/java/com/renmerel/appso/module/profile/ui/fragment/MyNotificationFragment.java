package com.renmerel.appso.module.profile.ui.fragment;

import android.text.TextUtils;

import com.renmerel.appso.fragment.BaseRefreshAndLoadMoreFragment;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.model.Notification;
import com.renmerel.appso.module.profile.ui.adapter.NotificationAdapter;
import com.renmerel.appso.network.AppsoCallback;
import com.renmerel.appso.util.AppPreferences;

import retrofit2.Call;

public class MyNotificationFragment extends BaseRefreshAndLoadMoreFragment<Notification> {

    private NotificationAdapter adapter;
    private Notification footerItem;
    private Notification emptyItem;

    @Override
    protected void initFields() {
        super.initFields();
        defaultPath = "api/v5/appso/notification/?platform=android";
        footerItem = new Notification();
        footerItem.setFooter(true);
        emptyItem = new Notification();
        emptyItem.setEmptyView(true);
    }

    @Override
    protected void setupViews() {
        adapter = new NotificationAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void showRefreshing() {
        super.showRefreshing();
        refresh();
    }

    @Override
    protected void refresh() {
        super.refresh();
        loadNotifications(api.getNotifications(buildUrl(defaultPath)), true);
    }

    @Override
    protected void hideRefreshing() {
        super.hideRefreshing();
    }

    @Override
    protected void startLoadingMore() {
        super.startLoadingMore();
        loadNotifications(api.getNotifications(buildUrl(nextPath)), false);
    }

    @Override
    protected void stopLoadingMore() {
        super.stopLoadingMore();
    }

    private void loadNotifications(Call<ListResponse<Notification>> call, final boolean isRefresh) {
        call.enqueue(new AppsoCallback<ListResponse<Notification>>(getActivity()) {
            @Override
            public void onError(int code) {
                super.onError(code);
                if (adapter == null || items == null) {
                    return;
                }

                if (isRefresh) {
                    hideRefreshing();
                } else {
                    if (items.get(items.size() - 1).isFooter()) {
                        items.remove(items.size() - 1);
                        adapter.notifyDataSetChanged();
                    }
                    stopLoadingMore();
                }
            }

            @Override
            public void onSuccess(ListResponse<Notification> successObj) {
                if (adapter == null || items == null) {
                    return;
                }

                super.onSuccess(successObj);
                if (isRefresh) {
                    items.clear();
                    items.addAll(successObj.getData());
                    if (items.size() == 0) {
                        items.add(emptyItem);
                    }
                    if (!TextUtils.isEmpty(successObj.getMeta().getNext())) {
                        items.add(footerItem);
                    }
                    adapter.notifyDataSetChanged();
                    hideRefreshing();
                    AppPreferences.getInstance().put("has_unread_notification", false);
                } else {
                    if (items.get(items.size() - 1).isFooter()) {
                        items.remove(items.size() - 1);
                        adapter.notifyItemRemoved(items.size());
                    }
                    int size = items.size();
                    items.addAll(successObj.getData());

                    if (!TextUtils.isEmpty(successObj.getMeta().getNext())) {
                        items.add(footerItem);
                    }
                    int size2 = items.size();
                    adapter.notifyItemRangeInserted(size, size2 - size);
                    stopLoadingMore();
                }
                setNextPath(successObj.getMeta().getNext());

                // Unread notifications replace the first entries and stay marked as unread
                api.getUnreadNotifications()
                        .enqueue(new AppsoCallback<ListResponse<Notification>>(getActivity()) {
                            @Override
                            public void onSuccess(ListResponse<Notification> successObj) {
                                if (adapter == null || items == null) {
                                    return;
                                }
                                super.onSuccess(successObj);
                                for (int i = 0; i < successObj.getData().size() && i < items.size() && !items.get(i).isFooter(); i++) {
                                    items.set(i, successObj.getData().get(i));
                                    items.get(i).setRead(false);
                                }
                                adapter.notifyItemRangeChanged(0, Math.min(successObj.getData().size(), items.size()));
                            }
                        });
            }
        });
    }
}
