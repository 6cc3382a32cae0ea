package com.google.android.gms.ads.internal;

import android.content.Context;
import android.webkit.WebView;

import java.util.Map;
import java.util.concurrent.Future;

import adsinternal.OverlayInfo;

/**
 * Stand-in for the ads library's search-ad view owner, which is not served and not rebuilt. It
 * holds what the app's ad task and touch listener read: the context, the web view, the pending
 * overlay, the request and the display URL.
 */
public class zzr {
    public final Context j;
    public final WebView l;
    public final Future<OverlayInfo> i;
    public final Request k;
    public final String displayUrl;
    public OverlayInfo n;

    public zzr(Context context, WebView webView, Future<OverlayInfo> overlay, Request request, String displayUrl) {
        this.j = context;
        this.l = webView;
        this.i = overlay;
        this.k = request;
        this.displayUrl = displayUrl;
    }

    public String J2() {
        return displayUrl;
    }

    public static class Request {
        public final String query;
        public final String pubId;
        public final Map<String, String> extras;

        public Request(String query, String pubId, Map<String, String> extras) {
            this.query = query;
            this.pubId = pubId;
            this.extras = extras;
        }
    }
}
