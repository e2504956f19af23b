/*
 * Generic one-method callback that receives a single result of type T.
 */
package com.renmerel.appso.module.callback;

public interface Callback2<T> {
    void onResult(T result);
}
