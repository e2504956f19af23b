/*
 * A bottom sheet that shows a horizontal list of either apps or mini-apps from its arguments, with
 * a matching title. setListType must be called before the sheet is shown. The type is saved with
 * instance state and restored in onCreate, so a recreated sheet reads the same list key. Any tap
 * in the list dismisses the sheet.
 */
package com.renmerel.appso.module.article.ui.optiondialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.module.article.ui.adapter.AppOptionAdapter;

import java.util.ArrayList;

public class AppOptionDialogFragment extends BottomSheetDialogFragment {

    private RecyclerView recyclerView;
    private TextView tipsView;

    /**
     * 0 selects apps; any other value selects mini-apps.
     */
    private int listType = 0;

    public void setListType(int listType) {
        this.listType = listType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The current value is the default here, so a saved state that lacks the key keeps it.
            listType = savedInstanceState.getInt("list_type", listType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("list_type", listType);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        View contentView = View.inflate(getContext(), R.layout.dialog_app_option, null);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        tipsView = (TextView) contentView.findViewById(R.id.tips_tv);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        AppOptionAdapter adapter;
        // The arguments must hold an "app_list" or a "miniapp_list" ArrayList matching this type,
        // or the adapter gets no list.
        if (listType == 0) {
            //App
            tipsView.setText(R.string.dialog_app_option_title);
            ArrayList<Article.App> appList = getArguments().getParcelableArrayList("app_list");
            adapter = new AppOptionAdapter(getActivity(), appList);
        } else {
            //Miniapp
            tipsView.setText(R.string.dialog_app_option_title_miniapp);
            ArrayList<Article.Miniapp> miniappList = getArguments().getParcelableArrayList("miniapp_list");
            // Mode 1 is passed explicitly, because the adapter reads miniappList only in that
            // mode.
            adapter = new AppOptionAdapter(getActivity(), miniappList, 1);
        }
        // Closes the sheet once the adapter has started the item's download dialog or browser.
        adapter.setOnOptionClickListener(new AppOptionAdapter.OnOptionClickListener() {
            @Override
            public void onOptionClicked() {
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);

        dialog.setContentView(contentView);

    }

}
