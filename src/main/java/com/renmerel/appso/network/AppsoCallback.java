/*
 * Retrofit callback that splits results into a success hook and a failure hook. onResponse and
 * onFailure(Call, Throwable) both send non-success cases through onError, which posts an event on
 * 401, shows a toast when allowed, and then calls onFailure(int). Subclasses override onSuccess
 * and onFailure(int). They override onError only if they keep its steps by calling super.
 */
package com.renmerel.appso.network;

import android.content.Context;
import android.widget.Toast;

import com.renmerel.appso.R;
import com.renmerel.appso.module.profile.event.UnauthorizedEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A 2xx reply goes to onSuccess (a Void call gets null); any other code, or -1 for a failed
 * request, goes to onError and then onFailure. A 401 posts UnauthorizedEvent.
 */
public class AppsoCallback<T> implements Callback<T> {

    private Context context;
    private boolean showError;

    /**
     * Shows the error toast by default.
     */
    public AppsoCallback(Context context) {
        this(context, true);
    }

    public AppsoCallback(Context context, boolean showError) {
        this.context = context;
        this.showError = showError;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // isSuccessful covers codes 200 to 299; anything else, including redirects that were not
        // followed, counts as an error.
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            onError(response.code());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // -1 marks a request that got no HTTP reply, such as a network failure or a conversion
        // error.
        onError(-1);
    }

    public void onSuccess(T response) {
    }

    public void onError(int code) {
        // The unauthorized event is posted before the toast and before onFailure runs.
        if (code == 401) {
            EventBus.getDefault().post(new UnauthorizedEvent(true));
        }
        // A null context skips the toast but still calls onFailure.
        if (showError && context != null) {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
        onFailure(code);
    }

    public void onFailure(int code) {
    }
}
