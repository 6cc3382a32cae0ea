package com.google.android.gms.internal.ads;

import org.json.JSONException;

import adsinternal.ResultFuture;

/**
 * Stand-in for the ads library's handler of a fetched JSON result, which is not served.
 */
public interface r8 {
    ResultFuture zza(Object object) throws JSONException;
}
