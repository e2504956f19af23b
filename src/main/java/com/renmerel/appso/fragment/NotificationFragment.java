/*
 * Lists the user's notifications from one fixed endpoint. loadData first shows any list cached
 * under that URL, and refresh then enqueues page one. loadMore appends the footer placeholder and
 * requests nextUrl. Each request goes through load, whose flag tells NotificationCallback whether
 * it is a refresh (true) or a next page (false). emptyNotification is built in initData and left
 * package-visible.
 */
package com.renmerel.appso.fragment;

import com.renmerel.appso.adapter.NotificationAdapter;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.model.Notification;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class NotificationFragment extends BaseListFragment<Notification> {
    private final String tag = "NotificationFragment";
    NotificationAdapter notificationAdapter;
    Notification emptyNotification;
    private Notification footerNotification;

    private void load(Call<ListResponse<Notification>> call, boolean refresh) {
        Callback<ListResponse<Notification>> callback = new NotificationCallback(this, j(), refresh);
        call.enqueue(callback);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // A null result means nothing is cached, so items stay untouched until the network reply
        // arrives.
        List<Notification> dataList = cache.getList(url, new NotificationTypeToken(this).b());
        if (dataList != null) {
            items.clear();
            items.addAll(dataList);
            notificationAdapter.e();
        }
        refresh();
    }

    @Override
    protected void refresh() {
        super.refresh();

        Call<ListResponse<Notification>> call = apiService.getNotifications(buildUrl(url));
        load(call, true);
    }

    @Override
    protected void onRefreshFinished() {
        super.onRefreshFinished();
    }

    @Override
    protected void loadMore() {
        super.loadMore();
        // The footer placeholder is appended before the request, so it shows while the next page
        // loads.
        items.add(footerNotification);
        notificationAdapter.e();

        load(apiService.getNotifications(buildUrl(nextUrl)), false);
    }

    @Override
    protected void onLoadMoreFinished() {
        super.onLoadMoreFinished();
    }

    @Override
    protected void initData() {
        super.initData();

        url = "api/v3/appso/notification/?platform=android";

        // Each marker is created once per initData and reused for every load.
        footerNotification = new Notification();
        footerNotification.setFooter(true);

        emptyNotification = new Notification();
        emptyNotification.setEmptyView(true);
    }

    @Override
    protected void initAdapter() {
        notificationAdapter = new NotificationAdapter(j(), items);
        recyclerView.setAdapter(notificationAdapter);
    }
}
