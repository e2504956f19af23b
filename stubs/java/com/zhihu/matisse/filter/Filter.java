// Stand-in for Matisse (com.zhihu.matisse): a rule that turns items away in its gallery screen (not
// applied here, see SelectionCreator).
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

public abstract class Filter {
    public abstract IncapableCause filter(Context context, Item item);
}
