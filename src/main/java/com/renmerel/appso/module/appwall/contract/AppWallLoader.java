/*
 * Contract for starting an app-wall collection request; isFirstLoading is carried through so the
 * view can tell an initial load from a later one.
 */
package com.renmerel.appso.module.appwall.contract;

import android.content.Context;

import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.model.ListResponse;

import retrofit2.Call;

public interface AppWallLoader {
  void load(Call<ListResponse<AppWallCollection>> call, Context context,
      boolean isFirstLoading);
}
