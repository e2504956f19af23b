/*
 * Maps each row to a view type equal to its layout resource id, so onCreateViewHolder can inflate
 * the view type directly, and binds rows through onBindItem, which by default hands off to
 * convert. data and items point to the same list passed in, and both the count and the binding
 * read it live, so a caller that changes that list must notify the adapter before the RecyclerView
 * asks again.
 */
package com.renmerel.appso.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter over a list whose rows only need a layout and a bind method. The view type of a row is
 * its layout id. Subclasses either give getLayoutId(position) and onBindItem, or the older pair
 * getItemType/getLayoutRes(type) and convert.
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.SimpleViewHolder> {

    protected List<T> data;
    // the same list under its older name
    protected List<T> items;

    public BaseRecyclerAdapter(List<T> data) {
        this.data = data;
        this.items = data;
    }

    public List<T> getData() {
        return data;
    }

    public int getLayoutId(int position) {
        // Subclasses must override this or getLayoutRes; the defaults return 0, which names no
        // layout.
        return getLayoutRes(getItemType(position));
    }

    public int getLayoutRes(int type) {
        return 0;
    }

    public int getItemType(int position) {
        return 0;
    }

    public void onBindItem(SimpleViewHolder holder, T item, int position) {
        convert(holder, item, position);
    }

    public void convert(SimpleViewHolder holder, T item, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutId(position);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout id here because getItemViewType returns getLayoutId(position).
        return new SimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        // position stays below data.size() because getItemCount reads the same list.
        onBindItem(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public SimpleViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Searches the row on every call; findViewById gives null for an id not in the row, and
         * the helpers below then throw on that null.
         */
        public View getView(int id) {
            return itemView.findViewById(id);
        }

        public void showViews(int... ids) {
            for (int id : ids) {
                getView(id).setVisibility(View.VISIBLE);
            }
        }

        public void hideViews(int... ids) {
            for (int id : ids) {
                getView(id).setVisibility(View.GONE);
            }
        }

        public void setVisible(int... ids) {
            showViews(ids);
        }

        /**
         * Takes a single id, unlike setVisible, and passes it on as a one-element array.
         */
        public void setGone(int id) {
            hideViews(id);
        }

        public void setOnClickListener(int id, View.OnClickListener listener) {
            getView(id).setOnClickListener(listener);
        }

        public void setOnClickListeners(View.OnClickListener listener, int... ids) {
            for (int id : ids) {
                getView(id).setOnClickListener(listener);
            }
        }
    }
}
