/*
 * A static toolbox with these helpers: toasts, mapping between booleans and visibility, a check of
 * the current thread, sleeps that keep the interrupt flag, the app's version name, dp conversion,
 * small view changes, and the choice of home icon and background drawable from a digit or a
 * colour. Nothing is kept between calls except the fixed icon table.
 */
package ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dravera.globussmarthouse.R;

/**
 * View, thread and resource helpers shared by the screens, the tiles and the service.
 */
public class ViewUtils {
    /**
     * The table is indexed by digit, so the order of its entries must match the digits 0 to 9.
     */
    private static final int[] HOME_IMAGES = {
            R.drawable.ic_home_0, R.drawable.ic_home_1, R.drawable.ic_home_2, R.drawable.ic_home_3,
            R.drawable.ic_home_4, R.drawable.ic_home_5, R.drawable.ic_home_6, R.drawable.ic_home_7,
            R.drawable.ic_home_8, R.drawable.ic_home_9};

    public static void showToast(Context context, String message, boolean longDuration) {
        Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    // Tiles and panels hide with GONE.
    public static int toVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its space in the layout.
        return visible ? View.VISIBLE : View.GONE;
    }

    public static boolean isVisible(int visibility) {
        // Both INVISIBLE and GONE count as not visible.
        return visibility == View.VISIBLE;
    }

    public static boolean isUiThread() {
        // A thread with no looper gets null from myLooper, so it reads as not the UI thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String threadName() {
        return Thread.currentThread().getName();
    }

    public static void sleepSeconds(int seconds) {
        // For example, 3 becomes pause(3000).
        pause(seconds * 1000);
    }

    public static void pause(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, since the sleep cleared it, so the caller can still
            // see the interruption; the pause simply ends early.
            Thread.currentThread().interrupt();
        }
    }

    // The versionName of the app's manifest.
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands in when the package is not found.
            return "";
        }
    }

    public static float dpToPx(Context context, float dp) {
        // Multiplies by the display density; for example, 8 dp at density 3 gives 24 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void setProgressColor(ProgressBar progressBar, int color) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public static void setLayoutWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Changes the existing params in place and sets them back, which asks the view for a new
        // layout; the view must already have layout params.
        params.width = width;
        view.setLayoutParams(params);
    }

    // The built-in picture for a digit 0-9; -1 (no digit) gives the first one.
    public static int iconResource(int digit) {
        // Any digit outside 0 to 9 falls back to index 0, not just -1, so the array is never
        // indexed out of bounds.
        return HOME_IMAGES[digit >= 0 && digit < HOME_IMAGES.length ? digit : 0];
    }

    // A light background drawable for a light colour, a dark one otherwise.
    public static int backgroundResource(int color) {
        // Weighted luminance from 0 to 1. Pure red (255, 0, 0) gives 0.299 and the dark drawable,
        // while white gives 1.0 and the light one; exactly 0.5 counts as dark.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? R.drawable.ic_background_light_repeat : R.drawable.ic_background_night_repeat;
    }
}
