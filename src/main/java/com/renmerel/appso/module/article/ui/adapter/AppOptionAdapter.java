/*
 * Fills a horizontal option list with either apps or mini-apps, chosen once by which constructor
 * is used. The two-argument constructor binds an app list; the three-argument one with mode 1
 * binds a mini-app list. The mode decides the count, the view type, and so the holder and layout.
 * Tapping an app opens a download dialog, and tapping a mini-app opens its URL in the in-app
 * browser. After either action the optional listener is told, so the host can close itself.
 */
package com.renmerel.appso.module.article.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.fragment.DownloadDialogFragment;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.module.browser.ui.activity.BrowserActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AppOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final String TAG = "AppOptionAdapter";

    private LayoutInflater inflater;
    private List<Article.App> appList;
    private List<Article.Miniapp> miniappList;
    private Context context;

    /**
     * 0 reads from appList, 1 reads from miniappList; only the mode constructor sets it.
     */
    private int mode = 0;

    private OnOptionClickListener listener;

    /**
     * Called after a tapped item has started its own action, not in place of it.
     */
    public interface OnOptionClickListener {
        void onOptionClicked();
    }

    public AppOptionAdapter(Context context, List<Article.App> list) {

        this.context = context;
        appList = list;
        inflater = LayoutInflater.from(context);

    }

    public AppOptionAdapter(Context context, List<Article.Miniapp> list, int mode) {

        this.context = context;
        miniappList = list;
        this.mode = mode;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        // The count must come from the same list that onBindViewHolder indexes for this mode.
        if (mode == 1) {
            return miniappList.size();
        }
        return appList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each row has the same type, so a list never mixes both holders.
        if (mode == 1) {
            return 1;
        }
        return 0;
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any type other than 1, including 0, gets the app layout.
        if (viewType != 1) {
            return new AppViewHolder(inflater.inflate(R.layout.item_app_option, parent, false));
        }
        return new MiniappViewHolder(inflater.inflate(R.layout.item_miniapp_option, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof AppViewHolder) {

            final AppViewHolder viewHolder = (AppViewHolder) (holder);
            final Article.App app = appList.get(position);
            // The context must be a BaseActivity, because the click needs its support
            // FragmentManager; any other context fails this cast while binding.
            final BaseActivity activity = (BaseActivity) context;

            // The listener is reset on every bind, so a recycled holder always acts on the item
            // now at this position.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    DownloadDialogFragment downloadFragment = new DownloadDialogFragment();
                    Bundle bundle = new Bundle();
                    // The cast requires getDownloadLinks() to return an ArrayList; the dialog
                    // reads the links, id and name back under these three keys.
                    bundle.putParcelableArrayList("download_link_list", (ArrayList<? extends Parcelable>) app.getDownloadLinks());
                    bundle.putLong("app_id", app.getId());
                    bundle.putString("key_app_name", app.getName());
                    downloadFragment.setArguments(bundle);
                    downloadFragment.show(activity.getSupportFragmentManager(), TAG);

                    // The listener is optional; without one, the host stays open after the tap.
                    if (listener != null) {
                        listener.onOptionClicked();
                    }

                }

            });
            // The default icon shows while loading, and also stays if the load fails.
            Picasso.with(context)
                    .load(app.getIcon().getImageUrl())
                    .placeholder(R.drawable.default_icon)
                    .into(viewHolder.iconView);
            viewHolder.nameView.setText(app.getName());
        } else if (holder instanceof MiniappViewHolder) {

            final MiniappViewHolder viewHolder = (MiniappViewHolder) (holder);
            final Article.Miniapp miniapp = miniappList.get(position);
            final BaseActivity activity = (BaseActivity) context;

            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The mini-app's URL goes to BrowserActivity under the "key_url" extra.
                    Intent intent = new Intent(context, BrowserActivity.class);
                    intent.putExtra("key_url", miniapp.getMiniappUrl());
                    context.startActivity(intent);

                    if (listener != null) {
                        listener.onOptionClicked();
                    }

                }

            });
            Picasso.with(context)
                    .load(miniapp.getMiniappIcon())
                    .placeholder(R.drawable.default_icon)
                    .into(viewHolder.iconView);
            viewHolder.nameView.setText(miniapp.getMiniappName());

        }
    }


    /**
     * Holder for app rows, with a rounded-corner icon.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public RoundedImageView iconView;
        public TextView nameView;

        public AppViewHolder(View v) {

            super(v);

            rootView = v.findViewById(R.id.root);
            iconView = (RoundedImageView) v.findViewById(R.id.app_icon);
            nameView = (TextView) v.findViewById(R.id.app_name);

        }

    }

    /**
     * Holder for mini-app rows, with a circular icon; both row layouts use the same view ids.
     */
    public static class MiniappViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public CircleImageView iconView;
        public TextView nameView;

        public MiniappViewHolder(View v) {

            super(v);

            rootView = v.findViewById(R.id.root);
            iconView = (CircleImageView) v.findViewById(R.id.app_icon);
            nameView = (TextView) v.findViewById(R.id.app_name);

        }

    }

}
