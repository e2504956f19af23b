/*
 * Hosts the app-wall search screen and sends what the user types to other components over EventBus
 * as IntStringPair(0, text). A text watcher shows the clear button only while the field has text.
 * The keyboard search action sends the query again and hides the keyboard. HideSoftInputEvent and
 * Holder events, delivered on the main thread, hide the keyboard or check the phone permission.
 * Anything that hides the keyboard needs inputMethodManager, which initData fetches; the bus
 * registration made in initView is released in onDestroy.
 */
package com.renmerel.appso.module.search.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.event.HideSoftInputEvent;
import com.renmerel.appso.event.IntStringPair;
import com.renmerel.appso.module.appwall.model.Holder;
import com.renmerel.appso.module.appwall.ui.dialog.PermissionRequestDialogFragment;
import com.renmerel.appso.module.guide.ui.SearchGuideDialog;
import com.renmerel.appso.util.AppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchAppWallActivity extends BaseActivity {


  private RelativeLayout editCloseLayout;
  private RelativeLayout toolbarCloseLayout;

  private EditText searchEditText;

  private InputMethodManager inputMethodManager;

  /**
   * Records whether the text was empty at the last change, so the clear button's visibility
   * changes only when the text crosses between empty and non-empty.
   */
  private boolean isQueryEmpty = true;

  private Runnable guideTask;

  /**
   * True from initView until guideTask runs; onResume reposts only while it is true, so once the
   * task has run it is not queued again.
   */
  private boolean guideTaskPending;

  private TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // Example: typing "a" into an empty field shows the button and clears the flag. Going from
      // "a" to "ab" changes nothing, and deleting everything hides the button again.
      if (!TextUtils.equals(s.toString(), "") && isQueryEmpty) {
        editCloseLayout.setVisibility(View.VISIBLE);
        isQueryEmpty = false;
      } else if (TextUtils.equals(s.toString(), "") && !isQueryEmpty) {
        editCloseLayout.setVisibility(View.GONE);
        isQueryEmpty = true;
      }
      // Posted on every change, including when the text becomes empty, so subscribers also see a
      // cleared query.
      EventBus.getDefault().post(new IntStringPair(0, s.toString()));
    }
  };


  @Override
  protected void initView() {
    EventBus.getDefault().register(this);

    // The content view is set here, so each findViewById below depends on this call coming first.
    setContentView(R.layout.activity_search_app_wall);
    toolbarCloseLayout = (RelativeLayout) findViewById(R.id.toolbar_close_rl);
    editCloseLayout = (RelativeLayout) findViewById(R.id.edit_close_btn);
    searchEditText = (EditText) findViewById(R.id.search_et);
    editCloseLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // setText also fires the text watcher, which posts an empty query to the bus.
        searchEditText.setText("");
        editCloseLayout.setVisibility(View.GONE);
        isQueryEmpty = true;
      }
    });
    toolbarCloseLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sessionManager.sendEventWithLabel("topbar", "back", "searchAsync");
        closeActivity();
      }
    });
    searchEditText.setHint(R.string.search_app_wall_hint);
    searchEditText.addTextChangedListener(textWatcher);
    searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
            // Search posts the current text again even though the watcher already sent it. An
            // empty field posts nothing but still hides the keyboard and consumes the action.
            EventBus.getDefault().post(
                new IntStringPair(0, searchEditText.getText().toString()));
          }
          inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
          result = true;
        }
        return result;
      }
    });
    // Runs 500 ms after the screen resumes; a pause before then holds it until the next resume.
    // On the first visit the search guide shows and the flag is stored
    // as false, so the phone permission check waits for a later visit or a Holder event.
    guideTaskPending = true;
    guideTask = () -> {
      guideTaskPending = false;
      //初次进入显示搜索引导 之后检查电话权限
      Boolean isFirstTime =
          AppPreferences.getInstance().get("is_first_time_enter_search_app_wall", true);
      if (isFirstTime) {
        SearchGuideDialog searchGuideDialog = new SearchGuideDialog();
        searchGuideDialog.show(getSupportFragmentManager(), "guide");
        AppPreferences.getInstance().put("is_first_time_enter_search_app_wall", false);
      } else {
        requestPhonePermission();
      }
    };
    getWindow().getDecorView().postDelayed(guideTask, 500);
    sessionManager.setScreenName("Search_page");
    sessionManager.sendScreenView();
    sessionManager.sendEvent("topbar", "Search_click");
  }

  @Override
  protected void initData() {
    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    com.jude.swipbackhelper.SwipeBackHelper.getCurrentPage(this)
        .setSwipeBackEnable(false);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (guideTask != null && guideTaskPending) {
      // Removing before reposting keeps at most one queued copy, so a task still queued from
      // initView is replaced and the 500 ms delay starts again from this resume.
      getWindow().getDecorView().removeCallbacks(guideTask);
      getWindow().getDecorView().postDelayed(guideTask, 500);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (guideTask != null) {
      getWindow().getDecorView().removeCallbacks(guideTask);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  private void requestPhonePermission() {
    //检查电话状态权限是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        != PackageManager.PERMISSION_GRANTED) {
      // Each call made while READ_PHONE_STATE is not granted shows a new dialog; once the
      // permission is granted, calls do nothing.
      new PermissionRequestDialogFragment().show(getSupportFragmentManager(), null);
    }
  }
  @Override
  public void onBackPressed() {
    // Sends the same back event as the toolbar close button; skipping super means back always ends
    // in closeActivity.
    sessionManager.sendEventWithLabel("topbar", "back", "searchAsync");
    closeActivity();
  }

  private void closeActivity() {
    finish();
    overridePendingTransition(R.anim.empty, R.anim.down_out);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(HideSoftInputEvent event) {
    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(Holder holder) {
    requestPhonePermission();
  }
}
