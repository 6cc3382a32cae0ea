/*
 * Keeps an app bar in step with navigation. On each destination change it fills the label's {arg}
 * placeholders from the arguments, decides whether the destination is top level, and sets the
 * navigation icon. That icon is either none, a drawer indicator, or an up indicator, and changes
 * between the last two are animated. Subclasses decide how the icon is applied through
 * setNavigationIcon.
 */
package app.navigation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.dravera.globussmarthouse.R;

import drawable.DrawerArrowDrawable;
import androidx.customview.widget.Openable;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class NavigationAppBarListener implements NavController.OnDestinationChangedListener {
    /**
     * Used only to build the arrow drawable.
     */
    public final Context context;
    /**
     * Null when the configuration had no drawer. That is different from a reference whose drawer
     * has been collected, which removes the listener below.
     */
    public final WeakReference<Openable> drawerLayoutRef;

    /**
     * Created on the first change that needs an icon, then reused so its progress can be animated.
     */
    public DrawerArrowDrawable arrowDrawable;
    /**
     * Kept so a running animation can be cancelled when the next change arrives.
     */
    public ValueAnimator arrowAnimator;

    public final Set<Integer> topLevelDestinationIds;

    public NavigationAppBarListener(Context context,  AppBarConfiguration configuration) {
        this.context = context;
        this.topLevelDestinationIds = configuration.topLevelDestinationIds;
        Openable drawerLayout = configuration.drawerLayout;
        if (drawerLayout != null) {
            drawerLayoutRef = new WeakReference<>(drawerLayout);
        } else {
            drawerLayoutRef = null;
        }
    }

    @Override
    public void onDestinationChanged(NavController controller, NavDestination destination,
                  Bundle arguments) {
        if (destination instanceof androidx.navigation.FloatingWindow) {
            // Destinations of this type leave the app bar as it is
            return;
        }
        Openable drawerLayout =
                drawerLayoutRef != null ? drawerLayoutRef.get() : null;
        if (drawerLayoutRef != null && drawerLayout == null) {
            // The drawer is gone, so this listener is no longer needed
            controller.removeOnDestinationChangedListener(this);
            return;
        }
        CharSequence label = destination.getLabel();
        if (label != null) {
            // Fill the {argName} placeholders of the label with the arguments
            StringBuffer title = new StringBuffer();
            // The lazy .+? stops at the first closing brace. For "Room {name} {id}", the names are
            // "name" and then "id".
            Pattern fillInPattern = Pattern.compile("\\{(.+?)\\}");
            Matcher matcher = fillInPattern.matcher(label);
            while (matcher.find()) {
                String argName = matcher.group(1);
                if (arguments != null && arguments.containsKey(argName)) {
                    // The replacement is empty and the value is appended raw, so a '$' or '\' in
                    // an argument is not read as a group reference. For example, name = "Kitchen"
                    // turns "Room {name}" into "Room Kitchen".
                    matcher.appendReplacement(title, "");
                    title.append(arguments.get(argName).toString());
                } else {
                    // Every placeholder needs an argument. A missing one, or null arguments,
                    // throws instead of leaving the braces in the title.
                    throw new IllegalArgumentException("Could not find " + argName + " in "
                            + arguments + " to fill label " + label);
                }
            }
            // The title is set through ToolbarNavListener's host, so the instance must be that
            // subclass.
            matcher.appendTail(title);
            ((ToolbarNavListener) this).host.getSupportActionBar().setTitle(title);
        }
        boolean isTopLevelDestination =
                NavigationUtils.isTopLevelDestination(destination, topLevelDestinationIds);
        // Three cases. A top-level destination with no drawer gets no icon. A top-level
        // destination with a drawer gets progress 0 and the open-drawer description. Any other
        // destination gets progress 1 and the navigate-up description.
        if (drawerLayout == null && isTopLevelDestination) {
            setNavigationIcon(null, 0);
        } else {
            boolean shouldShowDrawerArrow = drawerLayout != null && isTopLevelDestination;
            // Decided before the drawable is created, so the very first icon jumps straight to its
            // end value instead of animating.
            boolean shouldAnimate = arrowDrawable != null;
            if (arrowDrawable == null) {
                arrowDrawable = new DrawerArrowDrawable(context);
            }
            setNavigationIcon(arrowDrawable,
                    shouldShowDrawerArrow
                            ? R.string.nav_app_bar_open_drawer_description
                            : R.string.nav_app_bar_navigate_up_description);
            float endValue = shouldShowDrawerArrow ? 0f : 1f;
            if (shouldAnimate) {
                float startValue = arrowDrawable.progress;
                // A running animation is cancelled, and the new one starts from the current
                // progress, so a change mid-animation continues smoothly.
                if (arrowAnimator != null) {
                    arrowAnimator.cancel();
                }
                arrowAnimator = ObjectAnimator.ofFloat(arrowDrawable, "progress",
                        startValue, endValue);
                arrowAnimator.start();
            } else {
                arrowDrawable.setProgress(endValue);
            }
        }
    }

    /**
     * A null icon means the indicator is hidden. contentDescription is a string resource id and is
     * 0 in that case.
     */
    public abstract void setNavigationIcon(Drawable icon, int contentDescription);
}
