package com.renmerel.appso.module.search.api.impl;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;

import com.renmerel.appso.model.SearchResultItem;

/**
 * Used by searchColumns to hand each mapped column item to the emitter's onNext. Non-SearchResultItem
 * values throw ClassCastException.
 */
final class ColumnEmitterConsumer implements Consumer {

    private final ObservableEmitter emitter;

    private ColumnEmitterConsumer(ObservableEmitter emitter) {
        this.emitter = emitter;
    }

    static Consumer create(ObservableEmitter emitter) {
        return new ColumnEmitterConsumer(emitter);
    }

    @Override
    public void accept(Object item) {
        emitter.onNext((SearchResultItem) item);
    }

}
