// Stand-in for Matisse (com.zhihu.matisse): why a Filter turned an item away (filters are not applied
// here, see SelectionCreator).
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    public IncapableCause(int form, String message) {
    }
}
