package com.renmerel.appso.module.search.api.impl;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;

import com.renmerel.appso.model.SearchResultItem;

/**
 * Hands each item to the wrapped emitter's onNext. Anything that is not a SearchResultItem throws
 * ClassCastException.
 */
final class ListEmitterConsumer implements Consumer {

    private final ObservableEmitter emitter;

    private ListEmitterConsumer(ObservableEmitter emitter) {
        this.emitter = emitter;
    }

    static Consumer create(ObservableEmitter emitter) {
        return new ListEmitterConsumer(emitter);
    }

    @Override
    public void accept(Object item) {
        emitter.onNext((SearchResultItem) item);
    }

}
