/*
 * Wraps a SettingService so its getCacheSize lookup can run as a Callable, which SettingActivity
 * passes to Observable.fromCallable to measure the cache off the main thread.
 */
package com.renmerel.appso.module.setting.ui.activity;

import com.renmerel.appso.module.setting.api.SettingService;

import java.util.concurrent.Callable;

final class CacheSizeCallable implements Callable {

    private final SettingService repository;

    private CacheSizeCallable(SettingService repository) {
        this.repository = repository;
    }

    static Callable create(SettingService repository) {
        return new CacheSizeCallable(repository);
    }

    @Override
    public Object call() {
        return repository.getCacheSize();
    }
}
