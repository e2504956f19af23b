package com.renmerel.appso.module.search.api.impl;

import a.a.d.f;
import a.a.e_2;

import com.renmerel.appso.model.SearchResultItem;

/**
 * Used by searchArticles to hand each mapped article item to the emitter's a. Non-SearchResultItem
 * values throw ClassCastException.
 */
final class ArticleEmitterConsumer implements f {

    private final e_2 emitter;

    private ArticleEmitterConsumer(e_2 emitter) {
        this.emitter = emitter;
    }

    static f create(e_2 emitter) {
        return new ArticleEmitterConsumer(emitter);
    }

    @Override
    public void a(Object item) {
        emitter.a((SearchResultItem) item);
    }

}
