/*
 * Item wraps one Article; neither class has setters or value-taking constructors, so both fields
 * stay null unless deserialization fills them.
 */
package com.renmerel.appso.model;

import java.util.List;

/**
 * The articles of one column.
 */
public class ColumnDetail {

    public static class Item {
        private Article article;

        public Article getArticle() {
            return article;
        }
    }

    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
