/*
 * Contract for the screen that shows app-wall results: it receives its loader through
 * Callback2.onResult, then gets showCollections or showError with the flag given to load.
 */
package com.renmerel.appso.module.appwall.contract;

import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.module.callback.Callback2;

public interface AppWallView extends Callback2<AppWallLoader> {
  void showCollections(ListResponse<AppWallCollection> response, boolean isFirstLoading);
  void showError(int code, boolean isFirstLoading);
}
