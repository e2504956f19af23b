// Stand-in for Condom (com.oasisfeng.condom): wraps the Context handed to an SDK. The real one limits
// what the SDK may do through it; this one hands every call on to the wrapped context.
package com.oasisfeng.condom;

import android.content.Context;
import android.content.ContextWrapper;

public class CondomContext extends ContextWrapper {

    private CondomContext(Context base) {
        super(base);
    }

    public static CondomContext wrap(Context base, String tag) {
        return new CondomContext(base);
    }
}
