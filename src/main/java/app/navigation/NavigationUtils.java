package app.navigation;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.navigation.NavDestination;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Set;

public final class NavigationUtils {

    /**
     * Walks up from the view to the first view laid out by a CoordinatorLayout
     * and returns its behavior if it is a BottomSheetBehavior.
     *
     * @param view View to start from
     * @return The BottomSheetBehavior found, or null
     */
    public static BottomSheetBehavior findBottomSheetBehavior(View view) {
        // The layout params decide, not the view type. The first view with CoordinatorLayout
        // params ends the search either way.
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (!(lp instanceof CoordinatorLayout.LayoutParams)) {
            final ViewParent parent = view.getParent();
            // Returns null once the parent is not a View, i.e. at the top of the hierarchy.
            return parent instanceof View
                    ? findBottomSheetBehavior((View) parent) : null;
        }
        final CoordinatorLayout.Behavior behavior =
                ((CoordinatorLayout.LayoutParams) lp).getBehavior();
        // No further walking: if the first coordinator child has another behavior, the result is
        // null.
        if (!(behavior instanceof BottomSheetBehavior)) {
            return null;
        } else {
            return (BottomSheetBehavior) behavior;
        }
    }

    /**
     * Returns true if the given destination is a top level destination.
     *
     * A destination counts as top level when it or one of its parents
     * is in the given set.
     *
     * @param destination The destination to check
     * @param topLevelDestinations The ids of the top level destinations
     * @return true if this destination is a top level destination
     */
    public static boolean isTopLevelDestination(NavDestination destination,
                                                Set<Integer> topLevelDestinations) {
        NavDestination currentDestination = destination;
        // The do-while checks destination itself first, so destination must not be null. An empty
        // set always returns false after walking the whole h chain.
        do {
            if (topLevelDestinations.contains(currentDestination.getId())) {
                return true;
            }
            currentDestination = currentDestination.getParent();
        } while (currentDestination != null);
        return false;
    }
}
