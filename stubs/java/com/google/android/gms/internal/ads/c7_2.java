package com.google.android.gms.internal.ads;

import adsinternal.ResultFuture;

/**
 * Stand-in for the ads library's future helper, which is not served: it makes a finished result.
 */
public class c7_2 {
    public static ResultFuture c(Object value) {
        ResultFuture result = new ResultFuture();
        result.complete(value);
        return result;
    }
}
