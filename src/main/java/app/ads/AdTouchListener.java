/*
 * Forwards every touch on the attached view to the gesture handler of the owner's n overlay, when
 * one is set.
 */
package app.ads;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.internal.zzr;

import adsinternal.OverlayInfo;

/**
 * Uses the overlay to register touches.
 */
public final class AdTouchListener implements View.OnTouchListener {
    public final zzr owner;

    public AdTouchListener(zzr owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        OverlayInfo overlay = owner.n;
        if (overlay != null) {
            overlay.gestureHandler.zzd(event);
        }
        // Returning false leaves the event unconsumed, so the view still handles the touch itself.
        return false;
    }
}
