/*
 * Scrolls the fragment's RecyclerView back to the top when an EventBus StringValue carries this
 * fragment's runtime class name, so a sender can target one fragment type.
 */
package com.renmerel.appso.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.BindView;

import com.renmerel.appso.event.StringValue;

import org.greenrobot.eventbus.Subscribe;

public abstract class BaseQuickScrollToTopFragment extends BaseFragment {

    @BindView(com.renmerel.appso.R.id.recycler_view)
    protected RecyclerView recyclerView;

    @Subscribe
    public void onEvent(StringValue stringValue) {
        if (TextUtils.equals(stringValue.value, getClass().getName())) {
            int firstVisibleItem = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));

            // Jump near the top first so the smooth scroll stays short
            if (firstVisibleItem > 12) {
                // From position 40, the list jumps to 12 and then animates 12 rows up; from
                // position 8 it animates directly.
                recyclerView.scrollToPosition(12);
            }

            recyclerView.smoothScrollToPosition(0);
        }
    }

}
