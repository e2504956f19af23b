/*
 * Lists columns in a RecyclerView and opens ColumnDetailActivity when a column row is tapped. Each
 * entry's isFooter flag picks the view type: footers get the load-more layout and everything else
 * gets the column layout. onCreateViewHolder maps the view type to a holder, and onBindViewHolder
 * fills only column holders, so footer rows keep the layout as it was inflated. The adapter reads
 * the list it was given and keeps no copy of it.
 */
package com.renmerel.appso.module.column.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.model.Column;
import com.renmerel.appso.module.column.ui.activity.ColumnDetailActivity;
import com.renmerel.appso.util.DensityUtil;
import com.renmerel.appso.util.ThrottleClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Column> columns;
    /**
     * 8 dp is converted to pixels once here and then reused for every bound row.
     */
    private int padding;

    public ColumnAdapter(Context context, List<Column> columns) {
        this.context = context;
        this.columns = columns;

        padding = DensityUtil.dpToPx(context, 8.0F);
    }

    @Override
    public int getItemCount() {
        return columns.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are skipped, so a load-more row gets no data or click handling.
        if (holder instanceof ColumnViewHolder) {
            ColumnViewHolder columnHolder = (ColumnViewHolder) holder;
            final Column column = columns.get(position);
            // Padding is applied to the left, right and bottom but not the top, so adjacent rows
            // are separated by a single gap.
            columnHolder.rootView.setPadding(padding, 0, padding, padding);
            Picasso.with(context)
                    .load(column.getCoverImageUrl())
                    .fit().centerCrop()
                    .placeholder(R.drawable.default_image)
                    .into(columnHolder.imageView);
            columnHolder.titleView.setText(column.getTitle());
            columnHolder.contentView.setText(column.getContent());

            // A new listener is attached on every bind and captures this row's column, so a
            // recycled holder opens the column it is currently bound to. Taps within 500 ms are
            // throttled.
            columnHolder.rootView.setOnClickListener(new ThrottleClickListener(500L, new View.OnClickListener() {
                @Override public void onClick(View view) {
                    Intent intent = new Intent(context, ColumnDetailActivity.class);
                    // These extra keys match the ones ColumnDetailActivity.initData reads;
                    // renaming one here without renaming it there leaves that value unset in the
                    // detail screen.
                    intent.putExtra("column_id", column.getId());
                    intent.putExtra("image_url", column.getCoverImageUrl());
                    intent.putExtra("column_title", column.getTitle());
                    intent.putExtra("column_content", column.getContent());
                    context.startActivity(intent);
                }
            }));
        }
    }

    /**
     * View type 1 is the load-more footer and 2 is a column row; onCreateViewHolder depends on
     * these same two values.
     */
    @Override
    public int getItemViewType(int position) {
        if (columns.get(position).isFooter())
            return 1;
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 falls through to a column row.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_load_more, parent, false);
            return new LoadMoreViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_column_recycler_view, parent, false);
        return new ColumnViewHolder(view);
    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ColumnViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView imageView;
        public TextView titleView;
        public TextView contentView;

        /**
         * The view ids are looked up once per holder and then reused across binds.
         */
        public ColumnViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            contentView = (TextView) itemView.findViewById(R.id.content_tv);
        }
    }
}
