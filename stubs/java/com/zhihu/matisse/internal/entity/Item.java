// Stand-in for Matisse (com.zhihu.matisse): an image in its gallery screen.
package com.zhihu.matisse.internal.entity;

public class Item {
    public final long size;

    public Item(long size) {
        this.size = size;
    }
}
