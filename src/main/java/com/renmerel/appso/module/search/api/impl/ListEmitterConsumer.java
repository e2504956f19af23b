package com.renmerel.appso.module.search.api.impl;

import a.a.d.f;
import a.a.e_2;

import com.renmerel.appso.model.SearchResultItem;

/**
 * Hands each item to the wrapped emitter's a. Anything that is not a SearchResultItem throws
 * ClassCastException.
 */
final class ListEmitterConsumer implements f {

    private final e_2 emitter;

    private ListEmitterConsumer(e_2 emitter) {
        this.emitter = emitter;
    }

    static f create(e_2 emitter) {
        return new ListEmitterConsumer(emitter);
    }

    @Override
    public void a(Object item) {
        emitter.a((SearchResultItem) item);
    }

}
