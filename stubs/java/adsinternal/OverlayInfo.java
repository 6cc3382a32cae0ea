package adsinternal;

import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;

/**
 * Stand-in for the ads library's touch overlay, which is not served and not rebuilt. Its gesture
 * handler counts the touches on the ad, and the count goes into the ad URL.
 */
public class OverlayInfo {
    public final GestureHandler gestureHandler = new GestureHandler();

    public Uri processUri(Uri uri, String signals) throws UrlProcessException {
        if (uri.isOpaque())
            throw new UrlProcessException("Not a hierarchical URL: " + uri);
        return uri.buildUpon().appendQueryParameter("ms", signals).build();
    }

    public static class GestureHandler {
        public int touches;

        public void zzd(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                touches++;
        }

        public String zzj(Context context) {
            return String.valueOf(touches);
        }
    }
}
