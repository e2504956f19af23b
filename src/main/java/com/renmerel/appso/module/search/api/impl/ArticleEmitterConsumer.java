package com.renmerel.appso.module.search.api.impl;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;

import com.renmerel.appso.model.SearchResultItem;

/**
 * Used by searchArticles to hand each mapped article item to the emitter's onNext. Non-SearchResultItem
 * values throw ClassCastException.
 */
final class ArticleEmitterConsumer implements Consumer {

    private final ObservableEmitter emitter;

    private ArticleEmitterConsumer(ObservableEmitter emitter) {
        this.emitter = emitter;
    }

    static Consumer create(ObservableEmitter emitter) {
        return new ArticleEmitterConsumer(emitter);
    }

    @Override
    public void accept(Object item) {
        emitter.onNext((SearchResultItem) item);
    }

}
