/*
 * Builds an ad URL off the UI thread and loads it into the owner's WebView. doInBackground first
 * waits briefly on the owner's i future to fill n. It then assembles query parameters from k and
 * lets the overlay, if present, rewrite the URI. Finally it joins J2() and the encoded query with
 * a "#". onPostExecute receives that string on the UI thread and loads it when both l and the
 * string are non-null.
 */
package app.ads;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.google.android.gms.ads.internal.zzr;


import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import adsinternal.AdLogger;
import adsinternal.AdParams;
import adsinternal.OverlayInfo;
import adsinternal.UrlProcessException;

/**
 * Generates and loads the URL for this ad.
 */
public final class AdUrlTask extends AsyncTask<Void, Void, String> {
    public final zzr owner;

    public AdUrlTask(zzr owner) {
        this.owner = owner;
    }

    @Override
    public final String doInBackground(Void[] voidArr) {
        try {
            // Waits at most 1000 ms; on interruption, failure or timeout the error is only logged
            // and n keeps its earlier value, which may be null.
            owner.n = owner.i.get(1000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            AdLogger.zzj("", e);
        }
        zzr owner = this.owner;
        Uri.Builder url = new Uri.Builder();
        url.scheme("https://").appendEncodedPath((String) AdParams.BASE_PATH.getValue());
        url.appendQueryParameter("query", owner.k.query);
        url.appendQueryParameter("pubId", owner.k.pubId);
        // Each extras entry becomes one more query parameter; an empty map leaves just query and
        // pubId.
        Map<String, String> requestMap = (Map) owner.k.extras;
        for (String str : requestMap.keySet()) {
            url.appendQueryParameter(str, requestMap.get(str));
        }
        Uri uri = url.build();
        OverlayInfo overlay = owner.n;
        if (overlay != null) {
            try {
                Context context = owner.j;
                // If processing throws, the unprocessed uri is kept and a URL is still returned.
                uri = overlay.processUri(uri, overlay.gestureHandler.zzj(context));
            } catch (UrlProcessException e2) {
                AdLogger.zzj("Unable to process ad data", e2);
            }
        }
        String displayUrl = owner.J2();
        String encodedQuery = uri.getEncodedQuery();
        // For example, a J2() value of base and a query of query=a&pubId=b give
        // base#query=a&pubId=b, so the parameters travel in the fragment.
        return displayUrl + "#" + encodedQuery;
    }

    @Override
    public final void onPostExecute(String str) {
        String str2 = str;
        WebView webView = this.owner.l;
        if (webView != null && str2 != null) {
            webView.loadUrl(str2);
        }
    }
}
