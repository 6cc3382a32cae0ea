package com.google.android.gms.internal.ads;

/**
 * Stand-in for the ads library's internal precondition helper, which is not served. It only does
 * the check that the app's copies call.
 */
public class s_2 {
    public static void c(boolean condition) {
        if (!condition)
            throw new IllegalArgumentException();
    }
}
