/* Stand-in for the desugar runtime that Android's build adds: Java 8 prints stack traces itself. */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
