package com.renmerel.appso.module.appwall.model;

public class RelatedArticleCountEvent {
    public int count;
}
