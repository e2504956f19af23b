/*
 * Runs a text search from the keyboard's search action and shows the results in R.id.content.
 * initView places a SearchBackgroundFragment there. Each non-empty query shows a progress dialog
 * and calls presenter.search on the io scheduler, then gathers every emitted SearchResultItem into
 * one list on the main thread. From that list and the query it builds a SearchResultFragment that
 * replaces the content. Close and back both hide the keyboard, finish, and play the down-out exit
 * animation.
 */
package com.renmerel.appso.module.search.ui.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.model.SearchResultItem;
import com.renmerel.appso.module.search.api.SearchApi;
import com.renmerel.appso.module.search.api.impl.SearchPresenter;
import com.renmerel.appso.module.search.ui.dialog.SearchProgressDialogFragment;
import com.renmerel.appso.module.search.ui.fragment.SearchBackgroundFragment;
import com.renmerel.appso.module.search.ui.fragment.SearchResultFragment;
import com.renmerel.appso.util.KeyboardUtils;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

  @BindView(R.id.search_et)
  EditText searchEt;

  SearchApi presenter;

  DialogFragment loadingDialog;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Asks for the soft keyboard to be shown as soon as the window opens.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    presenter = new SearchPresenter();
    SwipeBackHelper.getCurrentPage(this)
        .setSwipeBackEnable(false);
  }

  @Override
  protected void initData() {
  }

  @Override
  protected void initView() {
    getSupportFragmentManager().beginTransaction().replace(R.id.content, new SearchBackgroundFragment()).commit();
    // Returning true consumes the search action even when the query is empty and nothing is
    // started; any other action returns false and gets the default handling.
    searchEt.setOnEditorActionListener((v, actionId, event) -> {
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        String query = searchEt.getText().toString();
        if (!TextUtils.isEmpty(query)) {
          // A new dialog is made for each search; the callback passed below dismisses it and sets
          // the field to null if the field still holds that dialog.
          DialogFragment dialog = new SearchProgressDialogFragment();
          loadingDialog = dialog;
          dialog.show(getSupportFragmentManager(), null);
          // doFinally sits before toList, so it runs when the search stream completes, fails or is
          // disposed. The dialog is therefore dismissed on success, error and cancellation alike.
          // toList then delivers all results as one list, or an empty list when nothing was
          // emitted.
          addDisposable(presenter.search(query)
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .doFinally(() -> {
                dialog.dismiss();
                if (loadingDialog == dialog) {
                  loadingDialog = null;
                }
              })
              .toList()
              .subscribe((searchResultItems) -> {
                Bundle bundle = new Bundle();
                // The list becomes a SearchResultItem array so it can sit in the Bundle as
                // parcelables; an empty result still replaces the content with an empty array.
                bundle.putParcelableArray("result",
                    searchResultItems.toArray(new SearchResultItem[]{}));
                bundle.putString("key_query", query);
                SearchResultFragment searchResultFragment = new SearchResultFragment();
                searchResultFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.content, searchResultFragment).commit();
                // The keyboard is hidden only on success; after an error it is left as it was.
                KeyboardUtils.hideKeyboard(this, searchEt);
              }, (t) -> {
                // On failure the fragment already in R.id.content stays; the error is reported
                // only by the log entry and a short toast.
                AppLog.logError("appso.search", t.getMessage(), t);
                Toast.makeText(this, R.string.search_error, Toast.LENGTH_SHORT).show();
              }));
        }
        return true;
      }
      return false;
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_search;
  }


  @OnClick(R.id.close)
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.close) {
      hideKeyboardAndFinish();
    }
  }

  /**
   * Does not call super, so back always goes through hideKeyboardAndFinish and its exit animation.
   */
  @Override
  public void onBackPressed() {
    hideKeyboardAndFinish();
  }


  private void hideKeyboardAndFinish() {
    KeyboardUtils.hideKeyboard(this, searchEt);
    finish();
    overridePendingTransition(R.anim.empty, R.anim.down_out);
  }

}
