// Stand-in for the desugar runtime's ThrowableExtension (left in the code by Android's desugaring).
package com.google.devtools.build.android.desugar.runtime;

public class ThrowableExtension {
    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
